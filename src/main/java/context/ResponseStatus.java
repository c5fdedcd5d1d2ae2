package context;

/**
 * The status a {@link TaskDispatcher.Listener} receives when a request ends.
 */
public final class ResponseStatus {
}
