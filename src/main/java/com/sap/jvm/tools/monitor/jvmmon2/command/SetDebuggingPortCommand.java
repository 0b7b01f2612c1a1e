/*
 * Implements the console command that sets a default debugging port, or a range of ports, on every
 * currently selected VM. executeInternal joins the argument tokens, splits them at the first dash,
 * parses both ends as integers and checks the range. It then applies that range to each VM. The
 * help and syntax texts describe the accepted forms.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class SetDebuggingPortCommand extends Command {

    public SetDebuggingPortCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_MISC_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Sets debugging port of a VM";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText() + "\n" + //
                "\n" + //
                "Function syntax\n" + //
                "  set debugging port <port>[-toPort]\n" + //
                "        port    = debugging port of JVM\n" + //
                "        toPort  = if provided, a range of debugging ports is defined\n" + //
                "\n" + //
                "Examples:\n" + //
                "  set debugging port 8000\n" + //
                "  set debugging port 8000-8010\n";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + "<fromPort>[-<toPort>]";
    }

    @Override
    public String getOpcode() {
        return "set debugging port";
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        MonitoredVm[] vms = getSelectedVms();
        // A null selection makes the command report failure without changing any VM.
        if (vms == null) {
            return false;
        }
        
        int fromPort = -1;
        int toPort = -1;

        String argStr = "";
        // Tokens are trimmed and joined with no separator, so "8000", "-", "8010" becomes
        // "8000-8010".
        for (int i = 0; i < args.length; i++) {
            argStr += args[i].trim();
        }
        
        // Only two shapes are accepted: a single token, which may itself hold the dash as in
        // "8000-8010", or three tokens with a lone "-" in the middle.
        if (args.length == 1 || (args.length == 3 && "-".equals(args[1]))) {
            // normal function call with one or two arguments
        } else {
            throw new IllegalArgumentException("unknown argument " + argStr);
        }

        int separatorIdx = argStr.indexOf("-");
        String argsFromPort = "-1";
        String argsToPort = "-1";
        // A dash at index 0, as in "-5", leaves no fromPort and is rejected. With no dash, both
        // ends use the same text, so "8000" gives the range 8000 to 8000.
        if (separatorIdx > 0) {
            argsToPort = argStr.substring(separatorIdx + 1, argStr.length());
            argsFromPort = argStr.substring(0, separatorIdx);
        } else if (separatorIdx < 0) {
            argsFromPort = argStr;
            argsToPort = argStr;
        } else {
            throw new IllegalArgumentException("The port range is not valid: '" + argStr + "'");
        }
        
        try {
            fromPort = Integer.parseInt(argsFromPort);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("wrong argument value for fromPort: '" + argsFromPort + "'");
        } 
        
        try {
            toPort = Integer.parseInt(argsToPort);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("wrong argument value for toPort: '" + argsToPort + "'");
        } 
        
        // Splitting at the first dash lets "8000--5" reach this check with toPort -5.
        if (fromPort < 0 || toPort < 0) {
            throw new IllegalArgumentException("The port range is not valid. Negative values are not allowed.");
        }
        
        // Equal ends are allowed and give a range of one port.
        if (fromPort > toPort) {
            throw new IllegalArgumentException("The port range is not valid. 'toPort' must be greater than 'fromPort.");
        }
        
        for (MonitoredVm vm : vms) {
            vm.setDefaultDebuggingPortRange(fromPort, toPort);
        }
        return true;
    }

}
