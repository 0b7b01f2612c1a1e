package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Base interface for all thread dump-based statistic controllers.
 * 
 */
public interface ThreadDumpStatisticController<T extends ResourceController> extends TableResourceController {
}
