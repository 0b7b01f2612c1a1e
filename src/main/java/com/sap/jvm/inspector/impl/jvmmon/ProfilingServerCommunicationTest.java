package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringListener;
import com.sap.jvm.inspector.jvmmon.MonitoringManager;

import java.io.IOException;

/**
 * This example shows how to connect to a JVM running the Profiling server
 * directly.
 */
public class ProfilingServerCommunicationTest implements MonitoringListener {

    /**
     * Example main.
     */
    public static void main(String [] args) throws Exception {
        MonitoringManager mon = new MonitoringManager(1000);
        mon.addListener(new ProfilingServerCommunicationTest());
        mon.addLocal();
        // The very long sleep keeps the process alive while the listener runs.
        Thread.sleep(100000000000L);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.inspector.jvmmon.MonitoringListener#vmChanges(com.sap.jvm.inspector.jvmmon.MonitoredVm[], com.sap.jvm.inspector.jvmmon.MonitoredVm[], com.sap.jvm.inspector.jvmmon.MonitoredVm[])
     */
    @Override
    public void vmChanges(MonitoredVm[] newVms, MonitoredVm[] changedVms, MonitoredVm[] deletedVms) {
        for (MonitoredVm vm : newVms) {
            String name = vm.getBoard().getString("JAVA_MAINCLASS", "UNKNOWN MAIN CLASS");
            System.out.println(name);

            // Try monitoring ourself as an example, everything else would block as long as the connection is open.
            if (name.toLowerCase().contains("jvmmon")) {
                try {
                    // Perform the test once with the first flag set and once without.
                    for (int stop = 0; stop < 2; ++stop) {
                        boolean keepRunning = stop == 0;

                        // Each dump is called with both values of its last flag, so both variants
                        // run on each pass.
                        vm.dumpStackTrace(keepRunning, false);
                        vm.dumpStackTrace(keepRunning, true);
                        vm.dumpClassStatistic(keepRunning, false);
                        vm.dumpClassStatistic(keepRunning, true);
                        // A null filter and a pattern filter are both tried.
                        vm.dumpCodeBlobs(keepRunning, null, false);
                        vm.dumpCodeBlobs(keepRunning, null, true);
                        vm.dumpCodeBlobs(keepRunning, "java.util.*", false);
                        vm.dumpCodeBlobs(keepRunning, "java.util.*", true);
                        vm.dumpHsInfo(keepRunning);
                        vm.dumpDllInfo(keepRunning);
                        vm.dumpSymbols(keepRunning, 0);
                        vm.dumpSymbols(keepRunning, 10);
                        vm.dumpGcHistory(keepRunning);

                        vm.dumpEventLog(keepRunning, 0);
                        vm.dumpEventLog(keepRunning, 10);
                    }

                    // Any IOException from here on reaches the catch below and skips every later
                    // call, including the exit.
                    vm.deoptimizeMethod("java.util"); // should throw exception
                    vm.deoptimizeMethod("");
                    vm.deoptimizeAllMethods();

                    vm.forceOsrCompile("this.is.no.method()", 0); // should throw exception
                    vm.forceOsrCompile("java.lang.String.toString()java.lang.String", 0);

                    // Ends the whole process, and with it the sleeping main thread, after the
                    // first matching VM.
                    System.exit(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
