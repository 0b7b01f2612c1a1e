/*
 * Presents one I/O profiling resource through a set of derived views, each built by passing this
 * controller's resource name, and often a selection name, to a static helper in CalledUtils. A
 * flag set at construction splits the accessors into two families: those guarded by assert
 * isCalled and those guarded by assert !isCalled. The method statistic, filter and tree views
 * carry no guard and serve both families. Transforming operations return the controller
 * CalledUtils produces, cast to the type parameter T, and subclasses supply T and the typed model
 * M.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledIOController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.DetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.FileStatisticController;
import com.sap.jvm.profiling.controller.model.io.OpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel>
extends AbstractTypedController<M> implements CalledIOController<T>
{
    /**
     * Decides which accessor family is valid, but it is checked only by assert statements. With
     * assertions disabled, which is the JVM default, a call from the wrong family is not rejected
     * here and goes straight to CalledUtils.
     */
    private final boolean isCalled;

    /**
     * The superclass constructor receives the name and reporter and may throw IOException before
     * the flag is stored. The flag is final, so a controller keeps one mode for its whole
     * lifetime.
     */
    protected AbstractCalledController(
        ResourceName name, ProgressReporter reporter, boolean isCalled)
        throws IOException
    {
        super(name, reporter);
        this.isCalled = isCalled;
    }

    /**
     * Always builds the selection name with IncludeType.TOTAL instead of letting the caller
     * choose, as the thread and method accessors do. Every file, open-file and detailed-file
     * statistic accessor in this class does the same.
     */
    public FileStatisticController getSelectedFileStatistic()
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getFileStatistic(
                getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    public OpenFileStatisticController getSelectedOpenFileStatistic()
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getOpenFileStatistic(
                getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * Called-mode counterpart of getSelectedFileStatistic: it uses the same TOTAL selection and
     * resource name, but has the opposite assertion and returns a Called-typed result.
     */
    public CalledFileStatisticController getSelectedCalledFileStatistic()
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledFileStatistic(
                getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    public CalledOpenFileStatisticController getSelectedCalledOpenFileStatistic()
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledOpenFileStatistic(
                getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    public CalledDetailedFileStatisticController getSelectedCalledDetailedFileStatistic()
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledDetailedFileStatistic(
                getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * Only the resource name is passed, so the view covers the whole resource rather than the
     * selection. There is no mode assertion, so this accessor and the four method statistic
     * groupings after it work for either flag value.
     */
    public CalledMethodStatisticController asCalledMethodStatistic()
        throws IOException
    {
        return CalledUtils.asCalledMethodStatistic(getResourceName());
    }

    public CalledMethodStatisticByClassController asCalledMethodStatisticByClass()
        throws IOException
    {
        return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
    }

    public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader()
        throws IOException
    {
        return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
    }

    public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage()
        throws IOException
    {
        return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
    }

    public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree()
        throws IOException
    {
        return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
    }

    /**
     * Whole-resource thread views here are for the non-called mode only. asCalledThreadIdStatistic
     * and asCalledThreadNameStatistic are the called-mode counterparts.
     */
    public ThreadIdStatisticController asThreadIdStatistic()
        throws IOException
    {
        assert !isCalled;

        return CalledUtils.asThreadIdStatistic(getResourceName());
    }

    public ThreadNameStatisticController asThreadNameStatistic()
        throws IOException
    {
        assert !isCalled;

        return CalledUtils.asThreadNameStatistic(getResourceName());
    }

    /**
     * The cast to T is unchecked because of erasure. If CalledUtils returns a controller of
     * another type, nothing fails here; the error appears later, where the caller uses the result
     * as its concrete type. The same applies to the four transforming methods that follow.
     */
    @SuppressWarnings("unchecked")
    public T removeInlining()
        throws IOException
    {
        return
            (T)
            CalledUtils.removedInliners(getResourceName());
    }

    /**
     * The filters array is handed on unchanged, so CalledUtils decides how an empty or null array
     * is treated.
     */
    @SuppressWarnings("unchecked")
    public T filterByMethod(MethodFilter[] filters)
        throws IOException
    {
        return
            (T)
            CalledUtils.filterByMethod(
                getResourceName(), filters);
    }

    @SuppressWarnings("unchecked")
    public T addFilterInliner(MethodFilter[] filters)
        throws IOException
    {
        return
            (T)
            CalledUtils.addFilterInliner(
                getResourceName(), filters);
    }

    @SuppressWarnings("unchecked")
    public T addJdkIoInliner()
        throws IOException
    {
        return
            (T)
            CalledUtils.addJdkIoInliner(getResourceName());
    }

    @SuppressWarnings("unchecked")
    public T removeJdkIoInlining()
        throws IOException
    {
        return
            (T)
            CalledUtils.removeJdkIoInlining(getResourceName());
    }

    /**
     * slot is passed through untouched as the last argument, with no range check here. The
     * selection name depends on the caller's IncludeType, so different include types can yield
     * different views.
     */
    public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType type)
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledThreadAnnotationStatistic(
                getSelectedCalledName(type), getResourceName(), slot);
    }

    public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type)
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledThreadIdStatistic(
                getSelectedCalledName(type), getResourceName());
    }

    public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type)
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledThreadNameStatistic(
                getSelectedCalledName(type), getResourceName());
    }

    /**
     * Takes the same arguments as the called-mode annotation accessor above. It differs in being
     * guarded for the non-called mode and in delegating to the plain getThreadAnnotationStatistic.
     */
    public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType type)
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getThreadAnnotationStatistic(
                getSelectedCalledName(type), getResourceName(), slot);
    }

    public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type)
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getThreadIdStatistic(
                getSelectedCalledName(type), getResourceName());
    }

    public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type)
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getThreadNameStatistic(
                getSelectedCalledName(type), getResourceName());
    }

    public CalledThreadIdStatisticController asCalledThreadIdStatistic()
        throws IOException
    {
        assert isCalled;

        return CalledUtils.asCalledThreadIdStatistic(getResourceName());
    }

    public CalledThreadNameStatisticController asCalledThreadNameStatistic()
        throws IOException
    {
        assert isCalled;

        return CalledUtils.asCalledThreadNameStatistic(getResourceName());
    }

    /**
     * There is no mode assertion, so filter statistics and filter trees are available in both
     * modes. The filters and the selection for type go to CalledUtils together.
     */
    public CalledFilterStatisticController getSelectedCalledFilterStatistic(
        MethodFilter[] filters, IncludeType type)
        throws IOException
    {
        return
            CalledUtils.getCalledFilterStatistic(
                getSelectedCalledName(type), getResourceName(), filters);
    }

    public CalledFilterTreeController getSelectedCalledFilterTree(
        MethodFilter[] filters, IncludeType type)
        throws IOException
    {
        return
            CalledUtils.getCalledFilterTree(
                getSelectedCalledName(type), getResourceName(), filters);
    }

    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type)
        throws IOException
    {
        return
            CalledUtils.getCalledMethodStatistic(
                getSelectedCalledName(type), getResourceName());
    }

    /**
     * Unlike its neighbours, this method and getSelectedCallingMethodTree use
     * getSelectedCallingName. They therefore read the selection from the calling side, even in
     * this controller.
     */
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type)
        throws IOException
    {
        return
            CalledUtils.getCallingMethodStatistic(
                getSelectedCallingName(type), getResourceName());
    }

    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type)
        throws IOException
    {
        return
            CalledUtils.getCalledMethodTree(
                getSelectedCalledName(type), getResourceName());
    }

    /**
     * Nothing is returned, and failures surface as IOException from CalledUtils. The third
     * argument is always null. The reporter is the one given to this call, not the one passed to
     * the constructor.
     */
    public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException
    {
        CalledUtils.createSnapshot(
            getResourceName(), getSelectedCalledName(type), null, reporter);
    }

    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type)
        throws IOException
    {
        return
            CalledUtils.getCallingMethodTree(
                getSelectedCallingName(type), getResourceName());
    }

    public DetailedFileStatisticController getSelectedDetailedFileStatistic()
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getDetailedFileStatistic(
                getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    /**
     * Time series come in two forms: this called form for isCalled controllers and the plain
     * TimeSeriesController below for the others. Both honour the caller's IncludeType.
     */
    public CalledTimeSeriesController getCalledTimeSeriesController(IncludeType type)
        throws IOException
    {
        assert isCalled;

        return
            CalledUtils.getCalledTimeSeries(
                getSelectedCalledName(type), getResourceName());
    }

    public TimeSeriesController getTimeSeriesController(IncludeType type)
        throws IOException
    {
        assert !isCalled;

        return
            CalledUtils.getTimeSeries(
                getSelectedCalledName(type), getResourceName());
    }
}
