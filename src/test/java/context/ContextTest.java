/*
 * Tests how Context2 builders keep values and compare contexts. It also tests how ChannelRegistry
 * keeps a map from tracking id to Trackable.
 */
package context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ContextTest {
  private static final Context2.Key<String> NAME = new Context2.Key<>("name");
  private static final Context2.Key<Integer> COUNT = new Context2.Key<>("count");

  @Test
  public void builderLastPutWinsAndToBuilderKeepsOldValues() {
    // NAME is put twice, so "b" replaces "a". toBuilder starts from first's values, and changing
    // COUNT in second leaves first at 1.
    Context2 first = Context2.newBuilder().put(NAME, "a").put(NAME, "b").put(COUNT, 1).build();
    Context2 second = first.toBuilder().put(COUNT, 2).build();

    assertEquals("b", first.get(NAME));
    assertEquals("b", second.get(NAME));
    assertEquals(Integer.valueOf(2), second.get(COUNT));
    assertEquals(Integer.valueOf(1), first.get(COUNT));
  }

  @Test
  public void contextsAreEqualByValues() {
    // The contexts use a distinct String instance and a reversed put order, yet they are still
    // equal with equal hashes. A null value on both sides matches, while 3 against null does not.
    Context2 one = Context2.newBuilder().put(NAME, new String("a")).put(COUNT, null).build();
    Context2 two = Context2.newBuilder().put(COUNT, null).put(NAME, "a").build();

    assertEquals(one, two);
    assertEquals(one.hashCode(), two.hashCode());
    assertNotEquals(one, two.toBuilder().put(COUNT, 3).build());
  }

  @Test
  public void registryKeepsOneEntryPerTrackingId() {
    Map<Long, Trackable<String>> channels = new HashMap<>();
    // These are two different Trackable lambdas with the same TrackingId 7. The registry keys by
    // that id as a Long, so registering the newer one replaces the older, and unregistering it
    // empties the map.
    Trackable<String> older = () -> new Trackable.TrackingId(7);
    Trackable<String> newer = () -> new Trackable.TrackingId(7);

    ChannelRegistry.register(channels, older);
    ChannelRegistry.register(channels, newer);
    assertSame(newer, channels.get(7L));
    assertEquals(1, channels.size());

    ChannelRegistry.unregister(channels, newer);
    assertTrue(channels.isEmpty());
  }
}
