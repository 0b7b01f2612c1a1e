package com.sap.jvm.tools.monitor.jvmmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.VmFactory;
import com.sap.jvm.tools.monitor.jvmmond.RMIServer;

public class JvmMonTest {

    @Test
    public void helpOptionPrintsUsage() {
        final PrintStream old = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            JvmMon.main(new String[] {"-h"});
        } finally {
            System.setOut(old);
        }
        final String text = out.toString();
        assertTrue(text, text.startsWith("usage: jvmmon [-help|-h]"));
        assertTrue(text, text.contains("-c <command>"));
    }

    /**
     * The console (no arguments) lists the JVMs of this user, among them one the test starts,
     * selects it by pid and runs commands on it: its start information, a forced GC that its GC
     * count shows, a command the JDK has no equivalent for, which says so, and the code cache of
     * its one code heap.
     */
    @Test(timeout = 60000)
    public void consoleListsSelectsAndActsOnAJvm() throws Exception {
        final String text = console(new String[0], jvm.pid() + "\nprint vm information\nforce gc\n"
                + "print performance information\nprint gc history\nprint vm memory information\n");
        assertTrue(text, text.matches("(?s).*\\s" + jvm.pid() + "\\s+\\d+\\s+\\R\\s+" + Pattern.quote(Sleeper.class.getName()) + "\\R.*"));
        assertTrue(text, text.contains("Java Arguments   : " + Sleeper.class.getName()));
        assertTrue(text, text.contains("Vm Arguments     : -Xmx32m -XX:+UseSerialGC -XX:-SegmentedCodeCache"));
        assertTrue(text, text.contains("number of full GCs  :        1"));
        assertTrue(text, text.contains("print gc history failed: The operation 'gchistory' is not available on this JVM"));
        assertTrue(text, text.matches("(?s).*committed code cache: +(?!0\\.00)\\d+\\.\\d\\d MB.*"));
    }

    /** jvmmond's RMI server serves the JVMs to a console started with -hostname and -port. */
    @Test(timeout = 60000)
    public void consoleThroughJvmmond() throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        RMIServer.start(port, null, false, null);
        final String text = console(new String[] {"-hostname", "localhost", "-port", String.valueOf(port),
            "-pid", String.valueOf(jvm.pid()), "-c", "print system properties"}, "");
        assertTrue(text, text.contains("sun.java.command=" + Sleeper.class.getName()));
    }

    /** A jvmmond with a password (as -password:stdout prints it, four hex digits a character) refuses a wrong one. */
    @Test(timeout = 60000)
    public void consoleThroughJvmmondWithPassword() throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        RMIServer.start(port, "\u4a6b\u0031", false, null);
        final String[] args = {"-hostname", "localhost", "-port", String.valueOf(port), "-pid", String.valueOf(jvm.pid()),
            "-c", "print vm information"};
        String text = console(args, "4A6B0032\n");
        assertTrue(text, text.contains("Wrong password entered.") && !text.contains("Java Arguments"));
        text = console(args, "4A6B0031\n");
        assertTrue(text, text.contains("Java Arguments   : " + Sleeper.class.getName()));
    }

    /** Runs the console with these arguments and input; returns what it printed. */
    private static String console(final String[] args, final String input) {
        final PrintStream old = System.out;
        final PrintStream oldErr = System.err;
        final InputStream oldIn = System.in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(System.out);
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            JvmMon.main(args);
        } finally {
            System.setOut(old);
            System.setErr(oldErr);
            System.setIn(oldIn);
        }
        return out.toString();
    }

    private static Process jvm;

    @BeforeClass
    public static void startJvm() throws Exception {
        jvm = startSleeper();
    }

    @AfterClass
    public static void stopJvm() {
        jvm.destroy();
    }

    /** Starts a small JVM that sleeps, and waits until it can be monitored. */
    public static Process startSleeper() throws Exception {
        final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xmx32m", "-XX:+UseSerialGC", "-XX:-SegmentedCodeCache", "-cp", Path.of(Sleeper.class.getProtectionDomain().getCodeSource()
                        .getLocation().toURI()).toString(), Sleeper.class.getName()).start();
        while (Cluster.getVm((int) process.pid()) == null) {
            Thread.sleep(100);
        }
        return process;
    }

    /** The monitored JVM. */
    public static class Sleeper {
        public static void main(final String[] args) throws InterruptedException {
            Thread.sleep(120000);
        }
    }

    /** The console's VM list shows the VM it runs in, read through VmFactory: pid, CPU time, command, directory. */
    @Test
    public void consoleListsCurrentVm() {
        final PrintStream old = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new JvmMonConsole().listVM(VmFactory.getCurrentVm(), false, -1);
        } finally {
            System.setOut(old);
        }
        final String text = out.toString();
        assertTrue(text, text.matches("(?s)\\s+" + ProcessHandle.current().pid() + "\\s+\\d+\\s.*"));
        assertTrue(text, text.contains(System.getProperty("user.dir")));
    }

    /** A VM that reports no virtualization info is printed as having none. */
    @Test
    public void virtualizationInfoOfVmWithoutAny() {
        assertEquals(java.util.List.of("Platform virtualization:", "No virtualization information available."),
                com.sap.jvm.tools.monitor.jvmmon.command.PrintVirtualizationInfoCommand.getResultAsText(() -> null));
    }

    /** The console registers the class loader data graph commands, as jvmmon2's console does. */
    @Test
    public void consoleOffersClassLoaderDataGraph() throws Exception {
        final JvmMonConsole console = new JvmMonConsole();
        // the console builds its command list once a VM is selected; no VM is visible here
        final java.lang.reflect.Method init = JvmMonConsole.class.getDeclaredMethod("initializeCommands", boolean.class);
        init.setAccessible(true);
        init.invoke(console, false);
        final StringBuilder opcodes = new StringBuilder();
        for (com.sap.jvm.tools.monitor.jvmmon.command.Command c : console.getCommands()) {
            opcodes.append(c.getOpcode()).append('\n');
        }
        assertTrue(opcodes.toString(), opcodes.toString().contains("print class loader data graph\n"));
        assertTrue(opcodes.toString(), opcodes.toString().contains("dump class loader data graph\n"));
    }
}
