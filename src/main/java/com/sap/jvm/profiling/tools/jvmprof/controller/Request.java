/*
 * Holds one jvmprof request for a process id: either a single command line, or a command file plus
 * a destination file. executeCommands collects the lines and passes each to handleCommand.
 * handleCommand looks the line up in a CommandRegistry. For every command except start-profiling
 * and trace-info, it first sends a forward control command to the VM. It then runs the command
 * through the given ExecutionEnvironment. Each failure is stored in errorMessage and raised as an
 * IOException, so no later line runs.
 */
package com.sap.jvm.profiling.tools.jvmprof.controller;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;
import com.sap.jvm.profiling.tools.jvmprof.command.CommandRegistry;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;
import com.sap.jvm.profiling.tools.jvmprof.command.ProfilingTraceInfoCommand;
import com.sap.jvm.profiling.tools.jvmprof.command.StartProfilingCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Request {
	
	private int pid;
	private String cmdLine;
	private File cmdFile;
	private  String destFile;
	private CommandRegistry cmdRegistry;
	private String errorMessage;
	/**
	 * Static, so one factory is shared by every Request.
	 */
	private static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();
	
	/**
	 * With cmdFile left null, executeCommands runs only this one line.
	 */
	public Request(int pid, String cmdLine) throws IOException {
		this.pid = pid;
		this.cmdLine = cmdLine;
		this.cmdFile = null;
		this.destFile = null;		
		this.cmdRegistry = new CommandRegistry();		
	}

	/**
	 * cmdFile must name a readable file, because executeCommands opens it whenever cmdLine is
	 * null.
	 */
	public Request(int pid, File cmdFile, String destFile) {
		this.pid = pid;
		this.cmdLine = null;
		this.cmdFile = cmdFile;		
		this.destFile = destFile;
		this.cmdRegistry = new CommandRegistry();
	}
	
	public String getDestinationFile(){
		return destFile;
	}
	
	public int getPid() {
	    return pid;
	}

   public void executeCommands(ExecutionEnvironment execEnv) throws IOException{
        final List<String> commands = new ArrayList<String>();

        if (JvmProf.DEBUG){
            JvmProf.getLogWriter().println("JvmProf: Start executing commands.");
        }        
        // A command line takes precedence over a file.
        if (cmdLine != null){
            commands.add(cmdLine);
        }        
        else{
            // Every line, empty ones included, becomes a command, and the whole file is read
            // before any command runs, so a read error executes nothing.
            final BufferedReader commandReader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(cmdFile)));
            try {
                String commandLine = null;
                while ((commandLine = commandReader.readLine()) != null){
                    commands.add(commandLine);
                }
            } finally {
                commandReader.close();
            }
        }
        
        for (String nextCommand : commands){
            handleCommand(execEnv, nextCommand);
            // Stops after the first command that leaves an error message set.
            if (hasError()){
               break;
            }            
        }
    }
	
	public boolean hasError(){
	    return errorMessage != null;
	}
	
	public String getErrorMessage(){
	    return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage){
	    this.errorMessage = errorMessage;
	}
	
	private void handleCommand(ExecutionEnvironment execEnv, String command) throws IOException{
		
		if (JvmProf.DEBUG){
			JvmProf.getLogWriter().println("JvmProf: Handle command: " + command);
		}

		// A null result means the registry knows no command for this line.
		final JvmProfCommand cmd = cmdRegistry.getCommand(command);				
		if (cmd == null){
			//non-existing command
			if (JvmProf.DEBUG){
				JvmProf.getLogWriter().println("JvmProf: Command does not exist.");			
			}
			errorMessage = "Command does not exist: " + command;
			throw new IOException(errorMessage);
		}
		
		if (!(cmd instanceof StartProfilingCommand) && 
				!(cmd instanceof ProfilingTraceInfoCommand)){
			// executeAndWait returns null on success and error text otherwise.
			final String result = execEnv.executeAndWait(ctrlCmdFactory.createJvmProfForwardCommand());

			if (result != null){
				errorMessage = result;
				throw new IOException("Command was not executed successfully:" + errorMessage);				
			}			
		}
		
		// The registry splits the arguments out of the raw line using the command's opcode, and a
		// false result takes its reason from the environment.
		if (!cmd.execute(cmdRegistry.getArguments(command, cmd.getOpcode()), execEnv)){
			errorMessage = "Command was not executed successfully: " + execEnv.getErrorMessage();
			throw new IOException(errorMessage);
		}
		
		// Printed even when DEBUG is off.
		JvmProf.getLogWriter().println("JvmProf: Command executed successfully.");
	}

    /**
     * An already stored message is kept, so the specific text set in handleCommand wins. Otherwise
     * the exception message is used, or the class's simple name when the message is null, e.g.
     * "NullPointerException".
     */
    public void exceptionOccurred(Exception e) {
        if (errorMessage == null){
            errorMessage = (e.getMessage() == null)?e.getClass().getSimpleName():e.getMessage();
        }        
    }
}
