/*
 * Writes a three-GC history with the writer from the profiling tools' GCHistoryDumperTest, runs
 * this package's GCHistoryDumper on it with --first=2 and captures System.out. It then counts the
 * printed GC entries and checks their durations and the notice about the skipped last GC.
 */
package com.sap.jvm.tools.gchistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The older displaygchistory copy prints through its own matchers and print stream: --first=2 on
 * a history of three GCs prints the first two and tells that the last one is skipped.
 */
public class GCHistoryDumperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstOptionPrintsTheFirstGcs() throws Exception {
        File file = tmp.newFile("gc.prf");
        com.sap.jvm.profiling.tools.gchistory.GCHistoryDumperTest.writeGcHistory(file, 3);

        String oldTmp = System.getProperty("java.io.tmpdir");
        Locale oldLocale = Locale.getDefault();
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The temp directory, the default locale and System.out are global, so each is set only
        // for the run and restored in the finally. Locale.US fixes the decimal point in durations
        // such as '1.00 ms'.
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        Locale.setDefault(Locale.US);
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            GCHistoryDumper.main(new String[] { "--first=2", file.getPath() });
        } finally {
            System.setOut(oldOut);
            Locale.setDefault(oldLocale);
            System.setProperty("java.io.tmpdir", oldTmp);
        }
        String text = out.toString("UTF-8");
        assertTrue(text, text.contains("Skipping the last 1 garbage collections."));
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // exactly the number of '[GC: ' occurrences, 2 here.
        assertEquals(text, 2, text.split("\\[GC: ", -1).length - 1);
        assertTrue(text, text.contains("duration=1.00 ms") && text.contains("duration=2.00 ms"));
    }
}
