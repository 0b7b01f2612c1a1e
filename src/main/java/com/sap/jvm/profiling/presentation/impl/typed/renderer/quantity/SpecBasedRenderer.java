/*
 * Adapts a quantity spec to QuantityBasedRenderer: the constructor reads units, factors, tag,
 * default format and tooltip texts from the spec, and the overrides hand max lookup and tooltip
 * text back to the same spec, kept for later calls.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for quantity based types described by a spec.
 * 
 */
public class SpecBasedRenderer extends QuantityBasedRenderer {
	private final BaseQuantityRendererSpec spec;

	/**
	 * Constructor.
	 * 
	 * @param viewer
	 *            the viewer for this renderer
	 * @param theme
	 *            the theme
	 * @param spec
	 *            the spec describing this renderer
	 */
	public SpecBasedRenderer(ModelViewer viewer, RendererThemeImpl theme, BaseQuantityRendererSpec spec) {
		// The default format is chosen from the spec using the theme's own spec.
		super(viewer, theme, spec.getUnits(), spec.getUnitFactors(), spec.getFactors(), spec.getTag(), spec.getDefaultFormat(theme.getSpec()));
		// Reads indexes 0 to 3, so the spec's tooltip array must hold at least four entries.
		setToolTipTexts(spec.getToolTips()[0], spec.getToolTips()[1], spec.getToolTips()[2], spec.getToolTips()[3]);
		this.spec = spec;
	}

	@Override
	protected long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
		return spec.getMaxFromContext(context, columnContext);
	}

	@Override
	protected String getDiffToolTip(Difference entry, long oldValue, long diffValue, double percentage, EntryContext context, ColumnContext columContext) {
		// Pattern arguments are {0} the difference, {1} the percentage, {2} the old value.
		return I18n.formatText(spec.getDiffToolTip(), new Object[] { getQuantityShortAndExact(diffValue, context, columContext), getPercentageString(percentage),
				getQuantityShortAndExact(oldValue, context, columContext) });
	}

	@Override
	protected String getAxisToolTip(long value) {
		String text = spec.getAxisToolTip();
		// With no axis tooltip pattern in the spec, the inherited tooltip is used.
		if (text == null)
			return super.getAxisToolTip(value);
		// Formats without entry or column context, passing null for both.
		return spec.getAxisToolTip(value, getQuantityShortAndExact(value, null, null));
	}

}
