package context;

/**
 * Something registered in a {@link ChannelRegistry} under its tracking id.
 */
public interface Trackable<T> {
  TrackingId getTrackingId();

  final class TrackingId {
    public final long id;

    public TrackingId(long id) {
      this.id = id;
    }
  }
}
