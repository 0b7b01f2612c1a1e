/*
 * Configures the synchronization trace, which has no settings of its own. Its default context is
 * empty, and command generation adds only the start command or VM flag plus thread filters. It
 * always reports itself valid. It is enabled unless known capabilities report that no
 * synchronization trace is available.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

public final class SynchronizationCfgTraceItem extends CfgUIPage.TraceItem {

	/**
	 * The single VM flag emitted by createVmOptions.
	 */
	private static final String ARG_SYNC_TRC		= "-XX:+ProfilingSynchronizationTrace"; //$NON-NLS-1$
	
	private static final String JPC_SYNC	= "start synchronization trace"; //$NON-NLS-1$
	 
	/**
	 * Empty context, so getInitialConfigData returns a map from a context with nothing set.
	 */
	public static CfgContext getDefaultSynchronizationConfiguration() {
		return new CfgContext();
	}
	
	
	@Override
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.SYNCHRONIZATION_TRACE;
	}
	
	/**
	 * Order is base commands, then the start command, then filter commands; unlike the performance
	 * item, no method-parameter commands are added.
	 */
	@Override
	protected void createJvmProfCommands(StringBuilder options, String prfFile) {
		super.createJvmProfCommands(options, prfFile);
		
		appendJvmProfCommand(JPC_SYNC, options);

		appendJvmProfFilterCommands(options);
	}

	/**
	 * Adds the trace flag after the base options, followed by thread filter options.
	 */
	@Override
	protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
		super.createVmOptions(options, prfFile, singleLine);
		
		appendVMOption(ARG_SYNC_TRC, options, singleLine);
		appendThreadFilterOptions(options, singleLine);
	}
		

	@Override
	public Map<String, String> getInitialConfigData() {
		return getDefaultSynchronizationConfiguration().getDataMap();
	}

	/**
	 * This override and configValueUpdate only delegate to the superclass, since this item has no
	 * widgets of its own.
	 */
	@Override
	public void enableStateChanged(boolean enable) {
		super.enableStateChanged(enable);
	}
	
	@Override
	protected void configValueUpdate(String key) {
		super.configValueUpdate(key);
	}

	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/synchronization_trace_small.png");  //$NON-NLS-1$
	}
	
	@Override
	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/synchronization_analysis.png");  //$NON-NLS-1$
	}
	
	@Override
	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/synchronization_trace.png");  //$NON-NLS-1$
	}
	
	@Override
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/synchronization_trace_disabled.png"); //$NON-NLS-1$
	}
	
	@Override
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/synchronization_trace_wiz.png");  //$NON-NLS-1$
	}

	@Override
	public String getText() {
		return I18n._ts(TextType.XGRP, "Synchronization Analysis");
	}

	@Override
	public String getDescription() {
		return I18n._ts(TextType.XTOL, "Shows the most contended locks and the threads waiting for or holding them.");
	}

	/**
	 * Because isValid always returns true, this always returns null.
	 */
	@Override
	public String getInvalidMessage() {
		return isValid() ? null : I18n._ts(TextType.XMSG, "The synchronization analysis cannot be started! ");
	}

	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * With no capabilities known the trace is treated as enabled; otherwise the system info
	 * decides.
	 */
	@Override
	protected boolean isEnabled() {
		return getCapabilities() != null ? getCapabilities().getSystemInfo().hasSynchronizationTrace() : true;
	}
}
