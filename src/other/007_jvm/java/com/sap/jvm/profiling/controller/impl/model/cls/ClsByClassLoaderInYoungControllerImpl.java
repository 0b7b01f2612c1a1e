/*
 * Shows class statistic dump values grouped by class loader for the InYoung variant, and lets the
 * caller drill down from the selected loaders to a class statistic controller. The table model
 * name is built from the base name through a provider element and a typed-table-model element. The
 * drill-down name starts from this controller's own resource name with its last element dropped,
 * then gains a roots element and a create element. ResourceControllerUtils then resolves a
 * controller for it, and the loader selection is read from the model each time the drill-down is
 * requested.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByClassLoaderInYoungController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of the <code>ClsByClassLoaderInYoungController</code>.
 */
public class ClsByClassLoaderInYoungControllerImpl extends AbstractTypedController<TypedTableModel> implements
    ClsByClassLoaderInYoungController
{

  /**
   * @param resourceName the resource name.
   * @param progressReporter the reporter for progresses.
   * @throws IOException if this controller could not be created.
   */
  public ClsByClassLoaderInYoungControllerImpl(ResourceName resourceName, ProgressReporter progressReporter)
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
    // The provider element precedes the typed-table-model element, so the model name ends with the
    // table step.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderInYoungProvider()).addElement(
        new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

  /**
   * Replaces the last element of this resource name by the given one and returns the matching controller.
   */
  private ResourceController<?> getResourceControllerImpl(ResourceNameElement fabricator) throws IOException
  {
    ResourceName curResource = getResourceName();
    ResourceName curName = curResource.stripLastElement();
    curName = curName.addElement(fabricator);
    ResourceController<?> subController = ResourceControllerUtils.getResourceController(curResource, curName);
    return subController;
  }

  /**
   * {@inheritDoc}
   */
  public ClsBaseController<?> getClassesOfClassLoader() throws IOException
  {
    // The loaders selected in the table at call time decide the roots, and the same array feeds
    // both filters and the roots element.
    ClassLoaderObject[] selectedLoaders = getModel().getSelectedClassLoaders();
    // Both filters are derived from the same loader array and are handed together to
    // UseLoadersAsCalledRoots below.
    MethodFilter filter = getFilterForClassLoaders(selectedLoaders);
    MethodFilter filterInInlined = getFilterForInlinedClassLoaders(selectedLoaders);
    // Dropping the last element and adding two new ones turns, for example, base/X into
    // base/UseLoadersAsCalledRoots/CreateClassStatisticDumpByYoungGenerationController, keeping
    // every element before X.
    ResourceName curName = getResourceName().stripLastElement();
    curName = curName.addElement(new UseLoadersAsCalledRoots(selectedLoaders, filter, filterInInlined));
    curName = curName.addElement(new Elements.CreateClassStatisticDumpByYoungGenerationController());
    // The current name is passed along with the new one. The cast throws ClassCastException if the
    // returned controller is not a ClsBaseController.
    ClsBaseController<?> subController = (ClsBaseController<?>) ResourceControllerUtils.getResourceController(
        getResourceName(), curName);
    return subController;
  }

}
