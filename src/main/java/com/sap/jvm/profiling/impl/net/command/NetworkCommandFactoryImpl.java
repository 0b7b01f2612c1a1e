/*
 * Creates network trace commands. The enable command takes its thread filter and its resolve flag
 * from a configuration; the disable command takes no settings.
 */
package com.sap.jvm.profiling.impl.net.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;

public final class NetworkCommandFactoryImpl extends CommandFactoryImpl implements
		NetworkCommandFactory {


	@Override
	public EnableNetworkTraceCommandImpl createEnableNetworkTraceCommand(
			final NetworkTraceConfiguration configuration) {
		// Only the filter reference and the flag are taken from the configuration, and a null
		// configuration throws NullPointerException.
		return new EnableNetworkTraceCommandImpl(configuration.getThreadFilter(), configuration.isResolveAllHosts());
	}

	@Override
	public DisableNetworkTraceCommandImpl createDisableNetworkTraceCommand() {
		return new DisableNetworkTraceCommandImpl();
	}

}
