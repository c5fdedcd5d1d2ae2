package context;

import common.util.ObjectEquality;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An immutable map of {@link Key}s and values.
 */
public final class Context2 {
  /**
   * Shared empty base used by newBuilder.
   */
  public static final Context2 EMPTY = new Context2(Collections.<Key<?>, Object>emptyMap());
  public final Map<Key<?>, Object> values;

  /**
   * Key for a typed value stored in the {@link Context2}.
   */
  public static final class Key<T> {
    public final String name;

    public Key(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** Builder for an immutable {@link Context2}. */
  public static final class ContextBuilder {
    public Context2 context;
    public Map<Key<?>, Object> values;

    public ContextBuilder(Context2 context) {
      this.context = context;
    }

    /**
     * Putting the same key again replaces the earlier value, so the last put wins.
     */
    public <T> ContextBuilder put(Key<T> key, T value) {
      if (values == null) {
        // Identity map: distinct Key instances are always distinct entries.
        values = new IdentityHashMap<>(1);
      }
      values.put(key, value);
      return this;
    }

    /** Returns a new immutable {@code Context2} object. */
    public Context2 build() {
      // With no puts since the last build, the current context is returned as the same instance.
      if (values != null) {
        for(Map.Entry<Key<?>, Object> entry : context.values.entrySet()) {

          // Values put on the builder take precedence over base values under the same key.
          if (!values.containsKey(entry.getKey())) {
            values.put(entry.getKey(), entry.getValue());
          }
        }
        context = new Context2(values);
        // Resetting the map makes the next put start a fresh map, so later puts never change a
        // context already built.
        values = null;
      }
      return context;
    }
  }

  public Context2(Map<Key<?>, Object> values) {
    this.values = values;
  }

  /**
   * Create a {@code ContextBuilder}.
   */
  public static ContextBuilder newBuilder() {
    return new ContextBuilder(EMPTY);
  }

  /** Get a {@code Key<T>} value. */
  public <T> T get(Key<T> key) {
    // The cast is unchecked. An absent key yields null.
    return (T) values.get(key);
  }



  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Context2 other = (Context2) obj;
    if (values.size() != other.values.size()) {
      return false;
    }

    for(Map.Entry<Key<?>, Object> entry : values.entrySet()) {
      if (!other.values.containsKey(entry.getKey())) {
        return false;
      }

      // Keys are matched by the map's own lookup, and values by ObjectEquality.
      if(!ObjectEquality.areEqual(entry.getValue(), other.values.get(entry.getKey()))) {
        return false;
      }
    }
    return true;
  }
  @Override
  public int hashCode() {
    int hashCode = 0;

    for(Map.Entry<Key<?>, Object> entry : values.entrySet()) {
      // A sum does not depend on iteration order. Key does not override hashCode, so its identity
      // hash is used.
      hashCode = hashCode + Arrays.hashCode(new Object[]{entry.getKey(), entry.getValue()});
    }
    return hashCode;
  }
  @Override
  public String toString() {
    return values.toString();
  }

  /**
   * Return a builder containing all the values of {@code this}.
   */
  public ContextBuilder toBuilder() {
    return new ContextBuilder(this);
  }

}
