// Stands in for a utility library's timestamp: one that no other TStamp32 of the process repeats.
package tecgraf.javautils.core.timestamp;

import java.util.concurrent.atomic.AtomicLong;

public class TStamp32 {
  private static final AtomicLong LAST = new AtomicLong();
  private final long stamp = LAST.accumulateAndGet(System.currentTimeMillis(), (last, now) -> Math.max(last + 1, now));

  @Override
  public String toString() {
    return Long.toString(stamp, 32);
  }
}
