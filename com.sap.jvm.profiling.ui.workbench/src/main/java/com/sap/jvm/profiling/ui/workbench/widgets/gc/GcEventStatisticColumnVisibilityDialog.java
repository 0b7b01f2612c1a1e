/*
 * Lets the user choose which columns of a GC event statistic are visible, for one GC type and one
 * set of GC event types. The constructor builds the column tree nodes from the given value
 * elements and passes them to the base class's init, together with the initial selection and
 * preset. The static getColumnVisibility creates the dialog and returns the result of the base
 * class's getColumnVisibility(shell). The overrides tie presets to the GC type: the preset store
 * is looked up per GC type, saved presets record both the GC type and the event types, and the
 * load error message names whichever of the two differs.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to select the columns which are visible in a GC event statistic.
 */
public class GcEventStatisticColumnVisibilityDialog extends GcColumnVisibilityDialogBase {
  
  /**
   * Selects the preset store, appears in the preset label, and is compared with the GC type of a
   * loaded preset.
   */
  private GcType gcType;
  /**
   * Written into every preset saved from this dialog and compared with a loaded preset's event
   * types when columns are missing.
   */
  private Set<GcEventType> eventTypes;
  
  public GcEventStatisticColumnVisibilityDialog(GcType gcType, ProfilingSession session, List<GcEventStatisticValueElement> valueElements, 
                                                Set<GcEventType> eventTypes, String initialSelection, GcStatisticColumnVisibilityPreset initialPreset) {
    this.gcType = gcType;
    this.eventTypes = eventTypes;
    // The nodes are built before init runs, because init receives them as the available items.
    List<Node> availableNodes = GcEventStatisticColumnSelection.createNodes(gcType, session, valueElements);
    init(availableNodes, initialSelection, initialPreset);
  }
  
  /**
   * Convenience entry point that constructs the dialog and runs it on the given shell in one call.
   */
  public static String getColumnVisibility(Shell shell, GcType gcType, ProfilingSession session, List<GcEventStatisticValueElement> valueElements,
                                           Set<GcEventType> eventTypes, String initialVisibility, GcStatisticColumnVisibilityPreset preset) {
    GcEventStatisticColumnVisibilityDialog handler = new GcEventStatisticColumnVisibilityDialog(gcType, session, 
                                                                                                valueElements, eventTypes, initialVisibility, preset);
    return handler.getColumnVisibility(shell);
  }

  @Override
  protected void createTopControls(ViewForm mainForm) {
    super.createTopControls(mainForm);
    // Set after the super call, so the label shows the GC type's display name instead of the
    // default text.
    presetSelection.setText(I18n._s("Selection presets for {0}", gcType.getDisplayName()));
  }

  @Override
  protected PresetsStore<GcEventStatisticPreset> getPresetStore() {
    // One shared store per GC type, so presets made for one GC type are kept apart from those made
    // for another.
    return GcEventStatisticPresetStore.getInstance(gcType);
  }
  
  @Override
  protected void savePresetImpl(String presetName, String userColumns, String defaultColumns) {
    // Always saved as a user preset, with the user columns and the default columns exactly as the
    // base class hands them over.
    GcEventStatisticPreset preset = new GcEventStatisticPreset(presetName, true, gcType, eventTypes, userColumns, defaultColumns);
    getPresetStore().addPreset(preset);
  }

  @Override
  protected String getLoadErrorMsg(int notFound, int presetColumns, GcStatisticColumnVisibilityPreset preset) {
    // The GC type is checked first, so a preset from another GC type gets that explanation even if
    // its event types also differ.
    if (preset.getGcType() != gcType) {
      return I18n._ts(I18n.TextType.XMSG, "{0} of the {1} selected columns in preset '{2}' could not be found.\nThis preset was created for GC type '{3}'", 
                      notFound, presetColumns, preset.getName(), preset.getGcType().getDisplayName());
    }
    // The cast relies on presets coming from getPresetStore, which holds only
    // GcEventStatisticPreset.
    Set<GcEventType> presetEventTypes = ((GcEventStatisticPreset)preset).getEventTypes();
    // A null event set skips this check. Set equality ignores order, so {A,B} and {B,A} match.
    if (presetEventTypes != null && !presetEventTypes.equals(eventTypes)) {
      return I18n._ts(I18n.TextType.XMSG, "{0} of the {1} selected columns in preset '{2}' could not be found.\nThis preset was created for a different set of GC events.", 
                      notFound, presetColumns, preset.getName());
    }
    return I18n._ts(I18n.TextType.XMSG, "{0} of the {1} selected columns in preset '{2}' could not be found.\nProbably this preset was created using another Profiler version.", 
                    notFound, presetColumns, preset.getName());
  }
}
