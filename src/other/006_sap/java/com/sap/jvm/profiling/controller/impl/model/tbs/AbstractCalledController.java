/*
 * Base class for controllers of called-method views over a profiling resource. Each query builds a
 * resource name and hands it to CalledUtils or ValueSetUtils, which return the matching
 * controller. The getSelected* getters combine the selected called or calling name for an
 * IncludeType with getResourceName(). The as* conversions and the transforming methods use
 * getResourceName() alone, so they ignore the current selection. The isCalled flag is fixed at
 * construction and splits the thread, parameter and time-series queries into two groups, each
 * guarded by an assertion for one value of the flag. Subclasses bind T, the type returned by the
 * transforming methods, and M, the typed model.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.NativeVsNonNativeController;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel> extends
        AbstractTypedController<M> implements CalledPerformanceController<T> {

    /**
     * Selects which assertion-guarded getters this controller may serve. True allows the Called*
     * thread statistics, parameter-value, invocation and called time-series getters. False allows
     * the plain thread statistics, method-parameter and time-series getters. The checks run only
     * when assertions are enabled, so with them off a call from the wrong group goes ahead
     * unchecked.
     */
    private final boolean isCalled;

    /**
     * Subclasses pass isCalled as a constant; for example, the thread-annotation statistic
     * controller passes true.
     */
    protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
        super(name, reporter);
        this.isCalled = isCalled;
    }

    /**
     * Every getSelected* method pairs a selected called or calling name for the given IncludeType
     * with getResourceName(). The helper uses that pair to build the resulting controller.
     */
    @Override
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
        return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
    }

    /**
     * Calling views are resolved from getSelectedCallingName rather than the called name, as
     * getSelectedCallingMethodStatistic also does.
     */
    @Override
    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
        return CalledUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
    }

    /**
     * Declared final, so subclasses cannot change how the slot and selection are forwarded. Only
     * controllers constructed with isCalled false may use it.
     */
    @Override
    public final ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int referencedSlot,
            IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), referencedSlot);
    }

    @Override
    public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType type)
            throws IOException {
        return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters);
    }

    @Override
    public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType type)
            throws IOException {
        return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters);
    }

    /**
     * Counterpart of getSelectedThreadAnnotationStatistic for controllers constructed with
     * isCalled true. referencedSlot is forwarded unchanged.
     */
    @Override
    public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int referencedSlot,
            IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(),
                referencedSlot);
    }

    @Override
    public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type)
            throws IOException {
        assert isCalled;
        return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
        return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
    }

    /**
     * The as* conversions pass only getResourceName(), so the whole resource becomes another view
     * regardless of any selection held in the model.
     */
    @Override
    public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
        return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
    }

    @Override
    public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException {
        return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
    }

    @Override
    public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException {
        return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
    }

    @Override
    public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException {
        return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
    }

    @Override
    public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
        return CalledUtils.asCalledMethodStatistic(getResourceName());
    }

    /**
     * The plain and Called thread-id conversions are mutually exclusive, because each asserts the
     * opposite value of isCalled; the thread-name pair below follows the same rule.
     */
    @Override
    public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asThreadIdStatistic(getResourceName());
    }

    @Override
    public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asCalledThreadIdStatistic(getResourceName());
    }

    @Override
    public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asThreadNameStatistic(getResourceName());
    }

    @Override
    public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asCalledThreadNameStatistic(getResourceName());
    }

    @Override
    public MethodParameterStatisticController getSelectedMethodParameterStatistic(IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public ParameterValueStatisticController getSelectedParameterValueStatistic(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getParameterValueStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public MethodInvocationStatisticController getSelectedMethodInvocationStatistic(IncludeType type)
            throws IOException {
        assert isCalled;
        return CalledUtils.getMethodInvocationStatistic(getSelectedCalledName(type), getResourceName());
    }

    /**
     * The cast is unchecked, so CalledUtils must return a controller of the subclass's type T.
     * Because of erasure, a mismatch between two ResourceController types is not caught here but
     * only where the caller uses the result as its concrete type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T filterByMethod(MethodFilter[] filters) throws IOException {
        return (T) CalledUtils.filterByMethod(getResourceName(), filters);
    }

    /**
     * Like filterByMethod, this works on the whole resource name and casts the helper's result to
     * T without a check.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T removeInlining() throws IOException {
        return (T) CalledUtils.removedInliners(getResourceName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T addFilterInliner(MethodFilter[] filter) throws IOException {
        return (T) CalledUtils.addFilterInliner(getResourceName(), filter);
    }

    /**
     * The snapshot is taken from the selected called name for the given type. The third argument
     * is null here, whereas the calling controller passes getSnapshotName().
     */
    @Override
    public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
        CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
    }

    /**
     * Always uses IncludeType.TOTAL. useSelection is handed both to getCalledName and to
     * ValueSetUtils, so the name and the value set are built with the same setting.
     */
    @Override
    public NativeVsNonNativeController getNativeVsNonNativeController(boolean useSelection) throws IOException {
        return ValueSetUtils.getNativeVsNonNativeController(getCalledName(IncludeType.TOTAL, useSelection),
                getResourceName(), useSelection);
    }

    /**
     * Builds the name the same way as getNativeVsNonNativeController; only the ValueSetUtils
     * factory differs.
     */
    @Override
    public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean useSelection) throws IOException {
        return ValueSetUtils.getCompiledVsInterpretedController(getCalledName(IncludeType.TOTAL, useSelection),
                getResourceName(), useSelection);
    }

    @Override
    public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean useSelection)
            throws IOException {
        return ValueSetUtils.getDetailedCompiledVsInterpretedController(getCalledName(IncludeType.TOTAL, useSelection),
                getResourceName(), useSelection);
    }

    /**
     * Called time series require isCalled true; getSelectedTimeSeriesController below is the
     * counterpart for isCalled false.
     */
    @Override
    public CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getCalledTimeSeries(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public TimeSeriesController getSelectedTimeSeriesController(IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getTimeSeries(getSelectedCalledName(type), getResourceName());
    }

    /**
     * Depends only on the capabilities of this resource's session, not on the selection or on
     * isCalled.
     */
    @Override
    public boolean hasHeartBeat() {
        return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
    }

}
