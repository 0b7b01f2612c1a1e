/*
 * Configures method tracing. It keeps the base VM options and commands unchanged and only restyles
 * the base option page. The page gets a one-column layout and a zero-height spacer label. The item
 * is always valid. It is enabled when the capabilities are unknown, or when the system info
 * reports method trace support.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Offers configuration page for method traces
 */
public final class MethodCfgTraceItem extends CfgUIPage.TraceItem {

	/**
	 * @return an instance of the method specific configuration
	 */
	public static CfgContext getDefaultMethodConfiguration() {
		// An empty context, so the method item defines no configuration keys of its own.
		CfgContext ctx = new CfgContext();
		
		return ctx;
	}
	
	
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.METHOD_TRACE;
	}
	
	public Map<String,String> getInitialConfigData() {
		return getDefaultMethodConfiguration().getDataMap();
	}
	
	public PageParts createOptionPage(Composite parent) {
		// The base class builds the page first, and mainPart is the composite this item may fill.
		PageParts parts = super.createOptionPage(parent);
		Composite mainCmp = parts.mainPart;
				
		// This replaces whatever layout the base class set on mainPart with a single column whose
		// cells have unequal widths.
		mainCmp.setLayout(new GridLayout(1, false));
		
		// zero-height spacer
		GridData spaceData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		// heightHint 0 keeps the label invisible, while the GridData spans two rows vertically and
		// fills the width.
		spaceData.heightHint = 0;
		// The label exists only for layout. It holds no text and gets no listener.
		new Label(mainCmp, SWT.FLAT).setLayoutData(spaceData);
		
		return parts;
	}
	
	
	/**
	 * This is a plain pass-through, since the spacer label needs no enabling.
	 */
	public void enableStateChanged(boolean enable) {
		super.enableStateChanged(enable);
	}
	
	/**
	 * The method item has no keys of its own, so updates are handled entirely by the base class.
	 */
	protected void configValueUpdate(String key) {
		super.configValueUpdate(key);
	}

	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/method_trace_small.png");
	}

	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/method_analysis.gif");
	}

	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/method_trace.png");
	}
	
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/method_trace_disabled.png");
	}
	
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/method_trace_wiz.png");
	}

	public String getText() {
		return I18n._s("Method Analysis");
	}

	public String getDescription() {
		return I18n._s("Shows the invoked methods.");
	}
	
	@Override
	public String getInvalidMessage() {
		// isValid always returns true here, so this message is never produced.
		return isValid() ? null : I18n._s("The method analysis cannot be started! ");
	}
	
	@Override
	public boolean isValid() {
	    return true;
	}

	@Override
	protected boolean isEnabled() {
		// A null capabilities object counts as enabled. Otherwise hasMethodTrace from the system
		// info decides.
		return getCapabilities() != null ? getCapabilities().getSystemInfo().hasMethodTrace() : true;
	}
	
}
