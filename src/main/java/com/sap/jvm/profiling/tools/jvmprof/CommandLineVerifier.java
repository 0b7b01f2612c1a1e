package com.sap.jvm.profiling.tools.jvmprof;

/**
 * Verifies command line arguments for non-interactive as well for
 * interactive mode.
 */
public final class CommandLineVerifier {

	/********************************************************************************************/

	/**
	 * Returns an error message indicating why the command line arguments
	 * contain an error or <code>null</code> in case of success.
	 * 
	 * @param arguments The command line arguments to check.
	 * @return An error message or <code>null</code>.
	 */
	public static String verify(CommandLineArguments arguments) {
		
		// Interactive mode applies only when neither -cmd nor -dest is given. A -dest without -cmd
		// takes the non-interactive path and fails there for lack of a command file.
		if(arguments.getCommandFilename() == null && arguments.getDestinationFilename() == null)
			return verifyInteractive(arguments);
		else 
			return verifyNonInteractive(arguments);
	}
	
	/**********************************************************************************************/
	
	/**
	 * Specifies by means of the given command line arguments whether to enter non-interactive mode or not.
	 * 
	 * @param arguments The parsed command line arguments.
	 * @return True if one enters non-interactive mode, false otherwise.
	 */
	public static boolean isNonInteractive(CommandLineArguments arguments) {
		// Only -cmd decides the mode; -dest alone does not make a run non-interactive.
		return arguments.getCommandFilename() != null;
	}
	
	/********************************************************************************************/
	
	/**
	 * Verifies the specified command line arguments under the assumption that they are not 
	 * for interactive execution.
	 * 
	 * @param arguments The arguments to verify.
	 * @return String indicating errors -- <code>null</code> if there are no errors. 
	 */
	private static String verifyNonInteractive(CommandLineArguments arguments) {
		
		// These checks rely on the -1 sentinel: parsing rejects negative values, so -1 and >= 0
		// cover every possible state.
		if (arguments.getPid() == -1 && arguments.getSystemNumber() == -1)
		    return "No valid pid or system number has been specified.";
	 
		if (arguments.getPid() >= 0 && arguments.getSystemNumber() >= 0)
		    return "Specify either a pid or system number -- but not both.";
		
		if (arguments.getVmId() >= 0 && arguments.getSystemNumber() == -1) 
			return "Use a vm identifier only in combination with a system number.";
			
		if (arguments.getDestinationFilename() == null)  
			return "No valid destintation file has been specified.";
		
		if(arguments.getCommandFilename() == null)
			return "No valid command file has been specified.";
		
		//get the vm index if it has not been specified
		if(arguments.getSystemNumber() >= 0 && arguments.getVmId() < 0) {
			
			// The VM index must be resolved before the pid, because Utils.getPid needs both the
			// system number and the VM id.
			int vmIndex = Utils.getVmIndex(arguments.getSystemNumber());
			
			// In this mode an ambiguous or unknown VM index is an error, unlike the interactive
			// path, which leaves it unresolved.
			if(vmIndex == -1)
				return "Cannot determine non-ambiguous VM index for system: " + arguments.getSystemNumber() + ".";
			
			arguments.resolveVmIndex(vmIndex);
		}
		
		//get the pid from the system number
		if (arguments.getSystemNumber() >= 0) {
			
			int pid = Utils.getPid(arguments.getSystemNumber(), arguments.getVmId());
			
			if(pid == -1)
				return "Cannot determine process identifier for system: " + arguments.getSystemNumber() + '.';
			
			arguments.resolvePid(pid);
		}
		
		//everything is fine
		return null;
	}
	
	/********************************************************************************************/

	/**
	 * Verified the specified command line arguments under consideration that they are
	 * for interactive execution.
	 * 
	 * @param arguments The arguments to verify.
	 * @return String indicating errors -- <code>null</code> if there are no errors. 
	 */
	private static String verifyInteractive(CommandLineArguments arguments)	{
	
		// Giving neither a pid nor a system number is accepted here; only conflicting combinations
		// are rejected.
		if (arguments.getPid() >= 0 && arguments.getSystemNumber() >= 0)
			return "Specify either a pid or system number -- but not both.";
		
		if (arguments.getVmId() >= 0 && arguments.getSystemNumber() == -1) 
			return "Use a vm identifier only in combination with a system number.";
	
		//get the vm index if it has not been specified
		if (arguments.getSystemNumber() >= 0 && arguments.getVmId() < 0) {

			int vmIndex = Utils.getVmIndex(arguments.getSystemNumber());

			// If no single VM index is found, vmId stays -1 and the pid lookup below is skipped
			// without an error.
			if (vmIndex != -1) arguments.resolveVmIndex(vmIndex);
		}
		
		//if both values have been specified -> determine the pid
		if (arguments.getSystemNumber() >= 0 && arguments.getVmId() >= 0) {
			
			int pid = Utils.getPid(arguments.getSystemNumber(), arguments.getVmId());
			
			if (pid == -1) 
				return "Cannot determine process identifier for system: " + arguments.getSystemNumber() + '.';
	
			arguments.resolvePid(pid);
		}
		
		//everything is fine
		return null;
	}
	
	/********************************************************************************************/
}
