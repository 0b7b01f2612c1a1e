package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableOldGenClassStatCommand enables filtering of the last garbage collected OldGen, where the classes are grouped
 * based on their age.
 * 
 *
 */
public interface EnableOldGenClassStatCommand extends Command {

}
