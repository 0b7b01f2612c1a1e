/*
 * Prints each selected VM's platform virtualization properties as an aligned key/value listing.
 * The execute path finds the VM's internals by process id on the host connection and passes them
 * to getResultAsText, which builds the lines. That builder is static, so it needs no command
 * instance.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.ClusterConnection;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PrintVirtualizationInfoCommand extends Command{
	/**
	 * Key whose line is moved ahead of the alphabetically sorted entries.
	 */
	private static final String VirtualizationPlatform = "VirtualizationPlatform";

	public PrintVirtualizationInfoCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}
    
	@Override
	public String getHelpText() {
		return "prints the platform virtualization info";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print virtualization info";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		ClusterConnection cCon = jvmMon.getClusterConnection();
		Vm[] vms = cCon.getSelectedVms();
		if (vms == null) {
			return false;
		}
		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}
			// The host connection maps the VM's process id to its internals object.
			VmInternals vmIn = cCon.getHostConnection().getVmInternalsByProcessId(vm.getStateInfo().getPid());
			List<String> info = getResultAsText(vmIn);
			for (String actString : info) {
				printLine(actString);
			}
		}
		return true;
	}

	/**
	 * Builds the header "Platform virtualization:" followed by either sorted, padded property
	 * lines or a single no-information line; null and empty properties both take the fallback.
	 */
	public static List<String> getResultAsText(VmInternals vmInt) {
		 List<String> result = new ArrayList<String>();
		 Properties props = vmInt.getVirtualizationInfo();

		 // Find the longest key string for formatting
		 int maxKeyLength = 0;
		 if (props != null) {
			 for (Object actKey : props.keySet()) {
				 int l = actKey.toString().length();
				 if (l > maxKeyLength) {
					 maxKeyLength = l;
				 }
			 }
		 }
		 // The extra column guarantees at least one space before the colon: with keys "Cpus" and
		 // "VirtualizationPlatform" (22 characters) the width is 23, so "Cpus" gets 19 spaces and
		 // the longer key gets one.
		 maxKeyLength++;

		 if (props != null && props.size() > 0) {
			 // Sort for better readability, but first element should be VirtualizationPlatform
			 List<String> sorted = new ArrayList<String>((Collection) props.keySet());
			 Collections.sort(sorted);
			 for (Object actKey : sorted) {
				 String key   = (String)actKey;
				 StringBuffer sb = new StringBuffer(60);
				 sb.append(key);
				 int lengthDiff = maxKeyLength - key.length();
				 for (int i = 0; i < sb.capacity() && i < lengthDiff; i++) {
					 sb.append(' ');
				 }
				 sb.append(": ");
				 sb.append(props.getProperty(key));
				 // Putting this entry at index 0, and then inserting the header at index 0, gives
				 // the order header, platform line, then the remaining keys alphabetically.
				 if (key.equals(VirtualizationPlatform)) {
					 result.add(0, sb.toString());
				 } else {
					 result.add(sb.toString());
				 }
			 }
		 } else {
			 result.add("No virtualization information available.");
		 }
		 result.add(0, "Platform virtualization:");
		 return result;
	 }	
}
