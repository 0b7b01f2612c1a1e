/*
 * Describes the GC history file item, which requests the garbage collection history file and turns
 * it into a new profiling session. It supplies a trace type, an initial configuration map built
 * from a bare CfgContext, icons and localized texts. It adds no options or commands of its own,
 * and isEnabled returns false unconditionally.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class GcHistoryFileDumpCfgTraceItem extends CfgUIPage.TraceItem {

	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.GC_HISTORY_FILE_DUMP;
	}
	
	@Override
	public Map<String, String> getInitialConfigData() {
		return new CfgContext().getDataMap();
	}

	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_history.png");
	}

	@Override
	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_history_small.png");
	}

	@Override
	public Image getLargeImage() {
		// Returns the same resource as getImage, so the normal and large icons are identical for
		// this item.
		return ProfilingIconsPlugin.getImage("profiling/gc_history.png");
	}
	
	@Override
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/gc_history_disabled.png");
	}

	@Override
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/gc_history_wiz.png");
	}
	
	public String getText() {
		return I18n._ts(I18n.TextType.XLNK, "GC History");
	}
	
	public String getDescription() {
		return I18n._ts(I18n.TextType.XMSG, "Request the garbage collection history file and creates a new profiling session out of it.");
	}

	/**
	 * This is a constant false, and it ignores the capabilities.
	 */
	@Override
	protected boolean isEnabled() {
		// always disabled
		return false;
	}
}
