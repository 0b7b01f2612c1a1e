/*
 * Shows a thread dump alert as an image cell chosen by alert type, with a localized tooltip for
 * deadlocks. The constructor builds arrays indexed by AlertType ordinal: image tag, alternative
 * text and a prebuilt node. getRenderer then only looks up the node for the entry's type. All
 * image nodes share one text node, which rendering resets to empty before returning the chosen
 * node.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpAlertType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for conditions occurring during thread dump
 */
public class NormalThreadDumpAlertTypeRenderer extends EntryRendererBase {
  /**
   * Tag identifying the image to be used when no alert itemType is provided
   */
  private static final String THREAD_ALERT_NONE_TAG = "threadDumAlertType.image.none";

  /**
   * Tag identifying the image for entry that belongs to a deadlock
   */
  private static final String THREAD_ALERT_DEADLOCK_TAG = "threadDumAlertType.image.deadlock";

  /**
   * Indexed by AlertType ordinal; only DEADLOCK and NONE receive a tag here.
   */
  private final String[] imageTags;

  /**
   * Prebuilt per-type nodes. Each holds the raw node between two 5-unit space nodes, inside an
   * align node with argument 0.
   */
  private final RendererNode[] images;

  /**
   * Alternative texts passed to the theme along with each image; NONE gets an empty string.
   */
  private final String[] altTexts;

  /**
   * Shared by every decorated image and by getMaximumVersion, which returns it directly.
   */
  private final TextNode text;

  /**
   * Create a new renderer for 'NormalThreadDumpAlertType'
   * 
   * @param viewer The model viewer
   * @param theme The renderer theme
   */
  public NormalThreadDumpAlertTypeRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    this.imageTags = new String[NormalThreadDumpAlertType.AlertType.values().length];
    this.imageTags[NormalThreadDumpAlertType.AlertType.DEADLOCK.ordinal()] = THREAD_ALERT_DEADLOCK_TAG;
    this.imageTags[NormalThreadDumpAlertType.AlertType.NONE.ordinal()] = THREAD_ALERT_NONE_TAG;
    this.altTexts = new String[NormalThreadDumpAlertType.AlertType.values().length];
    this.altTexts[NormalThreadDumpAlertType.AlertType.DEADLOCK.ordinal()] = I18n._t(I18n.TextType.XTOL, "Deadlock");
    this.altTexts[NormalThreadDumpAlertType.AlertType.NONE.ordinal()] = "";
    this.text = viewer.newTextNode(null);
    this.images = new RendererNode[imageTags.length];
    RendererNode[] rawImages = new RendererNode[imageTags.length];
    for (int i = 0; i < images.length; i++) {
      // create an image node for each alert type
      if (imageTags[i] == THREAD_ALERT_NONE_TAG) {
        rawImages[i] = viewer.newSpaceNode(1);
      } else {
        rawImages[i] = theme.decorate(imageTags[i], viewer, text, altTexts[i]);
      }
      images[i] =
          viewer.newAlignNode(
              0,
              viewer.newMultiChildNode(viewer.newSpaceNode(5), rawImages[i], viewer.newSpaceNode(5)));
    }
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    NormalThreadDumpAlertType alertType = (NormalThreadDumpAlertType) entry;
    text.setText("");
    // The ordinal picks the node built for that type, so DEADLOCK selects the padded deadlock
    // image.
    return images[alertType.getType().ordinal()];
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model, final ColumnContext column) {
      text.setText("");
      return text;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    final NormalThreadDumpAlertType alertType = (NormalThreadDumpAlertType)entry;
    switch (alertType.getType()) {
      case NONE:
        return null;
      case DEADLOCK:
        return I18n._t(I18n.TextType.XTOL,"deadlock detected");
    }
    // Reached only for a type that matches neither case.
    return null;
  }
}
