/*
 * Base controller for one node of the called network. Each query builds the resource name of the
 * current selection and passes it, with this node's own resource name, to the matching CalledUtils
 * factory, which returns the controller for the view asked for. The isCalled flag is fixed at
 * construction and splits queries into two families checked by assertions: Called variants for
 * called nodes and plain ones for other nodes. Method statistics, trees, filter views and
 * snapshots serve both kinds. Getters that take an IncludeType pass it to the selection name, and
 * the others use TOTAL. View conversions and inliner changes use only the resource name and ignore
 * the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CalledDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledNetworkController;
import com.sap.jvm.profiling.controller.model.net.CalledOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.DetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.HostStatisticController;
import com.sap.jvm.profiling.controller.model.net.OpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketLatencyStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller for a node in the callednetwork. Only the methods get*(CALLED) differ
 * from methods get*(TOTAL) at the same node.
 */
public abstract class AbstractCalledController<T extends ResourceController<M>, M extends TypedModel> extends AbstractTypedController<M> implements CalledNetworkController<M, T> {
                
    /**
     * True for a called node. It is checked only by assert statements, so with assertions disabled
     * (the JVM default) a query from the wrong family is not rejected here and goes straight to
     * CalledUtils.
     */
    private final boolean isCalled;
    
    protected AbstractCalledController(ResourceName name, ProgressReporter reporter,
            boolean isCalled) throws IOException {
        super(name, reporter);
        this.isCalled = isCalled;
    }

    @Override
    public ServiceStatisticController getSelectedServiceStatistic() throws IOException {
        // Called nodes use getSelectedCalledServiceStatistic instead. This plain variant always
        // selects with TOTAL.
        assert !isCalled;
        return CalledUtils.getServiceStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public CalledServiceStatisticController getSelectedCalledServiceStatistic(IncludeType type) throws IOException {
        assert isCalled;
        // Unlike the plain service statistic, this variant takes the include type from the caller,
        // and that type decides which selection name is built.
        return CalledUtils.getCalledServiceStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public HostStatisticController getSelectedHostStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.getHostStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public CalledHostStatisticController getSelectedCalledHostStatistic(IncludeType type) throws IOException {
        assert isCalled;
        // Same pattern as the called service statistic: the caller's include type feeds the
        // selection name.
        return CalledUtils.getCalledHostStatistic(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public SocketStatisticController getSelectedSocketStatistic()
            throws IOException {
        // The plain socket queries take no include type and always select with TOTAL.
        assert !isCalled;
        return CalledUtils.getSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public OpenSocketStatisticController getSelectedOpenSocketStatistic()
            throws IOException {
        assert !isCalled;
        return CalledUtils.getOpenSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }
    
    @Override
    public SocketLatencyStatisticController getSelectedSocketLatencyStatistic()
            throws IOException {
        assert !isCalled;
        // This class offers no called-side latency query, so for called nodes only the assertion
        // stands in the way.
        return CalledUtils.getSocketLatencyStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }
    
    @Override
    public CalledSocketStatisticController getSelectedCalledSocketStatistic() throws IOException {
        assert isCalled;
        // The called socket queries take no include type either and also select with TOTAL, like
        // their plain counterparts.
        return CalledUtils.getCalledSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public CalledOpenSocketStatisticController getSelectedCalledOpenSocketStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.getCalledOpenSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }
    
    @Override
    public CalledDetailedSocketStatisticController getSelectedCalledDetailedSocketStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.getCalledDetailedSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }
    
    @Override
    public T filterByMethod(MethodFilter[] filters) throws IOException {
        // The cast to T is unchecked and erased at runtime. If CalledUtils returns a controller of
        // another kind, the ClassCastException appears in the caller where the result is stored as
        // T, not here.
        return (T) (CalledUtils.filterByMethod(getResourceName(), filters));
    }

    @Override
    public T addFilterInliner(MethodFilter[] filters) throws IOException {
        return (T) (CalledUtils.addFilterInliner(getResourceName(), filters));
    }

    @Override
    public CalledMethodStatisticController asCalledMethodStatistic()
            throws IOException {
        // Converts the whole node, with no selection, into a method statistic view, so it works on
        // called and non-called nodes alike.
        return CalledUtils.asCalledMethodStatistic(getResourceName());
    }

    @Override
    public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() 
            throws IOException {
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
    public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
        // Thread views by conversion come in two families: these plain ones for non-called nodes,
        // and asCalledThreadIdStatistic and asCalledThreadNameStatistic for called nodes.
        assert !isCalled;
        return CalledUtils.asThreadIdStatistic(getResourceName());
    }

    @Override
    public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
        assert !isCalled;
        return CalledUtils.asThreadNameStatistic(getResourceName());
    }
    
    @Override
    public T removeInlining() throws IOException {
        // Same unchecked cast to T as filterByMethod, and likewise built from the resource name
        // alone.
        return (T) (CalledUtils.removedInliners(getResourceName()));
    }

    @Override
    public T addJdkNetworkInliner() throws IOException {
        return (T) (CalledUtils.addJdkNetworkInliner(getResourceName()));
    }
    
    @Override
    public T removeJdkNetworkInlining() throws IOException {
        return (T) (CalledUtils.removeJdkNetworkInlining(getResourceName()));
    }

    @Override
    public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(final int slot, final IncludeType type) throws IOException {
        assert isCalled;
        // The slot chooses which thread annotation is tallied and is passed through unchanged,
        // together with the selection for the given include type.
        return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
    }
    
    @Override
    public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(final IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }
    
    @Override
    public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(final IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }
    
    @Override
    public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(final int slot, final IncludeType type) throws IOException {
        assert !isCalled;
        // Plain counterpart for non-called nodes. The slot and include type are handled as in the
        // called variant.
        return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(type), getResourceName(), slot);
    }
    
    @Override
    public ThreadIdStatisticController getSelectedThreadIdStatistic(final IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getThreadIdStatistic(getSelectedCalledName(type), getResourceName());
    }
    
    @Override
    public ThreadNameStatisticController getSelectedThreadNameStatistic(final IncludeType type) throws IOException {
        assert !isCalled;
        return CalledUtils.getThreadNameStatistic(getSelectedCalledName(type), getResourceName());
    }
    
    @Override
    public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
        assert isCalled;
        // Called counterpart of asThreadIdStatistic. It likewise uses only the resource name,
        // without the selection.
        return CalledUtils.asCalledThreadIdStatistic(getResourceName());
    }
    
    @Override
    public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
        assert isCalled;
        return CalledUtils.asCalledThreadNameStatistic(getResourceName());
    }
    
    @Override
    public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType type)
        throws IOException {
        
        // There is no isCalled assertion, so filter views are available on both kinds of node. The
        // filters go to CalledUtils as given.
        return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(type), getResourceName(), filters); 
    }
    
    @Override
    public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType type) throws IOException {
        
        return CalledUtils.getCalledFilterTree(getSelectedCalledName(type), getResourceName(), filters); 
    }
    
    @Override
    public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException {
        // Offered to both kinds of node, and honours the caller's include type when building the
        // selection.
        return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
    }
    
    @Override
    public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException {
        // Calling views are built from getSelectedCallingName rather than the called selection
        // name used by the other queries.
        return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
    }
    
    @Override
    public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException {
        return CalledUtils.getCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
    }
    
    @Override
    public void createSnapshot(IncludeType includeType, ProgressReporter progress) throws IOException {
        // Asks CalledUtils to create a snapshot from this node's name and the selection for the
        // given include type. The third argument is always null, and progress goes to the given
        // reporter.
        CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(includeType), null, progress);
    }

    @Override
    public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException {
        return CalledUtils.getCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
    }

    @Override
    public DetailedSocketStatisticController getSelectedDetailedSocketStatistic() throws IOException {
        assert !isCalled;
        // Non-called counterpart of getSelectedCalledDetailedSocketStatistic, also fixed to TOTAL.
        return CalledUtils.getDetailedSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
    }

    @Override
    public TimeSeriesController getSelectedTimeSeriesController(final IncludeType type) throws IOException {
        assert !isCalled;
        // The time series comes in two families like the thread views: this one for non-called
        // nodes and getSelectedCalledTimeSeriesController for called ones.
        return CalledUtils.getTimeSeries(getSelectedCalledName(type), getResourceName());
    }

    @Override
    public CalledTimeSeriesController getSelectedCalledTimeSeriesController(final IncludeType type) throws IOException {
        assert isCalled;
        return CalledUtils.getCalledTimeSeries(getSelectedCalledName(type), getResourceName());
    }
    
    @Override
    public boolean hasHeartBeat() {
        // The result depends only on whether the session's capabilities include a heartbeat trace,
        // not on isCalled or the selection.
        return this.getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
    }

}
