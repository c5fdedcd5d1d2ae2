/*
 * Keeps one shared registry of Trackable objects in concurrent maps keyed by the long id from each
 * object's tracking id. Static helpers add an object to, or remove it from, any such map.
 * SslSessionInfo reads the cipher suite and the first local and peer certificates of a session,
 * logging at FINE when the peer is unverified. SslSessionHolder rejects a null info.
 */
package context;

import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Registry of tracked entries, keyed by id.
 */
public final class ChannelRegistry {
  public static final Logger LOGGER = Logger.getLogger(ChannelRegistry.class.getName());

  /**
   * Singleton instance.
   */
  public static final ChannelRegistry INSTANCE = new ChannelRegistry();

  /**
   * A skip-list map, so iteration runs in ascending id order; the two hash maps below have no
   * ordering.
   */
  public final ConcurrentNavigableMap<Long, Trackable<Object>> orderedById;
  public final ConcurrentMap<Long, Trackable<Object>> activeById;
  public final ConcurrentMap<Long, Trackable<Object>> pendingById;

  public ChannelRegistry() {
    // These two maps are allocated but never kept.
    new ConcurrentSkipListMap<>();
    orderedById = new ConcurrentSkipListMap<>();
    activeById = new ConcurrentHashMap<>();
    pendingById = new ConcurrentHashMap<>();
    new ConcurrentHashMap<>();
  }

  public static <T extends Trackable<?>> void register(Map<Long, T> m, T
      channel) {

    // put replaces any object already stored under the same id.
    final T r = (T) m.put(channel.getTrackingId().id, channel);
  }

  public static <T extends Trackable<?>> void unregister(Map<Long, T> m,
                                                             T channel) {

    // Removal goes by id alone, so whatever is stored under that id is removed, even a different
    // instance.
    final T r = (T) m.remove(channel.getTrackingId().id);
  }

  /**
   * Reads SSL session information; the values are not retained.
   */


  public static final class SslSessionInfo {

    public SslSessionInfo(SSLSession session) {
      Certificate local = null;
      Certificate peer = null;

      final String cipherSuites = session.getCipherSuite();
      Certificate[] certs = session.getLocalCertificates();
      if (certs != null) {
        local = certs[0];
      }

      try {
        // When the peer is unverified this throws instead of returning, so local stays set and
        // peer stays null on that path.
        certs = session.getPeerCertificates();
        if (certs != null) {
          peer = certs[0];
        }
      } catch (SSLPeerUnverifiedException e) {
        // Log the exception in the FINE level.
        LOGGER.log(Level.FINE, String.format("Peer cert not available for peerHost=%s", session.getPeerHost()), e);
      }


    }
  }


  /**
   * Requires non-null SSL session information.
   */

  public static final class SslSessionHolder {

    public SslSessionHolder(SslSessionInfo info) {
      if (info == null) {
        throw new NullPointerException();
      }
    }
  }
}
