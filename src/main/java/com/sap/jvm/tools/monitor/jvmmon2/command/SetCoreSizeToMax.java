/*
 * Asks every selected VM to raise its core size soft limit to the hard limit. Prints nothing on
 * success and returns false when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class SetCoreSizeToMax extends Command
{

    public SetCoreSizeToMax(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_MISC_OPERATION);
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException
    {
        MonitoredVm[] vms = getSelectedVms();
        
        if (vms == null)
        {
            return false;
        }

        for (MonitoredVm vm : vms)
        {
          // VMs are handled in selection order, and an exception from one of them ends the loop,
          // so the VMs after it are left unchanged.
          vm.setCoreSizeLimitToMax();
        }
        
        return true;
    }

    @Override
    public String getHelpText()
    {
        return "Set current soft limit of core size to hard limit";
    }

    @Override
    public String getDetailedHelpText()
    {
        return getHelpText();
    }

    @Override
    public String getSyntax()
    {
        return getOpcode();
    }

    @Override
    public String getOpcode()
    {
        return "set core size to max";
    }

}
