/*
 * Configures method parameter tracing, in which the user picks the method parameters whose values
 * are traced. createOptionPage must run before the other overrides, because it creates the
 * MethodParameterOptionPage they use. That page decides validity, follows the enable state, and
 * receives the KEY_METHOD_PARAMETERS value on each update. Its property changes are sent on
 * through notifyConfigurationPageProperyChange. The base VM options and commands are extended with
 * the start command and the MPT-specific parts, and thread filters are turned off for this page.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterOptionPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Unlike the network item, this class keeps no key default in its context. KEY_METHOD_PARAMETERS
 * is only read in configValueUpdate.
 */
public class MethodParameterCfgTraceItem extends CfgUIPage.TraceItem {
    
    // JPC
    public static final String JPC_MPT = "start method parameter trace"; //$NON-NLS-1$
    
    /*
     * Configuration context keys
     */
    public static final String KEY_METHOD_PARAMETERS = "KEY_METHOD_PARAMETERS"; //$NON-NLS-1$
    
    /**
     * @return an instance of the MPT specific configuration
     */
    public static CfgContext getDefaultMethodParameterConfiguration() {
        // No default is stored for KEY_METHOD_PARAMETERS, so the initial map holds no parameter
        // list set here.
        return new CfgContext();
    }

    /**
     * Stays null until createOptionPage runs. isValid, enableStateChanged and configValueUpdate
     * all dereference it, so they assume the page already exists.
     */
    private MethodParameterOptionPage optionPage;
    
    @Override
    protected void createJvmProfCommands(StringBuilder options, String prfFile) {
        // The base commands come first, then the MPT start command, then the MPT-specific commands
        // from the base helper.
        super.createJvmProfCommands(options, prfFile);

        appendJvmProfCommand(JPC_MPT, options);
        appendJVmProfMPTCommands(options);
    }
    
    @Override
    protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
        super.createVmOptions(options, prfFile, singleLine);
        // Unlike the I/O and network items, no thread filter options are appended; the MPT options
        // come from the base helper instead.
        appendMPTVmOptions(options, singleLine);
    }

    public ProfilingTraceType getTraceType() {
        return ProfilingTraceType.METHOD_PARAMETER_TRACE;
    }

    public Map<String, String> getInitialConfigData() {
        return getDefaultMethodParameterConfiguration().getDataMap();
    }
    
    @Override
    public boolean isValid() {
        // Validity depends entirely on the option page's state. Calling this before
        // createOptionPage throws a NullPointerException.
        return optionPage.isValidState();
    }
    
    @Override
    protected PageParts createOptionPage(Composite parent) {
        // Set before super.createOptionPage, so the flag is already false while the base page is
        // being built.
        allowThreadFilters = false;
        
        PageParts parts = super.createOptionPage(parent);        
        Composite mainCmp = parts.mainPart;
        
        GridLayout layout = new GridLayout();
        // Zero margins let the label and the nested composite line up with the edges of mainPart.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        mainCmp.setLayout(layout);
        
        Label lbl = new Label(mainCmp, SWT.NONE);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        lbl.setText(I18n._ts(I18n.TextType.XGRP, "Method Parameters")); //$NON-NLS-1$
        lbl.setToolTipText(I18n._ts(I18n.TextType.XTOL, "List of method parameters whose values will be traced.")); //$NON-NLS-1$
        // getBoldFont derives the font from the label itself, so the label must exist before this
        // call.
        lbl.setFont(getBoldFont(lbl));
        
        Composite cmp = new Composite(mainCmp, SWT.NONE);
        // This composite grabs the spare space both ways, so the parameter list can grow with the
        // dialog.
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));        
        // The option page receives this item. Its boolean and style arguments are passed
        // unchanged.
        optionPage = new MethodParameterOptionPage(cmp, this, false, SWT.FLAT | SWT.BORDER);
        optionPage.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Every property change on the option page, whatever its name, is forwarded as a
                // configuration page change.
                notifyConfigurationPageProperyChange();
            }
        });
        
        return parts;
    }    
    
    protected void enableStateChanged(boolean enable) {
        super.enableStateChanged(enable);
        // The base state is updated first, then the option page follows the same flag.
        optionPage.setEnabled(enable);
    }
    
    @Override
    protected void configValueUpdate(String key) {
        super.configValueUpdate(key);
        
        // Only this key reaches the option page. Other keys are handled by the base class alone.
        if (key.equals(KEY_METHOD_PARAMETERS)) {
            // The stored string value is pushed into the page, so edits made outside the page show
            // up in its widgets.
            optionPage.updatePage(getStringValue(key));
        }
    }
    

    @Override
    public Image getImage() {
        return ProfilingIconsPlugin.getImage("profiling/method_parameter_trace_small.png");
    }

    @Override
    public Image getSmallImage() {
        return ProfilingIconsPlugin.getImage("profiling/method_parameter_analysis.gif");
    }

    @Override
    public Image getLargeImage() {
        return ProfilingIconsPlugin.getImage("profiling/method_parameter_trace.png");
    }

	@Override
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/method_parameter_trace_disabled.png");
	}

    @Override
    public Image getWizardImage() {
        return ProfilingIconsPlugin.getImage("profiling/method_parameter_trace_wiz.png");
    }

    @Override
    public String getText() {        
        return I18n._ts(I18n.TextType.XGRP, "Method Parameter Analysis");
    }

    @Override
    public String getDescription() {
        return I18n._ts(I18n.TextType.XTOL, "Shows the values of selected method parameters.");
    }

	@Override
	protected boolean isEnabled() {
	    // This checks hasMethodParameterTrace on the capabilities directly rather than through
	    // getSystemInfo, and it defaults to true when no capabilities are known.
	    return getCapabilities() != null ? getCapabilities().hasMethodParameterTrace() : true;
	}
}
