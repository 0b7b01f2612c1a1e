package com.sap.jvm.profiling.memory.response;

/**
 * <p>
 * This interface is used for the response of the enable permanent generation class
 * statistic command.
 * </p>
 */
public interface EnablePermGenClassStatisticResponse extends EnableClassStatisticResponseBase
{
}
