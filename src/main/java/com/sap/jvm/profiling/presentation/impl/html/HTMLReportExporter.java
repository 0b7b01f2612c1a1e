/*
 * Exports a typed report model as HTML, MHTML or a zip file. Each write call builds a fresh
 * HTMLSink through getSink and then calls the matching save method on it. getSink binds an
 * HTMLDescriptionViewer to the sink and renders the model's own resource with an empty operation
 * string. It then keeps rendering descriptions for the targets that the viewer lists as unknown
 * links until it lists none. The theme spec supplies both the sink's OS theme and the renderer
 * theme, so each export repeats the whole rendering pass.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.presentation.impl.description.HTMLDescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedReportProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.util.pair.ObjectPair;

import java.io.File;
import java.io.IOException;

public class HTMLReportExporter
implements HTMLModelExporter {
  
  private final TypedReportModel model;
  
  /**
   * Assigned only in the constructor; getSink reads it on every export.
   */
  private RendererThemeSpec themeSpec;
  
  
  public HTMLReportExporter( final TypedReportModel model,
                             final RendererThemeSpec themeSpec) {
    this.model = model;
    
    this.themeSpec = themeSpec;
  }
  
  /**
   * The font is not used; rendering styles come from the theme that getSink builds from themeSpec.
   */
  @Override
  public void setFont( final Font font) {
    // do nothing
  }
  
  @Override
  public void writeMHTML( final File outputFile,
                          final String title,
                          final boolean includeToolTips,
                          final boolean markSelected,
                          final boolean compressImageNames,
                          final ProgressReporter progressReporter)
  throws IOException {
    // The three write methods differ only in the final save call, and progressReporter is used
    // both while rendering and while saving.
    getSink( title, includeToolTips, markSelected, compressImageNames, progressReporter).saveAsMHTML( outputFile, progressReporter);
  }

  @Override
  public void writeHTML( final File outputFile,
      final String title,
      final boolean includeToolTips,
      final boolean markSelected,
      final boolean compressImageNames,
      final ProgressReporter progressReporter)
    throws IOException {
    getSink( title, includeToolTips, markSelected, compressImageNames, progressReporter).saveAsHTML( outputFile, progressReporter);
  }

  @Override
  public void writeZipped( final File outputFile,
                           final String title,
                           final boolean includeToolTips,
                           final boolean markSelected,
                           final boolean compressImageNames,
                           final ProgressReporter progressReporter)
  throws IOException {
    getSink( title, includeToolTips, markSelected, compressImageNames, progressReporter).saveAsZipFile( outputFile, progressReporter);
  }
  
  private HTMLSink getSink( final String title,
                            final boolean includeToolTips,
                            final boolean markSelected,
                            final boolean compressImageNames,
                            final ProgressReporter progressReporter)
  throws IOException {
    // The caller's compressImageNames flag is handed to the sink, along with the name index.html.
    final HTMLSink sink = new HTMLSink( "index.html", this.themeSpec.getOsTheme(), compressImageNames);
    
    final RendererTheme theme = new RendererThemeImpl( this.themeSpec);
    final HTMLDescriptionViewer viewer = new HTMLDescriptionViewer( sink, theme);
    
    final ResourceName resourceName = this.model.getResourceName();
    final TypedReportProvider reportProvider = this.model.getProvider();
    final String operation = "";
    // getDescription must return an HTMLRendererNode here, otherwise the cast throws
    // ClassCastException.
    viewer.addDescription( resourceName, operation, (HTMLRendererNode) reportProvider.getDescription( resourceName, operation, viewer, progressReporter));
    // Each pass takes whichever target the iterator gives first, a resource name paired with an
    // operation string, and renders it into the same viewer. The loop ends only when
    // hasUnknownLinks reports false.
    while (viewer.hasUnknownLinks()) {
      final ObjectPair<ResourceName, String> target = viewer.getUnknownLinks().iterator().next();
      viewer.addDescription( target.getFirst(), target.getSecond(), (HTMLRendererNode) reportProvider.getDescription( target.getFirst(), target.getSecond(), viewer, progressReporter));
    }
    
    return sink;
  }
  
}
