/*
 * Supplies the actions behind the calling-allocation widgets. Each protected method forwards to
 * the CallingAllocationController that setWidget takes from the widget, usually asks for
 * IncludeType.TOTAL, and returns a new ResourceController for the resulting view. The constructor
 * reads the session's system info once. When stack allocations are supported, it appends the
 * allocation-type group to the default set, and if the resource was already filtered by area, it
 * flags both area filters and gives them an explanatory tool tip. setWidget must run before any
 * action method, because controller is null until then.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.alloc.CallingAllocationController;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByArea;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

/**
 * Action provider for the calling allocation widgets.
 */
public class CallingActionProvider extends ActionProvider {

   /**
    * This set is built with no members here. It is placed inside GROUP_DEFAULT_CALLING below, so
    * anything it holds comes along with the default set.
    */
   public ActionSet GROUP_GRAPHS = new ActionSet();
   
   /**
    * This field is not final because the constructor may replace it with a larger set. Field
    * initializers run before the constructor body, so the replacement wraps this already built
    * set.
    */
   public ActionSet GROUP_DEFAULT_CALLING = new ActionSet(
         GET_SELECTED_CALLING_CLASS_STATISTIC,
         GROUP_METHODS,
         GROUP_THREADS_CALLING,
         GROUP_ANNOTATIONS_CALLING,
         CREATE_SNAPSHOT, 
         FILTER_BY_ALLOCATED_CLASS, 
         GROUP_GRAPHS);
   
   /**
    * This field is assigned only in setWidget, from the widget's controller. Calling any action
    * method before setWidget fails on null.
    */
   private CallingAllocationController<?, ?> controller;
   
   /**
    * This is true only when stack allocations are supported and the resource name already contains
    * an area filter step. It disables both the heap filter and the stack filter.
    */
   private final boolean isFiltered;

   public CallingActionProvider(ResourceController<?> controller) {
      // A local is collected here because isFiltered is final and must be assigned exactly once,
      // after all branches are done.
      boolean filtered = false;
      SystemInfo systemInfo = controller.getResourceName().getSession().getSystemInfo();
      // If there is no system info or no stack-allocation support, the default set is left as
      // built and filtered stays false, so both area filters report enabled.
      if (systemInfo != null && systemInfo.supportsStackAllocations()) {
         GROUP_DEFAULT_CALLING = new ActionSet(GROUP_DEFAULT_CALLING, GROUP_ALLOCATION_TYPES);
         ResourceName name = controller.getResourceName();
         // An index of 0 or more means some earlier step in this resource's name chain was a
         // FilterAllocatedObjectByArea.
         if (name.indexOf(FilterAllocatedObjectByArea.class) >= 0) {
            filtered = true;
            // Both actions get the same tool tip, because once one area filter is applied, neither
            // can be applied again (see the enabled methods below).
            if (FilterAllocatedObjectByArea.isFilteredByHeapAllocations(name)) {
               FILTER_HEAP_ALLOCATIONS.setToolTip(I18n._ts(I18n.TextType.XMIT, "Already filtered by Heap Allocations"));
               FILTER_STACK_ALLOCATIONS.setToolTip(I18n._ts(I18n.TextType.XMIT, "Already filtered by Heap Allocations"));
            } else {
               // The name is assumed to be filtered either by heap or by stack allocations. The
               // assertion checks the second case only when assertions are enabled.
               assert FilterAllocatedObjectByArea.isFilteredByStackAllocations(name);
               FILTER_HEAP_ALLOCATIONS.setToolTip(I18n._ts(I18n.TextType.XMIT, "Already filtered by Stack Allocations"));
               FILTER_STACK_ALLOCATIONS.setToolTip(I18n._ts(I18n.TextType.XMIT, "Already filtered by Stack Allocations"));
            }
         }
      }
      isFiltered = filtered;
   }

   /**
    * Sets the widget used by this action provider.
    * 
    * @param widget The {@link ResourceControllerViewWidget}
    */
   @Override
   public void setWidget(ResourceControllerViewWidget widget) {
      super.setWidget(widget);
      // This cast assumes that every widget using this provider shows a calling-allocation
      // controller. Any other controller type throws ClassCastException here.
      this.controller = (CallingAllocationController<?, ?>) widget.getController();
   }

   protected ResourceController<?> getSelectedCallingClassStatistic() throws IOException {
      return controller.getSelectedCallingClassStatistic(IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingArrayLengthHistogram() throws IOException {
      return controller.getCallingArrayLengthHistogram();
   }
   
   protected boolean getSelectedCallingArrayLengthHistogramEnabled() throws IOException {
      // The histogram and the array-length statistic share this same availability check.
      return controller.canGetArrayLengthStatistic();
   }
   
   protected ResourceController<?> getSelectedCallingArrayLengthStatistic() throws IOException {
      return controller.getSelectedCallingArrayLengthStatistic(IncludeType.TOTAL);
   }
   
   protected boolean getSelectedCallingArrayLengthStatisticEnabled() throws IOException {
      return controller.canGetArrayLengthStatistic();
   }

   protected ResourceController<?> getSelectedCallingThreadIdStatistic() throws IOException {
      return controller.getSelectedCallingThreadIdStatistic(IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingThreadNameStatistic() throws IOException {
      return controller.getSelectedCallingThreadNameStatistic(IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingThreadUserStatistic() throws IOException {
      // The five thread-annotation statistics differ only in the index passed. These methods use
      // 0, 1, 2, 3 and 5, so index 4 is never requested from here.
      return controller.getSelectedCallingThreadAnnotationStatistic(0,
            IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingThreadApplicationStatistic() throws IOException {
      return controller.getSelectedCallingThreadAnnotationStatistic(3,
            IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingThreadTenantStatistic() throws IOException {
      return controller.getSelectedCallingThreadAnnotationStatistic(5,
            IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingThreadRequestStatistic() throws IOException {
      return controller.getSelectedCallingThreadAnnotationStatistic(2,
            IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingThreadSessionStatistic() throws IOException {
      return controller.getSelectedCallingThreadAnnotationStatistic(1,
            IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCalledMethodStatistic() throws IOException {
      return controller.getSelectedCalledMethodStatistic(IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCalledMethodTree() throws IOException {
      return controller.getSelectedCalledMethodTree(IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingMethodStatistic() throws IOException {
      return controller.getSelectedCallingMethodStatistic(IncludeType.TOTAL);
   }

   protected ResourceController<?> getSelectedCallingMethodTree() throws IOException {
      return controller.getSelectedCallingMethodTree(IncludeType.TOTAL);
   }

   protected void createSnapshot() throws IOException {
      // The controller call is wrapped in a SnapshotCreator so that SnapshotUtils can supply the
      // ProgressReporter. The controller field is read when create runs, not when this method is
      // called.
      SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
         @Override
         public void create(ProgressReporter reporter) throws IOException {
            controller.createSnapshot(IncludeType.TOTAL, reporter);
         }
      });
   }

   protected ResourceController<?> asCallingMethodStatistic() throws IOException {
      return controller.asCallingMethodStatistic();
   }

   protected ResourceController<?> asCallingMethodStatisticByClass() throws IOException {
      return controller.asCallingMethodStatisticByClass();
   }

   protected ResourceController<?> asCallingMethodStatisticByClassLoader() throws IOException {
      return controller.asCallingMethodStatisticByClassLoader();
   }

   protected ResourceController<?> asCallingMethodStatisticByPackage() throws IOException {
      return controller.asCallingMethodStatisticByPackage();
   }

   protected ResourceController<?> asCallingMethodStatisticByPackageTree() throws IOException {
      return controller.asCallingMethodStatisticByPackageTree();
   }

   protected ResourceController<?> asCallingThreadIdStatistic() throws IOException {
      // The calling-prefixed action maps to the controller's plain thread-id conversion, and the
      // thread-name action below does the same.
      return controller.asThreadIdStatistic();
   }

   protected ResourceController<?> asCallingThreadNameStatistic() throws IOException {
      return controller.asThreadNameStatistic();
   }

   protected ResourceController<?> filterByAllocatedClass() throws IOException {
      ClassFilter[] filter = FilteringUtils.getFiltersForAllocationFiltering(widget);
      // A null filter array returns null, and the controller is not called. filterByMethod and
      // addFilterInliner follow the same rule.
      if (filter != null) {
         return controller.filterByAllocatedClass(filter);
      }
      return null;
   }

   protected ResourceController<?> filterByMethod() throws IOException {
      MethodFilter[] filter = FilteringUtils.getFiltersForAllocationMethodFiltering(widget);
      if (filter != null) {
         return controller.filterByMethod(filter);
      }
      return null;
   }

   protected ResourceController<?> filterHeapAllocations() throws IOException {
      return controller.filterHeapAllocations();
   }
   
   protected boolean filterHeapAllocationsEnabled() {
      // Both area filters share one flag, so applying either the heap filter or the stack filter
      // disables both for the derived view.
      return !isFiltered;
   }

   protected ResourceController<?> filterStackAllocations() throws IOException {
      return controller.filterStackAllocations();
   }
   
   protected boolean filterStackAllocationsEnabled() {
      return !isFiltered;
   }

   protected ResourceController<?> addFilterInliner() throws IOException {
      // This gets inlining filters from the widget's current state via FilteringUtils.
      // removeInlining, by contrast, needs no input.
      MethodFilter[] filter = FilteringUtils.getFiltersForInlining(widget);
      if (filter != null) {
         return controller.addFilterInliner(filter);
      }
      return null;
   }

   protected ResourceController<?> removeInlining() throws IOException {
      return controller.removeInlining();
   }
}
