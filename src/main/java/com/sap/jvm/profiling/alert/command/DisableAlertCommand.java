package com.sap.jvm.profiling.alert.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Disables one/all alerts
 *
 */
public interface DisableAlertCommand extends Command {
  
}
