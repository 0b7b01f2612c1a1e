/*
 * Renders a thread name together with an optional modification label, switching to bold for
 * entries flagged as bold. It builds a tooltip that notes when several threads share the name. Two
 * text nodes, each decorated by the theme under its own tag, sit side by side in one multi-child
 * root. A bold-changing node wraps that same root, so both roots show whatever text the last call
 * wrote. getRenderer fills both texts and picks the root by the entry's bold flag.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for {@link NormalThreadName}
 * 
 */
public final class NormalThreadNameRenderer extends EntryRendererBase {

  /**
   * Tag used to identify thread name instance
   */
  public static final String TAG = "thread.name";

  /**
   * Tag used to identify modification label for this thread name
   */
  public static final String MODIFICATION_LABEL_TAG = "thread.label";
  private final TextNode name;
  private final TextNode modificationLabelText;
  /**
   * Shared by rootBold, so writing to name or modificationLabelText changes both roots.
   */
  private final RendererNode root;
  private final RendererNode rootBold;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NormalThreadNameRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    setCombinedTexts(I18n.___2("{0} threads"), I18n.___2("{0} other threads"), I18n.___2("{0} skipped threads"));
    name = viewer.newTextNode(null);
    modificationLabelText = viewer.newTextNode(null);
    root = viewer.newMultiChildNode(theme.decorate(TAG, viewer, name), theme.decorate(MODIFICATION_LABEL_TAG, viewer, modificationLabelText));
    rootBold = viewer.newChangeBoldNode(true, root);
    
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    name.setText("A very very very very vervy long thread name");
    // The maximum sample fills the label too, while the minimum sample leaves it empty.
    modificationLabelText.setText("#1234_Old");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getMinimumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    name.setText("A quite normal Thread name to use");
    modificationLabelText.setText("");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    NormalThreadName tname = (NormalThreadName)entry;
    name.setText(tname.getDisplayThreadName());
    // A null label becomes empty text, so a label written for a previous entry never carries over
    // to this one.
    if (tname.getModificationLabel() != null){
      modificationLabelText.setText(tname.getModificationLabel());
    } else {
      modificationLabelText.setText("");
    }
    return tname.isBold() ? rootBold : root;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    final NormalThreadName thread = (NormalThreadName) entry;
    final StringBuilder result = new StringBuilder();
    // A null raw name yields "Unknown thread"; otherwise the display form of the name is quoted in
    // the pattern.
    if (thread.getName() == null){
      result.append(I18n.___2("Unknown thread")); 
    } else {
      result.append(I18n.___2("Thread '{0}'",new Object[] { thread.getDisplayThreadName() }));
    }
    String label = thread.getModificationLabel();
    // Only the presence of a label matters here. The label text itself is not added, just a second
    // line saying the name is shared.
    if (label != null){
      result.append("\n");
      result.append(I18n.___2("This is one of multiple threads with the same name."));
    }
    return result.toString();
  }
}
