/*
 * Extends the generic command factory with heart-beat commands and forwards alert commands to the
 * alert factory. Each create call returns a new command object, and this factory has no fields, so
 * one instance can serve any number of callers.
 */
package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.alert.command.DisableAlertCommand;
import com.sap.jvm.profiling.alert.command.EnableAlertCommand;
import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.profiling.core.command.DisableHeartBeatCommand;
import com.sap.jvm.profiling.core.command.EnableHeartBeatCommand;
import com.sap.jvm.profiling.impl.alert.command.AlertCommandFactoryImpl;

/**
 * the Main implementation of an CoreCommandFactory.
 * 
 */
public final class CoreCommandFactoryImpl extends CommandFactoryImpl implements CoreCommandFactory {
	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.core.command.CoreCommandFactory#createEnableHeartBeatCommand()
	 */
	@Override
	public EnableHeartBeatCommand createEnableHeartBeatCommand(){
		return new EnableHeartBeatCommandImpl();
	} 
	
	@Override
	public EnableHeartBeatCommand createEnableHeartBeatCommand(long timeout){
		// The timeout becomes the command's heart-beat interval, written in ms. The no-argument
		// variant uses the class default instead.
		return new EnableHeartBeatCommandImpl(timeout);
	} 
	
	@Override
	public DisableHeartBeatCommand createDisableHeartBeatCommand(){
		return new DisableHeartBeatCommandImpl();
	} 
	
	@Override
	public ChangeHeartBeatIntervalCommand createChangeHeartBeatIntervalCommand(long interval){
		return new ChangeHeartBeatIntervalCommandImpl(interval);
	} 

	@Override
	public EnableAlertCommand createEnableAlertCommand() {
		// A new alert factory is built on each call, so no factory instance is shared between
		// calls.
		return new AlertCommandFactoryImpl().createEnableAlertCommand();
	}

	@Override
	public DisableAlertCommand createDisableAlertCommand() {
		return new AlertCommandFactoryImpl().createDisableAlertCommand();
	}
}
