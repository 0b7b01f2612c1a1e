/*
 * Declares the calling-side I/O controller contract. It has methods that derive file, thread and
 * method controllers for the current selection, views that re-present the same data in another
 * grouping, and filter and inlining operations. M is the presentation model and R the concrete
 * controller type. Implementers that pass themselves as R get their own type back from filtering
 * and inlining. Every method here declares IOException.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public interface CallingIOController<M extends TypedModel, R extends ResourceController<M>>
    extends IOController<M, R>
{
    /**
     * Each of these selection-based derivations takes an IncludeType that is handed through to the
     * derived controller.
     */
    public CallingFileStatisticController getSelectedCallingFileStatistic(IncludeType type)
        throws IOException;
    public CallingOpenFileStatisticController getSelectedCallingOpenFileStatistic(IncludeType type)
        throws IOException;
    public CallingDetailedFileStatisticController getSelectedCallingDetailedFileStatistic(IncludeType type)
        throws IOException;

    public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType type)
        throws IOException;
    public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type)
        throws IOException;
    /**
     * Besides the IncludeType, this call takes an int index.
     */
    public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int index, IncludeType type)
        throws IOException;

    /**
     * Called-side method controllers can also be derived from the calling side, and they come back
     * as their called-side types.
     */
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type)
        throws IOException;
    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type)
        throws IOException;
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type)
        throws IOException;
    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type)
        throws IOException;

    public CallingMethodStatisticController asCallingMethodStatistic()
        throws IOException;
    /**
     * These grouped views are typed only as ResourceController<M>, so a caller that needs table or
     * tree members must know the concrete type.
     */
    public ResourceController<M> asCallingMethodStatisticByClass()
        throws IOException;
    public ResourceController<M> asCallingMethodStatisticByClassLoader()
        throws IOException;
    public ResourceController<M> asCallingMethodStatisticByPackage()
        throws IOException;
    public ResourceController<M> asCallingMethodStatisticByPackageTree()
        throws IOException;
    public ResourceController<M> asThreadIdStatistic()
        throws IOException;
    /**
     * Unlike asThreadIdStatistic, this view returns its concrete calling thread-name type.
     */
    public CallingThreadNameStatisticController asThreadNameStatistic()
        throws IOException;

    /**
     * These return R rather than a fixed type, so a chain of filter and inlining calls keeps the
     * implementer's type.
     */
    public R filterByMethod(MethodFilter[] filter)
        throws IOException;
    public R addFilterInliner(MethodFilter[] filter)
        throws IOException;
    public R removeInlining()
        throws IOException;
    public R addJdkIoInliner()
        throws IOException;
    public R removeJdkIoInlining()
        throws IOException;

    /**
     * Unlike GcController.createSnapshot, this variant also takes an IncludeType.
     */
    public void createSnapshot(IncludeType type, ProgressReporter progress)
        throws IOException;    
}
