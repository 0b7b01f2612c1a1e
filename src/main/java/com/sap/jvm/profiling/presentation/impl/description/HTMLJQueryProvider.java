/*
 * Each page imports jQuery by a relative file name, and copyJquerySources puts a file of that name
 * into the page directory, so both must be used for the same directory for the script to load.
 */
package com.sap.jvm.profiling.presentation.impl.description;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Supplies jQuery to the description pages: the script import in the page head, and the script
 * file itself beside the pages. The script comes from the jQuery webjar on the class path.
 */
public final class HTMLJQueryProvider {

    /** The file name under which pages import the script. */
    public static final String JQUERY_FILE = "jquery.min.js";

    /**
     * Absolute class path resource name, looked up from the class path root.
     */
    private static final String JQUERY_RESOURCE = "/META-INF/resources/webjars/jquery/3.7.1/jquery.min.js";

    private HTMLJQueryProvider() {
    }

    /**
     * Writes the script import into the head of the sink's current page.
     */
    public static void writeHTMLHeaderImport(HTMLSink sink) {
        sink.writeHTML("    <script type=\"text/javascript\" src=\"" + JQUERY_FILE + "\"></script>\n");
    }

    /**
     * Copies the jQuery script into the given directory, unless it is there already.
     */
    public static void copyJquerySources(File dir) {
        File target = new File(dir, JQUERY_FILE);
        // An existing file is kept, so repeated exports into one directory copy only once.
        if (target.isFile()) {
            return;
        }
        InputStream in = HTMLJQueryProvider.class.getResourceAsStream(JQUERY_RESOURCE);
        // A missing resource is only logged; pages then reference a file that is not there.
        if (in == null) {
            Trace.warn("jQuery script not found on the class path: " + JQUERY_RESOURCE);
            return;
        }
        try {
            // REPLACE_EXISTING keeps the copy from failing if the file appeared after the check.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Trace.warn(e, "Could not copy jQuery script to " + dir);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
