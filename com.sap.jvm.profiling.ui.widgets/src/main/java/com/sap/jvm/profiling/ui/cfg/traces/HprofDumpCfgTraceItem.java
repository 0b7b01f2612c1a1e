/*
 * Describes the heap dump entry, which shows objects from a snapshot of the Java heap. It supplies
 * a trace type, an initial map from a new, empty CfgContext, icons and localized texts. It
 * contributes no VM options, profiling commands or option widgets. isEnabled always returns false,
 * whatever the VM reports.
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
 * Offers configuration page for HPROF dump analysis
 */
public class HprofDumpCfgTraceItem extends CfgUIPage.TraceItem {
	
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.HPROF_DUMP;
	}
	
	public Map<String,String> getInitialConfigData() {
		// A fresh CfgContext is created per call, with no keys set here.
		return new CfgContext().getDataMap();
	}

	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/heap_dump_small.png");
	}

	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png");
	}

	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/heap_dump.png");
	}
	
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/heap_dump_disabled.png");
	}

	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/heap_dump_wiz.png");
	}
	
	public String getText() {
		return I18n._ts(I18n.TextType.XLNK, "Heap Dump Analysis");
	}
	
	public String getDescription() {
		return I18n._ts(I18n.TextType.XMSG, "Shows the objects taken from a snapshot of the Java heap.");
	} 
	
	/**
	 * This is constant, so no capability check can make this item enabled.
	 */
	@Override
	protected boolean isEnabled() {
		// always disabled
		return false;
	}
}
