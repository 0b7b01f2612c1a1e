package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.tools.jvmprof.command.Argument;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The <code>ExecutionEnvironment</code> abstracts from the concrete console
 * implementation, so that different consoles could be implemented.
 */
public interface ExecutionEnvironment {

	/**
	 * Returns the VMs connected to this process.
	 * 
	 * @return The VMs connected to this process.
	 */
	Vm[] getVms();

	/**
	 * Returns the Vm specified by the given Vm ID.
	 * 
	 * @param vmId
	 *            The id of the Vm to be returned.
	 * @return The Vm with the given id.
	 */
	Vm getVm(int vmId);
	
	/**
	 * Returns the JVM identified by the given arguments.
	 * 
	 * @param args Optional arguments
	 * @return The JVM identified by the given optional arguments.
	 */
	Vm getVm(Argument[] args);

	/**
	 * Returns the connection which is established with the jvmprofcontroller.
	 * 
	 * @return The connection.
	 */
	Connection getConnection();

	/**
	 * Returns profiling capabilities of the current VM.
	 * 
	 * @return The profiling capabilities.
	 */
	ProfilingCapabilities getCapabilities();
	
	/**
	 * Returns the connected PID.
	 * 
	 * @return The connected PID.
	 */
	int getPid();

	/**
	 * Executes a {@link Command} and waits for the {@link Response}.
	 * 
	 * @param command The {@link Command} to execute.
	 * @return The serialized response of the given command.
	 * @throws IOException 
	 */
	String executeAndWait(Command command) throws IOException;

	/**
	 * Sets the batch mode to enable or disable printing the text message.
	 * 
	 * @param enable If <code>true</code>, the message is sent to registered listeners. 
	 */
	void setBatchMode(boolean enable);

	/**
	 * Returns, whether or not a text message should be sent.
	 * 
	 * @return If <code>true</code>, the message is sent to registered listeners. 
	 */
	boolean isBatchMode();

	/**
	 * Cancel a running operation.
	 */
	void cancel() throws IOException;

	/**
	 * Check whether the running operation was canceled.
	 * 
	 * @return <code>true</code> if the operation was canceled.
	 */
	boolean isCancelled();
	
	/**
	 * Get the history of executed commands. This array will be filled up to the
	 * latest command executed.
	 * 
	 * @return The history of executed commands.
	 */
	String[] getHistory();

	/**
	 * The execution environment should provide access to all supported commands
	 * suitable for being executed in the current JVM.
	 * 
	 * @return The list of commands provided by the execution environment.
	 */
	ArrayList<JvmProfCommand> getCommands();

	/**
	 * Get the message of the last command.
	 * 
	 * @return The message of the last command.
	 */
	Response getLastResponse();

	/**
	 * The error message of this environemnt. If the last operation succeeded the
	 * environment will be non erroneous.
	 * 
	 * @return The error message of the last executed command or <code>null</code>.
	 */
	String getErrorMessage();
	
	/**
	 * Returns the default destination file.
	 * 
	 * @return The default destination file.
	 */
	String getDefaultDestFile();
	
}
