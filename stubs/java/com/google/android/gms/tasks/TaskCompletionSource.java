// Stand-in for the Tasks library's TaskCompletionSource: completes the task it hands out.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskCompletionSource<T> {
    private final SourceTask task = new SourceTask();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T value) {
        task.finish(value, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }

    private class SourceTask extends Task<T> {
        private boolean complete;
        private T result;
        private Exception exception;
        private final List<Runnable> pending = new ArrayList<>();

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized T getResult() {
            // For an unfinished or failed task this returns null (or the stored value), where the
            // library throws IllegalStateException or RuntimeExecutionException instead.
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
            whenComplete(executor, () -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
            whenComplete(executor, () -> {
                Exception e;
                synchronized (this) {
                    e = exception;
                }
                if (e != null) listener.onFailure(e);
            });
            return this;
        }

        private void whenComplete(Executor executor, Runnable action) {
            synchronized (this) {
                if (!complete) {
                    pending.add(() -> executor.execute(action));
                    return;
                }
            }
            executor.execute(action);
        }

        private void finish(T value, Exception e) {
            List<Runnable> toRun;
            synchronized (this) {
                if (complete) throw new IllegalStateException("Task is already complete");
                complete = true;
                result = value;
                exception = e;
                toRun = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : toRun) r.run();
        }
    }
}
