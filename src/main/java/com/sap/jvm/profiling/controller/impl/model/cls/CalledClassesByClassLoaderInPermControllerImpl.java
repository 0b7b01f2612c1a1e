/*
 * Builds the table model for called classes grouped by class loader, using the provider element of
 * the InPerm variant. Construction is left to the inherited typed controller, which may fail with
 * IOException, so the only decision made here is the model name.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.cls.CalledClassesByClassLoaderInPermController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Implementation of the <code>CalledClassesByClassLoaderInPermController</code>.
 */
public class CalledClassesByClassLoaderInPermControllerImpl extends AbstractTypedController<TypedTableModel>
    implements CalledClassesByClassLoaderInPermController
{

  /**
   * @param resourceName the resource name.
   * @param progressReporter the reporter for progresses.
   * @throws IOException if this controller could not be created.
   */
  public CalledClassesByClassLoaderInPermControllerImpl(ResourceName resourceName, ProgressReporter progressReporter)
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
    // The provider element comes first and the typed-table-model element last. This order fixes
    // the resulting resource name, so swapping the two would name a different model.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateCalledClassesByClassLoaderInPermProvider()).addElement(
        new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
