/*
 * Renders a parameter specification entry as one text node decorated by the theme under the
 * "paramSpec" tag, rewritten on every call. The cell shows the display form of the specification.
 * The tooltip either names that form or reports that there is none.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalParameterSpecRenderer extends EntryRendererBase
{
  private final RendererNode root;
  private final TextNode paramSpec;

  public static final String TAG = "paramSpec";

  public NormalParameterSpecRenderer(final ModelViewer modelViewer, final RendererThemeImpl theme)
  {
    super(modelViewer, theme);
    setCombinedTexts(I18n.___2("{0} specifications"), I18n.___2("{0} other specifications"), I18n.___2("{0} skipped specifications"));
    paramSpec = modelViewer.newTextNode(null);
    root = theme.decorate(TAG, modelViewer, paramSpec);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    // The sample texts ignore the context arguments and are unrelated to any entry.
    paramSpec.setText("A very long and synthetic specification");
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    paramSpec.setText("ThisIsATypicalSpecification");
    return root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    paramSpec.setText(((NormalParameterSpec) entry).getDisplaySpecification());
    return root;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    String spec = ((NormalParameterSpec) entry).getSpecification();
    // The emptiness test uses the raw specification, while the message shows the display form. An
    // empty getSpecification() yields "No specification" whatever the display text is; otherwise
    // the display form fills the {0} of "Parameter specification '{0}'".
    return spec.length() == 0 ? I18n.___2("No specification") : I18n.___2("Parameter specification '{0}'", ((NormalParameterSpec) entry).getDisplaySpecification());
  }
}
