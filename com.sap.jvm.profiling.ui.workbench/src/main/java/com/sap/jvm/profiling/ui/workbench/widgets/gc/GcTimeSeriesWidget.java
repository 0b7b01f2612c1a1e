/*
 * Adds a GC time-series view whose toolbar can open new time-series views built from a chosen set
 * of attributes. The constructor registers the time-series action group, and addToToolBarEnd
 * places a drop-down action in front of the toolbar items the superclass adds at the end. Pressing
 * the button runs a selection dialog seeded from the current controller, while its arrow lists
 * stored presets. Both paths ask the controller for a derived controller and open it, and report
 * any IOException through the workbench plugin.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class GcTimeSeriesWidget extends TimeSeriesModelWidgetBase<GcActionProvider> {

    public GcTimeSeriesWidget(Composite parent, GcTimeSeriesController controller) {
        super(controller, parent, SWT.MULTI, new GcActionProvider());
        add(actions.GROUP_TIMESERIES);
    }

    protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
        // Held in a final local so the anonymous action and menu listeners below can build derived
        // controllers from this widget's controller.
        final GcTimeSeriesController controller = (GcTimeSeriesController) getController();

        toolBarMgr.add(new Separator());
        // AS_DROP_DOWN_MENU gives the button both a run action, which opens the dialog, and an
        // arrow that opens the menu built by the menu creator set below.
        Action selectAttributes = new Action(I18n._ts(I18n.TextType.XMIT, "Custom Graphs From Selected Attributes"),
        Action.AS_DROP_DOWN_MENU) {
            @Override
            public void run() {
                // Seeds the dialog with the selection the controller reports for this view.
                GcTimeSeriesSelection initialSelection = controller.getTimeSeriesSelection(true);
                GcTimeSeriesSelection selection = GcTimeSeriesSelectionDialog.getSelection(getShell(), controller
                        .getGcType(), controller.getResourceName().getSession(), initialSelection);
                // A null result means the dialog returned no selection, so no new view is opened.
                if (selection == null) {
                    return;
                }
                try {
                    GcTimeSeriesController newController = controller.getSelectedTimeSeriesController(selection);
                    show(newController);
                } catch (IOException e) {
                    ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
                }
            }
        };
        selectAttributes.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/select_graph.png"));
        // The preset menu is rebuilt each time the arrow is pressed, so presets added or removed
        // since the last opening show up.
        selectAttributes.setMenuCreator(new IMenuCreator() {
            Menu presetMenu = null;

            public Menu getMenu(Menu parent) {
                // Returning null means this action offers no cascading submenu when it is placed
                // inside a menu.
                return null;
            }

            public Menu getMenu(Control parent) {
                // Disposes the menu from the previous opening before building a new one, so the
                // creator holds at most one live menu.
                if (presetMenu != null && !presetMenu.isDisposed()) {
                    presetMenu.dispose();
                }
                GcTimeSeriesSelectionPresetStore presetStore = GcTimeSeriesSelectionPresetStore.getInstance();

                String[] presets = presetStore.getAvailablePresetNames(false);
                if (presets.length == 0) {
                    // With no stored presets there is no menu, so the arrow shows nothing.
                    return null;
                }

                presetMenu = new Menu(parent);
                /* add menu item to show the graphs of each available preset */
                MenuItem[] columnMenuItems = new MenuItem[presets.length];
                for (int i = 0; i < presets.length; i++) {
                    // The preset's selection is read once while the menu is built and captured by
                    // this item's listener, so it stays fixed for as long as this menu exists.
                    final GcTimeSeriesSelection selection = presetStore.getPreset(presets[i]).getSelection();
                    columnMenuItems[i] = new MenuItem(presetMenu, SWT.PUSH);
                    columnMenuItems[i].setText(presets[i]);
                    columnMenuItems[i].addListener(SWT.Selection, new Listener() {
                        public void handleEvent(Event e) {
                            try {
                                ResourceController newController = controller.getSelectedTimeSeriesController(selection);
                                // Opens the derived controller through the editor's static helper
                                // rather than through this widget's show method.
                                ResourceControllerEditor.showController(newController);
                            } catch (IOException e1) {
                                ProfilingWorkbenchPlugin.getDefault().handleIOException(e1);
                            }
                        }
                    });
                }
                return presetMenu;
            }

            // Releases the last menu that was built when the action is disposed; setting the field
            // to null makes a second call do nothing.
            public void dispose() {
                if (presetMenu != null) {
                    presetMenu.dispose();
                    presetMenu = null;
                }
            }
        });
        toolBarMgr.add(selectAttributes);

        // The separator and the superclass items are added last, so this drop-down sits before the
        // toolbar items inherited from the superclass.
        toolBarMgr.add(new Separator());
        super.addToToolBarEnd(toolBarMgr);
    }
}
