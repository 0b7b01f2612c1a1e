/*
 * Serves the class-loader table of a class statistic dump and drills from the selected loaders
 * down to their classes. The table comes from the base name plus a class-loader provider element
 * and a typed-table element. getClassesOfClassLoader reads the model's current loader selection
 * and turns it into a method filter and an inline filter. It places the loaders and both filters
 * into the name of a value-statistic controller, which is resolved with this controller's name as
 * parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpValueStatisticController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsClassLoaderControllerImpl extends
    AbstractTypedController<TypedTableModel> implements ClsClassLoaderController {

  public ClsClassLoaderControllerImpl(final ResourceName name,
      final ProgressReporter reporter) throws IOException {
    super(name, reporter);
  }

  @Override
  protected ResourceName getModelName() {
    return this.getBaseName()
        .addElement(new CreateClassStatisticDumpValueClassLoaderProvider())
        .addElement(new CreateTypedTableModel());
  }

  /**
   * Builds a sibling name by replacing this controller's last element with toAdd, and resolves it
   * with the full name as parent.
   */
  private ResourceController<?> getResourceControllerImpl(final ResourceNameElement toAdd)
      throws IOException {
    final ResourceName parent = getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(toAdd);
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }

  public ClsBaseController<?> getClassesOfClassLoader() throws IOException {
    // The selection is read at call time, so the returned controller reflects the loaders selected
    // when this method runs. Because the loaders are part of the resulting name, different
    // selections yield different names.
    final ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
    final MethodFilter methodFilter = getFilterForClassLoaders(loaders);
    final MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
    // The UseLoadersAsCalledRoots element goes in before the value-statistic element. The factory
    // maps that last element to ClsValueStatisticControllerImpl, whose getByClassLoader leads back
    // to a class-loader controller.
    ResourceName temp = this.getResourceName().stripLastElement();
    temp = temp.addElement(new UseLoadersAsCalledRoots(loaders, methodFilter, inlineFilter));
    temp = temp.addElement(new CreateClassStatisticDumpValueStatisticController());
    return (ClsBaseController<?>) ResourceControllerUtils.getResourceController(this.getResourceName(), temp);
  }
}
