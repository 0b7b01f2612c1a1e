/*
 * Generates static HTML help pages for a resource's description and for every description
 * reachable from it through links. An HTMLDescriptionViewer serves as both the node factory passed
 * to the provider and the page writer. Each rendered page can register new link targets, and the
 * loop keeps fetching and rendering them until none remain. All pages go to one sink, which is
 * saved to index.html in the output directory at the end.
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
import com.sap.jvm.util.pair.ObjectPair;
import com.sap.jvm.profiling.viewer.OSThemeSpec;

import java.io.File;
import java.io.IOException;

/**
 * Static generation of HTML documentation from descriptions.
 * 
 */
public class DescriptionWriterImpl {
	
	public static void writeAsHtmlToDirectory(
			ResourceName resourceName, 
			String language, 
			DescriptionProvider provider,
			RendererThemeSpec themeSpec,
			File outputDir,
			ProgressReporter reporter) throws IOException {
		RendererTheme theme = new RendererThemeImpl(themeSpec);
		// The first page is written into this sink's initial document, named index.html, which is
		// the name addDescription records for a pair it has not seen before.
		HTMLSink sink = new HTMLSink("index.html", getOsTheme(), true);
		HTMLDescriptionViewer viewer = new HTMLDescriptionViewer(sink, theme);
		viewer.addDescription(resourceName, language, (HTMLRendererNode) provider.getDescription(
				resourceName,
				language,
				viewer,
				reporter));
		// Each pass removes one pair from the unknown set, and a pair is never added to it twice,
		// so every linked description is fetched and rendered at most once and the loop ends.
		while (viewer.hasUnknownLinks()) {
			// A fresh iterator is taken on each pass because addDescription changes the set this
			// iterator reads.
			ObjectPair<ResourceName, String> link = viewer.getUnknownLinks().iterator().next();
			ResourceName targetResource = link.getFirst();
			String targetLanguage = link.getSecond();
			viewer.addDescription(
					targetResource,
					targetLanguage,
					(HTMLRendererNode) provider.getDescription(targetResource, targetLanguage, viewer, reporter));
		}
		// Saving comes only after the loop, once every linked page is finished.
		sink.saveAsHTML(new File(outputDir, "index.html"), reporter);
	}
	

	/**
	 * Builds a new theme from constant arguments on every call, so the sink's theme does not
	 * depend on any caller input.
	 */
	private static OSThemeSpec getOsTheme() {
		return new OSThemeSpec(0, 0xFFFFFF, -1, -1, -1, -1, -1, -1);
	}
}
