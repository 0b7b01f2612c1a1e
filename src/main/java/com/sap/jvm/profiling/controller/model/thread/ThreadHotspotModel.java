package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.thread.ThreadHotspotSnapshot;

/**
 * Core interface for all thread hotspot controllers.
 * 
 */
public interface ThreadHotspotModel extends Model<ThreadHotspotSnapshot> {
}
