package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the model that R serves, and R is the implementing controller type. Filter and inlining
 * calls return R, so a view keeps its own kind after each step.
 */
public interface CalledIOController<T extends TypedModel, R extends ResourceController<T>>
    extends IOController<T, R> {
    public FileStatisticController getSelectedFileStatistic()
        throws IOException;
    public OpenFileStatisticController getSelectedOpenFileStatistic()
        throws IOException;
    public CalledFileStatisticController getSelectedCalledFileStatistic()
        throws IOException;
    public CalledOpenFileStatisticController getSelectedCalledOpenFileStatistic()
        throws IOException;
    public CalledDetailedFileStatisticController getSelectedCalledDetailedFileStatistic()
        throws IOException;
    /**
     * The as methods take no IncludeType, so their result does not depend on a selected node type.
     */
    public CalledMethodStatisticController asCalledMethodStatistic()
        throws IOException;
    public CalledMethodStatisticByClassController asCalledMethodStatisticByClass()
        throws IOException;
    public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader()
        throws IOException;
    public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage()
        throws IOException;
    /**
     * This controller method returns the package tree visualisation of the called methods.
     *
     * @return the called controller representation of the {@link CalledMethodStatisticByPackageTreeController}.
     */
    public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree()
        throws IOException;
    /**
     * These return the plain thread types. The asCalled forms below return the called ones.
     */
    public ThreadIdStatisticController asThreadIdStatistic()
        throws IOException;
    public ThreadNameStatisticController asThreadNameStatistic()
        throws IOException;

    /**
     * These five are declared in CallingIOController as well, each returning the implementing type
     * R.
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

    public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type)
        throws IOException;
    public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type)
        throws IOException;
    /**
     * Unlike the id and name variants, the annotation views take an int index besides the
     * IncludeType.
     */
    public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int index, IncludeType type)
        throws IOException;

    public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type)
        throws IOException;
    public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type)
        throws IOException;
    public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int index, IncludeType type)
        throws IOException;

    public CalledThreadIdStatisticController asCalledThreadIdStatistic()
        throws IOException;
    public CalledThreadNameStatisticController asCalledThreadNameStatistic()
        throws IOException;

    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type)
        throws IOException;
    /**
     * This controller method returns a called method filter result view. It serves as the entry
     * point for selected method filter result, the list visualisation of the filter result.
     *
     * @param filter the method filters to apply.
     * @param type the selected node type which marks the selection for the sub tree view.
     * @return the called controller representation of the {@link CalledFilterStatisticController}.
     */
    public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filter, IncludeType type)
        throws IOException;
    /**
     * This controller method returns a called method filter result view. It serves as the entry
     * point for selected method filter result, the tree visualisation of the filter result.
     *
     * @param filter the method filters to apply.
     * @param type the selected node type which marks the selection for the sub tree view.
     * @return the called controller representation of the {@link CalledFilterTreeController}.
     */
    public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filter, IncludeType type)
        throws IOException;
    /**
     * CallingIOController declares this with the same signature, so a class implementing both
     * needs only one body.
     */
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type)
        throws IOException;

    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type)
        throws IOException;
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type)
        throws IOException;

    /**
     * Shares its signature with CallingIOController.createSnapshot, so one implementation serves
     * both.
     */
    public void createSnapshot(IncludeType type, ProgressReporter progress)
        throws IOException;

    public DetailedFileStatisticController getSelectedDetailedFileStatistic()
        throws IOException;

    /**
     * The called and plain time series both take the same IncludeType and differ only in the
     * returned type.
     */
    public CalledTimeSeriesController getCalledTimeSeriesController(IncludeType type)
        throws IOException;
    public TimeSeriesController getTimeSeriesController(IncludeType type)
        throws IOException;

}
