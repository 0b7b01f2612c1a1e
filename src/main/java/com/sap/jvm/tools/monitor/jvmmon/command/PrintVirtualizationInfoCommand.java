/*
 * Prints the platform virtualization properties of each selected VM. executeInternal takes the
 * selection from the cluster connection, finds each VM's internals through the host connection by
 * process id, and prints the lines built by getResultAsText. That static helper turns the
 * Properties into a title line followed by aligned key-value lines sorted by key, with the
 * VirtualizationPlatform entry moved ahead of the others.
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

public class PrintVirtualizationInfoCommand extends Command {
    /**
     * Key whose line getResultAsText moves ahead of the sorted keys.
     */
    private static final String VirtualizationPlatform = "VirtualizationPlatform";

	public PrintVirtualizationInfoCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Prints the platform virtualization info";
	}

	@Override
	public String getSyntax() {
		return getOpcode();
	}
	
	@Override
	public String getDetailedHelpText() {
		return getHelpText()+".\n"
			+"The target VM must use command line switches -Xjvmx\n"
			+"or -XX:+VirtualPlatformDetection";
	}

	public String getOpcode() {
		return "print virtualization info";
	}


	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		ClusterConnection cCon = jvmMon.getClusterConnection();
		Vm[] vms = cCon.getSelectedVms();
		if (vms == null) return false;
		for (Vm vm : vms) {
			if (vms.length>1) printVMHeader(vm);
			VmInternals vmIn = cCon.getHostConnection().getVmInternalsByProcessId(vm.getStateInfo().getPid());
			// get the result in line after line representation
			List<String> info = getResultAsText(vmIn);
			for (String actString : info) {
				printLine(actString);
			}
		}
		return true;
	}

	/**
	 * produces a line after line representation of the virtualization info
	 * @param vmInt internals of the VM containing the information
	 * @return List of Strings, each String a line
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getResultAsText(VmInternals vmInt) {
		List<String> result = new ArrayList<String>();

		Properties props = vmInt.getVirtualizationInfo();

		int maxKeyLength = 0;
		if (props != null) {
			for (Object actKey : props.keySet()) {
				int l = actKey.toString().length();
				if (l > maxKeyLength) {
					maxKeyLength = l;
				}
			}
		}
		// The extra one keeps at least one space between the longest key and the colon. For keys
		// "A" and "Platform" the width becomes 9, so "A" gets 8 spaces of padding and "Platform"
		// gets 1.
		maxKeyLength++;

		if (props != null && props.size() > 0) {
			// sort the keys alphabetically
            List<String> sorted = new ArrayList<String>((Collection<String>) (Collection<?>) props.keySet());
            Collections.sort(sorted);
			for (Object actKey : sorted) {
                String key = (String) actKey;
				StringBuffer sb = new StringBuffer(60);
				sb.append(key);
				int lengthDiff = maxKeyLength - key.length();
				for (int i = 0; i < sb.capacity() && i < lengthDiff; i++) {
					sb.append(' ');
				}
				sb.append(": ");
				sb.append(props.getProperty(key));
				// put virtualization platform at the very first position
				if (key.equals(VirtualizationPlatform)) {
					// Inserting at index 0 puts the platform line before all others even though
					// the sort reached it later. The title added afterwards then pushes it to
					// second place.
					result.add(0, sb.toString());
				} else {
					result.add(sb.toString());
				}
			}
		} else {
			result.add("No virtualization information available.");
		}
		// Added last at index 0, so the title heads both the populated list and the no-information
		// list.
		result.add(0, "Platform virtualization:");
		return result;
	}
}
