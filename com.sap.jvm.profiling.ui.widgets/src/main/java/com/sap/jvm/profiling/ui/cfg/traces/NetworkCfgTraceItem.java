/*
 * Configures network I/O tracing with one user option, KEY_RESOLVE_ALL_HOSTS, which defaults to
 * true. A check button on the option page edits it: the button writes the value through setValue,
 * and configValueUpdate copies the stored value back into the button. When commands are built, the
 * value is read from the configuration context and emitted after the start command. The VM flag
 * and thread filters are added to the base VM options. createOptionPage must run before
 * configValueUpdate handles this key, because the button only exists after that.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Offers configuration page for network analysis
 */
public final class NetworkCfgTraceItem extends CfgUIPage.TraceItem {

	/*
	 * Configuration context keys
	 */
	public static final String KEY_RESOLVE_ALL_HOSTS	= "KEY_RESOLVE_ALL_HOSTS";

	// Profiling VM flags
	private static final String ARG_NET_TRC 			= "-XX:+ProfilingNetworkTrace";

	// JPC 
	private static final String JPC_NET 				= "start net trace";
	/**
	 * This is a command prefix. It is paired with a boolean in the appendJvmProfCommand overload
	 * rather than used as a complete command.
	 */
	private static final String JPC_RESOLVE_ALL_HOSTS	= "resolveAllHosts=";

	/**
	 * @return an instance of the network specific configuration
	 */
	public static CfgContext getDefaultNetworkConfiguration() {
		CfgContext ctx = new CfgContext();
		
		// Host resolution is on by default, so a new network configuration asks for names of
		// connections that are already open.
		ctx.setValue(KEY_RESOLVE_ALL_HOSTS, true);

		return ctx;
	}
	
	
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.NETWORK_TRACE;
	}
	
	public Map<String,String> getInitialConfigData() {
		return getDefaultNetworkConfiguration().getDataMap();
	}

    /**
     * Null until createOptionPage builds it. configValueUpdate assumes it exists when the key is
     * KEY_RESOLVE_ALL_HOSTS.
     */
    private Button resolveAllHostsButton;


	@Override
	protected void createJvmProfCommands(StringBuilder options, String prfFile) {
		super.createJvmProfCommands(options, prfFile);

		// The command output reads the stored context value, not the button, so it is correct even
		// when no page was ever built.
		CfgContext ctx = getConfigurationContext();

		appendJvmProfCommand(JPC_NET, options);
		// This is written right after the start command and before the filter commands, so the
		// option is next to the trace it configures.
		appendJvmProfCommand(JPC_RESOLVE_ALL_HOSTS, ctx.getBooleanValue(KEY_RESOLVE_ALL_HOSTS), options);
		appendJvmProfFilterCommands(options);
	}

	@Override
	protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
		super.createVmOptions(options, prfFile, singleLine);

		appendVMOption(ARG_NET_TRC, options, singleLine);
		// The same thread filters are also written as profiling commands in createJvmProfCommands.
		appendThreadFilterOptions(options, singleLine);
	}

	public PageParts createOptionPage(Composite parent) {
		PageParts parts = super.createOptionPage(parent);
		Composite mainCmp = parts.mainPart;
		
		mainCmp.setLayout(new GridLayout(1, false));
		
		// zero-height spacer
		GridData spaceData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Unlike the method item's spacer, this GridData covers a single cell, and heightHint 0
		// keeps it invisible.
		spaceData.heightHint = 0;
		new Label(mainCmp, SWT.FLAT).setLayoutData(spaceData);
		
		resolveAllHostsButton = createCheckButton(mainCmp, I18n._ts(I18n.TextType.XCKL, "Resolve host names of all connections"));
		resolveAllHostsButton.setToolTipText(
				I18n._ts(
						I18n.TextType.YMSG,
						"Resolves host names of initially open connections when the analysis is started. This may cause a pause\n" +
						"due to the associated reverse DNS lookup. Disable this option to omit the pause.")
				);
        // The button starts from the stored value, which is true unless the configuration says
        // otherwise.
        resolveAllHostsButton.setSelection(getBooleanValue(KEY_RESOLVE_ALL_HOSTS));
        resolveAllHostsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each click stores the new selection, and createJvmProfCommands later reads that
                // stored value.
                setValue(KEY_RESOLVE_ALL_HOSTS, resolveAllHostsButton.getSelection());                
            }
        });        
		
		return parts;
	}
	
	
	public void enableStateChanged(boolean enable) {
		super.enableStateChanged(enable);
	}
	
	protected void configValueUpdate(String key) {
		super.configValueUpdate(key);
		
		if (key.equals(KEY_RESOLVE_ALL_HOSTS)) {
            // This keeps the button in step when the value is changed from outside the widget, for
            // example when another configuration is loaded.
            resolveAllHostsButton.setSelection(getBooleanValue(key));
		}
	}

	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/net_trace_small.png");
	}

	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/net_analysis.gif");
	}

	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/net_trace.png");
	}
	
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/net_trace_disabled.png");
	}
	
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/net_trace_wiz.png");
	}

	public String getText() {
		return I18n._s("Network I/O Analysis");
	}

	public String getDescription() {
		return I18n._s("Shows the number of transferred I/O bytes and the methods transferring them.");
	}
	
	@Override
	public String getInvalidMessage() {
		// isValid is constant true here, so this returns null.
		return isValid() ? null : I18n._s("The Network I/O analysis cannot be started! ");
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	

	@Override
	protected boolean isEnabled() {
		// Returns true when capabilities are unknown; otherwise the result is hasNetworkTrace from
		// the system info.
		return getCapabilities() != null ? getCapabilities().getSystemInfo().hasNetworkTrace() : true;
	}
	
}
