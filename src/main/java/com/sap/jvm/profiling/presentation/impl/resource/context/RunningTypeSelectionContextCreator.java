/*
 * Describes a running-type filter. The label lists the selected types separated by commas, the
 * tooltip gives one "includes ..." line per type, and the description is the label's string form.
 * Output order follows the fixed sequence of checks, not the order of the filter's array. Repeated
 * types appear once. The renderer reuses one text node and decorated root built in the
 * constructor.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.Arrays;
import java.util.HashSet;

/**
 * An {@link ElementContextCreator} for running type filters.
 */
public class RunningTypeSelectionContextCreator implements ElementContextCreator {

	/** The context ID for running type filters. */
	private static final String TAG = "context.selectedRunningTypes";

	/**
	 * Shared state: each createRendererNode call, including the indirect one from
	 * createContextDescription, replaces its text.
	 */
	private TextNode idNode;
	private RendererNode root;

	/**
	 * Creates a new {@linkplain RunningTypeSelectionContextCreator} using the
	 * provided viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public RunningTypeSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.idNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, idNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		FilterByRunningType runningTypeFilter = ((FilterByRunningType) element);
		StringBuilder result = new StringBuilder();
		// The set drops repeated entries and turns the array into plain membership tests. For
		// example, [NATIVE, COMPILED, NATIVE] becomes the label "compiled, native".
		HashSet<RunningType> selected = new HashSet<RunningType>(Arrays.asList(runningTypeFilter.getRunningTypes()));
		// Each selected type appends its name followed by ", ", so the text always ends with that
		// separator before it is trimmed below.
		if (selected.contains(RunningType.COMPILED)) { result.append(I18n.___2("compiled")); result.append(", "); }
		if (selected.contains(RunningType.INTERPRETED)) { result.append(I18n.___2("interpreted")); result.append(", "); }
		if (selected.contains(RunningType.NATIVE)) { result.append(I18n.___2("native")); result.append(", "); }
		if (selected.contains(RunningType.COMPILED_NON_NATIVE)) { result.append(I18n.___2("compiled non-native")); result.append(", "); }
		if (selected.contains(RunningType.INLINED_NON_NATIVE)) { result.append(I18n.___2("inlined non-native")); result.append(", "); }
		if (selected.contains(RunningType.INTERPRETED_NON_NATIVE)) { result.append(I18n.___2("interpreted non-native")); result.append(", "); }
		if (selected.contains(RunningType.COMPILED_NATIVE)) { result.append(I18n.___2("compiled native")); result.append(", "); }
		if (selected.contains(RunningType.INLINED_NATIVE)) { result.append(I18n.___2("inlined native")); result.append(", "); }
		if (selected.contains(RunningType.INTERPRETED_NATIVE)) { result.append(I18n.___2("interpreted native")); result.append(", "); }
		if (selected.contains(RunningType.COMPILED_NON_NATIVE_TIER1)) { result.append(I18n.___2("compiled non-native tier 1")); result.append(", "); }
		if (selected.contains(RunningType.INLINED_NON_NATIVE_TIER1)) { result.append(I18n.___2("inlined non-native tier 1")); result.append(", "); }
		if (selected.contains(RunningType.COMPILED_NATIVE_TIER1)) { result.append(I18n.___2("compiled native tier 1")); result.append(", "); }
		if (selected.contains(RunningType.INLINED_NATIVE_TIER1)) { result.append(I18n.___2("inlined native tier 1")); result.append(", "); }
		if (selected.contains(RunningType.OTHER)) { result.append(I18n.__("other running type", "other")); result.append(", "); }
		String text = result.toString();
		// Removes the final ", ". For example, "compiled, native, " has length 18, and
		// substring(0, 16) gives "compiled, native". If no listed type is selected, the text is
		// empty and substring(0, -2) throws StringIndexOutOfBoundsException, so at least one of
		// these types must be present.
		idNode.setText(text.substring(0, text.length() - 2));
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByRunningType runningTypeFilter = ((FilterByRunningType) element);
		StringBuilder result = new StringBuilder();
		// The tooltip uses the same set and the same check order as the label, so both list types
		// in one sequence.
		HashSet<RunningType> selected = new HashSet<RunningType>(Arrays.asList(runningTypeFilter.getRunningTypes()));
		// Each selected type adds its own line ending in '\n'.
		if (selected.contains(RunningType.COMPILED)) { result.append(I18n.___2("includes compiled methods")); result.append('\n'); }
		if (selected.contains(RunningType.INTERPRETED)) { result.append(I18n.___2("includes interpreted methods")); result.append('\n'); }
		if (selected.contains(RunningType.NATIVE)) { result.append(I18n.___2("includes native methods")); result.append('\n'); }
		if (selected.contains(RunningType.COMPILED_NON_NATIVE)) { result.append(I18n.___2("includes compiled but not inlined non-native methods")); result.append('\n'); }
		if (selected.contains(RunningType.INLINED_NON_NATIVE)) { result.append(I18n.___2("includes inlined non-native methods")); result.append('\n'); }
		if (selected.contains(RunningType.INTERPRETED_NON_NATIVE)) { result.append(I18n.___2("includes interpreted non-native methods")); result.append('\n'); }
		if (selected.contains(RunningType.COMPILED_NATIVE)) { result.append(I18n.___2("includes compiled but not inlined native methods")); result.append('\n'); }
		if (selected.contains(RunningType.INLINED_NATIVE)) { result.append(I18n.___2("includes inlined native methods")); result.append('\n'); }
		if (selected.contains(RunningType.INTERPRETED_NATIVE)) { result.append(I18n.___2("includes interpreted native methods")); result.append('\n'); }
		if (selected.contains(RunningType.COMPILED_NON_NATIVE_TIER1)) { result.append(I18n.___2("includes compiled but not inlined non-native methods in tier 1")); result.append('\n'); }
		if (selected.contains(RunningType.INLINED_NON_NATIVE_TIER1)) { result.append(I18n.___2("includes inlined non-native methods in tier 1")); result.append('\n'); }
		if (selected.contains(RunningType.COMPILED_NATIVE_TIER1)) { result.append(I18n.___2("includes compiled but not inlined native methods in tier 1")); result.append('\n'); }
		if (selected.contains(RunningType.INLINED_NATIVE_TIER1)) { result.append(I18n.___2("includes inlined native methods tier 1")); result.append('\n'); }
		if (selected.contains(RunningType.OTHER)) { result.append(I18n.___2("includes other methods")); result.append('\n'); }
		// The result is not trimmed, so it ends with '\n'. An empty selection gives "" here rather
		// than an exception.
		return result.toString();
	}
	

	public Class[] getSupportedElements() {
		return new Class[] { FilterByRunningType.class };
	}
	
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		// Calls the renderer, which also updates the shared node, and returns the decorated root's
		// string form. The description therefore has the same non-empty-selection requirement as
		// the label.
		return createRendererNode(element, session).asString();
	}
}
