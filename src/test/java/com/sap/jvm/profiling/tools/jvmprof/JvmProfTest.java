/*
 * Starts a separate sleeping JVM and runs jvmprof against its pid. Two commands are fed through a
 * replaced System.in, and System.out and System.err go into one buffer. The test then checks the
 * VM table row for that process and the message printed when attaching fails.
 */
package com.sap.jvm.profiling.tools.jvmprof;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonTest;

/**
 * jvmprof -pid on a JVM the test starts: it shows the JVM's profiling state, and starting
 * profiling gets as far as the profiling server, which a standard JDK does not have.
 */
public class JvmProfTest {

    @Test(timeout = 60000)
    public void startProfilingReportsThatProfilingIsNotAvailable() throws Exception {
        final Process jvm = JvmMonTest.startSleeper();
        final PrintStream oldOut = System.out;
        final PrintStream oldErr = System.err;
        final InputStream oldIn = System.in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
        // Each newline-terminated line is one command: the first lists the VMs, the second tries
        // to start profiling.
        System.setIn(new ByteArrayInputStream("display vms\nstart profiling\n".getBytes()));
        try {
            JvmProf.main(new String[] {"-pid", String.valueOf(jvm.pid())});
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            System.setIn(oldIn);
            jvm.destroy();
        }
        final String text = out.toString();
        // (?s) lets .* span lines; the table row must show index 0, the sleeper's pid, Not active
        // and -1 in its pipe-separated columns.
        assertTrue(text, text.matches("(?s).*\\|\\s+0 \\|\\s+" + jvm.pid() + " \\|\\s+Not active \\|\\s+-1 \\|.*"));
        assertTrue(text, text.contains("Cannot attach to process " + jvm.pid() + ": Debugging on demand is not available on this JVM"));
    }
}
