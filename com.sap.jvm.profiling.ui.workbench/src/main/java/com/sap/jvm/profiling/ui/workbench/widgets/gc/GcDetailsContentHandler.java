/*
 * Supplies the content of a GC details dialog: a statistic viewer, a search box that filters it,
 * and a toolbar with back/forward actions, a GC number spinner and a compare button. The position
 * is a current GC id plus an index into the selection array. Each move fetches a GcStatistic from
 * the controller, and update() then refreshes the dialog title and message, the viewer and the
 * toolbar's enabled state. Display-wide key and mouse-enter filters track SHIFT and CTRL, which
 * switch the back/forward actions between stepping through the selection, through full GCs and
 * through concurrent GCs. createContents must run before any navigation method, because update()
 * and the toolbar code use the dialog, viewer and actions it creates.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.model.gc.GcController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.common.SearchBox;
import com.sap.jvm.profiling.ui.widgets.common.SearchBox.Searchable;
import com.sap.jvm.profiling.ui.widgets.dialogs.GcDetailsDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.GcDetailsDialogContentHandler;
import com.sap.jvm.profiling.ui.workbench.util.ToolbarLabelItem;
import com.sap.jvm.profiling.ui.workbench.views.gc.GcStatisticViewer;
import com.sap.jvm.profiling.ui.workbench.views.gc.GcStatisticViewerState;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * A content provider which provides a navigation in a selection of GC's
 * <p>
 * The navigation is based on:
 * <ul>
 * <li>Given selection of GC's
 * <li>The next / previous full GC
 * <li>The next / previous concurrent GC
 * <li>All GC's before and after.
 * </ul>
 **/
public class GcDetailsContentHandler implements GcDetailsDialogContentHandler {

    /** All gc ids which are part of the navigation within a selection */
    private long[] gcIDs;
    /** First gc id known to the controller. */
    private long minGcId;
    /** Last gc id known to the controller. */
    private long maxGcId;

    /**
     * Index into gcIDs of the current selection item. Only the selection navigation changes it;
     * jumps by full GC, concurrent GC or spinner change currentGcId but leave this index, so plain
     * back/forward resumes from the last selection position.
     */
    private int itemId;
    /**
     * Id of the GC being shown; it may lie outside the selection after a full, concurrent or
     * spinner jump.
     */
    private long currentGcId;
    /**
     * May be null when the controller has no details for currentGcId; update() then shows an error
     * message instead of a GC classification.
     */
    private GcStatistic currentGcData;
    /**
     * Statistic shown in the compare column; null means no compare column, which also keeps
     * initSize from widening the shell.
     */
    private GcStatistic comparisonGcData;

    private Action back;
    private Action foreward;
    private GcStatisticViewer viewer;
    private GcDetailsDialog dialog;
    private final GcStatisticViewerState viewerState = new GcStatisticViewerState();
    private final GcController<?> controller;
    private Spinner gcNumberSpinner;
    /**
     * True while a non-arrow, non-page key is held in the spinner, so typed digits do not navigate
     * on every keystroke; cleared on key release.
     */
    private boolean ignoreSelectEvent;
    private SearchBox searchBox;
    private IToolBarManager toolbar;
    private ToolbarLabelItem navigationLabel;
    /**
     * Modifier state written by the display filters and read by the actions, the labels and
     * updateToolbar; SHIFT is checked before CTRL everywhere, so SHIFT wins when both are held.
     */
    protected boolean shift;
    protected boolean ctrl;

    /**
     * Creates a new content provider which provides a navigation between the given selection of gcs.
     * 
     * @param gcIds the available GC selection
     * @param controller a accessible {@link GcController}.
     */
    public GcDetailsContentHandler(long[] gcIds, GcController<?> controller) {
        // gcIds needs at least one element, since index 0 is read at once; an empty array throws
        // here.
        this.gcIDs = gcIds;
        this.controller = controller;
        // The bounds are read once and cached; nextGc, previousGc, the list steps and the spinner
        // clamp use these cached values, while updateToolbar asks the controller again.
        this.minGcId = controller.getFirstGcId();
        this.maxGcId = controller.getLastGcId();
        this.itemId = 0;
        this.currentGcId = gcIds[itemId];
        currentGcData = controller.getGcInformation(currentGcId);
        comparisonGcData = null;
    }

    /**
     * Creates a new content provider comparing two GC statistics.
     * 
     * @param gcStatistic the first statistic
     * @param gcStatistic2 the second statistic
     * @param controller a accessible {@link GcController}.
     */
    public GcDetailsContentHandler(GcStatistic gcStatistic, GcStatistic gcStatistic2, GcController<?> controller) {
        // The selection is just the two GC numbers, so plain back/forward toggles between them.
        // The first statistic is used as given rather than fetched, and the second fills the
        // compare column from the start.
        gcIDs = new long[] {gcStatistic.getGcNr(), gcStatistic2.getGcNr() };
        this.controller = controller;
        this.minGcId = controller.getFirstGcId();
        this.maxGcId = controller.getLastGcId();
        this.itemId = 0;
        this.currentGcId = gcIDs[itemId];
        currentGcData = gcStatistic;
        comparisonGcData = gcStatistic2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createContents(final IToolBarManager toolBar, Composite cmp, final GcDetailsDialog dlg) {
        // Stored first because update() and initSize write title, message and size through this
        // dialog.
        this.dialog = dlg;
        dlg.getShell().setText(I18n._ts(TextType.XGRP, "GC Details"));
        dlg.setTitleImage(ProfilingIconsPlugin.getImage("profiling/gc_trace_wiz.png")); //$NON-NLS-1$
        dlg.setTitle(I18n._ts(TextType.XGRP, "Properties of selected GCs"));
        dlg.setMessage(I18n._s("Detailed view of the properties of the selected GCs.")); //$NON-NLS-1$

        this.viewer = new GcStatisticViewer(cmp, viewerState);
        // Only text changes are acted on, as a filter string for the viewer; previous/next are
        // no-ops and isPatternFound always reports true, so the box never shows a miss.
        this.searchBox = new SearchBox(new Searchable() {

            @Override
            public void searchTextChanged(String text) {
                viewer.setSearchString(text);
            }

            @Override
            public void searchPrev(String text) {
            }

            @Override
            public void searchNext(String text, boolean forceNext) {
            }

            @Override
            public boolean isPatternFound() {
                return true;
            }

            @Override
            public Control getControl() {
                return viewer.getViewer();
            }
        });
        // Must follow the search box creation, because fillToolBar adds that box; it also creates
        // back, foreward and navigationLabel, which the modifier handler below needs.
        fillToolBar(toolBar);

        // listen for SHIFT and CTRL changes
        final Listener keyDownListener = new Listener() {

            @Override
            public void handleEvent(Event event) {
                // On key down the pressed modifier is in keyCode and may not yet be in stateMask,
                // so both are ORed. Pressing SHIFT alone gives keyCode SHIFT and stateMask 0, so
                // shift becomes true.
                if ((event.keyCode & SWT.MODIFIER_MASK) != 0) {
                    shift = ((event.stateMask & SWT.SHIFT) != 0) || ((event.keyCode & SWT.SHIFT) != 0);
                    ctrl = ((event.stateMask & SWT.CTRL) != 0) || ((event.keyCode & SWT.CTRL) != 0);
                    handleModifiersChanged();
                }
            }
        };
        final Listener keyUpListener = new Listener() {

            @Override
            public void handleEvent(Event event) {
                if ((event.keyCode & SWT.MODIFIER_MASK) != 0) {
                    // On key up stateMask still holds the released key, so that key is excluded.
                    // Releasing SHIFT with stateMask SHIFT gives shift false; releasing CTRL while
                    // SHIFT stays held keeps shift true.
                    shift = ((event.stateMask & SWT.SHIFT) != 0) && ((event.keyCode & SWT.SHIFT) == 0);
                    ctrl = ((event.stateMask & SWT.CTRL) != 0) && ((event.keyCode & SWT.CTRL) == 0);
                    handleModifiersChanged();
                }
            }
        };
        final Listener mouseEnterListener = new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Re-reads the modifiers from the mouse state, catching changes made while another
                // window had focus; labels are redrawn only if something changed.
                boolean oldShift = shift;
                boolean oldCtrl = ctrl;
                shift = (((event.stateMask & SWT.SHIFT) != 0));
                ctrl = ((event.stateMask & SWT.CTRL) != 0);
                if (oldCtrl != ctrl || oldShift != shift) {
                    handleModifiersChanged();
                }
            }
        };
        // Display filters see events for every control and shell, so modifiers are tracked
        // wherever focus is. Hence they are removed on shell dispose; otherwise they would keep
        // running against the disposed actions.
        dlg.getShell().getDisplay().addFilter(SWT.KeyDown, keyDownListener);
        dlg.getShell().getDisplay().addFilter(SWT.KeyUp, keyUpListener);
        dlg.getShell().getDisplay().addFilter(SWT.MouseEnter, mouseEnterListener);
        dlg.getShell().addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                dlg.getShell().getDisplay().removeFilter(SWT.KeyDown, keyDownListener);
                dlg.getShell().getDisplay().removeFilter(SWT.KeyUp, keyUpListener);
                dlg.getShell().getDisplay().removeFilter(SWT.MouseEnter, mouseEnterListener);

            }
        });

        // Fills the viewer, message and button states for the initial GC.
        update();
    }

    /**
     * Called when modifiers have changed
     */
    protected void handleModifiersChanged() {
        // The labels follow the same SHIFT-before-CTRL order as the actions' run methods, so the
        // text always matches what a click does.
        if (shift) {
            foreward.setText(I18n._ts(TextType.XMIT, "Next full GC"));
            back.setText(I18n._ts(TextType.XMIT, "Previous full GC"));
            navigationLabel.setText(I18n._ts(TextType.XMIT, "Navigate to the next / previous full GC"));
            navigationLabel.setImage(ProfilingIconsPlugin.getImage("types/gc_full.gif")); //$NON-NLS-1$
        } else if (ctrl) {
            foreward.setText(I18n._ts(TextType.XMIT, "Next concurrent GC"));
            back.setText(I18n._ts(TextType.XMIT, "Previous concurrent GC"));
            navigationLabel.setText(I18n._ts(TextType.XMIT, "Navigate to the next / previous concurrent GC"));
            navigationLabel.setImage(ProfilingIconsPlugin.getImage("types/gc_concurrent.png")); //$NON-NLS-1$

        } else {
            foreward.setText(I18n._ts(TextType.XMIT, "Next item in selection"));
            back.setText(I18n._ts(TextType.XMIT, "Previous item in selection"));
            navigationLabel.setText(I18n._ts(TextType.XMIT, "Navigate in selection (try SHIFT or CTRL for more)"));
            navigationLabel.setImage(ProfilingIconsPlugin.getImage("navigation/selected_items.png")); //$NON-NLS-1$
        }
        // Enabled state depends on the mode, so it is recomputed on every modifier change.
        updateToolbar();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initSize() {
        // Widening is only needed when the compare column is shown.
        if (comparisonGcData == null) {
            return;
        }
        Shell shell = dialog.getShell();
        Point size = shell.getSize();
        Point packSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Never shrinks, only widens to the packed width plus a 20-pixel margin; for example,
        // current 600 and packed 700 give 720.
        size.x = Math.max(size.x, packSize.x + 20);
        shell.setSize(size);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyToClipBoard() {
    }

    /**
     * Go to previous selection
     */
    public void goPreviousSelected() {
        // At index 0 nothing moves, but update() still refreshes the view.
        if (itemId > 0) {
            itemId--;
            currentGcId = gcIDs[itemId];
            currentGcData = controller.getGcInformation(currentGcId);
        }
        update();
    }

    /**
     * Go to next selection
     */
    public void goNextSelected() {
        if (itemId < gcIDs.length - 1) {
            itemId++;
            currentGcId = gcIDs[itemId];
            currentGcData = controller.getGcInformation(currentGcId);
        }
        update();
    }

    /**
     * Next gc (over everything)
     */
    public void nextGc() {
        // Ids are treated as contiguous: the next GC is simply currentGcId + 1, bounded by the
        // cached maximum.
        if (currentGcId < maxGcId) {
            currentGcId++;
            update(currentGcId);
        }
    }

    /**
     * previous gc (over everything)
     */
    public void previousGc() {
        if (currentGcId > minGcId) {
            currentGcId--;
            update(currentGcId);
        }
    }

    /**
     * Go to next full gc
     */
    public void nextFullGc() {
        nextInList(controller.getFullGcIds());
    }

    /**
     * Go to previous full gc
     */
    public void previousFullGc() {
        previousInList(controller.getFullGcIds());

    }

    /**
     * Go to next concurrent gc
     */
    public void nextConcGc() {
        nextInList(controller.getConcGcIds());
    }

    /**
     * Go to previous concurrent gc
     */
    public void previousConcGc() {
        previousInList(controller.getConcGcIds());

    }

    /**
     * Nothing happens at the cached maximum or when the list holds no later id (the -1 result), so
     * the position stays unchanged.
     */
    private void nextInList(final List<Long> list) {
        if (currentGcId < maxGcId) {
            long nextId = nextInList(list, currentGcId);
            if (nextId >= 0) {
                update(nextId);
            }
        }

    }

    /**
     * The list must be sorted ascending for the binary search. A found key returns the element
     * after it; a missing key returns the element at the insertion point, the first larger one.
     * With [3, 7, 12]: key 7 gives index 1 and returns 12; key 8 gives -3, index 2, returns 12;
     * key 12 gives index 2, then 3 is out of range, so -1.
     */
    private long nextInList(final List<Long> list, long key) {
        int idx = Collections.binarySearch(list, key);
        if (idx >= 0) {
            idx++;
            if (idx < list.size()) {
                return list.get(idx);
            }
        } else {
            int nextIdx = -(idx + 1);
            if (nextIdx < list.size()) {
                return list.get(nextIdx);
            }
        }
        return -1;
    }

    private void previousInList(final List<Long> list) {
        if (currentGcId > minGcId) {
            long prevId = previousInList(list, currentGcId);
            if (prevId >= 0) {
                update(prevId);
            }
        }
    }

    /**
     * A found key returns the element before it; for a missing key, -(idx + 2) is the insertion
     * point minus one, the last smaller element. With [3, 7, 12]: key 8 gives -3, index 1, returns
     * 7; key 2 gives -1, index -1, so -1.
     */
    private long previousInList(final List<Long> list, long key) {
        int idx = Collections.binarySearch(list, key);
        if (idx >= 0) {
            idx--;
            if (idx >= 0) {
                return list.get(idx);
            }
        } else {
            int prevIdx = -(idx + 2);
            if (prevIdx >= 0) {
                return list.get(prevIdx);
            }
        }
        return -1;
    }

    /**
     * The typed value is clamped into the cached range and written back, so the field shows what
     * is used. With min 1 and max 50, typing 80 shows and navigates to 50; an unchanged id does
     * not reload.
     */
    private void handleGcNumberInput() {
        long inputGcId = gcNumberSpinner.getSelection();
        // be above absolute minimum.
        inputGcId = Math.max(inputGcId, minGcId);
        // be below absolute maximum.
        inputGcId = Math.min(inputGcId, maxGcId);
        gcNumberSpinner.setSelection((int) inputGcId);
        if (currentGcId != inputGcId) {
            update(inputGcId);
        }
    }

    /**
     * Moves by id only; itemId stays where it was.
     */
    private void update(long gcId) {
        currentGcId = gcId;
        currentGcData = controller.getGcInformation(currentGcId);
        update();
    }

    private void update() {
        // A negative id gets the message without a number.
        if (currentGcData == null) {
            if (currentGcId >= 0) {
                dialog.setMessage(I18n._ts(TextType.XMSG, "No detailed information available for GC {0}.", //$NON-NLS-1$
                        currentGcId), IMessageProvider.ERROR);
            } else {
                dialog.setMessage(I18n._ts(TextType.XMSG, "No detailed information available.", //$NON-NLS-1$
                        currentGcId), IMessageProvider.ERROR);
            }
        } else {
            GcType gcType = currentGcData.getGcType();
            // The title names the algorithm of the shown statistic, so it can change while
            // navigating.
            dialog.setTitle(I18n
                    ._ts(TextType.XGRP, "Properties of selected GCs in the configured {0} algorithm", gcType.getDisplayName())); //$NON-NLS-1$
            if (currentGcData.isFullGc()) {
                dialog.setMessage(I18n._ts(TextType.XGRP, "Details about GC {0} (full)", currentGcId), IMessageProvider.NONE); //$NON-NLS-1$
            } else {
                // Only CMS and G1 statistics carry a concurrent flag; the type check before each
                // cast limits the call to them, and every other non-full GC counts as partial.
                boolean isConcurrent = ((currentGcData.getGcType() == GcType.CONC_MARK_SWEEP_GC) && ((GcStatisticConcMarkSweepGc) currentGcData)
                        .isConcurrent())
                        || ((currentGcData.getGcType() == GcType.GARBAGE_FIRST_GC) && ((GcStatisticG1Gc) currentGcData).isConcurrent());

                if (isConcurrent) {
                    dialog.setMessage(I18n._ts(TextType.XGRP, "Details about GC {0} (concurrent)", currentGcId), IMessageProvider.NONE); //$NON-NLS-1$
                } else {
                    dialog.setMessage(I18n._ts(TextType.XGRP, "Details about GC {0} (partial)", currentGcId), IMessageProvider.NONE); //$NON-NLS-1$
                }
            }
        }
        // The viewer gets the data even when it is null, so stale values from the previous GC are
        // replaced.
        viewer.setData(currentGcData, comparisonGcData, controller.getResourceName().getSession().getSystemInfo());
        updateToolbar();

    }

    /**
     * Shows the given statistic in the compare column.
     * @param data the statistic to compare with
     */
    private void showComparison(GcStatistic data) {
        // Resizes only on the first comparison (null to non-null); replacing an existing
        // comparison keeps the size.
        boolean doResize = comparisonGcData == null && data != null;
        this.comparisonGcData = data;
        viewer.setData(currentGcData, comparisonGcData, controller.getResourceName().getSession().getSystemInfo());
        if (doResize) {
            initSize();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {

    }

    /**
     * @param toolBar the tool bar to fill
     */
    private void fillToolBar(IToolBarManager toolBar) {
        // Kept so updateToolbar can force the toolbar to redraw.
        this.toolbar = toolBar;
        searchBox.createSearchBox(toolBar);

        /* Setup navigation */
        back = new Action() {

            @Override
            public void run() {
                if (shift) {
                    previousFullGc();
                } else if (ctrl) {
                    previousConcGc();
                } else {
                    goPreviousSelected();
                }
            }

        };
        back.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/back.gif")); //$NON-NLS-1$
        toolBar.add(back);

        // label
        navigationLabel = new ToolbarLabelItem(ProfilingIconsPlugin.getImage("navigation/selected_items.png"), I18n
                ._ts(TextType.XMIT, "Navigate in selection"), 5); //$NON-NLS-1$
        toolBar.add(navigationLabel);

        foreward = new Action() {

            @Override
            public void run() {
                if (shift) {
                    nextFullGc();
                } else if (ctrl) {
                    nextConcGc();
                } else {
                    goNextSelected();
                }
            }
        };
        foreward.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/forward.gif")); //$NON-NLS-1$
        toolBar.add(foreward);
        toolBar.add(new Separator());

        /* Setup select */
        toolBar.add(new ControlContribution(getClass().getName() + ".gcNumber") { //$NON-NLS-1$

                    @Override
                    protected Control createControl(Composite parent) {
                        Composite area = new Composite(parent, SWT.NONE);
                        GridLayout areaLayout = new GridLayout();
                        areaLayout.horizontalSpacing = 0;
                        areaLayout.verticalSpacing = 0;
                        areaLayout.marginHeight = 0;
                        area.setLayout(areaLayout);
                        gcNumberSpinner = new Spinner(area, SWT.BORDER);
                        gcNumberSpinner.setMaximum((int) maxGcId);
                        gcNumberSpinner.setMinimum((int) minGcId);
                        // The width and height hints are measured while the spinner shows maxGcId,
                        // so the field is wide enough for the largest id; the current id is set
                        // afterwards.
                        gcNumberSpinner.setSelection((int) maxGcId);
                        gcNumberSpinner.setPageIncrement(100);
                        Point perferredSize = gcNumberSpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                        GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, true);
                        gridData.widthHint = perferredSize.x;
                        gridData.heightHint = perferredSize.y;
                        gcNumberSpinner.setLayoutData(gridData);
                        gcNumberSpinner.setSelection((int) currentGcId);
                        // Arrow, page and mouse changes navigate at once; typed keystrokes set
                        // ignoreSelectEvent, so intermediate values are skipped until Return or an
                        // arrow traversal.
                        gcNumberSpinner.addSelectionListener(new SelectionAdapter() {

                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                if (ignoreSelectEvent) {
                                    return;
                                }
                                handleGcNumberInput();
                            }
                        });
                        // typed input is applied on traversal only; arrow and page keys apply immediately
                        gcNumberSpinner.addKeyListener(new KeyListener() {

                            @Override
                            public void keyReleased(KeyEvent e) {
                                // Reset on release so later clicks on the spinner arrows are not
                                // swallowed.
                                ignoreSelectEvent = false;
                            }

                            @Override
                            public void keyPressed(KeyEvent e) {
                                int code = e.keyCode;
                                if (code == SWT.ARROW_UP || code == SWT.PAGE_UP || code == SWT.PAGE_DOWN
                                        || code == SWT.ARROW_DOWN) {
                                    ignoreSelectEvent = false;
                                } else {
                                    ignoreSelectEvent = true;
                                }
                            }
                        });
                        gcNumberSpinner.addTraverseListener(new TraverseListener() {

                            @Override
                            public void keyTraversed(TraverseEvent e) {
                                // Return applies the typed value, and doit = false stops the
                                // traversal so Return is not passed on to the dialog.
                                if (e.detail == SWT.TRAVERSE_RETURN) {
                                    handleGcNumberInput();
                                    e.doit = false;
                                }
                                if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS || e.detail == SWT.TRAVERSE_ARROW_NEXT) {
                                    handleGcNumberInput();
                                }
                            }
                        });
                        return area;
                    }
                });

        final Action compareAction = new Action(I18n._ts(TextType.XMIT, "Show in compare column"), Action.AS_PUSH_BUTTON) { //$NON-NLS-1$

            @Override
            public void run() {
                // Copies the currently shown statistic into the compare column; it stays there
                // while navigating on.
                GcDetailsContentHandler.this.showComparison(currentGcData);
            }
        };
        compareAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("profiling/compare_tiny.png")); //$NON-NLS-1$
        toolBar.add(compareAction);
        // Sets the labels and enabled state for the current modifiers; this needs back, foreward
        // and navigationLabel, which are created above.
        handleModifiersChanged();
    }

    /**
     * Update toolbar
     */
    private void updateToolbar() {
        boolean enableBack = true;
        boolean enableFwd = true;
        // In SHIFT or CTRL mode a button is enabled only if the live controller bounds allow a
        // step and a neighbour exists in the matching list. For example, full GCs [3, 7] with
        // current id 7 disable forward.
        if (shift || ctrl) {
            enableBack = currentGcId > controller.getFirstGcId();
            enableFwd = currentGcId < controller.getLastGcId();
            if (shift) {
                enableBack = enableBack && (previousInList(controller.getFullGcIds(), currentGcId) >= 0);
                enableFwd = enableFwd && (nextInList(controller.getFullGcIds(), currentGcId) >= 0);
            } else {
                enableBack = enableBack && (previousInList(controller.getConcGcIds(), currentGcId) >= 0);
                enableFwd = enableFwd && (nextInList(controller.getConcGcIds(), currentGcId) >= 0);
            }

        } else {
            // Plain mode depends only on the selection index: with three selected GCs, index 0
            // disables back and index 2 disables forward.
            enableBack = itemId > 0;
            enableFwd = itemId < gcIDs.length - 1;

        }
        back.setEnabled(enableBack);
        foreward.setEnabled(enableFwd);
        // Keeps the spinner showing the current id after any kind of navigation.
        if (gcNumberSpinner != null && gcNumberSpinner.getSelection() != currentGcId) {
            gcNumberSpinner.setSelection((int) currentGcId);
        }
        // Forces the toolbar items to pick up the new text and enabled state.
        toolbar.update(true);

    }

}
