/*
 * Starts a child java process that runs TestJvm.main from the class path this class was loaded
 * from. The constructor waits for the child's first output line and throws, after closing the
 * process, unless that line is ready. Tests then use pid and end the child with close.
 */
package com.sap.jvm.inspector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A plain java process for the monitoring tests: started with this class as its main class, it
 * says "ready" once it runs and then sleeps until it is closed.
 */
public final class TestJvm implements AutoCloseable {

    private final Process process;

    /** @param options more options of the java command, before the class path */
    public TestJvm(String... options) throws Exception {
        // The code source location is the class folder or jar this class came from; it becomes the
        // child's -cp.
        String classes = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx16m", "-XX:TieredStopAtLevel=1"));
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-cp", classes, TestJvm.class.getName(), "ready"));
        // Error output is merged, so a start-up failure message becomes the line read below.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // readLine blocks until the child prints a line or ends. It gives null if the child ends
        // silently, which also fails the check.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            close();
            throw new IOException("test JVM did not start: " + line);
        }
    }

    public int pid() {
        return (int) process.pid();
    }

    /** Ends the process as a shutdown does, so that its agents clean up (forcibly after 5 s). */
    @Override
    public void close() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(args[0]);
        // Sleeps until the process is ended from outside.
        Thread.sleep(Long.MAX_VALUE);
    }
}
