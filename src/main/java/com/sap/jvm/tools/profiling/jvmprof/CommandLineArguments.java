/*
 * Holds the jvmprof command-line settings, either parsed from an argument array by the first
 * constructor or set directly by the second. The integer targets use -1 for "not given", and
 * CommandLineVerifier tests for that value. The verifier later stores a derived vm index and pid
 * through the resolve methods. Parsing throws IllegalCommandLineArgumentsException on unknown
 * keys, on missing values, and on bad pid, system number or vm id values.
 */
package com.sap.jvm.tools.profiling.jvmprof;

public final class CommandLineArguments {
    public final static String PID_KEY                          = "-pid"; 
    public final static String SYS_NR_KEY                       = "-sysnr";
    public final static String VM_ID_KEY                        = "-vmid";  
    public final static String CMD_FILE_KEY                     = "-cmd";    
    public final static String DEST_FILE_KEY                    = "-dest";   
    public final static String PORT_KEY                         = "-port";
    public final static int    DEFAULT_CONTROLLER_PORT          = 1199;
    public final static String HELP_KEY                         = "-help";
    
    /**
     * -1 marks an unset value; parsing rejects negatives, so a parsed value is never -1.
     */
    private int                pid                              = -1;
    private int                sysNr                            = -1;
    private int                vmId                             = -1;
    private String             cmdFilename;
    private String             destFilename;
    private int                controllerPort                   = DEFAULT_CONTROLLER_PORT;
    private boolean            showHelp                         = false;

    
    public CommandLineArguments(String[] args) throws IllegalCommandLineArgumentsException {
        parse(args);
    }
    
    /**
     * Only pid and destination are set here: the command file stays null, the system number and vm
     * id stay -1, and the port keeps its default.
     */
    public CommandLineArguments(int pid, String destFilename) {
        this.pid = pid;
        this.destFilename = destFilename;
    }
    
    public int getPid() {
        return pid;
    }

    public int getSystemNumber() {
        return sysNr;
    }
    
    public int getVmId() {
        return vmId;
    }

    public String getCommandFilename() {
        return cmdFilename;
    }
    
    public String getDestinationFilename() {
        return destFilename;
    }
    
    public int getControllerPort() {
        return controllerPort;
    }
    
    /**
     * Called by CommandLineVerifier to store a vm index it derived from the system number.
     */
    public void resolveVmIndex(int vmIndex) {
        vmId = vmIndex;
    }

    /**
     * Called by CommandLineVerifier to store the pid it derived from the system number and vm id.
     */
    public void resolvePid(int tmpPid) {
        pid = tmpPid;
    }

    public boolean showHelp() {
        return showHelp;
    }
    
    private void parse(String[] args) throws IllegalCommandLineArgumentsException {
        // Each value-taking key pre-increments i, so its value is consumed here and not read as
        // the next key. If the key is the last argument, i reaches args.length and the
        // missing-value error is thrown. A repeated key overwrites the earlier value, so the last
        // one wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(PID_KEY)) {
                if (args.length == ++i) {
                    throw new IllegalCommandLineArgumentsException("No pid value has been specified.");                    
                }
                try {
                    pid = Integer.parseInt(args[i]);
                } catch (NumberFormatException ex) {
                    throw new IllegalCommandLineArgumentsException("The pid was not specified correctly: " + args[i]);
                }
                // Zero is accepted; only negatives are rejected, which keeps -1 free as the unset
                // marker.
                if (pid < 0) {
                    throw new IllegalCommandLineArgumentsException("The pid was not specified correctly: " + args[i]);
                }
            } else if (args[i].equals(SYS_NR_KEY)) {
                if (args.length == ++i) {
                    throw new IllegalCommandLineArgumentsException("No system number value has been specified.");                    
                }
                try {
                    sysNr = Integer.parseInt(args[i]);
                } catch (NumberFormatException ex) {
                    throw new IllegalCommandLineArgumentsException("The system number was not specified correctly: " + args[i]);
                }
                if (sysNr < 0) {
                    throw new IllegalCommandLineArgumentsException("The system number was not specified correctly: " + args[i]);
                }
            } else if (args[i].equals(VM_ID_KEY)) {
                if (args.length == ++i) {
                    throw new IllegalCommandLineArgumentsException("No vm identifier value has been specified.");                    
                }
                try {
                    vmId = Integer.parseInt(args[i]);
                } catch (NumberFormatException ex) {
                    throw new IllegalCommandLineArgumentsException("The vm identifier was not specified correctly: " + args[i]);
                }
                if (vmId < 0) {
                    throw new IllegalCommandLineArgumentsException("The vm identifier was not specified correctly: " + args[i]);
                }
            } else if (args[i].equals(CMD_FILE_KEY)) {
                if (args.length == ++i) {
                    throw new IllegalCommandLineArgumentsException("No value for command file has been specified.");                    
                }
                cmdFilename = args[i];
            } else if (args[i].equals(DEST_FILE_KEY)) {
                if (args.length == ++i) {
                    throw new IllegalCommandLineArgumentsException("No value for the destination file has been specified.");                    
                }
                destFilename = args[i];
            } else if (args[i].equals(PORT_KEY)) {
                if (args.length == ++i) {
                    throw new IllegalCommandLineArgumentsException("No value for the controller port has been specified.");                    
                }
                // Unlike the other numeric keys, the parse is not wrapped: a non-numeric port
                // makes Integer.parseInt throw NumberFormatException straight out of the
                // constructor, and any int value is stored as given.
                controllerPort = Integer.parseInt(args[i]);
            } else if (args[i].equals(HELP_KEY)) {
                // -help takes no value; the remaining arguments are still parsed and can still
                // throw.
                showHelp = true;
            } else {
                // Anything not exactly equal to a key is rejected, including a value given without
                // its key.
                throw new IllegalCommandLineArgumentsException("Invalid command line argument: " + args[i]);
            }
        }
    }
}
