/*
 * Builds a preference page whose SWT widgets edit the profiler's default host and port, automatic
 * view switching, lifecycle heartbeat interval, statistics cache use and perspective behaviour,
 * all backed by the store from ProfilingRuntime. createContents creates the widgets and loads
 * their values, so it must run before performDefaults, performApply or performOk, which use the
 * widget fields directly. Each edit of the host, port or interval text calls updValidState, which
 * sets the page's error message and validity. OK and Apply both go through applyChanges, which
 * writes every widget back to the store and also pushes cache use and editor hiding to their
 * controllers. performDefaults only refills widgets from store defaults, so nothing is saved until
 * Apply or OK.
 */
package com.sap.jvm.profiling.ui.workbench.preferences;

import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page definition to set the basic properties of the profiling
 * connection.
 */
public class ProfilingPreferencesPage extends PreferencePage implements
                                                            IWorkbenchPreferencePage {    
    
    public ProfilingPreferencesPage() {
        super();
    }
    
	private Text txtHost;
    private Text txtPort;	
    private Button butShowSnapshots;
    private Button butUseResourceCache;
    private Button butShowVmConnection;    
    private Text txtHeartBeatInterval;
    private Button hideEditors;
    /**
     * Created in createContents; performDefaults and applyChanges call it without a null check, so
     * they depend on the page contents existing.
     */
    private RadioGroupFieldEditor fConnectLaunch = null;
	
    @Override
    protected Control createContents(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText(I18n._ts(TextType.XFLD, "General settings for SAP JVM Profiler."));
        // Label without text, used only as vertical spacing between the groups that follow in the
        // parent.
        label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Group grConnection = new Group(parent, 8388608);
        grConnection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grConnection.setText(I18n._ts(TextType.XGRP, "Default Connection Properties"));
        label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns so each caption label sits beside its text field, giving one row for host
        // and one for port.
        grConnection.setLayout(new GridLayout(2, false));
        label = new Label(grConnection, SWT.NONE);
        label.setText(I18n._ts(TextType.XFLD, "&Host"));
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        txtHost = new Text(grConnection, SWT.BORDER);
        txtHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Revalidates on every keystroke, so the error message always reflects the current
        // contents of all three text fields, not just this one.
        txtHost.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updValidState();
            }
        });
        label = new Label(grConnection, SWT.NONE);
        label.setText(I18n._ts(TextType.XFLD, "&Port"));
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        txtPort = new Text(grConnection, SWT.BORDER);
        txtPort.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        txtPort.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updValidState();
            }
        });
        Group grViews = new Group(parent, 8388608);
        grViews.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grViews.setText(I18n._ts(TextType.XGRP, "Automatic Switching"));
        grViews.setLayout(new GridLayout());
        butShowVmConnection = new Button(grViews, SWT.CHECK);
        butShowVmConnection.setText(I18n._ts(TextType.XCKL, "Switch to VM-Connection View on launching."));
        butShowVmConnection.setToolTipText(I18n._ts(TextType.XTOL, "When connecting to a VM or starting a VM in profiling mode, the\n" +
                                                      "profiler automatically switches to the VM-Connection View, were profiling\n" +
                                                      "traces can be started and stopped."));
        butShowVmConnection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        butShowSnapshots = new Button(grViews, SWT.CHECK);
        butShowSnapshots.setText(I18n._ts(TextType.XCKL, "Switch to Snapshot View on Snapshot creation."));
        butShowSnapshots.setToolTipText(I18n._ts(TextType.XTOL, "When creating a snapshot, the profiler automatically switches to the Snapshot\n" +
                                                      "View, were further analysis of the snapshot data can be performed."));
        butShowSnapshots.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Group grHeartBeat = new Group(parent, 8388608);
        grHeartBeat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grHeartBeat.setText(I18n._ts(TextType.XGRP, "Lifecycle Info Update"));
        grHeartBeat.setLayout(new GridLayout(2, false));
        Label dscrHeartBeatInterval = new Label(grHeartBeat, SWT.WRAP);
        dscrHeartBeatInterval.setText(I18n._s("Time in millis: "));
        dscrHeartBeatInterval.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        txtHeartBeatInterval = new Text(grHeartBeat, SWT.BORDER);
        txtHeartBeatInterval.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
                updValidState();				
			}
		});
        txtHeartBeatInterval.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        Label dscrHeartBeatInterval2 = new Label(grHeartBeat, SWT.WRAP);
        dscrHeartBeatInterval2.setText(I18n._ts(TextType.XFLD, "The interval time in millis the monitoring info is provided by the profiled VM."));
        // Spans both columns of the heartbeat group so the description sits on its own row below
        // the caption and the input field.
        dscrHeartBeatInterval2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Group grResources = new Group(parent, 8388608);
        grResources.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grResources.setText(I18n._ts(TextType.XGRP, "Profiling Cache"));
        grResources.setLayout(new GridLayout());
        butUseResourceCache = new Button(grResources, SWT.CHECK);
        butUseResourceCache.setText(I18n._ts(TextType.XCKL, "Use Cache for Profiling Statistics."));
        butUseResourceCache.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Loads stored values into the widgets. SWT fires modify events on setText, so
        // updValidState runs during loading: when the host is set the port is still empty, so the
        // page is briefly invalid with the empty-port message until the next line fills it in. The
        // final validity is decided once the interval is set.
        IPreferenceStore store = this.getPreferenceStore();
        txtHost.setText(store.getString("com.sap.jvm.profiling.ui.widgets.hostName"));
        txtPort.setText(store.getString("com.sap.jvm.profiling.ui.widgets.port"));
        butShowVmConnection.setSelection(store.getBoolean("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor"));
        butShowSnapshots.setSelection(store.getBoolean("com.sap.jvm.profiling.ui.workbench.SnapshotEditor"));
        // JFace getInt returns 0 for a key with no value or default, which would show "0" and fail
        // the 100 to 10000 range check.
        txtHeartBeatInterval.setText(String.valueOf(store.getInt("com.sap.jvm.profiling.ui.widgets.heartBeatInterval")));
        butUseResourceCache.setSelection(store.getBoolean("com.sap.jvm.profiling.ui.widgets.resourceCache"));
		Group grPerspective = new Group(parent, 8388608);
		grPerspective.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grPerspective.setText(I18n._ts(TextType.XGRP, "Perspectives"));
		grPerspective.setLayout(new GridLayout());
		hideEditors = new Button(grPerspective, SWT.CHECK);
		hideEditors.setText(I18n._ts(TextType.XCKL, "Hide editors on switch."));
		hideEditors.setToolTipText(I18n._ts(TextType.XTOL, "If enabled, the profiling editors are hidden while outside of the profiling perspective"));
		hideEditors.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This flag is read from and written to ProfilingWorkbenchController rather than the
		// preference store, and performDefaults does not reset it.
		hideEditors.setSelection(ProfilingWorkbenchController.isHidingEditors());
		// Registers NEVER as the default so that load and loadDefault on the radio group have a
		// value to fall back on.
		getPreferenceStore().setDefault("com.sap.jvm.profiling.ui.widgets.switch_to_perspective_when_opened", "NEVER");
		// Each row pairs a localized label with the value written to the store, e.g. choosing
		// "Prompt" stores "PROMPT". The 3 lays the buttons out in three columns, and the final
		// false places them without a surrounding group box.
		fConnectLaunch = new RadioGroupFieldEditor("com.sap.jvm.profiling.ui.widgets.switch_to_perspective_when_opened", I18n._ts(TextType.XGRP, "Open when a connection is opened "), 3, new String[][] { 
				{ I18n._ts(TextType.XGRP, "Always"), "ALWAYS"}, 
				{ I18n._ts(TextType.XGRP, "Never"), "NEVER" },
				{ I18n._ts(TextType.XGRP, "Prompt"), "PROMPT" } 
		}, 
			createComposite(grPerspective, 1, 2, GridData.FILL_HORIZONTAL),
			false
		);
		// A field editor needs its store before load can read the current value into the radio
		// buttons.
		fConnectLaunch.setPreferenceStore(getPreferenceStore());
		fConnectLaunch.load();
		// Filler that takes the remaining vertical space, so the groups above keep their natural
		// height.
		Composite emptySpace = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		emptySpace.setLayoutData(gd);
        return parent;
    }
    
    /**
	 * Creates a composite to be used as a sub composite.
	 * 
	 * @param parent the parent to add this composite to
	 * @param columns the number of columns the parent composite is assuming
	 * @param hspan the horizontal span this composite should take up
	 * @param fill the style to fill, for example {@link GridData#FILL_HORIZONTAL} or {@link GridData#FILL_BOTH} 
	 * @return the new composite
	 */
	public static Composite createComposite(Composite parent, int columns, int hspan, int fill) {
		Composite g = new Composite(parent, SWT.NONE);
		g.setLayout(new GridLayout(columns, false));
		g.setFont(parent.getFont());
		GridData gd = new GridData(fill);
		// horizontalSpan is how many columns of the parent's GridLayout the new composite
		// occupies.
		gd.horizontalSpan = hspan;
		g.setLayoutData(gd);
		return g;
	}

    
    static int ii = 0;
        
    @Override
    public IPreferenceStore getPreferenceStore() {
        // The same store instance also backs VmExplorerPreferencesPage, so both pages read and
        // write one set of keys.
        return ProfilingRuntime.getPreferenceStore();
    }

    @Override
    public void init(IWorkbench workbench) {       
    }
    
    @Override
    protected void performApply() {
        // JFace's base performApply calls performOk, and this class's performOk calls applyChanges
        // again, so Apply writes the values twice.
        this.applyChanges();
        super.performApply();
    }
    
    @Override
    protected void performDefaults() {
        // Only the widgets change here; the store keeps its current values until Apply or OK. Each
        // setText again triggers updValidState.
        IPreferenceStore store = this.getPreferenceStore();
        txtHost.setText(store.getDefaultString("com.sap.jvm.profiling.ui.widgets.hostName"));
        txtPort.setText(store.getDefaultString("com.sap.jvm.profiling.ui.widgets.port"));
        butShowVmConnection.setSelection(store.getDefaultBoolean("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor"));
        butShowSnapshots.setSelection(store.getDefaultBoolean("com.sap.jvm.profiling.ui.workbench.SnapshotEditor"));
        txtHeartBeatInterval.setText(String.valueOf(store.getDefaultInt("com.sap.jvm.profiling.ui.widgets.heartBeatInterval")));
        butUseResourceCache.setSelection(store.getDefaultBoolean("com.sap.jvm.profiling.ui.widgets.resourceCache"));
        // Puts the radio group back to its store default, which is NEVER unless something else
        // registered another default.
        fConnectLaunch.loadDefault();
        super.performDefaults();
    }
    
    @Override
    public boolean performOk() {
        this.applyChanges();
        return super.performOk();
    }
    
    /**
     * Booleans are written as "true"/"false" strings, which getBoolean reads back when the page is
     * built. The interval must parse as an int; otherwise parseInt throws, and the keys after it,
     * the controller updates and the radio value are not applied.
     */
    private void applyChanges() {
        IPreferenceStore store = this.getPreferenceStore();
        store.setValue("com.sap.jvm.profiling.ui.widgets.hostName", txtHost.getText());
        store.setValue("com.sap.jvm.profiling.ui.widgets.port", txtPort.getText());
        store.setValue("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor", Boolean.toString(butShowVmConnection.getSelection()));
        store.setValue("com.sap.jvm.profiling.ui.workbench.SnapshotEditor", Boolean.toString(butShowSnapshots.getSelection()));
        store.setValue("com.sap.jvm.profiling.ui.widgets.heartBeatInterval", Integer.parseInt(txtHeartBeatInterval.getText()));
        store.setValue("com.sap.jvm.profiling.ui.widgets.resourceCache", Boolean.toString(butUseResourceCache.getSelection()));
        // Applies the cache setting to ControllerFactory at once, in addition to storing it for
        // the next time the page is built.
        ControllerFactory.setResourceCacheUsage(butUseResourceCache.getSelection());
        ProfilingWorkbenchController.setHidingEditors(hideEditors.getSelection());
        // Writes the selected radio value, e.g. "ALWAYS", under the perspective-switch key.
        fConnectLaunch.store();
    }
    
    /**
     * Checks run in a fixed order (host, port, interval) and return at the first failure, so only
     * one message shows at a time. Host and port are trimmed before checking but the interval is
     * not: " 500" fails parseInt and gets the "has to be a number" message, "50" parses but is
     * below 100 and gets the range message, and "500" passes. The port is only required to parse
     * as an int; no range is applied.
     */
    private void updValidState() {
        String text = txtHost.getText().trim();
        if (text.length() == 0) {
            this.setErrorMessage(I18n._s("Empty host name!"));
            this.setValid(false);
            return;
        }
        text = txtPort.getText().trim();
        if (text.length() == 0) {
            this.setErrorMessage(I18n._s("Empty port definition!"));
            this.setValid(false);
            return;
        }
        try {
          Integer.parseInt(text);
        }
        catch(NumberFormatException exp) {
            this.setErrorMessage(I18n._s("The port has to be a number!"));
            this.setValid(false);
            return;
        }
        try {
              text = txtHeartBeatInterval.getText();
              if (text.length() == 0) {
                  this.setErrorMessage(I18n._s("Empty heart beat interval definition!"));
                  this.setValid(false);
                  return;
              }
              int max = 10000;
              int min = 100;
              int value = Integer.parseInt(text);
              if (value < min || value > max) {
            	  this.setErrorMessage(I18n._s("Value must be an integer between {0} and {1} ms", new Object[] { Integer.valueOf(min), Integer.valueOf(max) }));
                  this.setValid(false);
                  return;
              }
            }
            catch(NumberFormatException exp) {
                this.setErrorMessage(I18n._s("The heart beat interval has to be a number!"));
                this.setValid(false);
                return;
            }
        // All checks passed; clearing the message and marking the page valid undoes any earlier
        // failure.
        this.setErrorMessage(null);
        this.setValid(true);
    }

}
