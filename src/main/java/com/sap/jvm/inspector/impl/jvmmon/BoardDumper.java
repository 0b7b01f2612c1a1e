/*
 * Logs JVM monitoring boards to standard output as they appear, change and disappear. main
 * registers one listener with a manager, adds local and remote sources, then sleeps forever. Each
 * vmChanges call gets three arrays of VMs: added, changed and deleted. A static counter tracks
 * boards added minus deleted. With the static flags left at false, changed boards are not reported
 * and board contents are not printed.
 */
package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringListener;
import com.sap.jvm.inspector.jvmmon.MonitoringManager;
import com.sap.jvm.inspector.natives.InspectorNatives;

import java.util.Date;

public class BoardDumper implements MonitoringListener {

	public static void main(String[] args) throws Exception {
		MonitoringManager mgr = new MonitoringManager(1000);
		mgr.addListener(new BoardDumper());

		mgr.addLocal();
		mgr.addRemote("localhost", 1099, null);

		// Keep the process alive so the listener keeps receiving updates.
		while (true) {
			Thread.sleep(10000000);
		}
	}

	/**
	 * Static, so it is shared by all instances. For example, two adds and one delete leave it at
	 * 1.
	 */
	private static int count = 0;
	private static boolean changed = false;
	private static boolean detailed = false;
	private static boolean print = false;

	@Override
	public void vmChanges(MonitoredVm[] add, MonitoredVm[] change, MonitoredVm[] delete) {
		for (MonitoredVm nvm : add) {
			BoardWrapper bw = nvm.getBoard();
			int pid = bw.getPid();
			count++;
			String main = bw.getString("JAVA_MAINCLASS", "UNKNOWN MAIN CLASS");
			System.out.println("Found new board for pid " + pid + " and class " + main);
			System.out.println(nvm);
			System.out.println("Current board count " + count);
			// Multiplying by 1000 treats the native result as seconds, because Date takes
			// milliseconds. A zero result stays zero and is reported as unknown.
			long ts = InspectorNatives.getCreationTimeOfProcess(pid) * 1000L;
			if (ts != 0) {
				System.out.println("Started at " + new Date(ts));
			} else {
				System.out.println("Started at unknown time");
			}
			// The detailed flag is passed on to print, so setting only print gives the short form.
			if (detailed || print) {
				bw.print(detailed, System.out);
			}
		}

		// While this is false the change array is skipped entirely.
		if (changed) {
			for (MonitoredVm nvm : change) {
				BoardWrapper bw = nvm.getBoard();
				int pid = bw.getPid();
				String main = bw.getString("JAVA_MAINCLASS", "UNKNOWN MAIN CLASS");
				System.out.println("Found changed board for pid " + pid + " and class " + main);
				System.out.println(nvm);
				if (detailed || print) {
					bw.print(detailed, System.out);
				}
			}
		}

		for (MonitoredVm nvm : delete) {
			BoardWrapper bw = nvm.getBoard();
			int pid = bw.getPid();
			count--;
			String main = bw.getString("JAVA_MAINCLASS", "UNKNOWN MAIN CLASS");
			System.out.println("Found deleted board for pid " + pid + " and class " + main);
			System.out.println(nvm);
			System.out.println("Current board count " + count);
			if (detailed || print) {
				bw.print(detailed, System.out);
			}
		}
	}

}
