/*
 * Builds network trace commands: the enable command carries a configuration whose thread filter
 * comes from the annotation filters set on this object, and whose host resolution flag comes from
 * the spec.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.NetworkTraceSpec;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;

public class NetworkTraceSpecImpl extends ProfilingTraceSpecImpl
{

	/* ================ Members ================ */

	private NetworkTraceSpec spec;

	/* ================ Constructors ================ */

	public NetworkTraceSpecImpl(NetworkTraceSpec spec)
	{
		super();
		this.spec = spec;
	}

	/* ================ Methods ================ */

	/**
	 * {@inheritDoc}
	 */
	@Override
	Command getEnableCommand()
	{
		NetworkTraceConfiguration config = new NetworkTraceConfiguration();
		// This is null when no annotation filter is set, so the configuration then has no thread
		// filter.
		config.setThreadFilter(createThreadFilter());
		config.setResolveAllHosts(spec.isResolveAllHosts());
		return netCmdFactory.createEnableNetworkTraceCommand(config);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	Command getDisableCommand()
	{
		return netCmdFactory.createDisableNetworkTraceCommand();
	}

}
