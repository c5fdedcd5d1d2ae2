package milelio;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * First-in first-out queue of pending posts, safe to use from several threads.
 */
public final class PendingPostQueue {
    private final LinkedBlockingQueue<PendingPost> posts = new LinkedBlockingQueue<>();

    public void enqueue(PendingPost pendingPost) {
        posts.add(pendingPost);
    }

    /** Returns the oldest post, or null when the queue is empty. */
    public PendingPost poll() {
        return posts.poll();
    }

    /** Waits up to maxMillisToWait for a post; null when none arrived. */
    public PendingPost poll(int maxMillisToWait) throws InterruptedException {
        return posts.poll(maxMillisToWait, TimeUnit.MILLISECONDS);
    }
}
