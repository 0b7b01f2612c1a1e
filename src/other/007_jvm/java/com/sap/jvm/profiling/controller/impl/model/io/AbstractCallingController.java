/*
 * Calling-side counterpart of the called controller: every method forwards this controller's
 * resource name, and for selection views a selection name, to a static helper in CallingUtils and
 * returns the result. There is no mode flag and no assertion, so every accessor is open on any
 * instance. Transforming operations return whatever controller CallingUtils builds, cast unchecked
 * to T. Whole-resource views take only the resource name, while selection views also depend on the
 * caller's IncludeType.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingIOController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel>
    extends AbstractTypedController<M> implements CallingIOController<T>
{
    /**
     * Adds no state of its own. The name and reporter go to the superclass, whose constructor may
     * throw IOException.
     */
    protected AbstractCallingController(
        ResourceName name, ProgressReporter reporter)
        throws IOException
    {
        super(name, reporter);
    }

    /**
     * This is an unchecked cast. Because of erasure, a controller of the wrong type is not caught
     * here but where the caller uses it as T. The same holds for addJdkIoInliner,
     * removeJdkIoInlining, filterByMethod and removeInlining.
     */
    @SuppressWarnings("unchecked")
    public T addFilterInliner(MethodFilter[] filters) throws IOException
    {
        return
            (T)
                CallingUtils.addFilterInliner(
                    getResourceName(), filters);
    }

    @SuppressWarnings("unchecked")
    public T addJdkIoInliner() throws IOException
    {
        return (T) CallingUtils.addJdkIoInliner(getResourceName());
    }

    @SuppressWarnings("unchecked")
    public T removeJdkIoInlining() throws IOException
    {
        return (T) CallingUtils.removeJdkIoInlining(getResourceName());
    }

    public CallingMethodStatisticController asCallingMethodStatistic() throws IOException
    {
        return CallingUtils.asCallingMethodStatistic(getResourceName());
    }

    /**
     * Declared to return only ResourceController, as are the next three grouping and thread id
     * views, so a caller needing a more specific interface has to cast. asCallingMethodStatistic
     * and asThreadNameStatistic keep their specific return types.
     */
    public ResourceController asCallingMethodStatisticByClass() throws IOException
    {
        return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
    }

    public ResourceController asCallingMethodStatisticByClassLoader() throws IOException
    {
        return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
    }

    public ResourceController asCallingMethodStatisticByPackage() throws IOException
    {
        return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
    }

    public ResourceController asCallingMethodStatisticByPackageTree() throws IOException
    {
        return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
    }

    public ResourceController asThreadIdStatistic() throws IOException
    {
        return CallingUtils.asThreadIdStatistic(getResourceName());
    }

    public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException
    {
        return CallingUtils.asThreadNameStatistic(getResourceName());
    }

    /**
     * The selection comes from getSelectedCallingName and the third argument is always null. The
     * reporter is the one passed to this call, not the constructor's.
     */
    public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException
    {
        CallingUtils.createSnapshot(
            getResourceName(), getSelectedCallingName(type), null, reporter);
    }

    @SuppressWarnings("unchecked")
    public T filterByMethod(MethodFilter[] filters) throws IOException
    {
        return
            (T)
            CallingUtils.filterByMethod(
                getResourceName(), filters);
    }

    /**
     * These two called views read the selection through getSelectedCalledName. Every other
     * selection accessor in this class uses getSelectedCallingName.
     */
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCalledMethodStatistic(
                getSelectedCalledName(type), getResourceName());
    }

    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCalledMethodTree(
                getSelectedCalledName(type), getResourceName());
    }

    /**
     * The file statistic accessors here take the caller's IncludeType, whereas the called
     * controller fixes TOTAL for its file statistics.
     */
    public CallingFileStatisticController getSelectedCallingFileStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCallingFileStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    public CallingOpenFileStatisticController getSelectedCallingOpenFileStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCallingOpenFileStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    public CallingDetailedFileStatisticController getSelectedCallingDetailedFileStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCallingDetailedFileStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCallingMethodStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getCallingMethodTree(
                getSelectedCallingName(type), getResourceName());
    }

    /**
     * slot is forwarded untouched as the last argument, with no range check. The helper called is
     * CallingUtils.getThreadAnnotationStatistic, and the thread id and name accessors below
     * likewise map to the unprefixed helpers getThreadIdStatistic and getThreadNameStatistic.
     */
    public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(
        int slot, IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getThreadAnnotationStatistic(
                getSelectedCallingName(type), getResourceName(), slot);
    }

    public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getThreadIdStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type)
        throws IOException
    {
        return
            CallingUtils.getThreadNameStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    /**
     * Forwards to CallingUtils.removedInliners with only the resource name, so the result does not
     * depend on any selection.
     */
    @SuppressWarnings("unchecked")
    public T removeInlining() throws IOException
    {
        return
            (T)
            CallingUtils.removedInliners(getResourceName());
    }
}
