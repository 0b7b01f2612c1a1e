/*
 * Supplies the garbage collection entry for the configuration page: a trace type, an initial
 * configuration map, five icons, a label and a description. The map comes from a new CfgContext on
 * which nothing is set. This item adds no VM options, profiling commands or option widgets of its
 * own. isEnabled returns false unconditionally, so this item never reports itself as enabled,
 * whatever the VM's capabilities.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Offers configuration page for garbage collection (gc) analysis
 */
public class GcCfgTraceItem extends CfgUIPage.TraceItem {

	/**
	 * @return an instance of the GC specific configuration
	 */
	public static CfgContext getDefaultGcConfiguration() {
		// No values are set on the context, so every key in the initial map comes from the
		// CfgContext constructor alone.
		CfgContext ctx = new CfgContext();
		
		return ctx;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.GC_TRACE;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Map<String,String> getInitialConfigData() {
		// A new context is built on each call, so two calls never share the same CfgContext
		// instance.
		return getDefaultGcConfiguration().getDataMap();
	}

	/**
	 * {@inheritDoc}
	 */
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_trace_small.png");
	}

	/**
	 * {@inheritDoc}
	 */
	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_analysis.gif");
	}

	/**
	 * {@inheritDoc}
	 */
	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_trace.png");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/gc_trace_disabled.png");
	}

	/**
	 * {@inheritDoc}
	 */
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_trace_wiz.png");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getText() {
		return I18n._s("Garbage Collection Analysis");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return I18n._ts(I18n.TextType.XMSG, "Shows the recorded garbage collections and detailed statistical and graphical information about them.");
	}
	
	/**
	 * Unlike the I/O, method and network items, this does not consult getCapabilities at all.
	 */
	@Override
	protected boolean isEnabled() {
		// always disabled
		return false;
	}
	
}
