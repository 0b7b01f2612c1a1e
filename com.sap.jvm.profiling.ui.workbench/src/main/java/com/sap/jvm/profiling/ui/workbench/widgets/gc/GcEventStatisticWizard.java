/*
 * Two-page wizard: the first page picks GC event types for the given GC type, and the second picks
 * initial columns, whose available nodes depend on those events. Any change on the event page
 * invalidates the column page: its nodes are rebuilt from the chosen events, its preset name is
 * cleared and it is marked incomplete. The wizard also serves as the preset handler for the
 * PresetSelection widgets on both pages, backed by the per-GC-type store, and a preset carries
 * both events and columns. Finishing does no work; callers read the result through getEventTypes
 * and getColumnTags.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttributeGroup;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.common.PresetSelection;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.GroupedTreeItemSelectionUI;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.SelectionGroup;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.SelectionGroupView;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.TreeViewer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class GcEventStatisticWizard extends Wizard implements PresetSelection.ConfigurableWithPresets {
  
  /**
   * Applied as the page size in addPages, next to MINIMUM_SIZE as the smallest page size.
   */
  public static final Point PREFERRED_SIZE = new Point(800, 400);
  public static final Point MINIMUM_SIZE = new Point(600, 400);

  
  @SuppressWarnings({"synthetic-access", "boxing"})
  public GcEventStatisticWizard(GcType gcType, ProfilingSession session) {
    this.gcType = gcType;
    this.session = session;
    setNeedsProgressMonitor(true);
    // The same per-GC-type store the column visibility dialog uses, so presets saved here also
    // show up there.
    presetStore = GcEventStatisticPresetStore.getInstance(gcType);
    this.setWindowTitle(I18n._s("Custom GC Event Statistic"));
  }
  
  private EventTypeSelection eventSelection;
  private ColumnSelection columnSelection;
  private GcType gcType;
  private ProfilingSession session;
  private GcEventStatisticPresetStore presetStore;
  
  @Override
  @SuppressWarnings("boxing")
  public void addPages() {
    // The pages are created here rather than in the constructor. The casts below require the
    // container to be a WizardDialog.
    eventSelection = new EventTypeSelection(gcType);
    columnSelection = new ColumnSelection(gcType, session);
    addPage(eventSelection);
    addPage(columnSelection);
    ((WizardDialog)getContainer()).setMinimumPageSize(MINIMUM_SIZE);
    ((WizardDialog)getContainer()).setPageSize(PREFERRED_SIZE);
  }
  
  public Set<GcEventType> getEventTypes() {
    return eventSelection.getSelection();
  }
  
  public List<String> getColumnTags() {
    return columnSelection.getSelection();
  }

  /**
   * Returns true without reading anything. The chosen values stay in the pages and are read
   * through getEventTypes and getColumnTags.
   */
  public boolean performFinish() {
    return true;
  }

  @Override
  public void loadPreset(String presetName) {
    // The current events are captured before the preset overwrites them, so a change can be
    // detected afterwards.
    Set<GcEventType> oldEvents = eventSelection.getSelection();
    GcEventStatisticPreset preset = presetStore.getPreset(presetName);
    if (preset == null) {
      return;
    }
    // Events are applied before columns. Both pages' setSelection use their presetSelection, so
    // both pages' controls must already exist.
    eventSelection.setSelection(preset);
    columnSelection.setSelection(preset);
    // A null event set in the preset never equals oldEvents, so it also goes back to the event
    // page. Clearing the previous-page links makes JFace ask the wizard for the page order again.
    if (!oldEvents.equals(preset.getEventTypes())) {
      getContainer().showPage(eventSelection);
      eventSelection.setPreviousPage(null);
      columnSelection.setPreviousPage(null);
    }
    ((WizardDialog)getContainer()).updateButtons();
  }

  @Override
  public void savePreset(String presetName) {
    Set<GcEventType> eventTypes = eventSelection.getSelection();
    List<String> columnsList = columnSelection.getSelection();
    // Tags are joined with '|' and the trailing separator is cut off, e.g. [a, b] gives "a|b|" and
    // then "a|b", which ColumnSelection.setSelection splits again.
    StringBuilder columnsBuilder = new StringBuilder();
    for (String col : columnsList) {
      columnsBuilder.append(col);
      columnsBuilder.append('|');
    }
    String columns = columnsBuilder.substring(0, columnsBuilder.length() - 1);
    
    // The old preset's default selection is carried over, so loadDefaults can still reset to it. A
    // new name gets null defaults.
    GcEventStatisticPreset oldPreset = presetStore.getPreset(presetName);
    String oldDefault = oldPreset == null ? null : oldPreset.getDefaultSelection();
    
    GcEventStatisticPreset newPreset = new GcEventStatisticPreset(presetName, true, gcType, eventTypes, columns, oldDefault);
    presetStore.addPreset(newPreset);    
  }

  @Override
  public void deletePreset(String presetName) {
    presetStore.deletePreset(presetName);    
  }

  @Override
  public boolean hasDefault(String presetName) {
    GcEventStatisticPreset preset = presetStore.getPreset(presetName);
    // An unknown preset name gives false.
    return preset != null && preset.hasDefault();
  }

  @Override
  public void loadDefaults(String presetName) {
    // Resets the stored preset first, then reloads it into both pages.
    presetStore.resetPreset(presetName);
    loadPreset(presetName);
  }

  @Override
  public String[] getAvailablePresetNames() {
    return presetStore.getAvailablePresetNames(true);
  }
  
  /**
   * First page: a flat tree of the GC type's event types, with one selection group holding the
   * chosen ones.
   */
  private static class EventTypeSelection extends WizardPage implements GroupedTreeItemSelectionUI.NodesChecker {
    
    @SuppressWarnings("synthetic-access")
    public EventTypeSelection(GcType gcType) {
      super(I18n._ts(I18n.TextType.XGRP, "Select GC event types"), 
            I18n._ts(I18n.TextType.XGRP, "Select GC event types"), 
            ProfilingIconsPlugin.getImageDescriptor("profiling/gc_trace_events_statistic_wiz.png"));
      String helpMsg = I18n._ts(I18n.TextType.XMSG, "Select the types of GC events to show in the statistic.");
      setMessage(helpMsg);
      this.gcType = gcType;
      selectionUI = new  GroupedTreeItemSelectionUI(true, this, new TreeViewer.FlatContentRenderer(1));
      selectionUI.addChangeListener(new GroupedTreeItemSelectionUI.ChangeListener() {
        @SuppressWarnings("synthetic-access")
        public void stateChanged() {
          ((GcEventStatisticWizard)getWizard()).columnSelection.invalidateSelection();
          // The page is complete only while at least one event type is chosen.
          setPageComplete(!getSelection().isEmpty());
          // Clears any info message left by checkIsAddable, then restores the help text.
          setMessage(null, WizardPage.INFORMATION);
          setMessage(helpMsg);
        }

        public void nodesAdded(SelectionGroupView groupView, int added, int overflow) {
        }

        public void groupAdded(SelectionGroup group, List<SelectionGroup> groups) {
        }
      });
    }
    
    GroupedTreeItemSelectionUI selectionUI;
    private GcType gcType;
    /**
     * Created in createControl, so setSelection requires the control to exist.
     */
    private PresetSelection presetSelection;
    
    public void setSelection(GcEventStatisticPreset preset) {
      Set<GcEventType> eventTypes = preset.getEventTypes();
      List<Node> selectedNodes = new ArrayList<Node>();
      for (Node node : selectionUI.getAvailableItems()) {
        // A null event set selects nothing. Nodes match when their data, a GcEventType, is in the
        // set.
        if (eventTypes != null && eventTypes.contains(node.getData())) {
          selectedNodes.add(node);
        }
      }
      // The selection UI works with a list of groups; this page always uses exactly one.
      List<SelectionGroup> selection = new ArrayList<SelectionGroup>(1);
      SelectionGroup group = new SelectionGroup();
      group.setGroupContent(selectedNodes);
      selection.add(group);
      selectionUI.setSelection(selection);
      
      presetSelection.setPresetName(preset.getName());
    }
    
    private List<Node> createEventTypeNodes() {
      // Each node carries its GcEventType as data, which getSelection casts back.
      GcEventType[] eventTypes = GcEventAttributeGroup.getEventTypes(gcType);
      ArrayList<Node> result = new ArrayList<Node>();
      for (GcEventType type : eventTypes) {
        Node typeNode = new Node(null, type.getShortDescrDisplay(), type.getLongDescrDisplay());
        typeNode.setData(type);
        result.add(typeNode);
      }
      return result;
    }

    @SuppressWarnings("synthetic-access")
    public void createControl(Composite parent) {
      ViewForm mainForm = new ViewForm(parent, SWT.NONE);
      
      presetSelection = new PresetSelection(mainForm, 8, (GcEventStatisticWizard)getWizard());
      presetSelection.setText(I18n._s("Selection presets for {0}", gcType.getDisplayName()));
      // Saving is never enabled on this page; only the column page enables it once columns are
      // chosen.
      presetSelection.setEnableSave(false);
      
      mainForm.setTopRight(presetSelection);
      Composite content = new Composite(mainForm, SWT.NONE);
      
      selectionUI.createContents(content);
      // The items are set after the tree contents are created.
      selectionUI.setAvailableItems(createEventTypeNodes());
      
      mainForm.setContent(content);
      
      this.setControl(mainForm);
    }
    
    @Override
    public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible) {
        selectionUI.getMainTree().setFocus();
      }
    }
    
    @SuppressWarnings("unchecked")
    public Set<GcEventType> getSelection() {
      HashSet<GcEventType> result = new HashSet<GcEventType>();
      List<SelectionGroup> selection = selectionUI.getSelectionResult();
      // Only the first selection group is read; that list has at least one group.
      List<Node> selectedNodes = selection.get(0).getGroupContent();
      for (Node node : selectedNodes) {
        result.add((GcEventType)node.getData());
      }
      return result;
    }
    
    // returns the available nodes which are not yet contained in the selection group
    public List<Node> getAddableNodes(List<Node> availableNodes, SelectionGroup group) {
      // An empty input is returned as the same list, not as a copy.
      if (availableNodes.isEmpty()) {
          return availableNodes;
      }
      LinkedList<Node> candidates = new LinkedList<Node>(availableNodes);
      // removeAll matches by equals, so nodes already in the group drop out of the candidates.
      candidates.removeAll(group.getGroupContent());
      return candidates;
    }
    
    // checks if any of the given nodes is not yet contained in the given group;
    // reports the nodes which are already selected
    public boolean checkIsAddable(List<Node> nodes, SelectionGroup group) {
      if (nodes.isEmpty()) {
        return false;
      }
      LinkedList<Node> candidates = new LinkedList<Node>(nodes);
      candidates.removeAll(group.getGroupContent());
      if (candidates.isEmpty()) {
        setMessage(I18n._s("All of the choosen event types are already selected."), WizardPage.INFORMATION);
      } else if (candidates.size() < nodes.size()) {
        // E.g. 5 nodes of which 2 are already in the group leave 3 candidates, which reports "2 of
        // the choosen 5" and returns true.
        setMessage(I18n._s("{0} of the choosen {1} event types are already selected.", nodes.size() - candidates.size(), nodes.size()), WizardPage.INFORMATION);
      }
      return !candidates.isEmpty();
    }
    
  }
  
  /**
   * Second page: a tree of columns available for the chosen event types; every selected leaf's
   * data is a column tag.
   */
  private static class ColumnSelection extends WizardPage implements GroupedTreeItemSelectionUI.NodesChecker {
    
    @SuppressWarnings("synthetic-access")
    public ColumnSelection(GcType gcType, ProfilingSession session) {
      super(I18n._ts(I18n.TextType.XGRP, "Select columns to show"), 
          I18n._ts(I18n.TextType.XGRP, "Select columns to show"), 
          ProfilingIconsPlugin.getImageDescriptor("profiling/gc_trace_events_statistic_wiz.png"));
      String helpMsg = I18n._ts(I18n.TextType.XMSG, "Select the initial columns to show in the statistic (other columns may be enabled later).");
      setMessage(helpMsg);
      this.gcType = gcType;
      this.session = session;
      
      selectionUI = new  GroupedTreeItemSelectionUI(true, this, new TreeViewer.FlatContentRenderer(1));
      selectionUI.addChangeListener(new GroupedTreeItemSelectionUI.ChangeListener() {
        @SuppressWarnings("synthetic-access")
        public void stateChanged() {
          boolean complete = !getSelection().isEmpty();
          setPageComplete(complete);
          // Save is enabled only while at least one column is chosen, so a saved preset always has
          // columns.
          presetSelection.setEnableSave(complete);
          setMessage(null, WizardPage.INFORMATION);
          setMessage(helpMsg);
        }

        public void nodesAdded(SelectionGroupView groupView, int added, int overflow) {
        }

        public void groupAdded(SelectionGroup group, List<SelectionGroup> groups) {
        }
      });
    }
    
    GroupedTreeItemSelectionUI selectionUI;
    private GcType gcType;
    private ProfilingSession session;
    private PresetSelection presetSelection;
    
    public void setSelection(GcEventStatisticPreset preset) {
      Set<String> columnsSet = new HashSet<String>();
      // The brackets make '|' a literal character class rather than regex alternation, e.g. "a|b"
      // gives {a, b}.
      for (String col : preset.getSelection().split("[|]")) {
        columnsSet.add(col);
      }
      List<Node> selectedNodes = new ArrayList<Node>();
      for (Node node : selectionUI.getAvailableItems()) {
        // Only leaves are compared, so parent nodes are never selected directly.
        for (Node child : node.getSubtreeLeavesAsList()) {
          if (columnsSet.contains(child.getData())) {
            selectedNodes.add(child);
          }
        }
      }
      List<SelectionGroup> selection = new ArrayList<SelectionGroup>(1);
      SelectionGroup group = new SelectionGroup();
      group.setGroupContent(selectedNodes);
      selection.add(group);
      selectionUI.setSelection(selection);
      // Completeness and the save button are set here as well as in the change listener.
      boolean complete = !selectedNodes.isEmpty();
      setPageComplete(complete);
      presetSelection.setEnableSave(complete);
      
      presetSelection.setPresetName(preset.getName());
    }
    
    @SuppressWarnings("unchecked")
    protected List<String> getSelection() {
      ArrayList<String> result = new ArrayList<String>();
      List<SelectionGroup> selection = selectionUI.getSelectionResult();
      List<Node> selectedNodes = selection.get(0).getGroupContent();
      for (Node node : selectedNodes) {
        // Every selected node's data is a column tag string.
        String columnTag = (String)node.getData();
        result.add(columnTag);
      }
      return result;
    }
    
    @Override
    public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible) {
        selectionUI.getMainTree().setFocus();
      }
    }
    
    private void invalidateSelection() {
      // Rebuilt from the event page's current selection, which drops all earlier column choices.
      selectionUI.setAvailableItems(createColumnNodes());
      // Null until createControl has run, and the event page can invalidate this page before then.
      if (presetSelection != null) {
        presetSelection.setPresetName("");
        presetSelection.setEnableSave(false);
      }
      // Forces the user to select columns again after any change to the events.
      this.setPageComplete(false);
    }

    private List<Node> createColumnNodes() {
      GcEventStatisticWizard wizard = (GcEventStatisticWizard)getWizard();
      Set<GcEventType> eventTypes = wizard.getEventTypes();
      // Looks up the value elements that belong to the chosen event types, then turns them into
      // column nodes.
      List<GcEventStatisticValueElement> valueElements = GcEventStatisticColumnSelection.getElementsForEventTypes(eventTypes, session, gcType);
      return GcEventStatisticColumnSelection.createNodes(gcType, session, valueElements);
    }
    
    public void createControl(Composite parent) {
      ViewForm mainForm = new ViewForm(parent, SWT.NONE);
      
      presetSelection = new PresetSelection(mainForm, SWT.NONE, (GcEventStatisticWizard)getWizard());
      presetSelection.setText(I18n._s("Selection presets for {0}", gcType.getDisplayName()));
      presetSelection.setEnableSave(false);
      
      mainForm.setTopRight(presetSelection);
      Composite content = new Composite(mainForm, SWT.NONE);
      
      // No items are set here; they are filled only by invalidateSelection when the event
      // selection changes.
      selectionUI.createContents(content);
      
      mainForm.setContent(content);
      
      this.setControl(mainForm);
      
    }
    
    // returns the available nodes which are not yet contained in the selection group
    public List<Node> getAddableNodes(List<Node> availableNodes, SelectionGroup group) {
      if (availableNodes.isEmpty()) {
          return availableNodes;
      }
      // Same candidate rule as the event page: available nodes minus those already in the group.
      LinkedList<Node> candidates = new LinkedList<Node>(availableNodes);
      candidates.removeAll(group.getGroupContent());
      return candidates;
    }
    
    // checks if any of the given nodes is not yet contained in the given group;
    // reports the nodes which are already selected
    public boolean checkIsAddable(List<Node> nodes, SelectionGroup group) {
      if (nodes.isEmpty()) {
        return false;
      }
      // Reports how many of the given columns are already selected, e.g. 4 of which 1 is in the
      // group gives "1 of the choosen 4", and returns true.
      LinkedList<Node> candidates = new LinkedList<Node>(nodes);
      candidates.removeAll(group.getGroupContent());
      if (candidates.isEmpty()) {
        setMessage(I18n._s("All of the choosen columns are already selected."), WizardPage.INFORMATION);
      } else if (candidates.size() < nodes.size()) {
        setMessage(I18n._s("{0} of the choosen {1} columns are already selected.", nodes.size() - candidates.size(), nodes.size()), WizardPage.INFORMATION);
      }
      return !candidates.isEmpty();
    }
    
  }
}
