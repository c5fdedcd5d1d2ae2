// Stand-in for the Tasks library's task (the result of a Firestore read).
package b.f.b.b.k;

import java.util.concurrent.Executor;

public abstract class g_2<T> {
    /** True when the task completed without an exception. */
    public abstract boolean d();

    /** The result of a completed task. */
    public abstract T b();

    /** Calls the listener on the executor once the task completes. */
    public abstract g_2<T> a(Executor executor, c_2<T> listener);

    /** Calls the listener on the executor if the task fails. */
    public abstract g_2<T> a(Executor executor, d_2 listener);
}
