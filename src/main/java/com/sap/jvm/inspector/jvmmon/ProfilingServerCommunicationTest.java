/*
 * Manual check that starts a manager for the local host with a one-second interval and prints the
 * main class of each VM reported as new. On the first VM whose main class contains JvmMon, it runs
 * every dump command twice and several deoptimize and compile commands, then exits.
 */
package com.sap.jvm.inspector.jvmmon;

import java.io.IOException;

/**
 * If JVMInspector and JvmMon starts at the same time, check that the communication between them is working properly.
 */
public class ProfilingServerCommunicationTest implements MonitoringListener {

	public static void main(String[] args) throws Exception {
		MonitoringManager manager = new MonitoringManager(1000);
		manager.addListener(new ProfilingServerCommunicationTest());
		manager.addLocal();
		// Keeps the main thread alive; all work happens in listener callbacks on manager threads.
		Thread.sleep(100000000000L);
	}

	@Override
	public void vmChanges(MonitoredVm[] newVms, MonitoredVm[] changedVms, MonitoredVm[] deletedVms) {
		for (MonitoredVm vm: newVms) {
			String name = vm.getBoard().getString("JAVA_MAINCLASS", "UNKNOWN MAIN CLASS");
			System.out.println(name);
			if (name.contains("JvmMon")) {
				try {
					for (int i = 0; i < 2; i++) {
						// The first pass uses dumpOnly true, the second false.
						boolean dumpOnly = i == 0;
						vm.dumpStackTrace(dumpOnly, false, null);
						vm.dumpStackTrace(dumpOnly, true, null);
						vm.dumpClassStatistic(dumpOnly, false);
						vm.dumpClassStatistic(dumpOnly, true);
						vm.dumpCodeBlobs(dumpOnly, null, false);
						vm.dumpCodeBlobs(dumpOnly, null, true);
						vm.dumpCodeBlobs(dumpOnly, "java.util.*", false);
						vm.dumpCodeBlobs(dumpOnly, "java.util.*", true);
						vm.dumpHsInfo(dumpOnly);
						vm.dumpDllInfo(dumpOnly);
						vm.dumpSymbols(dumpOnly, 0);
						vm.dumpSymbols(dumpOnly, 10);
						vm.dumpGcHistory(dumpOnly);
						vm.dumpEventLog(dumpOnly, 0);
						vm.dumpEventLog(dumpOnly, 10);
					}
					vm.deoptimizeMethod("java.util");
					vm.deoptimizeMethod("");
					vm.deoptimizeAllMethods();
					// A name that is not a method and a real method signature are both tried.
					vm.forceOsrCompile("this.is.no.method()", 0);
					vm.forceOsrCompile("java.lang.String.toString()java.lang.String", 0);
					// Exits after the first matching VM; an IOException instead prints its trace,
					// and the loop goes on with the next new VM.
					System.exit(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
