/*
 * Shows a GC type code as a theme-decorated label with short and long text, plus an alt text
 * passed with the image tag. The codes are 0 unknown, 1 full, 2 partial and 3 concurrent. The
 * constructor fills four parallel arrays indexed by type code, then builds, for each type, a
 * decorated raw node and a padded copy. getRenderer returns the padded node for the entry's code.
 * An alternate node over the raw nodes serves the size estimates and the summarized row. Tooltips
 * use the long text, and the summarized tooltip picks a message per type.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class GcTypeEntryRenderer extends EntryRendererBase {
  public static final String GC_TYPE_UNSPECIFIED_TAG = "gcType.image.unspecified";
  public static final String GC_TYPE_FULL_TAG = "gcType.image.full";
  public static final String GC_TYPE_PARTIAL_TAG = "gcType.image.partial";
  public static final String GC_TYPE_CONCURRENT_TAG = "gcType.image.concurrent";
  
  /**
   * One theme tag per type code 0 to 3; the alt, short and long text arrays use the same indexes
   * and must stay the same length.
   */
  private final String[] imageTags = new String[4];
  private final String[] altTexts;
  private final String[] shortTexts;
  private final String[] longTexts;
	/**
	 * Padded per-type nodes returned directly by getRenderer; they are built once and shared by
	 * every call.
	 */
	private final RendererNode[] images;
  /**
   * Alternate node over the unpadded decorated nodes, where the child index equals the type code.
   */
  private final AlternateNode<?> allTypes;
  
  public GcTypeEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
    this.imageTags[0] = GC_TYPE_UNSPECIFIED_TAG;
    this.imageTags[1] = GC_TYPE_FULL_TAG;
    this.imageTags[2] = GC_TYPE_PARTIAL_TAG;
    this.imageTags[3] = GC_TYPE_CONCURRENT_TAG;
    this.altTexts = new String[4];
    this.altTexts[0] = I18n._t(I18n.TextType.XTOL, "The GC type is unknown.");
    this.altTexts[1] = I18n._t(I18n.TextType.XTOL,"A full GC");
    this.altTexts[2] = I18n._t(I18n.TextType.XTOL,"A partial GC");
    this.altTexts[3] = I18n._t(I18n.TextType.XTOL,"A concurrent GC");
    this.shortTexts = new String[4];
    this.shortTexts[0] = I18n._t(I18n.TextType.XMSG,"unkn.");
    this.shortTexts[1] = I18n._t(I18n.TextType.XMSG,"Full");
    this.shortTexts[2] = I18n._t(I18n.TextType.XMSG,"Partial");
    this.shortTexts[3] = I18n._t(I18n.TextType.XMSG,"Conc.");
    this.longTexts = new String[4];
    this.longTexts[0] = I18n._t(I18n.TextType.XMSG,"<unknown>");
    this.longTexts[1] = I18n._t(I18n.TextType.XMSG,"Full GC");
    this.longTexts[2] = I18n._t(I18n.TextType.XMSG,"Partial GC");
    this.longTexts[3] = I18n._t(I18n.TextType.XMSG,"Concurrent GC");
    
		this.images = new RendererNode[this.imageTags.length];
		RendererNode[] rawImages = new RendererNode[this.imageTags.length];
		for (int i = 0; i < this.images.length; ++i) {
			LongAndShortTextNode text = viewer.newLongAndShortTextNode();
			text.setShortText(this.shortTexts[i]);
			text.setLongText(this.longTexts[i]);
			// The decorated node is a leading five-unit space followed by the label; the alt text
			// goes to the theme together with the tag.
			rawImages[i] = theme.decorate(this.imageTags[i], viewer, viewer.newMultiChildNode(viewer.newSpaceNode(5), text), this.altTexts[i]);
			// Five-unit spacers on both sides; getMinimumVersion wraps allTypes the same way, so
			// estimated and drawn widths line up.
			this.images[i] = viewer.newMultiChildNode(viewer.newSpaceNode(5), rawImages[i], viewer.newSpaceNode(5));
		}
		// Built from the same rawImages nodes as the padded copies, with type 0 selected at first.
		this.allTypes = this.viewer.newAlternateNode(0, rawImages);
  }

  @Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    int type = ((GcTypeEntry) entry).getType();
    // Valid codes are 0 to 3, one per slot of the parallel arrays; the check runs only when
    // assertions are enabled.
    assert type >= 0 && type < this.shortTexts.length;
    return this.images[type];
  }
  
  @Override
  public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    // Builds a new padded wrapper on each call around the shared allTypes, whichever type it
    // currently selects.
    return this.viewer.newMultiChildNode(this.viewer.newSpaceNode(5), this.allTypes, this.viewer.newSpaceNode(5));
  }
  
  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    // The minimum and maximum size estimates use the same layout.
    return this.getMinimumVersion(info, context, columnContext);
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    return this.longTexts[((GcTypeEntry) entry).getType()];
  }

  @Override
  public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long number) {
    GcTypeEntry type = (GcTypeEntry) entry;
    // Changes the shared alternate node, so the new selection also shows in any earlier summarized
    // row or size estimate that holds allTypes.
    this.allTypes.setSelected(type.getType());
    return this.viewer.newMultiChildNode(this.allTypes, this.viewer.newTextNode(I18n.___2("{0}: {1}", new Object[] {"", ""})), this.viewer.newAlignNode(1, this.viewer.newTextNode(I18n.__("{0} a number of times", "{0} \u00d7 ", new Object[] {Long.valueOf(number)}))));
  }
  
  @Override
  public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long number) {
    GcTypeEntry type = (GcTypeEntry) entry;
    // Codes 1 to 3 get a specific message; 0 and any other value fall through to the unknown-type
    // message. Example: type 2 with number 5 gives '5 partial GCs'.
    switch (type.getType()) {
    case 1: return I18n.___2("{0} full GCs", new Object[] {Long.valueOf(number)});
    case 2: return I18n.___2("{0} partial GCs", new Object[] {Long.valueOf(number)});
    case 3: return I18n.___2("{0} concurrent GCs", new Object[] {Long.valueOf(number)});
    }
    return I18n.___2("{0} GCs of unknown type", new Object[] {Long.valueOf(number)});
  }
}
