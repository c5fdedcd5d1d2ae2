/*
 * Routes events to subscriber methods by reflection. register scans an object for public methods
 * annotated @Subscribe that take exactly one parameter, and files a Subscription under that
 * parameter type. post finds subscriptions by the event's exact class. Each call then runs on the
 * caller's thread, on the main looper, or through the background and async posters, which call
 * back into invokeSubscriber(PendingPost). postSticky also keeps the latest event per class for
 * later sticky registrations, and unregister deactivates subscriptions so that deliveries already
 * queued are skipped.
 */
package milelio;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.greenrobot.eventbus.Subscribe;

/**
 * Delivers posted events to the public {@link Subscribe} methods of registered objects whose
 * parameter is the event's class, on the thread each method's thread mode asks for.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    public final ExecutorService executorService = Executors.newCachedThreadPool();
    public final Logger logger = Logger.getLogger(EventBus.class.getName());

    private final Map<Class<?>, List<Subscription>> subscriptionsByEventType = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final BackgroundPoster backgroundPoster = new BackgroundPoster(this);
    private final AsyncPoster asyncPoster = new AsyncPoster(this);

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Subscribes the object's subscriber methods; a sticky method at once receives the kept sticky
     * event of its type, if there is one.
     */
    public void register(Object subscriber) {
        // getMethods returns only public methods, inherited ones included, so a private or
        // package-private @Subscribe method is never registered.
        for (Method method : subscriber.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || method.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> eventType = method.getParameterTypes()[0];
            Subscription subscription = new Subscription(subscriber, method, subscribe.threadMode());
            // A concurrent map holding copy-on-write lists lets post iterate a snapshot while
            // another thread registers or unregisters.
            subscriptionsByEventType.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>())
                    .add(subscription);
            // Only a method marked sticky gets the kept event, and only the one stored under its
            // exact parameter class.
            Object stickyEvent = subscribe.sticky() ? stickyEvents.get(eventType) : null;
            if (stickyEvent != null) {
                postToSubscription(subscription, stickyEvent, isMainThread());
            }
        }
    }

    public void unregister(Object subscriber) {
        for (List<Subscription> subscriptions : subscriptionsByEventType.values()) {
            for (Subscription subscription : subscriptions) {
                if (subscription.subscriber == subscriber) {
                    subscription.active = false;
                    // Removing while iterating is allowed here because a CopyOnWriteArrayList's
                    // loop walks a snapshot.
                    subscriptions.remove(subscription);
                }
            }
        }
    }

    public void post(Object event) {
        // Lookup uses the exact runtime class, so a method whose parameter is a superclass or an
        // interface of the event does not receive it.
        List<Subscription> subscriptions = subscriptionsByEventType.get(event.getClass());
        if (subscriptions == null) {
            return;
        }
        boolean mainThread = isMainThread();
        for (Subscription subscription : subscriptions) {
            postToSubscription(subscription, event, mainThread);
        }
    }

    /** Keeps the event as the sticky event of its class, then posts it. */
    public void postSticky(Object event) {
        // One sticky event per class is kept; a newer one replaces the older before it is posted.
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.get(eventType));
    }

    public void removeAllStickyEvents() {
        stickyEvents.clear();
    }

    public void invokeSubscriber(PendingPost pendingPost) {
        invokeSubscriber(pendingPost.subscription, pendingPost.event);
    }

    private void postToSubscription(Subscription subscription, Object event, boolean mainThread) {
        switch (subscription.threadMode) {
            case MAIN:
                if (mainThread) {
                    invokeSubscriber(subscription, event);
                } else {
                    // A handler on the main looper queues the call, so it runs later on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> invokeSubscriber(subscription, event));
                }
                break;
            case BACKGROUND:
                // Background subscribers posted from the main thread are queued; from any other
                // thread they run at once on that thread.
                if (mainThread) {
                    backgroundPoster.enqueue(subscription, event);
                } else {
                    invokeSubscriber(subscription, event);
                }
                break;
            case ASYNC:
                asyncPoster.enqueue(subscription, event);
                break;
            default:
                // Other modes, such as POSTING, run synchronously on the posting thread.
                invokeSubscriber(subscription, event);
        }
    }

    private void invokeSubscriber(Subscription subscription, Object event) {
        // This is checked again at delivery because queued or handler-posted calls may run after
        // unregister.
        if (!subscription.active) {
            return;
        }
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // The subscriber's own exception reaches the thread that delivered the event.
            Throwable cause = e.getCause();
            // Checked exceptions are wrapped in a RuntimeException that keeps the original as its
            // cause.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
