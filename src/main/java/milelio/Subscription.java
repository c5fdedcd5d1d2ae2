package milelio;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

/**
 * One subscriber method of one registered object.
 */
public final class Subscription {
    public final Object subscriber;
    public final Method method;
    public final ThreadMode threadMode;

    /** Cleared by unregister, so posts still queued for this subscription are dropped. */
    public volatile boolean active = true;

    public Subscription(Object subscriber, Method method, ThreadMode threadMode) {
        this.subscriber = subscriber;
        this.method = method;
        this.threadMode = threadMode;
    }
}
