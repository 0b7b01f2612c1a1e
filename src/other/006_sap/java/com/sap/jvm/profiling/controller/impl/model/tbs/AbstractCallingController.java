/*
 * Base class for controllers of calling-method views: each query builds a resource name and
 * delegates to CallingUtils or ValueSetUtils, which create the resulting controller. The
 * getSelected* getters pair the selected called or calling name for an IncludeType with
 * getResourceName(). The as* conversions and the transforming methods (addFilterInliner,
 * filterByMethod, removeInlining) use getResourceName() alone. Unlike the called base class, it
 * has no isCalled flag and no assertions restricting which getters apply.
 * Compiled-versus-interpreted values are computed after the calling name is switched to its called
 * form.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends
        AbstractTypedController<M> implements CallingPerformanceController<T> {

    protected AbstractCallingController(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    /**
     * This value is passed to CallingUtils.createSnapshot as the third argument. Subclasses can
     * override it to supply a different value.
     */
    protected String getSnapshotName() {
        return "Snapshot";
    }

    /**
     * The cast is unchecked, so CallingUtils must return a controller of the subclass's type T. A
     * mismatch between ResourceController types is not detected inside this method.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T addFilterInliner(MethodFilter[] filter) throws IOException {
        return (T) CallingUtils.addFilterInliner(getResourceName(), filter);
    }

    @Override
    public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
        return CallingUtils.asCallingMethodStatistic(getResourceName());
    }

    /**
     * Several conversions return a plain ResourceController rather than a specific controller
     * interface, so a caller that needs the specific type must cast it.
     */
    @Override
    public ResourceController asCallingMethodStatisticByClass() throws IOException {
        return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
    }

    @Override
    public ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
        return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
    }

    @Override
    public ResourceController asCallingMethodStatisticByPackage() throws IOException {
        return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
    }

    @Override
    public ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
        return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
    }

    @Override
    public ResourceController asThreadIdStatistic() throws IOException {
        return CallingUtils.asThreadIdStatistic(getResourceName());
    }

    @Override
    public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
        return CallingUtils.asThreadNameStatistic(getResourceName());
    }

    /**
     * The snapshot is taken from the selected calling name for the given type, with
     * getSnapshotName() passed alongside it.
     */
    @Override
    public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
        CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), getSnapshotName(), reporter);
    }

    @SuppressWarnings("unchecked")
    public T filterByMethod(MethodFilter[] filters) throws IOException {
        return (T) CallingUtils.filterByMethod(getResourceName(), filters);
    }

    /**
     * Called views here use getSelectedCalledName and calling views use getSelectedCallingName,
     * each combined with the resource name.
     */
    @Override
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
        return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
        return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
        return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
    }

    @Override
    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
        return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
    }

    /**
     * referencedSlot is passed unchanged to CallingUtils together with the selected calling name.
     */
    @Override
    public ResourceController getSelectedCallingThreadAnnotationStatistic(int referencedSlot, IncludeType type)
            throws IOException {
        return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(),
                referencedSlot);
    }

    @Override
    public ResourceController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
        return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
    }

    @Override
    public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type)
            throws IOException {
        return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T removeInlining() throws IOException {
        return (T) CallingUtils.removedInliners(getResourceName());
    }

    /**
     * Starts from the calling name for TOTAL under the given selection setting, then appends a
     * SwitchToCalled element before passing it to ValueSetUtils. The called controller, by
     * contrast, passes its called name with no such element. useSelections also goes to
     * ValueSetUtils.
     */
    @Override
    public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean useSelections) throws IOException {
        return ValueSetUtils.getCompiledVsInterpretedController(getCallingName(IncludeType.TOTAL, useSelections)
                .addElement(new SwitchToCalled()), getResourceName(), useSelections);
    }

    @Override
    public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean useSelections)
            throws IOException {
        // Uses the same SwitchToCalled construction as getCompiledVsInterpretedController; only
        // the factory differs.
        return ValueSetUtils.getDetailedCompiledVsInterpretedController(getCallingName(IncludeType.TOTAL, useSelections)
                .addElement(new SwitchToCalled()), getResourceName(), useSelections);
    }

    /**
     * Reads the heartbeat capability from the resource's session and is independent of the
     * selection.
     */
    @Override
    public boolean hasHeartBeat() {
        return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
    }

}
