package milelio;

import java.util.logging.Level;

/**
 * Delivers events one at a time from a single executor task, in the order they were queued.
 */
public final class BackgroundPoster implements Runnable, Poster {

    public final PendingPostQueue queue;
    public final EventBus eventBus;

    public volatile boolean posting;

    public BackgroundPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            // The flag is checked and set under the lock, so only one run loop starts while events
            // keep arriving.
            if (!posting) {
                posting = true;
                eventBus.executorService.execute(this);
            }
        }
    }

    @Override
    public void run() {
        boolean drained = false;
        try {
            try {
                while (true) {
                    // Waits up to one second for more events, so a burst is drained by one task
                    // instead of starting a task for each event.
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        // The second poll under the lock catches an event queued after the timed
                        // poll while posting was still true. Without it, that event would wait for
                        // the next enqueue.
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                posting = false;
                                drained = true;
                                return;
                            }
                        }
                    }
                    eventBus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                eventBus.logger.log(Level.WARNING, Thread.currentThread().getName() +
                        " was interruppted", e);
            }
        } finally {
            // Clears the flag after an interrupt or a subscriber exception, so the next enqueue
            // can start a new task. A drained queue cleared it under the lock, and a task started
            // since then owns it.
            if (!drained) posting = false;
        }
    }
}
