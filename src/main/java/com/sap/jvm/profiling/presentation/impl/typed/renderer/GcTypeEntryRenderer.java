package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * A renderer that draws the GC entries in the GC views. A GC type entry
 * may be one of "(1) full GC", "(2) partial GC", "(3) concurrent GC" or "(0) unknown".
 * The renderer shows both a short text label and a long text label on top of an
 * icon that reflects the GC type. The complete texts explaining the type are shown as
 * a tool tip.
 */
public final class GcTypeEntryRenderer extends EntryRendererBase
{
	public static final String GC_TYPE_UNSPECIFIED_TAG = "gcType.image.unspecified";
	public static final String GC_TYPE_FULL_TAG = "gcType.image.full";
	public static final String GC_TYPE_PARTIAL_TAG = "gcType.image.partial";
	public static final String GC_TYPE_CONCURRENT_TAG = "gcType.image.concurrent";

	/**
	 * The four arrays are indexed by GC type: 0 unknown, 1 full, 2 partial, 3 concurrent.
	 * imageTags, altTexts, shortTexts and longTexts must keep this order and length 4, or icons
	 * and labels no longer match.
	 */
	private final String[] imageTags = new String[4];
	private final RendererNode[] images;
	private final AlternateNode<?> allTypes;
	private final String[] altTexts;
	private final String[] shortTexts;
	private final String[] longTexts;

	/**
	 * @param viewer the viewer to work with
	 * @param theme the theme to use
	 */
	public GcTypeEntryRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);

		// We have four icons: unspecified, full, partial and concurrent
		imageTags[0] = GC_TYPE_UNSPECIFIED_TAG;
		imageTags[1] = GC_TYPE_FULL_TAG;
		imageTags[2] = GC_TYPE_PARTIAL_TAG;
		imageTags[3] = GC_TYPE_CONCURRENT_TAG;

		altTexts = new String[4];
		altTexts[0] = I18n._t(TextType.XTOL, "The GC type is unknown.");
		altTexts[1] = I18n._t(TextType.XTOL, "A full GC");
		altTexts[2] = I18n._t(TextType.XTOL, "A partial GC");
		altTexts[3] = I18n._t(TextType.XTOL, "A concurrent GC");

		// Short texts, shown when there is little space
		shortTexts = new String[4];
		shortTexts[0] = I18n._t(TextType.XMSG, "unkn.");
		shortTexts[1] = I18n._t(TextType.XMSG, "Full");
		shortTexts[2] = I18n._t(TextType.XMSG, "Partial");
		shortTexts[3] = I18n._t(TextType.XMSG, "Conc.");

		// Long texts, shown when there is enough space; also used as tool tips
		longTexts = new String[4];
		longTexts[0] = I18n._t(TextType.XMSG, "<unknown>");
		longTexts[1] = I18n._t(TextType.XMSG, "Full GC");
		longTexts[2] = I18n._t(TextType.XMSG, "Partial GC");
		longTexts[3] = I18n._t(TextType.XMSG, "Concurrent GC");

		// Now create the various renderer node instances: the images to be for the
		// various GC types and the combined image that shows all GC types in an
		// alternating element
		this.images = new RendererNode[imageTags.length];
		// rawImages hold icon plus text without outer padding. The alternate node shares them,
		// while images wraps each one in a space of 5 on both sides.
		RendererNode[] rawImages = new RendererNode[this.imageTags.length];
		for (int i = 0; i < images.length; i++) {
			LongAndShortTextNode text = viewer.newLongAndShortTextNode();
			text.setShortText(shortTexts[i]);
			text.setLongText(longTexts[i]);
			rawImages[i] =
				theme.decorate(
					imageTags[i],
					viewer,
					viewer.newMultiChildNode(
						viewer.newSpaceNode(5),
						text
					),
					altTexts[i]
				)
			;
			images[i] = viewer.newMultiChildNode(viewer.newSpaceNode(5), rawImages[i], viewer.newSpaceNode(5));
		}
		// Holds all four unpadded images. getRendererForSummarizedEntry selects one of them by GC
		// type.
		this.allTypes = viewer.newAlternateNode(0, rawImages);
	}

	public RendererNode getRenderer(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext)
	{
		GcTypeEntry entry = (GcTypeEntry) pEntry;
		int type = entry.getType();
		// The type must be 0..3. With assertions off, an out-of-range type throws
		// ArrayIndexOutOfBoundsException on the next line.
		assert (type >= 0) && (type < shortTexts.length);
		// Returns a node built once in the constructor, so every entry of the same type gets the
		// same instance.
		return this.images[type];
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		// Pads the alternate node with the same 5 on each side as the nodes returned by
		// getRenderer.
		return viewer.newMultiChildNode(viewer.newSpaceNode(5), this.allTypes, viewer.newSpaceNode(5));
	}

	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		// Minimum and maximum are identical because all labels are fixed texts.
		return getMinimumVersion(info, context, columnContext);
	}

	@Override
	public String getToolTip(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext)
	{
		GcTypeEntry entry = (GcTypeEntry) pEntry;
		int type = entry.getType();
		// There is no range check here: a type outside 0..3 throws instead of falling back to the
		// unknown text.
		return longTexts[type];
	}

	@Override
	public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long nrElements)
	{
		GcTypeEntry type = (GcTypeEntry) entry;
		// This changes the shared allTypes node, so every summarized node built earlier shows the
		// type of the latest call.
		allTypes.setSelected(type.getType());

		return
			viewer.newMultiChildNode(
				allTypes,
				viewer.newTextNode(
					// Separator between the image and the count
					I18n.___3("{0}: {1}", "", "")
				),
				viewer.newAlignNode(
					1,
					viewer.newTextNode(
						I18n.__(
							"{0} a number of times",
							"{0} × ",
							nrElements
						)
					)
				)
			)
		;
	}

	@Override
	public String getTooltTipForSummarizedEntry(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext, long nrElements)
	{
		GcTypeEntry entry = (GcTypeEntry) pEntry;
		// Unlike the array lookups, any value other than 1..3, including 0 or out-of-range values,
		// gets the unknown-type text.
		switch (entry.getType()) {
		case 1:
			return I18n.___3("{0} full GCs", nrElements);
		case 2:
			return I18n.___3("{0} partial GCs", nrElements);
		case 3:
			return I18n.___3("{0} concurrent GCs", nrElements);
		default:
			return I18n.___3("{0} GCs of unknown type", nrElements);
		}
	}
}
