/*
 * Checks that HTMLSink.saveAsMHTML packs several pages into one multipart MHTML file. The sink is
 * filled page by page: startBody, writeText, endBody and finishHTML for the first page, then
 * newHTML opens the second. The saved file is read back, its boundary taken from the header, and
 * the text split on the delimiter to count the parts.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves a sink with two pages, as a description with a link gives, as one MHTML file.
 */
public class HTMLSinkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mhtmlStartsEveryPartOnALineOfItsOwn() throws Exception {
        // The start page is index.html, and the pages are written under the temporary root before
        // saveAsMHTML collects them.
        HTMLSink sink = new HTMLSink("index.html", new OSThemeSpec(), false, tmp.getRoot());
        sink.startBody();
        sink.writeText("first page");
        sink.endBody();
        sink.finishHTML();
        // The first page must be finished before newHTML starts the next one.
        sink.newHTML("link-0.html");
        sink.startBody();
        sink.writeText("second page");
        sink.endBody();
        sink.finishHTML();
        File file = tmp.newFile("help.mht");
        ProgressReporter reporter = new ProgressReporter();
        sink.saveAsMHTML(file, reporter);
        reporter.finish();

        String mhtml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* cross line breaks, so the whole file is replaced by the first
        // boundary="..." value.
        String boundary = mhtml.replaceFirst("(?s).*boundary=\"([^\"]*)\".*", "$1");
        // A delimiter is only recognised at the start of a line: preamble, two pages, closing line.
        String[] parts = mhtml.split("\r\n--" + Pattern.quote(boundary), -1);
        // Four parts: the headers before the first delimiter, one part per page, and the closing
        // remainder. A delimiter not preceded by CR LF is not split on, which makes this count
        // smaller.
        assertEquals(4, parts.length);
        assertTrue(parts[1].contains("first page") && parts[2].contains("second page"));
        // The closing delimiter ends in "--" followed by CR LF, with nothing after it.
        assertEquals("--\r\n", parts[3]);
    }
}
