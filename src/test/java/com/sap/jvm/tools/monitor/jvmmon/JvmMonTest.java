package com.sap.jvm.tools.monitor.jvmmon;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sap.jvm.monitor.vm.VmFactory;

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

    /** The console (no arguments) lists the VMs it can see and ends on piped input. */
    @Test
    public void consoleListsVisibleVms() {
        final PrintStream old = System.out;
        final InputStream oldIn = System.in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setIn(new ByteArrayInputStream("help\nexit\n".getBytes()));
        try {
            JvmMon.main(new String[0]);
        } finally {
            System.setOut(old);
            System.setIn(oldIn);
        }
        final String text = out.toString();
        // none visible on a standard JDK; otherwise the VM table is printed
        assertTrue(text, text.contains("No VMs running") || text.contains("+--"));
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
}
