package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.profiling.core.event.StorableAlertSummary;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.viewer.models.ItemBasedTreeModel;
import com.sap.jvm.profiling.ui.viewer.models.ItemBasedTreeModel.Item;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTImageNode;
import com.sap.jvm.profiling.ui.widgets.common.GradientBackgroundComposite;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.GcSectionProvider;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.GeneralSectionProvider;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.JitSectionProvider;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.OsSectionProvider;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.PerformanceSectionProvider;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.VmDataProvider;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.VmDataProvider.Content;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.VmDataProvider.Entry;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.providers.VmDataProvider.Node;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Panel of the VM Explorer. Holds several data views,
 * for displaying different aspects of the selected VM.
 */
public class VmDataPanel extends Composite implements SelectionListener, TreeModelListener {
    private static final int TAB_SEPARATOR_WIDTH = 5;
    
    private static final String SECTION_INDEX_TAG = "vmExplorerDataPanelSection";

    /**
     * These values index tabItems, providers and viewers, which are all sized HELP_SECTION + 1, so
     * they must run from 0 without gaps and HELP_SECTION must stay the highest.
     */
    private static final int         OVERVIEW_SECTION    = 0;
    private static final int         VM_OPERATION_SECTION    = 1;
    private static final int         GENERAL_SECTION     = 2;
    private static final int         OS_SECTION          = 3;
    private static final int         PERFORMANCE_SECTION = 4;
    private static final int         GC_SECTION          = 5;
    private static final int         JIT_SECTION         = 6;
    private static final int         HELP_SECTION        = 7;
    
    private final VmDataProvider[] providers;
    private final Composite[] viewers;
    private final ToolItem[] tabItems;

    /**
     * -1 matches no section, so the first update always runs switchToSection.
     */
    private int section = -1;

    private final SWTTreeModelViewer treeViewer;
    private final ItemBasedTreeModel model;
    private final HelpPanel helpViewer;
    private final OverviewPanel overviewViewer;
    private final VmOperationsPanel vmOperationsViewer;
    private BoardAccessor vm;
    private final IPreferenceStore prefs;
    private final Action copyAction;
    private final MonitoredVm monitoredVm;
    
    private Boolean boardWasBoardBased;
    private StorableAlertSummary[] lastAlerts;
    
    private final HashMap<String, Item> tagToItemMap;
    private final SpaceNode border;
    
    private boolean initialSelection = true; //the initial selection shall be the last-used tab, not the overview panel
    
    /**
     * @param parent
     *            the panel's parent container
     * @param toolkit
     *            the toolkit used to render panel labels and widgets
     * @param profilingSessionInfo callback which has to be checked on whether a
     *        profiling session is currently running
     * @param addHostsAction action to add additional hosts to the VM explorer.
     *        This is needed for the description of how to add
     *        hosts in the help panel.
     * @param profileViaDebugAction action to attach the profiler via the debugger.
     *        This is needed for describing on how to use the profiler via the debugger.
     * @param onlineDocumentationAction Action to open the profiler's online 
     *        documentation
     * @param fetchClassStatistic the {@link Action} that gets the class histogram
     * @param fetchHeapDump the {@link Action} that creates a heap dump
     */
    public VmDataPanel(Composite parent,
                       FormToolkit toolkit,
                       CheckProfilingSessionsCallBack profilingSessionInfo,
                       Action addHostsAction,
                       Action profileViaDebugAction,
                       Action onlineDocumentationAction,
                       Action fetchGcHistory,
                       Action fetchClassStatistic,
                       Action fetchHeapDump,
                       Action fetchThreadDump) {
        super(parent, SWT.BORDER);
        
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        
        FormColors colors = toolkit.getColors();
        
        Color gradientTop = colors.getColor(IFormColors.H_GRADIENT_START);
        Color gradientBot = colors.getColor(IFormColors.H_GRADIENT_END);
        
        setBackground(colors.getBackground());
        
        GradientBackgroundComposite sectionSwitchCmp = new GradientBackgroundComposite(this, 512);
        sectionSwitchCmp.setGradientColors(gradientTop, gradientBot);
        GridLayout switchLayout = new GridLayout();
        switchLayout.marginHeight = 0;
        switchLayout.marginWidth = 10;
        switchLayout.marginTop = 3;
        switchLayout.marginBottom = 8;
        sectionSwitchCmp.setLayout(switchLayout);
        sectionSwitchCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        this.tagToItemMap = new HashMap<String, Item>();
        this.prefs = ProfilingRuntime.getPreferenceStore();
        
        ToolBar toolBar = new ToolBar(sectionSwitchCmp, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);

        tabItems = new ToolItem[HELP_SECTION+1];
        providers = new VmDataProvider[HELP_SECTION+1];
        
        //overview button
        ToolItem overviewButton = new ToolItem(toolBar, SWT.CHECK);
        overviewButton.setText(I18n._s("Overview"));
        overviewButton.setToolTipText(I18n._ts(TextType.XTOL, "Show a quick overview over the selected VM"));
        // section is still -1 here, so every tab starts unchecked until setSelected checks one.
        overviewButton.setSelection(section == OVERVIEW_SECTION);
        overviewButton.addSelectionListener(this);
        overviewButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_overview.png"));
        overviewButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_overview_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[OVERVIEW_SECTION] = overviewButton;
        providers[OVERVIEW_SECTION] = null; //this is a special provider and shall not show up in the tree
        
        //vm operations button
        ToolItem vmOperationButton = new ToolItem(toolBar, SWT.CHECK);
        vmOperationButton.setText(I18n._s("Actions"));
        vmOperationButton.setToolTipText(I18n._ts(TextType.XTOL, "Offers some operations on the selected VM"));
        vmOperationButton.setSelection(section == VM_OPERATION_SECTION);
        vmOperationButton.addSelectionListener(this);
        vmOperationButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_vm_operations.png"));
        vmOperationButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_vm_operations_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[VM_OPERATION_SECTION] = vmOperationButton;
        providers[VM_OPERATION_SECTION] = null; //this is a special provider and shall not show up in the tree
        
        //general button
        ToolItem generalButton = new ToolItem(toolBar, SWT.CHECK);
        generalButton.setText(I18n._s("General"));
        generalButton.setToolTipText(I18n._ts(TextType.XTOL, "Show general information about the selected VM"));
        generalButton.setSelection(section == GENERAL_SECTION);
        generalButton.addSelectionListener(this);
        generalButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_general.png"));
        generalButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_general_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[GENERAL_SECTION] = generalButton;
        providers[GENERAL_SECTION] = new GeneralSectionProvider();
        
        //os button
        ToolItem osButton = new ToolItem(toolBar, SWT.CHECK);
        osButton.setText(I18n._s("System"));
        osButton.setToolTipText(I18n._ts(TextType.XTOL, "Show information about the system that the selected VM is running on"));
        osButton.setSelection(section == OS_SECTION);
        osButton.addSelectionListener(this);
        osButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_system.png"));
        osButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_system_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[OS_SECTION] = osButton;
        providers[OS_SECTION] = new OsSectionProvider();
        
        //performance button
        ToolItem performanceButton = new ToolItem(toolBar, SWT.CHECK);
        performanceButton.setSelection(section == PERFORMANCE_SECTION);
        performanceButton.setText(I18n._s("Performance"));
        performanceButton.setToolTipText(I18n._ts(TextType.XTOL, "Show performance related information about the selected VM"));
        performanceButton.addSelectionListener(this);
        performanceButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_performance.png"));
        performanceButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_performance_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[PERFORMANCE_SECTION] = performanceButton;
        providers[PERFORMANCE_SECTION] = new PerformanceSectionProvider();
        
        //gc button
        ToolItem gcButton = new ToolItem(toolBar, SWT.CHECK);
        gcButton.setText(I18n._s("GC Info"));
        gcButton.setToolTipText(I18n._ts(TextType.XTOL, "Show garbage collection related information about the selected VM"));
        gcButton.setSelection(section == GC_SECTION);
        gcButton.addSelectionListener(this);
        gcButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_gc.png"));
        gcButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_gc_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[GC_SECTION] = gcButton;
        providers[GC_SECTION] = new GcSectionProvider();
        
        //jit button
        ToolItem jitButton = new ToolItem(toolBar, SWT.CHECK);
        jitButton.setText(I18n._s("JIT Info"));
        jitButton.setToolTipText(I18n._ts(TextType.XTOL, "Show information about the just-in-time compiler of the selected VM"));
        jitButton.setSelection(section == JIT_SECTION);
        jitButton.addSelectionListener(this);
        jitButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_jit.png"));
        jitButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_jit_disabled.png"));
        addToolbarSeparator(toolBar);
        tabItems[JIT_SECTION] = jitButton;
        providers[JIT_SECTION] = new JitSectionProvider();
        
        //help button
        ToolItem helpButton = new ToolItem(toolBar, SWT.CHECK);
        helpButton.setText(I18n._s("Help"));
        helpButton.setToolTipText(I18n._ts(TextType.XTOL, "Show a short overview of the VM Explorer functionality"));
        helpButton.setSelection(section == HELP_SECTION);
        helpButton.addSelectionListener(this);
        helpButton.setImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_help.png"));
        helpButton.setDisabledImage(ProfilingIconsPlugin.getImage("vm_monitor/tab_help_disabled.png"));
        tabItems[HELP_SECTION] = helpButton;
        providers[HELP_SECTION] = null; //this is a special provider and shall not show up in the tree
        
        //create a tree-model viewer for the VM data tree
        this.model = new ItemBasedTreeModel(this, SWT.MULTI | SWT.FULL_SELECTION, 2);
        this.treeViewer = model.getViewer();
        
        // Shared 8-pixel padding placed on both sides of each value and after each name.
        this.border = treeViewer.newSpaceNode(8);
        border.setStringRepresentation(""); //the border contributes no text when copied
        
        model.addListener(this);
        
        Tree tree = treeViewer.getTree();
        treeViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        tree.setLinesVisible(true);
        
        tree.addTreeListener(new TreeListener() {
            //auto-scrolls an expanded node so that the first child is visible
            public void treeExpanded(TreeEvent e) {
                if(e.item instanceof TreeItem) {
                    final TreeItem item = (TreeItem)e.item;
                    // Deferred so the expansion has finished before scrolling; the tree or the
                    // item may be disposed by the time this runs, hence the checks below.
                    e.display.asyncExec(new Runnable() {
                        public void run() {
                            //checks if everything is still up
                            if(!tree.isDisposed()) {
                                if(!item.isDisposed()) {
                                    if(item.getItemCount() > 0) {
                                        tree.showItem(item.getItem(0));
                                    }
                                }
                            }
                        }
                    });
                }
            }
            
            public void treeCollapsed(TreeEvent e) {
                //do nothing
            }
        });
        
        this.copyAction = new Action() {
            @Override
            public void run() {
                copy();
            }
        };
        
        //create dedicated composites for the different sections
        {
            this.helpViewer = new HelpPanel(this, addHostsAction, profileViaDebugAction, onlineDocumentationAction);
            helpViewer.setBackground(colors.getBackground());
            helpViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        {
            this.overviewViewer = new OverviewPanel(this);
            overviewViewer.setBackground(colors.getBackground());
            overviewViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        {
            this.vmOperationsViewer = new VmOperationsPanel(this, profilingSessionInfo, 
            		fetchGcHistory, fetchClassStatistic, fetchHeapDump, fetchThreadDump);
            vmOperationsViewer.setBackground(colors.getBackground());
            vmOperationsViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        // monitoredVm is always null in this class and is passed as such to every provider call.
        this.monitoredVm = null;
        this.viewers = new Composite[HELP_SECTION+1];
        viewers[OVERVIEW_SECTION] = overviewViewer;
        viewers[GENERAL_SECTION] = treeViewer;
        viewers[OS_SECTION] = treeViewer;
        viewers[PERFORMANCE_SECTION] = treeViewer;
        viewers[GC_SECTION] = treeViewer;
        viewers[JIT_SECTION] = treeViewer;
        viewers[VM_OPERATION_SECTION] = vmOperationsViewer;
        viewers[HELP_SECTION] = helpViewer;
    }
    
    /**
     * The separator carries an empty label so the gap between tabs is TAB_SEPARATOR_WIDTH pixels
     * wide.
     */
    private void addToolbarSeparator(ToolBar toolBar) {
        Label sepControl = new Label(toolBar, SWT.NONE);
        ToolItem sepItem = new ToolItem(toolBar, SWT.SEPARATOR);
        sepItem.setControl(sepControl);
        sepItem.setWidth(TAB_SEPARATOR_WIDTH);
    }
    
    /** For detecting clicks on a tab */
    public void widgetSelected(SelectionEvent e) {
        ToolItem source = (ToolItem)e.getSource();
        // CHECK items toggle on every click, so clicking the active tab would uncheck it;
        // re-checking it and clearing all others makes the bar behave like radio buttons.
        if(!source.getSelection()) {
            source.setSelection(true);
        }
        for(int i = 0; i < tabItems.length; ++i) {
            if(source == tabItems[i]) {
                setSection(i);
            } else {
                tabItems[i].setSelection(false);
            }
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // not needed
    }

    /**
     * Refreshes the values of an existing tagged row in place. Returns true only when the row
     * count no longer matches; a tag with no item returns false.
     */
    private boolean update(final Entry entry) {
        assert entry.getTag() != null;
        
        Item item = tagToItemMap.get(entry.getTag());
        if(item != null) {
            Item[] children = item.getChildren();
            int nrOfItems = 1+children.length;
            // getNodes(true) yields the row's own line first and then one line per child, so a
            // count other than 1 + children means rows were added or removed; returning true makes
            // the caller rebuild the whole tree instead of patching it.
            if(entry.getContent().getNodes(true).length != nrOfItems) {
                return true; //the structure changed
                
            } else {
                boolean expanded = item.isExpanded();
                
                //update the item content
                Node node = entry.getContent().getNodes(expanded)[0];
                item.setRendererNode(1, addBorder(node.getRendererNode()));
                item.setToolTip(1, node.getToolTip());
                
                if(expanded) {
                    for(int i = 0; i < children.length; ++i) {
                        node = entry.getContent().getNodes(true)[i+1];
                        children[i].setRendererNode(1, addBorder(node.getRendererNode()));
                        children[i].setToolTip(1, node.getToolTip());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets a new section to be displayed.
     * @param newSection the section to be shown after this method returns
     */
    public void setSection(int newSection) {
        // Stored before switching so this tab is restored the next time a VM is selected after
        // none was.
        prefs.setValue(SECTION_INDEX_TAG, newSection);
        update(vm, newSection);
    }
    
    /**
     * Changes the selected VM/board
     * @param selectedVm the new VM
     */
    public void setSelected(BoardAccessor selectedVm) {
        final int newSection;
        boolean hadSelectionBefore = this.vm != null;
        boolean vmChanged = this.vm != selectedVm;
        boolean haveSelection = selectedVm != null;
        
        // initialSelection forces this branch on the first call, when both the old and the new VM
        // may be null and vmChanged alone would be false.
        if(vmChanged || initialSelection) {
            //enable all buttons that shall be enabled
            for(int i = 0; i < HELP_SECTION; ++i) {
                tabItems[i].setEnabled(haveSelection);
                if(!haveSelection) {
                    tabItems[i].setSelection(false);
                }
            }
            
            if(!haveSelection) {
                // With no VM only the help panel has something to show.
                newSection = HELP_SECTION;
                tabItems[HELP_SECTION].setSelection(true);
            } else {
                if(!hadSelectionBefore) {
                    //re-set the last-used, previous section
                    newSection = prefs.getInt(SECTION_INDEX_TAG);
                    for(int i = 0; i < tabItems.length; ++i) {
                        tabItems[i].setSelection(i == newSection);
                    }
                } else {
                    // Switching from one VM to another keeps the current tab.
                    newSection = section;
                }
            }
            
            this.initialSelection = false;
            
        } else {
            newSection = section;
        }
        update(selectedVm, newSection);
    }
    
    /**
     * Wraps a value in the shared border on both sides; the border's empty string keeps copied
     * text free of padding.
     */
    private RendererNode addBorder(RendererNode node) {
        return treeViewer.newMultiChildNode(
                new RendererNode[]{border, node, border});
    }
    
    private void setVm(BoardAccessor newVm) {
        vm = newVm;
    }
    
    private void update(BoardAccessor selectedVm, int newSection) {
        if(section != newSection) {
            switchToSection(newSection);
        }
        // Dedicated panels receive the VM directly; the help panel needs none, and every other
        // section is drawn in the tree.
        if(newSection == OVERVIEW_SECTION) {
            overviewViewer.update(selectedVm);
        } else if(newSection == VM_OPERATION_SECTION) {
            vmOperationsViewer.update(selectedVm);
        } else if(newSection != HELP_SECTION) {
            updateTree(selectedVm, newSection);
        }
        
        // Also assigned only after updateTree, which treats newSection == section as "same tab as
        // last time" before it allows a partial refresh.
        this.section = newSection;
        
        // setVm must stay after updateTree, which compares the incoming VM against the previous
        // one still held in vm to choose between a partial and a full refresh.
        setVm(selectedVm);
    }

    private void switchToSection(int newSection) {
        // Only tree sections have a provider, so a null entry means a dedicated panel replaces the
        // tree.
        boolean showTree = providers[newSection] != null;
        boolean mustLayout = false;

        //set all dedicated sections that do not match the active section to invisible
        for(int i = 0; i < viewers.length; ++i) {
            boolean visible = newSection == i;
            // The five data tabs share one tree viewer; toggling it inside this loop would show
            // and hide it repeatedly, so only its final state is set below.
            if(viewers[i] != treeViewer) { //the tree is handled separately below
                if(viewers[i].getVisible() != visible) {
                    viewers[i].setVisible(visible);
                    ((GridData)viewers[i].getLayoutData()).exclude = !visible;
                    mustLayout = true;
                }
            }
        }

        //special treatment of the switch between the tree and the dedicated consoles
        if(treeViewer.getVisible() != showTree) {
            treeViewer.setVisible(showTree);
            if(showTree) {
                treeViewer.setFocus();
            }
            ((GridData)treeViewer.getLayoutData()).exclude = !showTree;
            mustLayout = true;
        }

        // Relayout only when some visibility actually changed; switching between two tree sections
        // changes none.
        if(mustLayout) {
            treeViewer.getParent().layout(true, true);
        }
    }
    
    /**
     * Updates the VM data tree. Uses the tree-items managed by ItemBasedTreeModel. 
     * @param selectedVm the VM to be displayed
     * @param newSection the section to be displayed
     */
    private void updateTree(BoardAccessor selectedVm, int newSection) {
        //if (1) the VM has not changed and
        //(2) the section has not changed, 
        //then only update the data rows (no matter if system or VM data)
        boolean sameBoard = false;
        // A partial refresh needs the same board, the same board type and equal alert summaries;
        // any difference forces a full rebuild.
        if(vm != null && vm.equals(selectedVm)) { //the board hasn't changed
            if(boardWasBoardBased != null && 
               boardWasBoardBased.booleanValue() == selectedVm.isBoardBased()) { //the board's type hasn't changed
                if(lastAlerts != null) {
                    StorableAlertSummary[] newAlerts = selectedVm.getStorableAlertSummaries();
                    if(Arrays.equals(lastAlerts, newAlerts)) {
                        sameBoard = true;
                    }
                } else {
                    sameBoard = true;
                }
            }
        }
        
        if(sameBoard) { //partial update
            if(newSection == this.section) {
                boolean needStructureUpdate = false;
                // Stops at the first entry whose row count changed; that case falls through to the
                // full rebuild below instead of returning.
                for(Entry entry : providers[section].getDynamicEntries(treeViewer, selectedVm, monitoredVm)) {
                    needStructureUpdate = update(entry);
                    if(needStructureUpdate) {
                        break;
                    }
                }
                
                if(!needStructureUpdate) {
                    return;
                }
            }
        }
        // A copy is kept so that a later change to the array the board hands out cannot make the
        // Arrays.equals check above compare an array with itself.
        lastAlerts = selectedVm.getStorableAlertSummaries().clone();
        boardWasBoardBased = selectedVm.isBoardBased();
        
        Entry[] entries = providers[newSection].getAllEntries(treeViewer, selectedVm, monitoredVm);
        Item[] items = new Item[entries.length];
        
        // Cleared before rebuilding so tags from the previous section cannot point at items that
        // are no longer roots.
        tagToItemMap.clear();
        
        //if there's at least one icon tag, use icons for all them
        boolean hasIcons = false;
        for(Entry entry : entries) {
            if(entry.getIconKey() != null) {
                hasIcons = true;
            }
        }
        
        for(int i = 0; i < entries.length; ++i) {
            Entry entry = entries[i];
            Content content = entry.getContent();

            Node[] lines = content.getNodes(true);
            //create item with children, if there are children
            if(lines.length > 1) {
                Item[] children = new Item[lines.length-1];
                for(int j = 1; j < lines.length; ++j) {
                    children[j-1] = model.createItem();
                    children[j-1].setRendererNode(1, addBorder(lines[j].getRendererNode()));
                    children[j-1].setToolTip(1, lines[j].getToolTip());
                }
                items[i] = model.createItem(children);
                // Only items with children carry their Entry in column 0 data; itemChanged and
                // getItemContent rely on this.
                items[i].setData(0, entry);
                
                // Expansion state is remembered per tag in the preference store; a tag never
                // stored reads as false, so new groups start collapsed.
                if(prefs.getBoolean(entry.getTag())) {
                    model.expandItem(items[i], false, false);
                }
                
            } else {
                //create item without children
                items[i] = model.createItem();
            }

            if(lines.length >= 1) {
                items[i].setRendererNode(1, addBorder(lines[0].getRendererNode()));
                items[i].setToolTip(1, lines[0].getToolTip());
            }
            
            RendererNode nameNode;
            RendererNode text = entry.getNode().getRendererNode();
            if(entry.getIconKey() != null) {
                SWTImageNode node = treeViewer.newImageNode(ImageRepository.getImageURI(entry.getIconKey()), "");
                SpaceNode space = treeViewer.newSpaceNode(8);
                
                nameNode = treeViewer.newMultiChildNode(
                        new RendererNode[]{node, space, text, border});
            } else if(hasIcons) {
                // Rows without an icon get a blank gap standing in for the image node and its
                // 8-pixel space, so their names line up with rows that have an icon; this happens
                // only when at least one entry has an icon.
                SpaceNode space = treeViewer.newSpaceNode(24);
                nameNode = treeViewer.newMultiChildNode(
                        new RendererNode[]{space, text, border});
            } else {
                nameNode = treeViewer.newMultiChildNode(
                        new RendererNode[]{text, border});
            }
            
            // Column 0 holds the name, padded on the right; column 1 holds the bordered value.
            items[i].setRendererNode(0, treeViewer.newMultiChildNode(
                    new RendererNode[]{nameNode, border}));
            items[i].setToolTip(0, entry.getNode().getToolTip());
            
            tagToItemMap.put(entry.getTag(), items[i]);
            
            //fill in the row's data for tagged entries
            if(entry.getTag() != null) {
                // Must run after the map entry above is stored, because update finds the item by
                // tag; it replaces the first line set from getNodes(true) with the collapsed form
                // when the row was not restored as expanded.
                update(entry);
            }
        }
        // Roots are installed only after every item has been built and filled.
        model.setRoots(items);
    }

    /**
     * Gets an item's content. If the item is folded, retrieves the contents of the extended view
     * @param item the item to get the contents from
     * @return a String containing the contents of the given item
     */
    private String getItemContent(Item item) {
        // A collapsed group returns its first expanded line, not the collapsed summary on screen.
        if(item.isExpandable() && !item.isExpanded()) {
            VmDataProvider.Entry entry = (VmDataProvider.Entry)item.getData(0);
            return entry.getContent().getNodes(true)[0].getRendererNode().asString();
        } else {
            Object data = item.getData(1);
            if(data instanceof String) {
                //this is in the subsections, which just store text contents
                return (String)data;
            } else {
                //get renderer node
                return model.getRendererForItem(item, 1).asString();
            }
        }
    }
    
    /**
     * Copies the contents of all selected items to the clipboard. If an item is folded, the contents
     * of its children will be retrieved as well.
     */
    private void copy() {
        //find the selected rows
        final ArrayList<String> lines = new ArrayList<String>();
        
        for(Item item : model.getSelectedItems()) {
            lines.add(getItemContent(item));
            
            if(item.getParent() == null) { //do not consider children (solely root items are relevant here)
                // Only groups with more than one child get their children appended; a collapsed
                // group with a single child copies just its own line.
                if(item.getChildren().length > 1 &&
                   !item.isExpanded()) { //if the item is not expanded, add the children to the clipboard
                    for(Item item2 : item.getChildren()) {
                        lines.add(getItemContent(item2));
                    }
                }
            }
        }
        
        if(!lines.isEmpty()) {
            StringBuilder content = new StringBuilder(lines.get(0));
            for(int i = 1; i < lines.size(); ++i) {
                content.append(System.getProperty("line.separator"));
                content.append(lines.get(i));
            }
            // A single line is copied without a trailing separator; two lines "a" and "b" become
            // "a", separator, "b", separator.
            if(lines.size() > 1) {
                content.append(System.getProperty("line.separator"));
            }
            
            Clipboard clip = new Clipboard(Display.getDefault());
            clip.setContents(new Object[]{content.toString()},
                    new Transfer[]{TextTransfer.getInstance()});
        } else {
            return;
        }
    }
    
    public void sortingChanged(TreeModel model) {
        //nothing to do
    }

    public void columnsChanged(TreeModel model) {
        //nothing to do
    }

    public void columnsOrderChanged(TreeModel model) {
        //nothing to do
    }

    public void treeChanged(TreeModel model) {
        //nothing to do
    }

    public void selectionChanged(TreeModel model, TreeModelItem[] selectedItems) {
        //nothing to do
    }

    /**
     * Tracks expansion of root groups; changes reported with an exception are ignored.
     */
    public void itemChanged(TreeModel treeModel, TreeModelItem rawItem, Exception exception) {
        if(exception == null) {
            Item item = (Item)rawItem;
            if(((Entry)item.getData(0)) != null) { //only root items with children carry an entry
                String tag = ((Entry)item.getData(0)).getTag();
                if(tag != null) { 
                    // Persisting on every item change keeps the stored expansion state that
                    // updateTree restores after a rebuild.
                    boolean expansionChanged = prefs.getBoolean(tag) != item.isExpanded();
                    prefs.setValue(tag, item.isExpanded());
                    // Expanding or collapsing switches which first line a row shows and whether
                    // its children get values, so every tagged row is refreshed, not only this
                    // one.
                    if(expansionChanged) {
                        //if the expanding state truly changed, update all entries (in particular the current one, since
                        //the lazy loading only reads the root)
                        for(Entry toUpdate : providers[section].getAllEntries(treeViewer, vm, monitoredVm)) {
                            if(toUpdate.getTag() != null) { //do not update titles
                                update(toUpdate);
                            }
                        }
                    }
                }
            }
        }
    }

    public void rootsCreated(TreeModel model, Exception exception) {
        //nothing to do
    }

    public void viewerChanged(TreeModel treeModel, ModelViewer oldViewer, ModelViewer newViewer) {
        //nothing to do
    }
    
    public IAction getCopyAction() {
        return copyAction;
    }
}
