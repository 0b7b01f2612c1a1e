package com.sap.jvm.profiling.controller.impl.model.net.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.elements.CreateOpenSocketFilter;

import java.io.IOException;

/**
 * Wraps one resource name, the open socket filter name. That name is all this element writes,
 * compares and hashes.
 */
public final class CreateOpenSocketStatisticController implements ResourceNameElement {

  private final static String TAG = "create open socket statistic controller for the network io trace";

  public String getTag() {
    return TAG;
  }

  private final ResourceName openSocketFilterName;

  /**
   * Creates a {@link CreateOpenSocketStatisticController} with {@link ResourceName}.
   * 
   * @param sectionResource the ResourceName from the section
   */
  public CreateOpenSocketStatisticController(ResourceName sectionResource) {
    // The stored name is the section name plus one CreateOpenSocketFilter element, so it always
    // extends the given section's name.
    openSocketFilterName = getOpenSocketFilterName(sectionResource);
  }

  /**
   * Creates a {@link CreateOpenSocketStatisticController} with {@link ResourceReader}
   * 
   * @param resourceReader the ResourceReader
   * @throws IOException if an I/O error occurs.
   */
  public CreateOpenSocketStatisticController(ResourceReader resourceReader) throws IOException {
    // Reads the single resource name that write() produces. Both sides must keep the same format.
    openSocketFilterName = resourceReader.readResourceName();
  }

  /**
   * Gets the name of the open socket filter {@link ResourceName}.
   * 
   * @return the open socket filter name
   */
  public ResourceName getOpenSocketFilterName() {
    return openSocketFilterName;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CreateOpenSocketStatisticController)) {
      return false;
    }
    CreateOpenSocketStatisticController other = (CreateOpenSocketStatisticController)obj;
    // Equal only when the filter names are equal. A null or a different type gives false through
    // the instanceof check.
    return openSocketFilterName.equals(other.openSocketFilterName);
  }

  @Override
  public int hashCode() {
    // The text from toString() is constant, so two equal instances still get equal hashes.
    return 47 * toString().hashCode() + openSocketFilterName.hashCode();
  }

  @Override
  public String toString() {
    return "an open socket statistic controller for the network I/O trace";
  }

  @Override
  public void write(ResourceWriter resourceWriter) throws IOException {
    // The serialized form is just the filter name, which the reader constructor reads back.
    openSocketFilterName.write(resourceWriter);
  }

  private ResourceName getOpenSocketFilterName(ResourceName sectionResource) {
    return sectionResource.addElement(new CreateOpenSocketFilter());
  }
}
