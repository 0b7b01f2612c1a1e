/*
 * Configures file I/O tracing. It inherits the base option page and extends the two outputs of the
 * base class. createVmOptions adds the -XX:+ProfilingIOTrace flag and thread filter options.
 * createJvmProfCommands adds the start command and filter commands. Each override calls super
 * first, so the base output always comes before the I/O-specific part. The item reports itself
 * enabled only when the capabilities are unknown or the system info says I/O tracing is available.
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
 * Offers configuration page for i/o analysis
 */
public final class IOCfgTraceItem extends CfgUIPage.TraceItem {

	// Profiling VM flags
	private static final String ARG_IO_TRC 			= "-XX:+ProfilingIOTrace";

	// JPC 
	private static final String JPC_IO 				= "start I/O trace";
	
	/**
	 * @return an instance of the I/O specific configuration
	 */
	public static CfgContext getDefaultIOConfiguration() {
		// Nothing is set on the context, so the I/O item has no configuration keys of its own.
		CfgContext ctx = new CfgContext();
		
		return ctx;
	}
	
	
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.IO_TRACE;
	}
	
	public Map<String,String> getInitialConfigData() {
		return getDefaultIOConfiguration().getDataMap();
	}
	
	@Override
	protected void createJvmProfCommands(StringBuilder options, String prfFile) {
		// Base commands are written first, so the I/O start command and filters follow them in the
		// same builder.
		super.createJvmProfCommands(options, prfFile);
		
		appendJvmProfCommand(JPC_IO, options);
		// The filter commands come after the start command, the same order the network item uses.
		appendJvmProfFilterCommands(options);
	}

	@Override
	protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
		// The base VM options go first, and the I/O trace flag is appended after them, with the
		// same singleLine formatting.
		super.createVmOptions(options, prfFile, singleLine);
		
		appendVMOption(ARG_IO_TRC, options, singleLine);
		// Thread filters are appended as VM options here and as profiling commands in
		// createJvmProfCommands, so both outputs carry them.
		appendThreadFilterOptions(options, singleLine);
	}
	
	@Override
	public void enableStateChanged(boolean enable) {
		// This only delegates; the I/O page has no widgets of its own to enable or disable.
		super.enableStateChanged(enable);
	}

	@Override
	protected void configValueUpdate(String key) {
		// There is no I/O-specific key to react to, so every update is left to the base class.
		super.configValueUpdate(key);
	}


	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/io_trace_small.png");
	}

	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/io_analysis.gif");
	}

	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/io_trace.png");
	}
	
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/io_trace_disabled.png");
	}
	
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/io_trace_WIZ.png");
	}

	public String getText() {
		return I18n._s("File I/O Analysis");
	}

	public String getDescription() {
		return I18n._s("Shows the number of transferred I/O bytes and the methods transferring them.");
	}
	
	@Override
	public String getInvalidMessage() {
		// Because isValid is constant true, this always returns null as written.
		return isValid() ? null : I18n._s("The File I/O analysis cannot be started! ");
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	

	@Override
	protected boolean isEnabled() {
		// When no capabilities are known, for example before connecting, this defaults to true;
		// otherwise it depends on hasIOTrace from the system info.
		return getCapabilities() != null ? getCapabilities().getSystemInfo().hasIOTrace() : true;
	}
	
}
