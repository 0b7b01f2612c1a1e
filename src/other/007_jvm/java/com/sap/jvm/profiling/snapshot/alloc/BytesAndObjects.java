package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * contains a number of objects and bytes
 */
final public class BytesAndObjects implements Value<BytesAndObjects> {
  /**
   * empty instance with 0 objects and 0 bytes
   */
  public static final BytesAndObjects EMPTY = new BytesAndObjects(0, 0);

  private final long bytes;
  private final long objects;

  /**
   * @param bytes total bytes
   * @param objects total nr of objects
   */
  public BytesAndObjects(final long bytes, final long objects) {
    this.bytes = bytes;
    this.objects = objects;
  }

  /**
   * @return total bytes
   */
  public long getBytes() {
    return this.bytes;
  }

  /**
   * @return total nr of objects
   */
  public long getObjects() {
    return this.objects;
  }

  /**
   * @param toAdd value to add
   * @return sum
   */
  @Override
  public BytesAndObjects getSum(final BytesAndObjects toAdd) {
    // This returns a new instance and changes neither operand, so shared values like EMPTY stay at
    // zero. Long sums wrap silently on overflow, and a null toAdd throws NullPointerException.
    return new BytesAndObjects(this.bytes + toAdd.bytes, this.objects
        + toAdd.objects);
  }

  /**
   * This works like getSum(BytesAndObjects) without building a temporary operand. For example, 10
   * bytes and 1 object plus (6, 2) gives 16 bytes and 3 objects.
   */
  public BytesAndObjects getSum(long bytes, long objects) {
    return new BytesAndObjects(this.bytes + bytes, this.objects + objects);
  }

  @Override
  public String toString() {
    return this.bytes + " bytes, " + this.objects + " objects";
  }
}
