package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class VmStartInfoImpl implements VmStartInfo, Serializable {

	private static final long serialVersionUID = -431014019137855987L;

	private final String vmVersion;
	private final String workingDir;
	private final String[] vmFlags;
	private final String[] vmArgs;
	private final String javaArgs;

	VmStartInfoImpl(DiagBufReader inStream) throws IOException {
		inStream.readNodeStart("VmStartInfo");

		this.vmVersion = inStream.readString();
		this.workingDir = inStream.readString();
		String tmpVmFlags = inStream.readString();
		String tmpVmArgs = inStream.readString();
		this.javaArgs = inStream.readString();

		inStream.readNodeEnd("VmStartInfo");

		ArrayList<String> ar = new ArrayList<String>();

		/* vm flags */
		if (!"".equals(tmpVmFlags)) {
			StringTokenizer st = new StringTokenizer(tmpVmFlags, "\u0001");
			while (st.hasMoreTokens()) {
				ar.add(st.nextToken());
			}
		}
		this.vmFlags = ar.toArray(new String[ar.size()]);

		ar.clear();

		/* vm args */
		if (!"".equals(tmpVmArgs)) {
			StringTokenizer st = new StringTokenizer(tmpVmArgs, "\u0001");
			while (st.hasMoreTokens()) {
				ar.add(st.nextToken());
			}
		}

		this.vmArgs = ar.toArray(new String[ar.size()]);
	}

	public VmStartInfoImpl(DataInputStream dataInStream) throws IOException {

		this.vmVersion = dataInStream.readUTF();
		this.workingDir = dataInStream.readUTF();
		String tmpVmFlags = dataInStream.readUTF();
		String tmpVmArgs = dataInStream.readUTF();
		this.javaArgs = dataInStream.readUTF();

		ArrayList<String> ar = new ArrayList<String>();

		/* vm flags */
		if (tmpVmFlags!=null) {
			StringTokenizer st = new StringTokenizer(tmpVmFlags, "\u0001");
			while (st.hasMoreTokens()) {
				ar.add(st.nextToken());
			}
		}
		this.vmFlags = ar.toArray(new String[ar.size()]);

		ar.clear();

		/* vm args */
		if (tmpVmArgs!=null) {
			StringTokenizer st = new StringTokenizer(tmpVmArgs, "\u0001");
			while (st.hasMoreTokens()) {
				ar.add(st.nextToken());
			}
		}

		this.vmArgs = ar.toArray(new String[ar.size()]);
	}

	/*
	 * @see
	 * com.sap.jvm.monitor.vm.VmStartInfo#getVmVersion()
	 */
	public String getVmVersion() {
		return this.vmVersion;
	}

	/*
	 * @see
	 * com.sap.jvm.monitor.vm.VmStartInfo#getWorkingDirectory()
	 */
	public String getWorkingDirectory() {
		return this.workingDir;
	}

	/*
	 * @see
	 * com.sap.jvm.monitor.vm.VmStartInfo#getVmFlags()
	 */
	public String[] getVmFlags() {
		return this.vmFlags;
	}

	/*
	 * @see
	 * com.sap.jvm.monitor.vm.VmStartInfo#getVmArguments()
	 */
	public String[] getVmArguments() {
		return this.vmArgs;
	}

	/*
	 * @see
	 * com.sap.jvm.monitor.vm.VmStartInfo#getJavaArguments()
	 */
	public String getJavaArguments() {
		return this.javaArgs;
	}
}
