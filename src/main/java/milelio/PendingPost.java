package milelio;

/**
 * An event waiting in a {@link PendingPostQueue} for its subscription.
 */
public final class PendingPost {
    public final Object event;
    public final Subscription subscription;

    private PendingPost(Subscription subscription, Object event) {
        this.subscription = subscription;
        this.event = event;
    }

    public static PendingPost obtain(Subscription subscription, Object event) {
        return new PendingPost(subscription, event);
    }
}
