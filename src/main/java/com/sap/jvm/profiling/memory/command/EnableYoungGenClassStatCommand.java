package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableYoungGenClassStatCommand enables filtering of the last garbage collected YoungGen, where the classes are
 * grouped based on their age.
 * 
 *
 */
public interface EnableYoungGenClassStatCommand extends Command {

}
