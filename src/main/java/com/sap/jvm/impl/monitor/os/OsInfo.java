/*
 * Answers disk-space queries for the OS monitoring API by passing each file path straight to the
 * matching native method in VmNatives, with no checks, conversion or caching.
 */
package com.sap.jvm.impl.monitor.os;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

/**
 * OS information
 */
public class OsInfo extends com.sap.jvm.monitor.os.OsInfo {
	
	public static class OsInfoDelegateImpl implements com.sap.jvm.monitor.os.OsInfo.OsInfoDelegate {
		public long getTotalSpace(String file) {
			return VmNatives.getTotalSpace0(file);
		}
	
		public long getFreeSpace(String file) {
			return VmNatives.getFreeSpace0(file);
		}
	
		public long getUsableSpace(String file) {
			return VmNatives.getUsableSpace0(file);
		}
	}
}
