/*
 * Serves the class statistic table restricted to the young generation, built by resolving the base
 * name plus a young-generation provider element and a typed-table element. Its by-class-loader
 * drill-down swaps the last element of this controller's name for the by-class-loader-in-young
 * element. The resulting name is resolved with the unchanged name as parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInYoungController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByYoungGenerationController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByYoungGenerationProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;

import java.io.IOException;

public class ClsByYoungGenerationControllerImpl extends
    AbstractTypedController<TypedTableModel> implements ClsByYoungGenerationController {

  public ClsByYoungGenerationControllerImpl(ResourceName name,
      ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  @Override
  protected ResourceName getModelName() {
    return this.getBaseName()
        .addElement(new CreateClassStatisticDumpValueByYoungGenerationProvider())
        .addElement(new CreateTypedTableModel());
  }

  /**
   * The parent passed to the resource layer is this controller's full name. The child drops that
   * name's last element before appending toAdd, so both share the same prefix.
   */
  private ResourceController<?> getResourceControllerImpl(final ResourceNameElement toAdd)
      throws IOException {
    final ResourceName parent = getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(toAdd);
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }

  /**
   * The factory pairs this element with ClsByClassLoaderInYoungControllerImpl. If that pairing
   * changes, the cast to ClsBaseController fails at run time.
   */
  public ClsBaseController<?> getByClassLoader() throws IOException {
    return (ClsBaseController<?>) getResourceControllerImpl(new CreateClassStatisticDumpByClassLoaderInYoungController());
  }
}
