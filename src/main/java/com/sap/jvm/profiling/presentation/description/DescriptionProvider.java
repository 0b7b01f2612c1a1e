package com.sap.jvm.profiling.presentation.description;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.io.IOException;

/**
 * A description provider provides a description for a resource.
 *
 */
public interface DescriptionProvider {

  /**
   * Provides a description for the specified resource {@link ResourceName name}.
   *
   * @param name
   *          the name of the resource
   * @param base64Id
   *          the base64 id of name
   * @param viewer
   *          a viewer which can be used to assemble the description
   * @param reporter
   *          the reporter to report progression
   * @return the description
   *
   * @throws IOException
   *           in case of I/O errors
   */
  RendererNode getDescription(ResourceName name, String base64Id, DescriptionViewer viewer, ProgressReporter reporter) throws IOException;

}
