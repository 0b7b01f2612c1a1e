/*
 * Controls a GC report: builds a typed report model and wires its named links to resource names
 * for time series and GC value statistic controllers. The model's provider depends on the last
 * resource-name element: a configuration-report element selects the configuration-only provider,
 * and any other element selects the full report provider. Link targets are built by replacing this
 * controller's last resource-name element with filter and create elements. The statistic link
 * parses comma-separated GC ids from its options to filter the statistic. The report has no GC
 * selection, and snapshot creation does nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcReportController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcConfigurationReportProvider;
import com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcReportProvider;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcPromotionFailures;
import com.sap.jvm.profiling.viewer.report.ReportLinkResolver;

import java.io.IOException;

public final class GcReportControllerImpl extends AbstractGcController<GcReportController, TypedReportModel> 
	implements GcReportController {

	public GcReportControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
		// Runs after the superclass constructor, because it reads the model through getModel.
		initModel();
	}
	
	@Override
	public long[] getSelectedGcIds() {
		// The report has no GC selection, so the result is always empty.
		return new long[0];
	}
	
	@Override
	public void createSnapshot(ProgressReporter reporter) throws IOException {
		//no support for this
	}
	
	protected void initModel() {
		TypedReportModel reportModel = getModel();
		
		// Each key is a link location in the report, mapped to a fixed resource name.
		reportModel.addLinkLocation("gc_report_system_load_timeseries", getSystemLoadTimeSeriesName());
		reportModel.addLinkLocation("gc_report_conc_gc_timeseries", getConcGcTimeSeriesName());
		reportModel.addLinkLocation("gc_report_gc_statistic_promotion_failures", getGcStatisticPromotionFailuresName());
		
		// Resolved per click, because the target depends on the link's options.
		reportModel.setLinkResolver("gc_report_gc_statistic", new ReportLinkResolver() {
			
			@Override
			public ResourceName getResourceName(String location, String options) {
				// Options "12,40" filter the statistic to GCs 12 and 40; null options give the
				// unfiltered statistic.
				if (options != null) {
					long[] gcIds = getLongsFromOptions(options);
					return getGcStatisticFilteredName(gcIds);
				}
				return getGcStatisticName();
			}
		});
	}
	
	@Override
	protected ResourceName getModelName() {
    	ResourceNameElement createElement = getResourceName().getLastElement();
    	// A configuration-report controller element selects the configuration-only provider; any
    	// other last element selects the full report.
    	boolean justConfiguration = createElement instanceof Elements.CreateGcConfigurationReportController;
    	return getBaseName()
    			.addElement(justConfiguration ? new CreateGcConfigurationReportProvider() : new CreateGcReportProvider())
    			.addElement(new CreateTypedReportModel());
    }
	
	protected ResourceName getSystemLoadTimeSeriesName() {
		GcTimeSeriesSelection loadTimeSeries = new GcTimeSeriesSelection();
		loadTimeSeries.addArea(GcEventAttribute.SYSTEM_LOAD_AVERAGE.getShortDescription(
				getResourceName().getSession()), new int[]{616,617,618,619});
		return getSelectedTimeSeriesName(loadTimeSeries);
    }
	
	protected ResourceName getConcGcTimeSeriesName() {
		GcTimeSeriesSelection loadTimeSeries = new GcTimeSeriesSelection();
		loadTimeSeries.addArea(I18n._t(I18n.TextType.XFLD, "Concurrent GCs and GC Duration"), 
				new int[]{6, 613});
		return getSelectedTimeSeriesName(loadTimeSeries);
    }
	
	protected ResourceName getGcStatisticName() {
		return getResourceNameImpl(new Elements.CreateGcValueStatisticController());
	}

	protected ResourceName getGcStatisticPromotionFailuresName() {
		return getResourceNameImpl(new FilterByGcPromotionFailures(),
    			new Elements.CreateGcValueStatisticController()); 
	}
	
	protected ResourceName getGcStatisticFilteredName(long[] ids) {
		return getResourceNameImpl(new FilterByGcId(ids),
    			new Elements.CreateGcValueStatisticController());
	}
	
	/**
	 * Strips this controller's own last element and appends the given elements in order, e.g.
	 * base/controller with filter and create gives base/filter/create.
	 */
	private ResourceName getResourceNameImpl(ResourceNameElement... toAdd) {
		ResourceName parent = getResourceName();
		ResourceName result = parent.stripLastElement();
		for (ResourceNameElement element : toAdd) {
			result = result.addElement(element);
		}
		return result;
	}

	@Override
	public ResourceController getResourceController(ResourceName name)
			throws IOException {
		// Resolution is relative to this controller's resource name.
		return ResourceControllerUtils.getResourceController(getResourceName(), name);
	}
	
	private long[] getLongsFromOptions(String options) {
		// Long.parseLong does not trim, so "1, 2" throws NumberFormatException on " 2", and so
		// does an empty string.
		String[] ids = options.split(",");
		long[] gcIds = new long[ids.length];
		for (int i = 0; i < ids.length; i++) {
			gcIds[i] = Long.parseLong(ids[i]);
		}
		return gcIds;
	}
}
