package zalvoza.rest.adapter.drmaa2.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A short-lived in-memory map that keeps each value with the time it was put, and forgets the
 * values put longer than the cache time ago.
 *
 * @param <K> the type of the keys.
 * @param <V> the type of the values.
 */
public class LocalCache<K, V> {

  /**
   * How long, in milliseconds, a value is kept.
   */
  private final long cacheTime;

  /**
   * The values by key, each with the time (epoch ms) it was put.
   */
  private final Map<K, Map.Entry<Long, V>> entries = new LinkedHashMap<>();

  /**
   * Creates a new instance.
   *
   * @param cacheTime how long, in milliseconds, a value is kept.
   */
  public LocalCache(long cacheTime) {
    this.cacheTime = cacheTime;
  }

  /**
   * Puts a value, replacing the one the key held.
   *
   * @param key the key.
   * @param value the value.
   *
   * @return the value that the key held before, or null.
   */
  public synchronized V put(K key, V value) {
    dropExpired();
    Map.Entry<Long, V> previous = this.entries.put(key, Map.entry(System.currentTimeMillis(), value));
    return previous == null ? null : previous.getValue();
  }

  /**
   * Returns the values put after a time.
   *
   * @param time the time, in epoch milliseconds.
   *
   * @return the values put after that time and not yet expired.
   */
  public synchronized List<V> valuesAfter(long time) {
    dropExpired();
    return this.entries.values().stream()
      .filter((entry) -> entry.getKey() > time)
      .map(Map.Entry::getValue)
      .collect(Collectors.toList());
  }

  /**
   * Drops the values put longer than the cache time ago.
   */
  private void dropExpired() {
    long oldest = System.currentTimeMillis() - this.cacheTime;
    this.entries.values().removeIf((entry) -> entry.getKey() < oldest);
  }
}
