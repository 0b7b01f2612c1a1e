/*
 * Records the lifecycle of one network connection: its descriptor, its open and close timestamps,
 * and the id and name of the opening and closing threads. getSum merges two records by letting
 * each value from the argument replace the current one only when that value is set. This lets
 * partial records, such as one from the open event and one from the close event, be combined into
 * one. The thread name getters substitute a shared placeholder when a name is null.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.Value;

public final class NetworkDetails implements Value<NetworkDetails> {

  /**
   * All numbers are 0 and all names null, so passing it as the argument of getSum changes nothing.
   */
  public static final NetworkDetails EMPTY = new NetworkDetails(0, 0, 0, null, 0, 0, null);
  private static final UTF8String MISSING = UTF8Creator.create("");

  private final long fd;
  private final long openTimestamp;
  private final long closeTimestamp;
  private final long openingThreadId;
  private final UTF8String openingThreadName;
  private final long closingThreadId;
  private final UTF8String closingThreadName;

  /**
   * The parameters are not in field order: each timestamp comes before its thread id and name.
   */
  public NetworkDetails(final long fd, final long openTimestamp, final long openingThreadId, final UTF8String openingThreadName,
      final long closeTimestamp, final long closingThreadId, final UTF8String closingThreadName) {
    this.fd = fd;
    this.openTimestamp = openTimestamp;
    this.openingThreadId = openingThreadId;
    this.openingThreadName = openingThreadName;
    this.closeTimestamp = closeTimestamp;
    this.closingThreadId = closingThreadId;
    this.closingThreadName = closingThreadName;
  }

  public long getFd() {
    return this.fd;
  }

  public long getOpeningThreadId() {
    return this.openingThreadId;
  }

  public UTF8String getOpeningThreadName() {
    if (this.openingThreadName == null) {
      // Callers of the getter never receive null, but toString prints the raw field and so shows
      // null.
      return MISSING;
    }
    return this.openingThreadName;
  }

  public long getOpenTimestamp() {
    return this.openTimestamp;
  }

  public long getClosingThreadId() {
    return this.closingThreadId;
  }

  public UTF8String getClosingThreadName() {
    if (this.closingThreadName == null) {
      return MISSING;
    }
    return this.closingThreadName;
  }

  public long getCloseTimestamp() {
    return this.closeTimestamp;
  }

  public NetworkDetails getSum(final NetworkDetails toAdd) {
    // A value counts as set when fd is non-zero, an id or timestamp is positive, or a name is
    // non-null. For example, this with fd 7, open 100, close 0 and an argument with fd 0, open 0,
    // close 250 gives fd 7, open 100, close 250.
    long newFd = this.fd;
    if (toAdd.fd != 0) {
      newFd = toAdd.fd;
    }
    long newOpeningThreadId = this.openingThreadId;
    if (toAdd.openingThreadId > 0) {
      newOpeningThreadId = toAdd.openingThreadId;
    }
    long newClosingThreadId = this.closingThreadId;
    if (toAdd.closingThreadId > 0) {
      newClosingThreadId = toAdd.closingThreadId;
    }
    long newOpenTimestamp = this.openTimestamp;
    if (toAdd.openTimestamp > 0) {
      newOpenTimestamp = toAdd.openTimestamp;
    }
    long newCloseTimestamp = this.closeTimestamp;
    if (toAdd.closeTimestamp > 0) {
      newCloseTimestamp = toAdd.closeTimestamp;
    }
    UTF8String newOpeningThreadName = this.openingThreadName;
    if (toAdd.openingThreadName != null) {
      newOpeningThreadName = toAdd.openingThreadName;
    }
    UTF8String newClosingThreadName = this.closingThreadName;
    if (toAdd.closingThreadName != null) {
      newClosingThreadName = toAdd.closingThreadName;
    }
    return new NetworkDetails(newFd, newOpenTimestamp, newOpeningThreadId, newOpeningThreadName, newCloseTimestamp, newClosingThreadId,
        newClosingThreadName);
  }

  @Override
  public String toString() {
    return "fd=" + fd + ", opened by " + openingThreadName + " [" + openingThreadId + "] at " + openTimestamp + ", closed by "
        + closingThreadName + " [" + closingThreadId + "] at " + closeTimestamp;
  }

}
