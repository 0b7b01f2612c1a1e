package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.viewer.models.impl.ValueSetModelViewerTaskManager;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.graph.BarGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.GraphHelper;
import com.sap.jvm.profiling.viewer.graph.PieGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.ValueSetGraphType;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.graph.ValueSetModelListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**A composite that presents its contents according to a {@link ValueSetModel}.
 * It registers itself as a listener to the model and updates the presented data upon notification.
 */
public class SWTValueSetModelViewer extends SWTAbstractModelViewer implements ValueSetModelListener {

   private ValueSetGraphType graphType;
   private ValueSetModel model;
   private ValueSetModelViewerTaskManager taskManager;
   private Composite graphWidget;
   private boolean initialized;
   private GraphHelper graphHelper;

   public SWTValueSetModelViewer(Composite parent, int style) {
      super(parent, style);
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      setLayout(layout);
      setBackground(parent.getBackground());
      setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
         | GridData.FILL_VERTICAL));
      addDisposeListener(new DisposeListener() {

         public void widgetDisposed(DisposeEvent e) {
            // The model is null until init has run, so a viewer disposed before init skips
            // unregistering.
            if (SWTValueSetModelViewer.this.model != null) {
               SWTValueSetModelViewer.this.model.removeListener(SWTValueSetModelViewer.this);
            }
         }
      });
      this.taskManager = new ValueSetModelViewerTaskManager(this);
   }

   /**Initializes this viewer: set the value set model.
    * This method must be called after construction and before any other operations of the viewer can be called.
    * The viewer adds itself as a listener to the value set model.
    * @param initModel The value set model.
    */
   public void init(ValueSetModel initModel) {
      assert initModel != null;
      this.model = initModel;
      setMenu(getParent().getMenu());
      initModel.addListener(this);
      // The listener is registered before createData so the dataCreated notification reaches this
      // viewer.
      initModel.createData();
   }

   @Override
   protected Composite getMainControl() {
      return this.graphWidget;
   }

   public void dataCreated(ValueSetModel dummy, Exception exception) {
      if (isDisposed()) {
         return;
      }
      if (exception != null) {
         dispose();
         return;
      }
      // This must be set before createGraphWidget, because the pie and bar builders assert it.
      this.initialized = true;
      // The model's graph type replaces any type passed to setGraphType before data creation.
      this.graphType = this.model.getGraphType();
      this.graphWidget = createGraphWidget();
      this.graphWidget.setMenu(getMenu());
      // updateSelection relies on graphHelper, which createGraphWidget has just set.
      updateSelection();
      layout();
   }

   public void setGraphType(ValueSetGraphType type) {
      this.graphType = type;
      if (this.initialized) {
         this.graphWidget.dispose();
         this.graphWidget = createGraphWidget();
         layout();
      }
   }

   /**
    * Returns the current view state, if the viewer supports view states. Returns <null>, if this viewer does not supports
    * view states.
    * Postconditions:
    * <li>If this viewer supports view states, the result is not null.
    * @return The current view state, if this viewer supports view states. Returns <null>, if this viewer does not supports
    * view states.
    */
   public ScreenViewState getViewState() {
      return null;
   }

   /**
    * Moves the view to a state described by the given view state. If it does not support view states, this method does
    * nothing.
    * @param viewState The view state to set. If this viewer does not support view state, this parameter is ignored.
    */
   public void setViewState(ScreenViewState viewState) {
      // No view state support.
   }

   public TaskManager getTaskManager() {
      return this.taskManager;
   }

   private Composite createGraphWidget() {
      // Types other than 0, 1 and 2 yield an empty composite. The assert stops execution only when
      // assertions are enabled.
      Composite result;
      // 0: pie chart, 1: percentage bar chart, 2: value bar chart
      if (this.graphType.getType() == 0) {
         result = createPieControl(this.model.getPieBarGraphProvider());
      } else if (this.graphType.getType() == 1) {
         result = createBarControl(this.model.getPercentageBarGraphProvider());
      } else if (this.graphType.getType() == 2) {
         result = createBarControl(this.model.getValueBarGraphProvider());
      } else {
         result = new Composite(this, SWT.NONE);
         assert false;
      }
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      // This sets the layout of the viewer itself, not of the new chart, and resets its margins to
      // zero.
      setLayout(layout);
      result.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
         | GridData.FILL_VERTICAL));
      return result;
   }

   private Color getControlBackgroundColor() {
      // Display.getCurrent() is null off the UI thread, so this must run on the SWT UI thread.
      return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
   }

   private Composite createPieControl(PieGraphRendererProvider provider) {
      assert this.initialized;
      GraphContainerControl result = new GraphContainerControl(this, SWT.NONE, GraphHelper.getNrOfDisplayedColumns(this.model));
      // Each chart rebuild replaces graphHelper, so updateSelection always works on the helper of
      // the latest chart.
      this.graphHelper = GraphHelper.create(provider, result.getChartContainer(), this.model,
         GraphHelper.getVisibleColumns(this.model), false);
      result.setBackground(getControlBackgroundColor());
      result.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
         | GridData.FILL_VERTICAL));
      layout();
      return result;
   }

   private Composite createBarControl(BarGraphRendererProvider provider) {
      assert this.initialized;
      GraphContainerControl result = new GraphContainerControl(this, SWT.NONE, GraphHelper.getNrOfDisplayedColumns(this.model));
      this.graphHelper = GraphHelper.create(provider, result.getChartContainer(), this.model,
         GraphHelper.getVisibleColumns(this.model), false, false);
      result.setBackground(getControlBackgroundColor());
      result.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
         | GridData.FILL_VERTICAL));
      layout();
      return result;
   }

   private void updateGraphs() {
      // This requires dataCreated to have run, since graphWidget is null before then.
      if (this.graphWidget.isDisposed()) {
         return;
      }
      // The old chart is disposed first so the grid holds only the new one.
      this.graphWidget.dispose();
      this.graphWidget = createGraphWidget();
      // The new widget has no menu of its own, so the viewer's menu is applied again.
      this.graphWidget.setMenu(getMenu());
      layout();
      updateSelection();
   }

   private void updateSelection() {
      // Redraw is suspended while the selection changes, to avoid repeated repaints. The finally
      // block re-enables it even if the update throws; otherwise the chart would stay frozen.
      this.graphWidget.setRedraw(false);
      try {
         this.graphHelper.updateSelection();
      } finally {
         this.graphWidget.setRedraw(true);
      }
   }

   public void columnsChanged(ValueSetModel dummy) {
      updateGraphs();
   }

   public void graphTypeChanged(ValueSetModel dummy, ValueSetGraphType type) {
      // The field is set before updateGraphs because createGraphWidget reads it.
      this.graphType = type;
      updateGraphs();
   }

   public void selectedRowsChanged(ValueSetModel dummy, int[] rows) {
      updateSelection();
   }

}
