/*
 * Checks that a link to an anchor still gets a target when its location is empty. An anonymous
 * provider is linked through an HTML description viewer, and the target must be exactly "#top".
 */
package com.sap.jvm.profiling.presentation.typed;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.HyperLinkNode;
import com.sap.jvm.profiling.presentation.impl.description.HTMLDescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import org.junit.Test;

/**
 * A report's link to an anchor on the report root, whose location is empty.
 */
public class TypedReportProviderTest {

    @Test
    public void linkToReportRootHasTarget() {
        // getReport only answers null, since the test calls link and never builds a report.
        TypedReportProvider provider = new TypedReportProvider(null, "Report", null) {
            @Override
            public RendererNode getReport(DescriptionViewer viewer, ProgressReporter reporter) {
                return null;
            }
        };
        DescriptionViewer viewer = new HTMLDescriptionViewer(new HTMLSink("index.html", new OSThemeSpec(), false),
                new RendererThemeImpl(new OSThemeSpec()));

        // With the empty location and anchor "top", the target holds nothing but "#" and the
        // anchor.
        RendererNode link = provider.link(viewer, "", "top", viewer.newTextNode("Back to top"));

        // String.valueOf turns a null target into "null", which fails the comparison instead of
        // throwing.
        assertEquals("#top", String.valueOf(((HyperLinkNode<?>) link).getTarget()));
    }
}
