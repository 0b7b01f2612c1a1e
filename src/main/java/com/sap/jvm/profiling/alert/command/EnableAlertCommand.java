package com.sap.jvm.profiling.alert.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Enables one/all alerts
 *
 */
public interface EnableAlertCommand extends Command {
  
}
