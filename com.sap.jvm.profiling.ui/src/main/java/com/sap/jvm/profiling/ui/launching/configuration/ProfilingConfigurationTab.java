/*
 * Launch dialog tab that embeds the shared profiling configuration controls and adds an "Enable
 * debugging" check box. initializeFrom, performApply and setDefaults are forwarded to the embedded
 * AbstractProfilingConfigurationTab through a LaunchConfigurationDelegate adapter. The check box
 * is read and written directly under the allowDebugging attribute, and validity comes from the
 * embedded tab. Property changes from the embedded controls are debounced, so the dialog refreshes
 * once, 500 ms after the last change.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.launching.AbstractProfilingConfigurationTab;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchConfigurationWorkingCopy;
import com.sap.jvm.tracing.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The profiling configuration tab.
 */
public class ProfilingConfigurationTab extends AbstractLaunchConfigurationTab implements PropertyChangeListener {

	/**
	 * Holds the shared profiling controls; this tab only hosts them and forwards the lifecycle
	 * calls.
	 */
	private final AbstractProfilingConfigurationTab configTab = new AbstractProfilingConfigurationTab();
	private Button allowDebuggingButton;
	/**
	 * This flag controls only visibility: the button is always created, and performApply still
	 * writes its state.
	 */
	private final boolean showDebuggingButton;


	public ProfilingConfigurationTab() {
		this(true);
	}

	public ProfilingConfigurationTab(boolean showDebuggingButton) {
		this.showDebuggingButton = showDebuggingButton;
	}

	@Override
	public String getName() {
		return I18n._s("Profiling");
	}

	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("navigation/history_list.gif");
	}

	@Override
	public void createControl(Composite parent) {
		Composite cmp  = new Composite(parent, SWT.NONE);
		cmp.setLayout(new GridLayout());

		// Passing this as the listener routes the embedded controls' property changes to
		// propertyChange.
		Composite prfCmp = configTab.createControl(cmp, this);
		prfCmp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		allowDebuggingButton = createCheckButton(cmp, I18n._ts(I18n.TextType.XCKL, "Enable debugging"));
		allowDebuggingButton.setVisible(showDebuggingButton);
		allowDebuggingButton.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent evt) {
		        updateLaunchConfigurationDialog();
		    }
		});

		setControl(cmp);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// The check box is set here, so createControl must already have created it.
		updateAllowDebuggingFromConfig(configuration);
		configTab.initializeFrom(new LaunchConfigurationDelegate(configuration));
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
	    // Written even when the button is hidden, so the attribute then holds whatever selection
	    // was loaded in initializeFrom.
	    configuration.setAttribute("com.sap.jvm.profiling.ui.widgets.allowDebugging", allowDebuggingButton.getSelection());
		configTab.performApply(new LaunchConfigurationDelegate(configuration));
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configTab.setDefaults(new LaunchConfigurationDelegate(configuration));
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// The error message and the result come from the embedded tab; the launchConfig argument
		// is not consulted.
		setErrorMessage(configTab.getInvalidMessage());
		return configTab.isValid();
	}

	@Override
	public boolean canSave() {
		return configTab.isValid();
	}

	/**
	 * One timer thread per tab, used only to delay dialog refreshes.
	 */
	private final Timer timer = new Timer();
	private TimerTask lastTask = null;
	public void propertyChange(PropertyChangeEvent evt) {
		// Each change cancels the pending refresh. For example, changes at 0 ms and 300 ms cancel
		// the first task, and a single refresh runs at 800 ms.
		if(lastTask != null) {
			lastTask.cancel();
			lastTask = null;
		}
		timer.schedule(lastTask = new TimerTask(){
			@Override
			public void run() {
				// TimerTask runs on the timer thread, so the refresh is handed to the SWT display
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						updateLaunchConfigurationDialog();
					}
				});
			}}, 500);
	}

    private void updateAllowDebuggingFromConfig(ILaunchConfiguration configuration) {
        boolean allowDebugging = false;
        try {
            allowDebugging = configuration.getAttribute("com.sap.jvm.profiling.ui.widgets.allowDebugging", allowDebugging);
        } catch (CoreException ce) {
            Trace.error("Profiling Connection Tab...", new Object[] {ce});
        }
        allowDebuggingButton.setSelection(allowDebugging);
    }

    /**
     * Adapts an Eclipse launch configuration to the working-copy interface the embedded tab
     * expects.
     */
    private static class LaunchConfigurationDelegate implements ProfilingLaunchConfigurationWorkingCopy {
		ILaunchConfiguration cfg;

		LaunchConfigurationDelegate(ILaunchConfiguration cfg) {
			this.cfg = cfg;
		}

		/**
		 * Writes reach only working copies; on a plain configuration the value is silently
		 * dropped.
		 */
		public void setAttribute(String key, String value){
			if(cfg instanceof ILaunchConfigurationWorkingCopy){
				((ILaunchConfigurationWorkingCopy)cfg).setAttribute(key, value);
			}
		}

		public void setAttribute(String key, boolean value){
			if(cfg instanceof ILaunchConfigurationWorkingCopy){
				((ILaunchConfigurationWorkingCopy)cfg).setAttribute(key, value);
			}
		}

		/**
		 * Returns null both when the attribute is absent and when reading it fails.
		 */
		public String getStringValue(String key) {
			try {
				return cfg.getAttribute(key, (String)null);
			} catch (CoreException e) {
				return null;
			}
		}

		/**
		 * Returns false both when the attribute is absent and when reading it fails.
		 */
		public boolean getBooleanValue(String key) {
			try {
				return cfg.getAttribute(key, false);
			} catch (CoreException e) {
				return false;
			}
		}

		public String getName(){
			return cfg.getName();
		}
	}

}
