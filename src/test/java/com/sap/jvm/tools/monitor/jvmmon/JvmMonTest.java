package com.sap.jvm.tools.monitor.jvmmon;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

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
}
