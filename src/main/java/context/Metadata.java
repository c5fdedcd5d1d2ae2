package context;

/**
 * Metadata a {@link TaskDispatcher.Listener} receives.
 */
public final class Metadata {
}
