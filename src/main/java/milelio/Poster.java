package milelio;

/**
 * Delivers an event to one subscription, later or on another thread.
 */
public interface Poster {
    void enqueue(Subscription subscription, Object event);
}
