package com.sap.jvm.profiling.tools.jvmprof;

/**
 * Encapsulates the command line arguments of jvmprof. Handles parsing 
 * and validation as well.
 */
public final class CommandLineArguments {

	/********************************************************************************************/

	/**
	 * The process identifier key.
	 */
	public static final String PID_KEY = "-pid";

	/**
	 * The instance number key. 
	 */
	public static final String SYS_NR_KEY = "-sysnr";
	
	/**
	 * The virtual machine identifier key.
	 */
	public static final String VM_ID_KEY = "-vmid";

	/**
	 * The command file key.
	 */
	public static final String CMD_FILE_KEY = "-cmd";

	/**
	 * The destination file key.
	 */
	public static final String DEST_FILE_KEY = "-dest";
	
	/**
	 * The controller port key.
	 */
	public static final String PORT_KEY = "-port";
	
	/**
	 * The default controller port.
	 */
	public static final int DEFAULT_CONTROLLER_PORT = 1199;
	
	/**
	 * The help key.
	 */
	public static final String HELP_KEY = "-help";
		
	/********************************************************************************************/

	/**
	 * The process identifier (internal short pid).
	 */
	private int pid = -1;
	
	/**
	 * The instance number.
	 */
	private int sysNr = -1;

	/**
	 * The virtual machine identifier.
	 */
	private int vmId = -1;
	
	/**
	 * The command filename for non-interactive mode.
	 */
	private String cmdFilename;
	
	/**
	 * The jvmprof dump filename.
	 */
	private String destFilename;

	/**
	 * The port of the remote controller
	 */
	private int controllerPort = DEFAULT_CONTROLLER_PORT;
	
	/**
	 * Whether the help page should be shown.
	 */
	private boolean showHelp = false;

	/********************************************************************************************/

	/**
	 * Creates a new instance of this class given the specified command line arguments.
	 * 
	 * @param args The command line arguments to parse.
	 * @exception IllegalCommandLineArgumentsException In case of errors.
	 */
	public CommandLineArguments(String[] args)  throws IllegalCommandLineArgumentsException {
		// Parsing happens entirely in the constructor, so an instance that exists has passed the
		// syntax checks but not the checks done by CommandLineVerifier.
		parse(args);
	}

	/**
	 * Creates a new instance of this class given the specified process identifier and
	 * destination file.
	 * 
	 * @param pid The process identifier.
	 * @param destFilename The destination filename.
	 */
	public CommandLineArguments(int pid, String destFilename) {
		// This constructor does no parsing or validation; sysNr and vmId stay -1, controllerPort
		// keeps its default and showHelp stays false.
		this.pid          = pid;
		this.destFilename = destFilename;
	}
	
	/**
	 * Returns the current process identifier.
	 * 
	 * @return The process identifier as specified at the command line.
	 */
	public int getPid() {
		return pid;
	}

	/**
	 * Returns the instance number or -1 if it is not given.
	 * 
	 * @return The instance number on the command line or -1.
	 */
	public int getSystemNumber() {
		return sysNr;
	}
	
	/**
	 * Returns the virtual machine identifier or -1 in case it was not given.
	 * 
	 * @return The virtual machine identifier or -1.
	 */
	public int getVmId() {
		return vmId;
	}

	/**
	 * In non-interactive mode this returns a filename containing the
	 * commands to execute, in interactive mode <code>null</code> is returned.
	 * 
	 * @return A filename or <code>null</code>.
	 */
	public String getCommandFilename() {
		return cmdFilename;
	}
	
	/**
	 * Returns the filename of the jvmprof output file.
	 * 
	 * @return The filename specified at the command line.
	 */
	public String getDestinationFilename() {
		return destFilename;
	}
	
	/**
	 * Returns the port of the remote controller.
	 * 
	 * @return The remote controller port.
	 */
	public int getControllerPort() {
		return controllerPort;
	}
	
	/**
	 * Allows to resolve the virtual machine identifier in case it was not given
	 * at the command line.
	 * 
	 * @param vmIndex The virtual machine identifier.
	 * @see #getVmId()
	 */
	public void resolveVmIndex(int vmIndex) {
		// Called by CommandLineVerifier when only a system number was given. After this call
		// getVmId() no longer tells whether -vmid was on the command line.
		this.vmId = vmIndex;
	}
	
	/**
	 * Allows to resolve the process identifier in case the system number was given
	 * at the command line.
	 * 
	 * @param tmpPid The process identifier.
	 * @see #getPid()
	 */
	public void resolvePid(int tmpPid) {
		// After this call both pid and sysNr can be >= 0, which the verifier's "either pid or
		// system number" check rejects. Verifying the same instance a second time therefore fails.
		this.pid = tmpPid;
	}

	/**
	 * Whether the help page should be shown.
	 * 
	 * @return <code>true</code> if the help page should be shown,
	 * <code>false</code> otherwise.
	 */
	public boolean showHelp() {
		return showHelp;
	}
	
	/********************************************************************************************/
	
	/**
	 * Does the actual parsing of the given command line arguments.
	 * 
	 * @param args The command line arguments to parse.
	 * @exception IllegalCommandLineArgumentsException In case parsing errors occur.
	 */
	private void parse(String[] args) throws IllegalCommandLineArgumentsException {
		
		// Keys are matched exactly and case-sensitively. If a key appears more than once, the last
		// value wins.
		for(int i=0; i < args.length; i++)	{
			
			if (args[i].equals(PID_KEY)) {
				
				// The pre-increment moves i onto the value, so the loop's own increment then moves
				// past it. Reaching args.length means the key was the last argument and no value
				// follows.
				if(args.length == ++i)
					throw new IllegalCommandLineArgumentsException("No pid value has been specified.");
				
				try {
					pid = Integer.parseInt(args[i]);
				} catch(NumberFormatException ex) {
					throw new IllegalCommandLineArgumentsException("The pid was not specified correctly: " +  args[i]);
				}

				// Negative values are rejected so that -1 keeps meaning "not given" for pid, sysNr
				// and vmId.
				if(pid < 0)
						throw new IllegalCommandLineArgumentsException("The pid was not specified correctly: " +  args[i]);
			}
			else if (args[i].equals(SYS_NR_KEY)) {
				
				if(args.length == ++i)
					throw new IllegalCommandLineArgumentsException("No system number value has been specified.");
				
				try {
					sysNr = Integer.parseInt(args[i]);
				} catch(NumberFormatException ex) {
					throw new IllegalCommandLineArgumentsException("The system number was not specified correctly: " +  args[i]);
				}

				if(sysNr < 0)
					throw new IllegalCommandLineArgumentsException("The system number was not specified correctly: " +  args[i]);
			}
			else if (args[i].equals(VM_ID_KEY)) {
				
				if(args.length == ++i)
					throw new IllegalCommandLineArgumentsException("No vm identifier value has been specified.");
				
				try {
					vmId = Integer.parseInt(args[i]);
				} catch(NumberFormatException ex) {
					throw new IllegalCommandLineArgumentsException("The vm identifier was not specified correctly: " +  args[i]);
				}

				if(vmId < 0)
					throw new IllegalCommandLineArgumentsException("The vm identifier was not specified correctly: " +  args[i]);
			}
			else if (args[i].equals(CMD_FILE_KEY)) {
				if(args.length == ++i)
					throw new IllegalCommandLineArgumentsException("No value for command file has been specified.");

				cmdFilename = args[i];
			}
			else if (args[i].equals(DEST_FILE_KEY)) {
				if(args.length == ++i)
					throw new IllegalCommandLineArgumentsException("No value for the destination file has been specified.");

				destFilename = args[i];
			}
			else if (args[i].equals(PORT_KEY)) {
				if(args.length == ++i)
					throw new IllegalCommandLineArgumentsException("No value for the controller port has been specified.");

				// The port gets no range or sign check here.
				controllerPort = Integer.parseInt(args[i]);
			}
			else if (args[i].equals(HELP_KEY)) {
				// Parsing continues after -help, so an invalid argument later on still throws
				// before the help page can be shown.
				showHelp = true;
			}
			else 
				throw new IllegalCommandLineArgumentsException("Invalid command line argument: " + args[i]);
		}
	}
	
	/********************************************************************************************/
}
