package context;

import java.util.concurrent.Executor;

/**
 * Starts a request and reports its results to a {@link Listener} on a given {@link Executor}.
 */
public abstract class TaskDispatcher {
  /**
   * Receives the results of a request.
   */
  public abstract static class Listener {
    /**
     * Receives metadata.
     * @param headers received metadata.
     */
    public abstract void onMetadata(Metadata headers);

    /**
     * Receives a status.
     */
    public abstract void onStatus(ResponseStatus status);

  }

  /**
   * Request to be dispatched.
   */
  public abstract static class Request {
  }

  /**
   * Start a new request.
   *
   *
   * @param request the request.
   * @param responseExecutor executor for the listener callbacks.
   * @param responseListener response listener.
   */
  public abstract void start(Request request, Executor responseExecutor, Listener responseListener);
}
