package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <p>
 * This interface is used to configure and start the parameter trace of one or
 * more method parameters (MPT) for time based sampling (TBS). MPT for TBS ends
 * with the <code>DisableTimeBasedSamplingMptCommand</code>.
 * </p>
 */
public interface EnableTimeBasedSamplingMptCommand extends Command {
}
