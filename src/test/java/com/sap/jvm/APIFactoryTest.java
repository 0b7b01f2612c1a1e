/*
 * Two checks on a plain JDK: Capabilities, Cluster and APIFactory answer with values the test can
 * compare against ProcessHandle and ProcessBuilder, and ThreadAnnotation stores and clears a value
 * on the calling thread.
 */
package com.sap.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.ThreadAnnotation;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;

import java.util.Arrays;

import org.junit.Test;

/**
 * The extension API on a standard JDK: APIFactory finds the stand-in provider through its
 * service loader and answers what the JDK knows.
 */
public class APIFactoryTest {

    @Test
    public void providerIsLoadedAndAnswersFromTheJdk() throws Exception {
        assertTrue(Capabilities.isAvailable());
        // The API reports itself available but without VM monitoring, as the test expects of a
        // plain JDK.
        assertFalse(Capabilities.hasVmMonitoring());
        // each JVM of this user is a process cluster, this one too
        assertTrue(Arrays.stream(Cluster.getClusterInfo()).anyMatch(
                info -> ((ProcessClusterInfo) info).getProcessId() == ProcessHandle.current().pid()));

        // A short-lived child JVM gives a known pid to compare with what Cluster.getPidLong
        // reports.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-version").start();
        try {
            assertEquals(process.pid(), Cluster.getPidLong(process));
        } finally {
            // Waiting in finally keeps the child from outliving the test even when the assertion
            // fails.
            process.waitFor();
        }
        // A null argument is accepted and must still give a positive space figure.
        assertTrue(APIFactory.getTotalSpace(null) > 0);
    }

    @Test
    public void threadAnnotationsAreKeptPerThread() {
        ThreadAnnotation.setAnnotation(ThreadAnnotationKey.USER, "alice");
        assertEquals("alice", ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER));
        // After clearing, the key reads back as null, not as an empty string.
        ThreadAnnotation.clearAnnotations();
        assertNull(ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER));
    }
}
