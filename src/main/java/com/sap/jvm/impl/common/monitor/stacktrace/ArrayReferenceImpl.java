package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ArrayReference;
import com.sap.jvm.monitor.stacktrace.Value;

import java.util.Map;

/**
 * This class represents references to arrays. The array contents are stored
 * within this reference, so the array does not have to be read when queried.
 * <p>
 * Calling getValue for an index smaller than the number of stored values returns
 * the stored value. In other cases, if index is bigger or equals the value given by
 * getNrOfStoredValues, and smaller than the length, a plain
 * {@link UnknownValueImpl} is returned.
 * <p>
 * An {@link IndexOutOfBoundsException} is thrown if index is
 * negative or not smaller than the value given by getLength.
 * <p>
 * This class implements the {@link Resolvable} interface, because it can
 * contain references that have to be resolved.
 */
@Deprecated
public final class ArrayReferenceImpl extends ReferenceImpl implements ArrayReference, Resolvable {
  /**
   * Contains no values. Used if a new {@link ArrayReference} is instantiated
   * with a null value for the array or with a zero length array.
   * 
   * @see #ArrayReferenceImpl(long, ArrayTypeImpl, boolean, int, Value[])
   * 
   */
  private static final Value[] noValues = {};

  /**
   * The length of the array. If accessed by {@link #getValue(int)} with an index
   * not smaller than the length of the {@link #values} array but still smaller
   * than length, an {@link UnknownValueImpl} is returned.
   */
  private final int length;

  /*
   * Contains the stored values.
   */
  private final Value[] values;

  /**
   * Creates a new {@link ArrayReferenceImpl}.
   * 
   * @param address
   *          the address of this new {@link ArrayReferenceImpl}
   * @param type
   *          the {@link ArrayTypeImpl} of this {@link ArrayReferenceImpl}
   * @param isReadOnly
   *          a flag set if the {@link ArrayReferenceImpl} is immutable
   * @param length
   *          the length of this {@link ArrayReferenceImpl}
   * @param array
   *          the {@link Value} objects within the new {@link ArrayReferenceImpl}
   */
  public ArrayReferenceImpl(long address, ArrayTypeImpl type, boolean isReadOnly, int length, Value[] array) {
    // Let super() handle address, type and the read-only flag before length and values are checked
    // here.
    super(address, type, isReadOnly);

    // Only negative lengths are rejected; length 0 is allowed.
    if (length < 0) {
      throw new IllegalArgumentException("length < 0"); //$NON-NLS-1$
    }
    this.length = length;

    // Null and empty input share one static empty array. Every valid index then yields the unknown
    // value, and resolve has nothing to change.
    if (array == null || array.length == 0) {
      values = noValues;
    }
    else {
      // Only a prefix of the array may be stored. Example: length 10 with 3 values gives stored
      // indices 0–2 and unknown values for 3–9.
      if (array.length > length) {
        throw new IllegalArgumentException("values.length > length"); //$NON-NLS-1$
      }
      // The clone is shallow. Later changes to the caller's array do not show here, but the Value
      // objects themselves are shared.
      values = array.clone();
    }
  }

  /**
   * Returns the length of this array. This may be bigger than the value
   * returned by {@link #getNrOfStoredValues()}.
   * 
   * @return the length of this array.
   */
  public int getLength() {
    return length;
  }

  /**
   * Returns the number of values stored in this reference.
   * 
   * @return the number of stored values of this array.
   */
  public int getNrOfStoredValues() {
    return values.length;
  }

  /**
   * Returns the value in the array with such index. If the index is smaller
   * than the length of the array but not smaller than the number of stored
   * values, the unknown value is returned.
   * 
   * @param index
   *          the index of the requested element.
   * @return the value in the array with such index.
   */
  public Value getValue(int index) {
    // Bounds are checked against the declared length, not the stored count.
    if (index < 0 || index >= length) {
      throw new IndexOutOfBoundsException();
    }
    if (index < values.length) {
      return values[index];
    }
    // Indices between the stored count and length are valid but have no stored value.
    return UnknownValueImpl.getUnknownValue();
  }

  /**
   * Resolves members of array. The method implements the {@link Resolvable}
   * interface method. See {@link Resolvable} for description.
   * 
   * @param resolverMap
   *          map used to replace the reference (key is a {@link Long}) with a
   *          real reference (value in the map)
   * @see Resolvable
   */
  public void resolve(Map resolverMap) {
    // Only the stored values are passed on; indices beyond them have nothing to resolve.
    ResolveHelper.resolve(resolverMap, values);
  }
}
