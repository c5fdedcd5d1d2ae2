/*
 * Checks milelio.EventBus, reached through its getDefault singleton, with greenrobot @Subscribe
 * methods. It covers delivery by event type until unregister, sticky events reaching later
 * subscribers until removeAllStickyEvents, and the MAIN, BACKGROUND and ASYNC thread modes. All
 * tests share one bus, so each one unregisters its listeners before ending.
 */
package milelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs with a plain Application in place of the app's own one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {
  public static class Ping {}
  public static class Pong {}

  public static class PingListener {
    final List<Object> received = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPing(Ping event) {
      received.add(event);
    }
  }

  public static class StickyListener {
    final List<Object> received = new CopyOnWriteArrayList<>();

    @Subscribe(sticky = true)
    public void onPing(Ping event) {
      received.add(event);
    }
  }

  public static class ThreadListener {
    /**
     * volatile so the test thread sees values written on the delivery threads; the latch counts
     * the two off-main deliveries, BACKGROUND and ASYNC.
     */
    volatile Thread main, background, async;
    final CountDownLatch offMain = new CountDownLatch(2);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPing(Ping event) {
      main = Thread.currentThread();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPong(Pong event) {
      background = Thread.currentThread();
      offMain.countDown();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onText(String event) {
      async = Thread.currentThread();
      offMain.countDown();
    }
  }

  private final EventBus bus = EventBus.getDefault();

  @Test
  public void registeredSubscriberGetsEventsOfItsTypeUntilUnregistered() {
    PingListener listener = new PingListener();
    bus.register(listener);
    Ping ping = new Ping();
    bus.post(ping);
    // This listener has no Pong handler, so the event reaches nothing.
    bus.post(new Pong());
    bus.unregister(listener);
    // Posted after unregister, so it must not be received.
    bus.post(new Ping());

    assertEquals(List.of(ping), listener.received);
  }

  @Test
  public void stickyEventReachesLaterSubscriberUntilRemoved() {
    Ping ping = new Ping();
    bus.postSticky(ping);
    StickyListener early = new StickyListener();
    bus.register(early);
    // A sticky event posted before register is delivered during register itself, with no further
    // post.
    assertEquals(List.of(ping), early.received);
    assertSame(ping, bus.getStickyEvent(Ping.class));

    bus.removeAllStickyEvents();
    StickyListener late = new StickyListener();
    // After removeAllStickyEvents, a new sticky subscriber gets nothing.
    bus.register(late);
    bus.unregister(early);
    bus.unregister(late);

    assertNull(bus.getStickyEvent(Ping.class));
    assertTrue(late.received.isEmpty());
  }

  @Test
  public void threadModesPickTheDeliveringThread() throws Exception {
    ThreadListener listener = new ThreadListener();
    bus.register(listener);
    Thread poster = new Thread(() -> bus.post(new Ping()));
    poster.start();
    poster.join();
    // Posted from a non-main thread, the MAIN handler is queued on the main looper, so it has not
    // run until the looper is idled.
    assertNull(listener.main);
    shadowOf(Looper.getMainLooper()).idle();

    // Robolectric runs the test on the main looper's thread, so these posts come from main and the
    // BACKGROUND and ASYNC handlers must move elsewhere; the latch waits up to 5 seconds for both.
    bus.post(new Pong());
    bus.post("text");
    assertTrue(listener.offMain.await(5, TimeUnit.SECONDS));
    bus.unregister(listener);

    Thread mainThread = Looper.getMainLooper().getThread();
    assertSame(mainThread, listener.main);
    assertNotEquals(mainThread, listener.background);
    assertNotEquals(mainThread, listener.async);
  }
}
