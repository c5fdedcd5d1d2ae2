// Stand-in for the Tasks library's Task (the result of a Firestore read).
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<T> {
    /** True when the task completed without an exception. */
    public abstract boolean isSuccessful();

    /** The result of a completed task. */
    public abstract T getResult();

    /** Calls the listener on the executor once the task completes. */
    public abstract Task<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener);

    /** Calls the listener on the executor if the task fails. */
    public abstract Task<T> addOnFailureListener(Executor executor, OnFailureListener listener);
}
