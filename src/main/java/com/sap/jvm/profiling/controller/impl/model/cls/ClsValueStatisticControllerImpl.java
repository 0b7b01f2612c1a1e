/*
 * Serves the class statistic table for one dump and links it to a by-class-loader view.
 * getModelName extends the base name with a value-statistic provider element and a typed-table
 * element, so the table model comes from resolving that name. getByClassLoader builds a name
 * ending in the class-loader controller element and resolves it with this controller's name as
 * parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpClassLoaderController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsValueStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public final class ClsValueStatisticControllerImpl extends
    AbstractTypedController<TypedTableModel> implements ClsValueStatisticController {

  public ClsValueStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.sap.jvm.profiling.controller.impl.model.AbstractTypedController#getModelName()
   */
  @Override
  protected ResourceName getModelName() {
    // The provider element comes before the typed-table element, so the table is built on top of
    // that provider.
    return this.getBaseName()
        .addElement(
            new CreateClassStatisticDumpValueStatisticProvider())
        .addElement(new CreateTypedTableModel());
  }

  /**
   * Unlike the generation controllers, the child name grows from getBaseName rather than from a
   * stripped resource name. The factory pairs this element with ClsClassLoaderControllerImpl, and
   * the cast relies on that pairing.
   */
  public ClsBaseController<?> getByClassLoader() throws IOException {
    final ResourceName name = this.getBaseName()
        .addElement(new CreateClassStatisticDumpClassLoaderController());
    return (ClsBaseController<?>) ResourceControllerUtils.getResourceController(this
        .getResourceName(), name);

  }
}
