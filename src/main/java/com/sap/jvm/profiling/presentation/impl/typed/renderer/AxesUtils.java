/*
 * Picks axis tick sizes: getTickSize chooses, from a candidate list, the size nearest a requested
 * one on a log scale, and the two builders supply the candidate lists for duration axes and count
 * axes.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

public class AxesUtils {

  private static final long US = 1000L;
  private static final long MS = US * 1000L;
  private static final long S = MS * 1000L;
  private static final long M = S * 60L;
  private static final long H = M * 60L;
  private static final long D = H * 24L;

  /**
   * Distance is the absolute log of the ratio, so 300 against 200 (0.41) beats 500 (0.51). Strict
   * less-than keeps the earlier candidate on ties. An empty list, or an initial size of zero or
   * below (infinite or NaN distance), returns the initial size unchanged.
   */
  public final static long getTickSize(long initalTickSize, long[] availableTickSizes) {
    double dist = Double.MAX_VALUE;
    long tickSize = initalTickSize;
    for (long ts : availableTickSizes) {
      double newDist = Math.abs(Math.log(((double)initalTickSize) / ts));
      if (newDist < dist) {
        dist = newDist;
        tickSize = ts;
      }
    }
    return tickSize;
  }

  public static final long[] getDurationTickSizes() {
    return new long[] {
        1l,
        2l,
        5l,
        10l,
        20l,
        50l,
        100l,
        200l,
        500l,
        1l * US,
        2l * US,
        5l*US,
        10l * US,
        20l * US,
        50l * US,
        100l * US,
        200l * US,
        500l * US,
        1l * MS,
        2l * MS,
        5l * MS,
        10l * MS,
        20l * MS,
        50l * MS,
        100l * MS,
        200l *MS,
        500l * MS,
        1l * S,
        2l * S,
        5l * S,
        10l * S,
        20l * S,
        1l * M,
        2l * M,
        5l * M,
        10l * M,
        20l * M,
        1l * H,
        2l * H,
        5l * H,
        12l * H,
        1l * D,
        2l * D,
        5l * D,
        10l * D,
        20l * D,
        50l * D,
        100l * D,
        200l * D,
        1000l * D,
        2000l * D
      };
  }

  /**
   * Builds 45 ascending values, 1, 2 and 5 times each power of ten from 10^0 to 10^14. The largest
   * is 5 * 10^14, and t ends at 10^15, well inside a long.
   */
  public static final long[] getCountTickSize() {
    final int nrOfOrders = 15;
    final long[] CountTickSize = new long[3 * nrOfOrders];
    long t = 1l;
    for (int i = 0; i < nrOfOrders; i++) {
        CountTickSize[i * 3] = t;
        CountTickSize[i * 3 + 1] = 2l * t;
        CountTickSize[i * 3 + 2] = 5l * t;
        t *= 10;
    }
    return CountTickSize;
  }
}
