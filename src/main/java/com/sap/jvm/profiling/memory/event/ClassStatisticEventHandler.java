package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.memory.response.ClassStatisticDumpResponse;
import com.sap.jvm.profiling.memory.response.DisableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticEndResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticStartResponse;
import com.sap.jvm.profiling.memory.response.EnableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableYoungGenClassStatisticResponse;

/**
 * This handler interface specifies the handling of class statistic related profiling packets.
 */
public interface ClassStatisticEventHandler {

    /**
     * Handles an {@link EnableOldGenClassStatisticResponse}.
     *
     * @param response    the enable old generation class statistics response
     */
    void handle(EnableOldGenClassStatisticResponse response);

    /**
     * Handles an {@link DisableOldGenClassStatisticResponse}.
     *
     * @param response    the disable old generation class statistics response
     */
    void handle(DisableOldGenClassStatisticResponse response);

    /**
     * Handles an {@link EnableYoungGenClassStatisticResponse}.
     *
     * @param response    the enable young generation class statistics response
     */
    void handle(EnableYoungGenClassStatisticResponse response);

    /**
     * Handles an {@link DisableYoungGenClassStatisticResponse}.
     *
     * @param response    the disable young generation class statistics response
     */
    void handle(DisableYoungGenClassStatisticResponse response);

    /**
     * Handles an {@link EnablePermGenClassStatisticResponse}.
     *
     * @param response    the enable permanent generation class statistics response
     */
    void handle(EnablePermGenClassStatisticResponse response);

    /**
     * Handles an {@link DisablePermGenClassStatisticResponse}.
     *
     * @param response    the disable permanent generation class statistics response
     */
    void handle(DisablePermGenClassStatisticResponse response);

    /**
     * Handles an {@link OldGenClassStatistic}.
     *
     * @param statistic   the old generation class statistic
     */
    void handle(OldGenClassStatistic statistic);

    /**
     * Handles an {@link PermGenClassStatistic}.
     *
     * @param statistic   the permanent generation class statistic
     */
    void handle(PermGenClassStatistic statistic);

    /**
     * Handles an {@link YoungGenClassStatistic}.
     *
     * @param statistic   the young generation class statistic
     */
    void handle(YoungGenClassStatistic statistic);

    /**
     * Handles an {@link ClassStatisticDumpEnd}.
     *
     * @param dumpEnd  class statistic dump end
     */
    void handle(ClassStatisticDumpEnd dumpEnd);

    /**
     * Handles an {@link ClassStatisticDumpStart}.
     *
     * @param dumpStart  class statistic dump start
     */
    void handle(ClassStatisticDumpStart dumpStart);

    /**
     * Handles a {@link DumpClassStatisticEndResponse}.
     *
     * @param response handled dump class statistic end  response
     */
    void handle(DumpClassStatisticEndResponse response);

    /**
     * Handles a {@link DumpClassStatisticStartResponse}.
     *
     * @param response handled dump class statistic start  response
     */
    void handle(DumpClassStatisticStartResponse response);

    /**
     * Handles a {@link ClassStatisticDumpResponse}.
     *
     * @param response handled dump class statistic  response
     */
    void handle(ClassStatisticDumpResponse response);
}
