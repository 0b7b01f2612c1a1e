/*
 * Serves the class statistic table restricted to the perm generation and hands out a
 * by-class-loader drill-down. The table comes from resolving the base name plus a perm-generation
 * provider element and a typed-table element. Child controllers are reached by swapping the last
 * element of this controller's own name for a new one. The resource layer then resolves the result
 * with the unchanged name as parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInPermController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByPermGenerationController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByPermGenerationProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;

import java.io.IOException;

public class ClsByPermGenerationControllerImpl extends
    AbstractTypedController<TypedTableModel> implements ClsByPermGenerationController {

  public ClsByPermGenerationControllerImpl(ResourceName name,
      ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  @Override
  protected ResourceName getModelName() {
    return this.getBaseName()
        .addElement(new CreateClassStatisticDumpValueByPermGenerationProvider())
        .addElement(new CreateTypedTableModel());
  }

  /**
   * Example: if this name is S followed by the perm-generation controller element, the child name
   * is S followed by toAdd. The child is therefore a sibling of this controller, not nested under
   * it.
   */
  private ResourceController<?> getResourceControllerImpl(final ResourceNameElement toAdd)
      throws IOException {
    final ResourceName parent = getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(toAdd);
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }

  /**
   * The factory registers this element with ClsByClassLoaderInPermControllerImpl, and the cast
   * expects that class to be a ClsBaseController.
   */
  public ClsBaseController<?> getByClassLoader() throws IOException {
    return (ClsBaseController<?>) getResourceControllerImpl(new CreateClassStatisticDumpByClassLoaderInPermController());
  }

}
