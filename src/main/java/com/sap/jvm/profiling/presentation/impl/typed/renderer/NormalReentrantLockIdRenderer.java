/*
 * Renders a reentrant lock entry as its numeric id in one text node decorated by the theme under
 * the "reentrant.lock.id" tag. Every call rewrites that node and returns it, so the result
 * reflects only the last call. The tooltip method here takes a plain Object rather than a
 * ProviderEntry and formats the id into a localized message.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalReentrantLockIdRenderer extends EntryRendererBase
{
  private final RendererNode root;
  private final TextNode id;

  public static final String TAG = "reentrant.lock.id";

  public NormalReentrantLockIdRenderer(final ModelViewer modelViewer, final RendererThemeImpl theme)
  {
    super(modelViewer, theme);
    setCombinedTexts(I18n.___2("{0} reentrant locks"), I18n.___2("{0} other reentrant locks"), I18n.___2("{0} skipped reentrant locks"));
    id = modelViewer.newTextNode(null);
    root = theme.decorate(TAG, modelViewer, id);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    // Sample ids that ignore the context arguments: seven digits for the maximum and six for the
    // minimum.
    id.setText("1000000");
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    id.setText("100000");
    return root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    // Concatenating with an empty string converts the id to its string form.
    id.setText("" + ((NormalReentrantLockId) entry).getId());
    return root;
  }

  public String getToolTip(final Object entry)
  {
    // The cast throws ClassCastException when the argument is not a NormalReentrantLockId.
    NormalReentrantLockId monitor = (NormalReentrantLockId) entry;
    return formatText(I18n.___2("Reentrant lock id {0}"), monitor.getId());
  }
}
