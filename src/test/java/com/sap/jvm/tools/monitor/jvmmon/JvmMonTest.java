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
