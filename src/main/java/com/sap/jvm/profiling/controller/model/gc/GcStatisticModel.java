package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

/**
 * The model for a GC Statistic. Instances of this interface are give out by the
 * {@link Controller}.
 * <p>
 * Since a model has exactly one {@link GcStatisticResourceController}, it is not necessarry to
 * create several instances of this class.
 * 
 * 
 */
public interface GcStatisticModel extends Model<GcSnapshot> {

}
