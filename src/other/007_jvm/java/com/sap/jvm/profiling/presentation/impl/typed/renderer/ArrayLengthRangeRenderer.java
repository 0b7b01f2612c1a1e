/*
 * Displays an array length range entry as bracketed text in one reused TextNode, shortening round
 * bounds to "k" or "M" with digit grouping from the theme's number locale. getRenderer rewrites
 * the node's text on each call, so a returned node holds only the latest entry's text. The maximum
 * and minimum versions supply fixed sample strings of different widths for sizing.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRange;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.text.NumberFormat;

public final class ArrayLengthRangeRenderer extends EntryRendererBase {

	private static final int THOUSAND = 1000;
	private static final int MILLION = THOUSAND * THOUSAND;
	
	private final TextNode root;
	private final NumberFormat integerFormat;
	
	public ArrayLengthRangeRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
		root = viewer.newTextNode(null);
		setCombinedTexts(I18n.___2("{0} array length ranges"), I18n.___2("{0} other array length ranges"), I18n.___2("{0} skipped array length ranges"), viewer);
	}
	
	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		ArrayLengthRange range = (ArrayLengthRange) entry;
		// A range whose end is exactly one past its start holds a single length: from 8 to 9 shows
		// "[8]", while from 8 to 16 shows "[8 - 16]".
		if (range.getFrom() + 1 == range.getTo()) {
			root.setText("[" + formatIndex(range.getFrom()) + "]");
		} else {
			root.setText("[" + formatIndex(range.getFrom()) + " - " + formatIndex(range.getTo()) + "]");
		}
		return root;
	}

	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Fixed sample text whose width stands for the widest cell.
		root.setText("[7293847928739 - 24379487928739487]");
		return root;
	}
	
	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		root.setText("[0000320 - 2342343]");
		return root;
	}

	private String formatIndex(int index) {
		// Zero is handled first because 0 % MILLION is 0 and would otherwise print as "0M".
		if (index == 0) {
			return integerFormat.format(index);
		} else if (index == Integer.MAX_VALUE) {
			return "...";
		} else if ((index % MILLION) == 0 ) {
			return integerFormat.format(index / MILLION) + "M";
		} else if ((index % THOUSAND) == 0) {
			return integerFormat.format(index / THOUSAND) + "k";
		} else {
			return integerFormat.format(index);
		}
	}
	
}
