package com.sap.jvm.profiling.controller.model.classstatistic;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.classstatistic.ClassStatisticSnapshot;

/**
 * The model for a class statistic. Instances of this interface are given out by
 * the {@link Controller}.
 * <p>
 * Since a model has exactly one {@link ClassStatisticResourceController}, it is
 * not necessary to create several instances of this class.
 * 
 * 
 */
public interface ClassStatisticModel extends Model<ClassStatisticSnapshot> {

}
