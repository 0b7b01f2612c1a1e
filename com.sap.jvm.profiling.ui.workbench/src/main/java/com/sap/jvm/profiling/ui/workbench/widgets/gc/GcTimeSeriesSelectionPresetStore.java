/*
 * Singleton store that keeps GC graph presets in the file named by FILE as IMemento elements. Each
 * preset gets a Selection child with one Group child per area, holding the area title and its
 * indices as text. savePresetSettings writes the indices with Arrays.toString, and
 * loadPresetSettings parses that same bracketed, comma-separated form back into ints. Group order
 * in the file becomes area order.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;

import java.util.Arrays;

import org.eclipse.ui.IMemento;

public class GcTimeSeriesSelectionPresetStore extends PresetsStore<GcTimeSeriesSelectionPreset> {
	
	private static final GcTimeSeriesSelectionPresetStore instance = new GcTimeSeriesSelectionPresetStore();
	
	private static final String FILE = "gc_graph_presets.xml";
	private static final String SELECTION = "Selection";
	private static final String GROUP = "Group";
	private static final String GROUP_NAME = "Name";
	private static final String TIME_SERIES = "TimeSeries";
	
	/**
	 * Private, so getInstance returns the only store.
	 */
	private GcTimeSeriesSelectionPresetStore() {
		super(FILE);
	}
	
	public static GcTimeSeriesSelectionPresetStore getInstance() {
		return instance;
	}

	@Override
	public GcTimeSeriesSelectionPreset loadPresetSettings(String name, boolean user,
			IMemento presetElement) {
		GcTimeSeriesSelection selection = new GcTimeSeriesSelection();
		IMemento settingsElement = presetElement.getChild(SELECTION);
		IMemento[] groupElements = settingsElement.getChildren(GROUP);
		for (IMemento groupElement : groupElements) {
			String groupName = groupElement.getString(GROUP_NAME);
			String seriesString = groupElement.getString(TIME_SERIES);
			// "[" + i1 + ", " + ... + ", " + iN + "]"
			seriesString = seriesString.substring(1, seriesString.length()-1);
			// i1 + ", " + ... + ", " + iN
			String[] seriesStrings = seriesString.split(",");
			// Example: "[3, 7]" becomes "3, 7", then ["3", " 7"], then {3, 7}.
			int[] series = new int[seriesStrings.length];
			for (int i = 0; i < series.length; i++) {
				series[i] = Integer.parseInt(seriesStrings[i].trim()); // remove space -> " " are allowed too
			}
			selection.addArea(groupName, series);
		}
		return new GcTimeSeriesSelectionPreset(name, user, selection);
	}

	@Override
	public void savePresetSettings(GcTimeSeriesSelectionPreset preset, IMemento presetElement) {
		GcTimeSeriesSelection selection = preset.getSelection();
		IMemento settingsElement = presetElement.createChild(SELECTION);
		for (GcTimeSeriesSelection.Area area : selection.getAreas()) {
			IMemento groupElement = settingsElement.createChild(GROUP);
			groupElement.putString(GROUP_NAME, area.getTitle());
			// Arrays.toString writes, for example, "[3, 7, 12]", the exact form that
			// loadPresetSettings strips and splits.
			groupElement.putString(TIME_SERIES, Arrays.toString(area.getTimeSeries()));
		}
	}

}
