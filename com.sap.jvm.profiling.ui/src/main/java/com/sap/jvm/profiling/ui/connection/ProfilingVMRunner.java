/*
 * Eclipse's standard VM debugger, with its listening connector replaced by a profiling connector
 * tied to the given remote controller. Resume handling and the profiling connection are reached
 * through that connector.
 */
package com.sap.jvm.profiling.ui.connection;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sun.jdi.connect.ListeningConnector;

import org.eclipse.jdt.internal.launching.StandardVMDebugger;
import org.eclipse.jdt.launching.IVMInstall;

public class ProfilingVMRunner extends StandardVMDebugger
{

	private ProfilingListeningConnector connector;

	private RemoteController controller;

	public ProfilingVMRunner(IVMInstall vmInstance, RemoteController controller)
	{
		super(vmInstance);
		this.controller = controller;
	}

	protected ListeningConnector getConnector()
	{
		// Created once and then reused, so every caller shares one listen key and one transport
		// service.
		if (this.connector == null)
			this.connector = new ProfilingListeningConnector(this.controller);

		return this.connector;
	}
	
	public Connection getProfilingConnection() {
		// Unlike the two methods below, this does not call getConnector first, so the connector
		// must already exist.
		return this.connector.getProfilingConnection();
	}
	
	public void setResumeIgnore() {
		getConnector();
		this.connector.setResumeIgnore();
	}
	
	public void resumeVM() {
		getConnector();
		this.connector.resumeVM();
	}

}
