/*
 * Routes the disk-space and service-lookup queries of the monitor OsInfo delegate straight to
 * VmNatives, passing each path, service name and protocol through unchanged; the nested class
 * keeps no state.
 */
package com.sap.jvm.impl.monitor.os;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

public class OsInfo extends com.sap.jvm.monitor.os.OsInfo {
	public static class OsInfoDelegateImpl implements
			com.sap.jvm.monitor.os.OsInfo.OsInfoDelegate {

		@Override
		public long getTotalSpace(String path) {
			return VmNatives.getTotalSpace(path);
		}

		@Override
		public long getFreeSpace(String path) {
			return VmNatives.getFreeSpace(path);
		}

		@Override
		public long getUsableSpace(String path) {
			return VmNatives.getUsableSpace(path);
		}

		@Override
		public int getServiceByName(String name, final String proto) {
			return VmNatives.getServiceByName(name, proto);
		}
	}
}
