/*
 * Describes the thread hotspot trace type for the configuration page. It starts from an empty
 * default configuration and adds no option controls of its own. It also supplies the images and
 * texts for the trace. It is enabled only when the capabilities report thread state sampling, or
 * when no capabilities are known.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ThreadStateCfgTraceItem extends CfgUIPage.TraceItem {
	
	/**
	 * Returns a new context each call, with no keys set, so the initial config data map starts
	 * empty.
	 */
	public static CfgContext getDefaultThreadConfiguration() {
		return new CfgContext();
	}

	@Override
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.THREAD_HOTSPOT_TRACE;
	}
	
	@Override
	public Map<String, String> getInitialConfigData() {
		return ThreadStateCfgTraceItem.getDefaultThreadConfiguration().getDataMap();
	}

	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/synchronization_trace_small.png");
	}

	@Override
	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/thread_analysis.gif");
	}

	@Override
	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("types/fixme.gif");
	}

	@Override
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("types/fixme.gif");
	}

	@Override
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("types/fixme.gif");
	}
	
	@Override
	public String getText() {
		return I18n._s("Thread Hotspot Analysis");
	}
	
	@Override
	public String getDescription() {
		return I18n._s("Description...");
	}

	@Override
	protected boolean isEnabled() {
		// A null capabilities object means nothing is known yet, so the trace stays enabled.
		return getCapabilities() != null ? 
				getCapabilities().hasThreadStateSampling() 
			:	true;
	}
}
