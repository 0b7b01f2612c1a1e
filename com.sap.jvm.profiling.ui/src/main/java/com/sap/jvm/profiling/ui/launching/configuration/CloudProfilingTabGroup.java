/*
 * Builds the launch dialog tabs for profiling an application on a remote cloud landscape, and
 * keeps the connection password out of the plain launch configuration. The connect tab loads each
 * attribute into a field editor in initializeFrom, checks them in isValid and writes them back in
 * performApply. The password editor writes only a run of asterisks as long as the password into
 * the configuration, and puts the real value into a secure storage node named after the
 * configuration. A static state shared by every instance records whether the last store access
 * failed; while it does, getPasswordDuringLaunch returns null without touching the store. Removing
 * a launch configuration blanks its stored password through the launch configuration listener that
 * createTabs registers.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.util.jface.ComboFieldEditor;
import com.sap.jvm.util.jface.ComboFieldEditorFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jdt.internal.debug.ui.launcher.AbstractJavaMainTab;
import org.eclipse.jdt.internal.debug.ui.launcher.LauncherMessages;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CloudProfilingTabGroup extends AbstractLaunchConfigurationTabGroup implements ILaunchConfigurationListener{
		
	/**
	 * NEVER_ACCESSED holds until the first SecurePreference is built. Building one or writing
	 * successfully sets ACCESSED. A failed write (StorageException) or any exception on read sets
	 * LAST_ACCESS_FAILED. A successful read leaves the state unchanged.
	 */
	public enum SecureStoreState { NEVER_ACCESSED, ACCESSED, LAST_ACCESS_FAILED }
	private static SecureStoreState secureStoreState = SecureStoreState.NEVER_ACCESSED;
	
	/**
	 * Static, so only the first tab group whose createTabs runs is added as listener; later
	 * instances never register, and the first one stays registered.
	 */
	private static boolean listenerAlwaysRegistered = false; // prevent multiple adding of launch listener.
	
	public CloudProfilingTabGroup() {
		super();
	}
	
	public static final String KEY_APP_TO_BE_PROFILEE_ADR ="com.sap.jvm.profiling.ui.launching.Cloud.Profiling.ProfileeUrl";  //$NON-NLS-1$
	public static final String KEY_PRF_SERVICE_URL = "com.sap.jvm.profiling.ui.launching.PrfServiceUrl"; //$NON-NLS-1$
	public static final String KEY_PRF_LANDSCAPE = "com.sap.jvm.profiling.ui.launching.Cloud.Profiling.Landscape"; //$NON-NLS-1$
	public final static String DEFAULT_PRF_SVR_LANDSCAPE = "profiling.hanatrial.ondemand.com"; //$NON-NLS-1$
	public static final String KEY_ACCOUNT_NAME = "com.sap.jvm.profiling.ui.launching.Cloud.Profiling.Account"; //$NON-NLS-1$
	public static final String KEY_COMPONENT_NAME = "com.sap.jvm.debugging.ui.launching.Cloud.Profiling.Component"; //$NON-NLS-1$
	public static final String KEY_USER_NAME = "com.sap.jvm.profiling.ui.launching.Cloud.Profiling.User"; //$NON-NLS-1$
	/**
	 * Also used as the key of the password entry inside each configuration's secure storage node.
	 */
	public static final String KEY_PASSWORD = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Password"; //$NON-NLS-1$
	
	public static final String DEFAULT_APP_TO_BE_PROFILEE_ADR = ""; //$NON-NLS-1$
	public static final String DEFAULT_PRF_SERVICE_URL = "https://profiling.hanatrial.ondemand.com"; //$NON-NLS-1$
	public final static String DEFAULT_ACCOUNT_NAME = ""; //$NON-NLS-1$
	public final static String DEFAULT_COMPONENT_NAME = "web"; //$NON-NLS-1$
	public final static String DEFAULT_USER_NAME = ""; //$NON-NLS-1$
	public final static String DEFAULT_PASSWORD = ""; //$NON-NLS-1$
	
	/**
	 * The array order is the order of the tabs in the dialog. The listener is added after the tabs
	 * are set, at most once per loaded class, because of the static flag.
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[]{
				new JavaConnectTab(),
				new ProfilingConfigurationTab(false),
				new SourceLookupTab(),
				new CommonTab()
			};
		setTabs(tabs);
		if (listenerAlwaysRegistered == false) {
			DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(this);
			listenerAlwaysRegistered = true;
		}
	}

	/**
	 * Once a store access has failed, this returns null until some other code builds a
	 * SecurePreference, for example the connect tab loading a configuration. Building one resets
	 * the state to ACCESSED. Otherwise it reads the password from the node named after config: ""
	 * if none is stored, null if the read fails.
	 */
	public static String getPasswordDuringLaunch(ILaunchConfiguration config) {
		if (secureStoreState == SecureStoreState.LAST_ACCESS_FAILED) {
			return null;
		}
		return new SecurePreference(config).getPasswordFromSecureStore(); 
	}

	public void launchConfigurationAdded (ILaunchConfiguration configuration) {
	}
	public void launchConfigurationChanged (ILaunchConfiguration configuration) {
	}
	/**
	 * Writes an empty password into the node named after the removed configuration, rather than
	 * removing the node. Building the SecurePreference here also resets the shared state to
	 * ACCESSED.
	 */
	public void launchConfigurationRemoved (ILaunchConfiguration configuration) {
		SecurePreference securePreferenceStore = new SecurePreference(configuration);
		if (securePreferenceStore.securePreferenceStoreAvailable()) {
			securePreferenceStore.setPasswordInSecureStore("");
		}
	}

	/**
	 * Registers itself as property listener on every field editor, so each edit calls
	 * updateLaunchConfigurationDialog and the dialog runs isValid again.
	 */
	private static class JavaConnectTab extends AbstractJavaMainTab implements IPropertyChangeListener{
		
  	    /**
  	     * Shared by all tab instances and fetched lazily from the workbench plugin. If the plugin
  	     * returns null, the field stays null and is asked for again on the next createControl.
  	     */
  	    private static ComboFieldEditorFactory comboFieldFactory;
  	    
		/**
		 * The field editor for application to be debugged address entry.
		 */
		private StringFieldEditor applicationToBeDebugedField;
		/**
		 * landscapeField and landscapeFieldEditor refer to the same control. The FieldEditor view
		 * is used for validation and listening, the ComboFieldEditor view for reading and setting
		 * the URL.
		 */
		private FieldEditor landscapeField;
		private ComboFieldEditor landscapeFieldEditor;
		private StringFieldEditor accountField;
		private StringFieldEditor componentField;
		private StringFieldEditor userField;
		private PasswordFieldEditor passwordField;

		public void createControl(Composite parent) {
			Font font= parent.getFont();
			Composite comp= SWTFactory.createComposite(parent, font, 1, 1, GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
			GridLayout layout = new GridLayout();
			layout.verticalSpacing = 0;
			comp.setLayout(layout);
			createProjectEditor(comp);
			createVerticalSpacer(comp, 1);
			Group group = SWTFactory.createGroup(comp, LauncherMessages.JavaConnectTab_Connection_Properties_1, 2, 1, GridData.FILL_HORIZONTAL);
			
			Composite cgroup = SWTFactory.createComposite(group, font, 5, 1, GridData.FILL_HORIZONTAL);
			applicationToBeDebugedField = new StringFieldEditor(CloudProfilingTabGroup.KEY_APP_TO_BE_PROFILEE_ADR, I18n._ts(I18n.TextType.XFLD, "Application"), cgroup); //$NON-NLS-1$
			
			// Maps display label to service URL. A HashMap keeps no insertion order. The internal
			// landscapes added last replace any entry whose label is equal.
			Map<String, String> entries = new HashMap<>();

		    entries.put(I18n._s("SAP Cloud Platform Europe - Rot (Trial) (https://profiling.hanatrial.ondemand.com)"),  //$NON-NLS-1$
					CloudProfilingTabGroup.DEFAULT_PRF_SERVICE_URL);
		    entries.put(I18n._s("SAP Cloud Platform UAE - Dubai (https://profiling.ae1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.ae1.hana.ondemand.com"); //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Australia - Sydney (https://profiling.ap1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.ap1.hana.ondemand.com"); //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Brazil - Sao Paolo (https://profiling.br1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.br1.hana.ondemand.com"); //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Canada - Toronto (https://profiling.ca1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.ca1.hana.ondemand.com"); //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform China - Shanghai (https://profiling.cn1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.cn1.hana.ondemand.com");   //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Europe - Rot (https://profiling.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.hana.ondemand.com"); //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Europe - Amsterdam (https://profiling.eu3.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.eu3.hana.ondemand.com"); //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Japan - Tokyo (https://profiling.jp1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.jp1.hana.ondemand.com");  //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform Russia - Moscow (https://profiling.ru1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.ru1.hana.ondemand.com");      //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform KSA - Riyadh (https://profiling.sa1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.sa1.hana.ondemand.com");       //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform US East - Sterling (https://profiling.us1.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.us1.hana.ondemand.com");      //$NON-NLS-1$
		    entries.put(I18n._s("SAP Cloud Platform US West - Chandler (https://profiling.us2.hana.ondemand.com)"),  //$NON-NLS-1$
					"https://profiling.us2.hana.ondemand.com");  //$NON-NLS-1$
		    entries.putAll(ProfilingRuntime.getInternalCloudLandscapes()); 
			
			if(comboFieldFactory == null) {
		        // this is a kind of dependency injection.
		        comboFieldFactory = ProfilingWorkbenchPlugin.getDefault().createComboFieldEditorFactory();
		    }
			
			 // without a combo factory fall back to a plain text field
			 if ( comboFieldFactory == null ) {
				 StringFieldEditor editor = new StringFieldEditor(CloudProfilingTabGroup.KEY_PRF_SERVICE_URL, "Profiling Service URL", cgroup); //$NON-NLS-1$
				 editor.setEmptyStringAllowed(false);
				 landscapeField = editor;
				 // Adapter that forwards select and get to the plain text field, so initializeFrom
				 // and performApply work the same way with or without a combo.
				 landscapeFieldEditor = new ComboFieldEditor() {
		
					@Override
					public void setSelectedValue(String value) {
						editor.setStringValue(value);
					}
		
					@Override
					public String getSelectedValue() {
						return editor.getStringValue();
					}
		        };
			 } else {
				 // The cast below requires the factory's editor to also be a FieldEditor;
				 // otherwise it throws ClassCastException.
				 landscapeFieldEditor = comboFieldFactory.create(CloudProfilingTabGroup.KEY_PRF_SERVICE_URL, "Profiling Service URL", entries, cgroup); //$NON-NLS-1$
				 landscapeField = (FieldEditor) landscapeFieldEditor;
		     }
			 
			accountField = new StringFieldEditor(CloudProfilingTabGroup.KEY_ACCOUNT_NAME, "Account", cgroup); //$NON-NLS-1$
			componentField = new StringFieldEditor(CloudProfilingTabGroup.KEY_COMPONENT_NAME, "Component", cgroup); //$NON-NLS-1$
			userField = new StringFieldEditor(CloudProfilingTabGroup.KEY_USER_NAME, "User", cgroup); //$NON-NLS-1$
			passwordField = new PasswordFieldEditor(CloudProfilingTabGroup.KEY_PASSWORD, "Password", cgroup); //$NON-NLS-1$
			
			// With empty strings disallowed, isValid of each editor is false while its text is
			// empty. The password editor may later relax this when the secure store is
			// unavailable.
			applicationToBeDebugedField.setEmptyStringAllowed(false);
			accountField.setEmptyStringAllowed(false);
			componentField.setEmptyStringAllowed(false);
			userField.setEmptyStringAllowed(false);
			passwordField.setEmptyStringAllowed(false);
			
			applicationToBeDebugedField.setPropertyChangeListener(this);
			landscapeField.setPropertyChangeListener(this);
			
			accountField.setPropertyChangeListener(this);
			componentField.setPropertyChangeListener(this);
			userField.setPropertyChangeListener(this);
			passwordField.setPropertyChangeListener(this);
			
			createVerticalSpacer(comp, 2);
			setControl(comp);
		}
		
		//check wether the given information is valid or not 
		public boolean isValid(ILaunchConfiguration launchConfig) {
			// The fields are checked in screen order, and the first failure sets the message and
			// returns, so only one error is shown at a time.
			if (!applicationToBeDebugedField.isValid()) {
				setErrorMessage(applicationToBeDebugedField.getErrorMessage());
				return false;
			}

			if (!landscapeField.isValid()) {
				// Uses JFace's standard string-field error text instead of asking the landscape
				// editor, which may be a combo, for its own message.
				setErrorMessage(JFaceResources.getString("StringFieldEditor.errorMessage")); //$NON-NLS-1$
				return false;
			}
			if (!accountField.isValid()) {
				setErrorMessage(accountField.getErrorMessage());
				return false;
			}
			
			if (!componentField.isValid()) {
				setErrorMessage(componentField.getErrorMessage());
				return false;
			}
			
			if (!userField.isValid()) {
				setErrorMessage(userField.getErrorMessage());
				return false;
			}
			if (!passwordField.isValid()) {
				setErrorMessage(passwordField.getErrorMessage());
				return false;
			}

			
			setErrorMessage(null);
			return true;
			}
			
		/**
		 * Only the service URL and the component ("web") get non-empty defaults. The other fields
		 * start empty, so isValid fails until the user fills them in.
		 */
		public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
			configuration.setAttribute(KEY_APP_TO_BE_PROFILEE_ADR, DEFAULT_APP_TO_BE_PROFILEE_ADR);			
			configuration.setAttribute(KEY_PRF_SERVICE_URL, DEFAULT_PRF_SERVICE_URL);			
			configuration.setAttribute(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT_NAME);
			configuration.setAttribute(KEY_COMPONENT_NAME, DEFAULT_COMPONENT_NAME);
			configuration.setAttribute(KEY_USER_NAME, DEFAULT_USER_NAME);
			configuration.setAttribute(KEY_PASSWORD, DEFAULT_PASSWORD);
		}

		@Override
		public void initializeFrom(ILaunchConfiguration config) {
			super.initializeFrom(config);
				try {
					applicationToBeDebugedField.setStringValue(config.getAttribute(CloudProfilingTabGroup.KEY_APP_TO_BE_PROFILEE_ADR, DEFAULT_APP_TO_BE_PROFILEE_ADR));
					landscapeFieldEditor.setSelectedValue(config.getAttribute(CloudProfilingTabGroup.KEY_PRF_SERVICE_URL, ""));
					accountField.setStringValue(config.getAttribute(CloudProfilingTabGroup.KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT_NAME));
					componentField.setStringValue(config.getAttribute(CloudProfilingTabGroup.KEY_COMPONENT_NAME, ""));
					userField.setStringValue(config.getAttribute(CloudProfilingTabGroup.KEY_USER_NAME, DEFAULT_USER_NAME));
					passwordField.initialize(CloudProfilingTabGroup.KEY_PASSWORD, config, config.getAttribute(CloudProfilingTabGroup.KEY_PASSWORD, DEFAULT_PASSWORD).equals(DEFAULT_PASSWORD));
				} catch (CoreException ce) {
					// A CoreException stops loading at the failing attribute, and the fields after
					// it keep their previous values.
					setErrorMessage(ce.getStatus().getMessage());
				}
			}
			
		/**
		 * fProjText and mapResources come from AbstractJavaMainTab. The password is handled last
		 * by its editor, which writes both the mask attribute and the secure store entry.
		 */
		public void performApply(ILaunchConfigurationWorkingCopy configuration) {
			configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, fProjText.getText());
			mapResources(configuration);
			configuration.setAttribute(CloudProfilingTabGroup.KEY_APP_TO_BE_PROFILEE_ADR, applicationToBeDebugedField.getStringValue());
			configuration.setAttribute(CloudProfilingTabGroup.KEY_PRF_SERVICE_URL, landscapeFieldEditor.getSelectedValue());
			configuration.setAttribute(CloudProfilingTabGroup.KEY_ACCOUNT_NAME, accountField.getStringValue());
			configuration.setAttribute(CloudProfilingTabGroup.KEY_COMPONENT_NAME, componentField.getStringValue());
			configuration.setAttribute(CloudProfilingTabGroup.KEY_USER_NAME, userField.getStringValue());
			
			passwordField.performApply(configuration);
		}
		
		public String getName() {
			return LauncherMessages.JavaConnectTab_Conn_ect_20; 
		}
		
		public Image getImage() {
			return DebugUITools.getImage("IMG_LCL_DISCONNECT"); //$NON-NLS-1$
		}

		public void propertyChange(PropertyChangeEvent event) {
			updateLaunchConfigurationDialog();		
		}
	}


	/**
	 * Masks typed input with '*' and keeps the real value in the secure store instead of the
	 * launch configuration.
	 */
	private static class PasswordFieldEditor extends StringFieldEditor {

		/**
		 * Set by initialize. initialize must run before performApply, updatePasswordInSecureStore
		 * or securePreferenceStoreAvailable, since all three dereference this field.
		 */
		SecurePreference securePreferenceStore = null;
		
		public PasswordFieldEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}
		@Override
		protected void doFillIntoGrid(Composite parent, int numColumns) {
			super.doFillIntoGrid(parent, numColumns);
			
			// The echo char can only be set after super has created the text control.
			getTextControl().setEchoChar('*');
		}

		/**
		 * Opens the store for the configuration's name. If the read succeeds, clearIt decides
		 * between blanking the stored entry and showing the stored password. A failed read makes
		 * getPasswordFromSecureStore drop its node, so the separate check below, which is not an
		 * else branch, also catches failures that happen during this read.
		 */
		void initialize(String name, ILaunchConfiguration config, boolean clearIt) throws CoreException {
			securePreferenceStore = new SecurePreference(config);
			if (securePreferenceStore.securePreferenceStoreAvailable()) {
				String pwd = securePreferenceStore.getPasswordFromSecureStore();
				if (null != pwd) {
					if (clearIt) {
						securePreferenceStore.setPasswordInSecureStore("");
						setStringValue("");
					}
					else {
						setStringValue(pwd);
					}
				}
			} 
			// When the store is unusable, the field becomes a grey, read-only notice. The echo
			// char '\0' turns masking off so the notice text is readable.
			if (!securePreferenceStore.securePreferenceStoreAvailable()) {
				setStringValue(config.getAttribute(CloudProfilingTabGroup.KEY_PASSWORD, DEFAULT_PASSWORD));
				getTextControl().setEditable(false);
				getTextControl().setForeground(new Color(getTextControl().getDisplay(), 127, 127, 127));
				getTextControl().setEchoChar('\0');
				setStringValue(I18n._s("Secure store not accessible."));
				getTextControl().setToolTipText(I18n._s("Secure store is currently not accessible. You can run without defining a password. You will be asked for a valid user/password combination during startup.")); //$NON-NLS-1$
			}
		}
		
		/**
		 * When containsAccess reports a different configuration name, a new SecurePreference is
		 * opened on the working copy so the password is written under the node for the name being
		 * saved.
		 */
		void updatePasswordInSecureStore(ILaunchConfigurationWorkingCopy configuration) {
			if (securePreferenceStore.securePreferenceStoreAvailable()) {
				if (!securePreferenceStore.containsAccess(configuration)) { // this is a working copy. During save etc. the config changes.
					securePreferenceStore = new SecurePreference(configuration); // create a new secure store interface. 
				}
				securePreferenceStore.setPasswordInSecureStore(getStringValue());
			}
		}
		
		/**
		 * As a side effect, allows an empty value when the store is unavailable, which relaxes the
		 * non-empty rule set in createControl.
		 */
		boolean securePreferenceStoreAvailable() {
			boolean availability = securePreferenceStore.securePreferenceStoreAvailable();
			if (availability == false) {
				setEmptyStringAllowed(true); // allow it to be empty. 
			}
			return availability;
		}
		
		/**
		 * Trace: a password "secret" writes "******" as the attribute and "secret" to the store.
		 * If the store is unavailable, nothing is written, and the attribute keeps its previous
		 * value.
		 */
		void performApply(ILaunchConfigurationWorkingCopy configuration) {
			if (securePreferenceStoreAvailable()) {
				// only a mask of the password is kept in the launch configuration
				String password = "";
				for (int i = 0; i < getStringValue().length(); i++){password += "*";}
				configuration.setAttribute(CloudProfilingTabGroup.KEY_PASSWORD, password);
				updatePasswordInSecureStore(configuration);
			}
		}
		
	}
	
	/**
	 * Wraps the secure storage node for one launch configuration, named by the configuration's
	 * name when constructed. Any failed access leaves the instance permanently unavailable.
	 */
	private static class SecurePreference {
		/**
		 * Serves only as a flag: non-null until a failed access sets it to null.
		 */
		String iSecurePreferences = new String();
		ISecurePreferences secureStoreNode = null;
		/**
		 * Captured once, so a later rename of the configuration is not followed by this instance.
		 */
		final String nodeRootName;

		SecurePreference(ILaunchConfiguration config) {
			this.nodeRootName = config.getName();
			initializeSecurePreferenceStore();
		}
		
		public boolean securePreferenceStoreAvailable() {
			return (iSecurePreferences != null) && (secureStoreNode != null);
		}

		private void initializeSecurePreferenceStore() {
			// Resets the shared static state on every construction, even after an earlier failure.
			secureStoreState = SecureStoreState.ACCESSED;
			secureStoreNode = SecurePreferencesFactory
					.getDefault().node(nodeRootName);
		}

		boolean setPasswordInSecureStore(String value) {
			try {
				// The third argument asks secure storage to encrypt the value.
				secureStoreNode.put(KEY_PASSWORD, value, true);
				secureStoreState = SecureStoreState.ACCESSED;
				return true;
			} catch (StorageException ex) {
				securestoreNotAccessible();
				secureStoreState = SecureStoreState.LAST_ACCESS_FAILED;
				return false;
			}
		}
		String getPasswordFromSecureStore() {
			try {
				// A missing entry yields "". null is returned only on failure, which lets callers
				// tell the two cases apart.
				return secureStoreNode.get(KEY_PASSWORD, "");
			} catch (Exception ex) {
		    	securestoreNotAccessible();
				secureStoreState = SecureStoreState.LAST_ACCESS_FAILED;
				return null;
			}
		}
		/**
		 * After this the node is null, so callers must check securePreferenceStoreAvailable before
		 * calling the get or set methods again.
		 */
		private void securestoreNotAccessible() {
			iSecurePreferences = null;
			secureStoreNode = null;
		}
		
		/**
		 * Callers use this to decide whether a new SecurePreference is needed for the
		 * configuration being saved.
		 */
		public boolean containsAccess(ILaunchConfiguration config) {
			return (config.getName() == nodeRootName);
		}
	}
}
