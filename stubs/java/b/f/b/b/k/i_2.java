// Stand-in for the Tasks library's executors: a runs work on the main thread.
package b.f.b.b.k;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class i_2 {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
