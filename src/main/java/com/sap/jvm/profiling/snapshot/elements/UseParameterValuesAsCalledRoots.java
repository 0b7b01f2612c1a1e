/*
 * Describes a called-root-finder element built from a parameter specification name and an array of
 * parameter values, and turns it into a CalledParameterValueRootFinder on demand. The reader
 * constructor reads fields in the same order write stores them: version, name, value count, then
 * each value. equals, hashCode and toString all work from the name, which may be null, and from
 * the array contents.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledParameterValueRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

public final class UseParameterValuesAsCalledRoots implements
    CalledRootFinderElement, ThreadAwareRootFinderElement {

  private static final String TAG = "create called root finder from parameter values";

  /**
   * Written first by write and checked first by the reader constructor, so both must change
   * together if the layout changes.
   */
  private static final int VERSION = 0;

  private final String specName;
  private final Parameter[] values;

  /**
   * Constructs an empty parameter value based root finder without a
   * specification name and without values.
   */
  public UseParameterValuesAsCalledRoots() {
    // A null name and a zero-length array keep write, equals and hashCode working; write then
    // stores a count of 0 and no values.
    this(null, new Parameter[0]);
  }

  /**
   * Constructs a new parameter value based root finder.
   * 
   * @param specName
   *          the parameter specification name.
   * @param values
   *          the parameter values.
   */
  public UseParameterValuesAsCalledRoots(String specName, Parameter[] values) {
    this.specName = specName;
    // The array is kept by reference, not copied, so later changes made by the caller also change
    // equality, hashing and the root finder built from it.
    this.values = values;
  }

  public UseParameterValuesAsCalledRoots(ResourceReader reader)
      throws IOException {

    reader.readVersion(VERSION);

    /* read specification name */
    specName = reader.readString();

    /* read values */
    values = new Parameter[reader.readInt32()];
    // The count read just before sizes the array; a count of 0 gives an empty array and no further
    // element reads.
    for (int i = 0; i < values.length; i++)
      values[i] = Parameter.read(reader);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UseParameterValuesAsCalledRoots) {
      UseParameterValuesAsCalledRoots other = (UseParameterValuesAsCalledRoots) obj;

      // Compares the names with a null check and the arrays element by element through
      // Arrays.equals.
      return (specName == null ? other.specName == null : specName.equals(other.specName))
          && Arrays.equals(values, other.values);
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Mixes a fixed constant with the same two inputs that equals compares, so equal elements hash
    // alike; a null name contributes 0.
    return 0x37673762 ^ (specName == null ? 0 : specName.hashCode()) ^ Arrays.hashCode(values);
  }

  @Override
  public String toString() {
    return "create a called root finder for the method parameter specification '"
        + specName + "' and the values " + Arrays.toString(values);
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // Passes the stored name and the same array instance to the finder.
    return new CalledParameterValueRootFinder(specName, values);
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);

    /* write specification name */
    writer.writeString(specName);

    /* write parameter values */
    writer.writeInt32(values.length);
    // Each value writes itself, in the order the read loop in the reader constructor expects.
    for (Parameter value : values)
      value.write(writer);
  }

  public String getTag() {
    return TAG;
  }
}
