// Stand-in for the Tasks library's task implementation.
package b.f.b.b.k;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class c0<T> extends g_2<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    @Override
    public synchronized boolean d() {
        return complete && exception == null;
    }

    @Override
    public synchronized T b() {
        return result;
    }

    @Override
    public g_2<T> a(Executor executor, c_2<T> listener) {
        whenComplete(executor, () -> listener.a(this));
        return this;
    }

    @Override
    public g_2<T> a(Executor executor, d_2 listener) {
        whenComplete(executor, () -> {
            Exception e;
            synchronized (this) {
                e = exception;
            }
            if (e != null) listener.a(e);
        });
        return this;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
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
