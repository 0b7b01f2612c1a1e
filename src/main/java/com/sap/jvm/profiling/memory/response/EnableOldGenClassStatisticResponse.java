package com.sap.jvm.profiling.memory.response;

/**
 * <p>
 * This interface is used for the response of the enable old generation class
 * statistic command.
 * </p>
 */
public interface EnableOldGenClassStatisticResponse extends EnableClassStatisticResponseBase
{
}
