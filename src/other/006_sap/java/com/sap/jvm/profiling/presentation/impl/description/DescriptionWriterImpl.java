/*
 * Renders a description, plus each description it links to, into one HTML page saved as index.html
 * in the given directory. The viewer collects links it cannot yet resolve. Each loop pass asks the
 * provider for one such link and adds it, so the page grows until no unknown link remains. The
 * sink gathers the output and writes the file at the end.
 */
package com.sap.jvm.profiling.presentation.impl.description;

import com.sap.jvm.profiling.presentation.description.DescriptionProvider;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.util.pair.ObjectPair;

import java.io.File;
import java.io.IOException;

public class DescriptionWriterImpl {
  
  public static void writeAsHtmlToDirectory(ResourceName name, String kind, DescriptionProvider provider, RendererThemeSpec themeSpec, File directory, ProgressReporter reporter) throws IOException {
    RendererTheme theme = new RendererThemeImpl(themeSpec);
    HTMLSink sink = new HTMLSink("index.html", getOsTheme(), true, directory);
    HTMLDescriptionViewer viewer = new HTMLDescriptionViewer(sink, theme); 
    
    // The provider's result is cast to HTMLRendererNode, so the provider must build HTML renderer
    // nodes for this viewer.
    viewer.addDescription(name, kind, (HTMLRendererNode)provider.getDescription(name, kind, viewer, reporter));
    
    // The loop ends only when hasUnknownLinks turns false, so adding a description must clear its
    // link from the unknown set.
    while(viewer.hasUnknownLinks()) {
      ObjectPair<ResourceName, String> link = (ObjectPair<ResourceName, String>)viewer.getUnknownLinks().iterator().next();
      ResourceName linkName = (ResourceName)link.getFirst();
      String linkKind = (String)link.getSecond();
      
      viewer.addDescription(linkName, linkKind, (HTMLRendererNode)provider.getDescription(linkName, linkKind, viewer, reporter));
    }
    
    // This is the same file name the sink was created with above.
    File f = new File(directory, "index.html");
    sink.saveAsHTML(f, reporter);
  }

  private static OSThemeSpec getOsTheme() {
    return new OSThemeSpec(0x000000, 0xFFFFFF,
        -1,
        -1,
        -1,
        -1,
        -1,
        -1);
  }
}
