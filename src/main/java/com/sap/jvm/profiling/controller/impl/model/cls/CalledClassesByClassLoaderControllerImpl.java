/*
 * Builds the table model for a view of called classes grouped by class loader. Construction is
 * left to the inherited typed controller, and this class only decides which model name is built
 * from its base name.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.cls.CalledClassesByClassLoaderController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public class CalledClassesByClassLoaderControllerImpl extends AbstractTypedController<TypedTableModel> implements
    CalledClassesByClassLoaderController
{

  /**
   * @param resourceName The resource name.
   * @param progressReporter The reporter of the progress.
   * @throws IOException if the snapshot could not be read.
   */
  public CalledClassesByClassLoaderControllerImpl(ResourceName resourceName, ProgressReporter progressReporter)
      throws IOException
  {
    // Both arguments go to the superclass unchanged, and any IOException raised there reaches the
    // caller.
    super(resourceName, progressReporter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getModelName()
  {
    // The provider element is appended before the typed-table-model element, so the model name
    // ends with the table step; appending them in the other order would give a different resource
    // name.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateCalledClassesByClassLoaderProvider()).addElement(
        new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
