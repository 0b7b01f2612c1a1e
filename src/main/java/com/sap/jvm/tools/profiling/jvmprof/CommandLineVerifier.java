/*
 * Checks a parsed CommandLineArguments for a consistent target and consistent files, returning an
 * error message, or null when the arguments are valid. As a side effect it fills in a derived vm
 * index and pid through the arguments' resolve methods. verify chooses the stricter
 * non-interactive checks whenever a command or destination file is given. The interactive checks
 * allow no target at all and leave an unresolvable vm index unset.
 */
package com.sap.jvm.tools.profiling.jvmprof;

public final class CommandLineVerifier {
    private final static String VALID_TARGET_ERROR_MESSAGE            = "No valid pid or system number has been specified.";
    private final static String ONLY_ONE_TARGET_SPEC_ERROR_MESSAGE    = "Specify either a pid or system number -- but not both.";    
    private final static String VALID_VM_OR_SYSTEM_NR_ERROR_MESSAGE   = "Use a vm identifier only in combination with a system number.";
    private final static String VALID_PID_ERROR_MESSAGE               = "Cannot determine process identifier for system: ";
    private final static String VALID_VM_INDEX_ERROR_MESSAGE          = "Cannot determine non-ambiguous VM index for system: "; 
    private final static String VALID_DESTINATION_ERROR_MESSAGE       = "No valid destintation file has been specified.";
    private final static String VALID_COMMAND_FILE_ERROR_MESSAGE      = "No valid command file has been specified.";
    
    public static String verify(CommandLineArguments arguments) {
        // This mode choice differs from isNonInteractive. A destination given without a command
        // file goes to verifyNonInteractive and fails with the command file message, whereas
        // isNonInteractive alone would report such arguments as interactive.
        if ((arguments.getCommandFilename() == null) && (arguments.getDestinationFilename() == null)) {
            return verifyInteractive(arguments);
        } else {
            return verifyNonInteractive(arguments);
        }
    }
    
    public static boolean isNonInteractive(CommandLineArguments arguments) {
        return (arguments.getCommandFilename() != null);
    }
    
    private static String verifyNonInteractive(CommandLineArguments arguments) {
        // The checks run in this order and the first failure wins. For example, -pid 5 -sysnr 1
        // reports the both-targets message before any file check is made.
        if ((arguments.getPid() == -1) && (arguments.getSystemNumber() == -1)) {
            return VALID_TARGET_ERROR_MESSAGE;
        }
        
        if ((arguments.getPid() >= 0) && (arguments.getSystemNumber() >= 0)) {
            return ONLY_ONE_TARGET_SPEC_ERROR_MESSAGE;
        }
        
        if ((arguments.getVmId() >= 0) && (arguments.getSystemNumber() == -1)) {
            return VALID_VM_OR_SYSTEM_NR_ERROR_MESSAGE;
        }
        
        if (arguments.getDestinationFilename() == null) {
            return VALID_DESTINATION_ERROR_MESSAGE;
        }
        
        if (arguments.getCommandFilename() == null) {
            return VALID_COMMAND_FILE_ERROR_MESSAGE;
        }
        
        // When a system number is given without a vm id, the id is taken from Utils.getVmIndex. A
        // result of -1 is an error here, but it is ignored in interactive mode.
        if ((arguments.getSystemNumber() >= 0) && (arguments.getVmId() < 0)) {
            int vmIndex = Utils.getVmIndex(arguments.getSystemNumber());
            if (vmIndex == -1) {
                return VALID_VM_INDEX_ERROR_MESSAGE + arguments.getSystemNumber() + ".";
            } else {
                arguments.resolveVmIndex(vmIndex);
            }
        }

        // At this point a system number implies a resolved vm id, so the pid can be looked up and
        // stored for the caller.
        if (arguments.getSystemNumber() >= 0) {
            int pid = Utils.getPid(arguments.getSystemNumber(), arguments.getVmId());
            if (pid == -1) {
                return VALID_PID_ERROR_MESSAGE + arguments.getSystemNumber() + ".";
            } else {
                arguments.resolvePid(pid);
            }
        }
        
        return null;
    }
    
    private static String verifyInteractive(CommandLineArguments arguments) {
        if ((arguments.getPid() >= 0) && (arguments.getSystemNumber() >= 0)) {
            return ONLY_ONE_TARGET_SPEC_ERROR_MESSAGE;
        }
        
        if ((arguments.getVmId() >= 0) && (arguments.getSystemNumber() == -1)) {
            return VALID_VM_OR_SYSTEM_NR_ERROR_MESSAGE; 
        }
        
        if ((arguments.getSystemNumber() >= 0) && (arguments.getVmId() < 0)) {
            int vmIndex = Utils.getVmIndex(arguments.getSystemNumber());
            if (vmIndex != -1) {
                arguments.resolveVmIndex(vmIndex);
            }
        }
        
        // The pid is looked up only when both values are known. If the vm index could not be
        // resolved above, the pid stays -1 and no error is returned.
        if ((arguments.getSystemNumber() >= 0) && (arguments.getVmId() >= 0)) {
            int pid = Utils.getPid(arguments.getSystemNumber(), arguments.getVmId());
            if (pid == -1) {
                return VALID_PID_ERROR_MESSAGE + arguments.getSystemNumber() + ".";
            } else {
                arguments.resolvePid(pid);
            }            
        }
        
        return null;
    }
}
