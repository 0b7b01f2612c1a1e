package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link ResourceNameElement} to store the possible value elements that become table columns in the GC event table and
 * that are visible by default.
 */
public class GcEventColumnsElement implements ResourceNameElement {
  private static final String TAG = "select gc event value columns";
  private final List<GcEventStatisticValueElement> valueElements;
  private final List<String> defaultVisibleColumnTags;
  private static final int VERSION = 1;

  /**
   * See {@link #GcEventColumnsElement(List, List)}.
   */
  public GcEventColumnsElement() {
    this(Collections.<GcEventStatisticValueElement> emptyList(), Collections.<String> emptyList());
  }

  /**
   * Creates an {@link ResourceNameElement} to store the possible value elements that become table columns in the GC
   * event table and that are visible by default.
   *
   * @param valueElements the possible value elements
   * @param defaultVisibleColumnTags the default visible column tags
   */
  public GcEventColumnsElement(List<GcEventStatisticValueElement> valueElements, List<String> defaultVisibleColumnTags) {
    this.valueElements = valueElements;
    this.defaultVisibleColumnTags = defaultVisibleColumnTags;
  }

  /**
   * Creates the element from the resource reader.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public GcEventColumnsElement(ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    int size = reader.readInt32();
    this.valueElements = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      String elementName = reader.readString();
      GcEventStatisticValueElement element = GcEventStatisticValueElement.valueOf(elementName);
      this.valueElements.add(element);
    }
    size = reader.readInt32();
    this.defaultVisibleColumnTags = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      String tag = reader.readString();
      this.defaultVisibleColumnTags.add(tag);
    }
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(this.valueElements.size());
    for (int i = 0; i < this.valueElements.size(); i++) {
      GcEventStatisticValueElement element = this.valueElements.get(i);
      writer.writeString(element.name());
    }
    writer.writeInt32(this.defaultVisibleColumnTags.size());
    for (int i = 0; i < this.defaultVisibleColumnTags.size(); i++) {
      writer.writeString(this.defaultVisibleColumnTags.get(i));
    }
  }

  /**
   * Returns the value elements.
   *
   * @return the value elements
   */
  public List<GcEventStatisticValueElement> getValueElements() {
    return this.valueElements;
  }

  /**
   * Returns the tags of the default visible columns.
   *
   * @return the tags
   */
  public List<String> getDefaultVisibleColumnTags() {
    return this.defaultVisibleColumnTags;
  }

  @Override
  public String getTag() {
    return TAG;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GcEventColumnsElement) {
      GcEventColumnsElement other = (GcEventColumnsElement) obj;
      return other.valueElements.equals(this.valueElements)
          && other.defaultVisibleColumnTags.equals(this.defaultVisibleColumnTags);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return this.valueElements.hashCode() + this.defaultVisibleColumnTags.hashCode();
  }

  @Override
  public String toString() {
    return "select gc event value columns: " + Arrays.toString(this.valueElements.toArray());
  }
}
