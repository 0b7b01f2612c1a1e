/*
 * Shows a comparison table in a widget and adds a check-box toolbar action that narrows the table
 * to rows with at least one non-null Difference entry. The model is taken from the controller
 * once, in the constructor, and the toggle adds or removes one shared static filter on that model.
 * The base class's compare action is suppressed for this widget.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.compare;

import com.sap.jvm.profiling.controller.CompareTableController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.table.TableModelItemFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class CompareTableWidget extends TableModelWidgetBase<ActionProvider>{

  private final TypedTableModel model;
  /**
   * Shared by all instances. It keeps an item when any column holds a Difference that is not null,
   * so a row whose entries are all null differences or are not Difference entries is hidden. The
   * cast assumes the filtered model is a TypedTableModel.
   */
  private static TableModelItemFilter nullDiffFilter = new TableModelItemFilter() {
    @Override
    public boolean accept(TableModel model, int itemId) {
      TypedTableModel modelImpl = (TypedTableModel) model;
      int nrOfCols = model.getNrOfColumns();
      for (int col = 0; col < nrOfCols; col++) {
        ProviderEntry entry = modelImpl.getEntryForItem(itemId, col);
        if (entry instanceof Difference && !((Difference) entry).isNull()) {
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean acceptsAll() {
      return false;
    }
  };

  public CompareTableWidget(Composite parent,
                            CompareTableController controller) {
    super(controller, parent, 2, new ActionProvider());
    // Kept so the toolbar action adds and removes the filter on this same model instance.
    model = controller.getModel();
  }

  @Override
  protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
    // Base toolbar entries are added first, so the filter toggle lands after them.
    super.addToToolBarEnd(toolBarMgr);
    // Check-box style: JFace flips the checked state before run is called, so isChecked reports
    // the new state; checking adds the filter, unchecking removes it.
    Action testToolItem = new Action(I18n._s("Show only entries where the values have changed."), IAction.AS_CHECK_BOX){
      @Override
      public void run(){
        if(isChecked()) {
          model.addFilter(nullDiffFilter);
        } else {
          model.removeFilter(nullDiffFilter);
        }
      }
    };
    testToolItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/filter.gif"));
    toolBarMgr.add(testToolItem);
  }

  @Override
  protected void addCompareAction(ToolBarManager toolBarMgr) {
    // dont add any actions.
  }
}
