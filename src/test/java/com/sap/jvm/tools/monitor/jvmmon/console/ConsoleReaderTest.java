package com.sap.jvm.tools.monitor.jvmmon.console;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The line editor reads its keys from the console (standard input here): a typed comma is part of
 * the line.
 */
public class ConsoleReaderTest {

    @Test
    public void commaIsTyped() throws Exception {
        InputStream oldIn = System.in;
        System.setIn(new ByteArrayInputStream("a,b\n".getBytes(StandardCharsets.US_ASCII)));
        try {
            assertEquals("a,b", new ConsoleReader(null).readLine());
        } finally {
            System.setIn(oldIn);
        }
    }
}
