/*
 * Shows class statistic dump values from the ByOldGeneration provider and offers a switch to the
 * by-class-loader-in-old view of the same name. The table model name is formed by appending to the
 * base name. The switch name is formed by appending to this controller's resource name minus its
 * last element, and it is then resolved through ResourceControllerUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByOldGenerationController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Implementation of the <code>ClsByOldGenerationController</code>.
 */
public class ClsByOldGenerationControllerImpl extends AbstractTypedController<TypedTableModel> implements
    ClsByOldGenerationController
{

  /**
   * @param resourceName the resource name.
   * @param progressReporter the reporter for progresses.
   * @throws IOException if this controller could not be created.
   */
  public ClsByOldGenerationControllerImpl(ResourceName resourceName, ProgressReporter progressReporter)
      throws IOException
  {
    super(resourceName, progressReporter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getModelName()
  {
    // The provider element precedes the typed-table-model element, so the model name ends with the
    // table step.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByOldGenerationProvider()).addElement(
        new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

  /**
   * {@inheritDoc}
   */
  public ClsBaseController<?> getByClassLoader() throws IOException
  {
    // Replacing the last element keeps every earlier one. For example, base/X becomes
    // base/CreateClassStatisticDumpByClassLoaderInOldController.
    ResourceName curName = getResourceName().stripLastElement();
    curName = curName.addElement(new Elements.CreateClassStatisticDumpByClassLoaderInOldController());
    // The current name is passed along with the new one. The cast throws ClassCastException if the
    // returned controller is not a ClsBaseController.
    ClsBaseController<?> subController = (ClsBaseController<?>) ResourceControllerUtils.getResourceController(
        getResourceName(), curName);
    return subController;
  }

}
