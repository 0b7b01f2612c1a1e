/*
 * Shows detailed statistics for GC event values and manages which columns are visible, using
 * presets stored per GC type. The constructor takes the GC event types from the controller's
 * resource name once and registers two actions. getDefaultPresetVisibility finds the GC-event-type
 * filter in the resource name and creates or refreshes a "Default: <type>" preset in the store for
 * the controller's GC type. showColumnSelectionDialog passes the value elements, the event types
 * and the current visibility to a dialog and applies the visibility string it returns.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.model.gc.GcEventValueStatisticController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcEventType;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatisticUtil;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * A view for detailed GC Event statistics.
 * 
 */
public final class GcEventValueStatisticWidget extends GcValueStatisticWidgetBase {

	/**
	 * Event types from the controller's resource name; passed into every preset this widget builds
	 * and into the column dialog.
	 */
	private Set<GcEventType> eventTypes;
	/**
	 * Same object as the base class receives, held at its concrete type so getGcType can be
	 * called.
	 */
	private GcEventValueStatisticController controller;

	public GcEventValueStatisticWidget(final Composite parent, final GcEventValueStatisticController controller) {
		super(parent, controller);
		this.controller = controller;
		eventTypes = GcEventValueStatisticUtil.getGcEventTypes(controller.getResourceName());

		add(actions.GET_SELECTED_GC_VALUE_STATISTIC);
		add(actions.GROUP_DEFAULT);
	}

	@Override
	protected GcEventStatisticPresetStore getPresetStore() {
		// Each call asks for the store of the controller's GC type, so widgets with the same GC
		// type read and write the same presets.
		return GcEventStatisticPresetStore.getInstance(controller.getGcType());
	}

	@Override
	protected String getDefaultPresetVisibility(String defaultVisibility) {
		FilterByGcEventType filterElement = null;

		ResourceNameElement[] elements = getResourceName().getElements();
		// Walks the elements from the last one backwards and stops at the first filter it finds,
		// so the filter nearest the end of the name wins.
		for (int i = elements.length - 1; i > 0; i--) {
			if (elements[i] instanceof FilterByGcEventType) {
				filterElement = (FilterByGcEventType) elements[i];
				break;
			}
		}
		// With no filter, or a custom one, the caller's default is returned unchanged and the
		// preset store is not touched.
		if (filterElement == null || filterElement.isCustom()) {
			return defaultVisibility;
		}

		String typeName = filterElement.getName();
		// Localized name built from the filter name; for a type named "Young" the pattern gives
		// "Default: Young".
		String defPresetName = I18n._ss("Default preset name for given statistic type", "Default: {0}", typeName);

		GcEventStatisticPresetStore presetStore = getPresetStore();
		GcStatisticColumnVisibilityPreset defPreset = presetStore.getPreset(defPresetName);
		// On first use a default preset with no user selection (null) is stored, and the plain
		// default is returned.
		if (defPreset == null) {
			// create new preset and store it
			presetStore.addPreset(new GcEventStatisticPreset(defPresetName, true, controller.getGcType(), eventTypes, null, defaultVisibility));
			return defaultVisibility;
		} else if (!defaultVisibility.equals(defPreset.getDefaultSelection())) {
			// replace old preset with new one containing current defaults
			GcEventStatisticPreset oldPreset = (GcEventStatisticPreset) defPreset;
			// The rebuilt preset keeps the user's earlier selection and carries only the new
			// default, so user choices survive a change of defaults.
			GcEventStatisticPreset newPreset = new GcEventStatisticPreset(defPresetName, true, controller.getGcType(), eventTypes, oldPreset.getUserSelection(), defaultVisibility);
			presetStore.addPreset(newPreset);
			// Points at the refreshed preset so the selection returned below reflects the new
			// default.
			defPreset = newPreset;
		}
	
		// otherwise, apply user selection
		return defPreset.getSelection();
	}
	
	@Override
	protected void showColumnSelectionDialog(GcStatisticColumnVisibilityPreset preset) {
		// Value elements listed from the resource name supply the columns the dialog offers.
		List<GcEventStatisticValueElement> valueElements = GcEventValueStatisticUtil.getValueElements(getResourceName());
		String visibility = GcEventStatisticColumnVisibilityDialog.getColumnVisibility(getShell(), controller.getGcType(), controller.getResourceName().getSession(), valueElements, eventTypes, getCurrentVisibility(), preset);

		if (visibility == null) {
			// dialog was canceled
			return;
		}
		
		// Only a confirmed dialog reaches this point, with the visibility string it produced.
		applyColumnSelection(visibility);
	}
}
