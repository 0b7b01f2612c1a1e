/*
 * Builds the launch dialog tabs for cloud debugging and keeps each configuration's password out of
 * the plain launch attributes by storing it in the Eclipse secure store, under a node named after
 * the configuration. The connection tab reads and writes the visible attributes. Its password
 * editor writes the real password to the secure store and only a row of asterisks to the
 * configuration. The static getPasswordDuringLaunch and setPasswordDuringLaunch give launch code
 * access to the same node. A static state records whether the last secure-store access failed, and
 * a listener registered once blanks the stored password when a configuration is deleted.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;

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

/**
 * Serves both as the dialog's tab group and as the launch-configuration listener that reacts to
 * removals.
 */
public class CloudDebuggingTabGroup extends AbstractLaunchConfigurationTabGroup implements 
  ILaunchConfigurationListener {

  /**
   * Outcome of the most recent secure-store access, shared by every instance through the static
   * field below.
   */
  public static enum SecureStoreState {
    NEVER_ACCESSED, ACCESSED, LAST_ACCESS_FAILED
  };
  
  /**
   * Set to ACCESSED whenever a SecurePreference is constructed or a write succeeds, and to
   * LAST_ACCESS_FAILED when a read or write throws StorageException; getPasswordDuringLaunch does
   * not touch the store while it holds LAST_ACCESS_FAILED.
   */
  private static SecureStoreState secureStoreState = SecureStoreState.NEVER_ACCESSED;
  /**
   * Static, so it spans every instance of the group; only the first instance that runs createTabs
   * becomes the registered listener.
   */
  private static boolean listenerAlwaysRegistered = false;
  
  //Launch configuration attribute keys
  public static final String KEY_APP_TO_BE_DEBUGEE_ADR = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.DebugeeUrl";
  public static final String KEY_DBG_SERVICE_URL = "com.sap.jvm.debugging.ui.launching.DbdServiceUrl";

  public static final String KEY_ACCOUNT_NAME = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Account";
  public static final String KEY_COMPONENT_NAME = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Component";
  public static final String KEY_USER_NAME = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.User";
  /**
   * The configuration itself only receives a masked placeholder under this key; the real value is
   * stored under the same key inside the secure-store node.
   */
  public static final String KEY_PASSWORD = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Password";
  
  public static final String KEY_LANDSCAPE = "com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Landscape";
  
  public static final String DEFAULT_APP_TO_BE_DEBUGEE_ADR = "";
  public static final String DEFAULT_DBG_SERVICE_URL = "https://debugging.hanatrial.ondemand.com";
  public static final String DEFAULT_DBG_SERVICE_NAME = "debugging";

  public static final String DEFAULT_ACCOUNT_NAME = "";
  /**
   * Default component written by setDefaults; initializeFrom falls back to an empty string instead
   * when the attribute is absent.
   */
  public static final String DEFAULT_COMPONENT_NAME = "web";
  public static final String DEFAULT_USER_NAME = "";
  /**
   * This empty default doubles as the marker initializeFrom uses to decide that the stored
   * password must be cleared.
   */
  public static final String DEFAULT_PASSWORD = "";
   
  public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
    // The array order sets the tab order in the dialog: the connection tab first, then source
    // lookup and common settings.
    ILaunchConfigurationTab[] list = new ILaunchConfigurationTab[3];
    list[0] = new JavaConnectTab();
    list[1] = new SourceLookupTab();
    list[2] = new CommonTab();
    setTabs(list);
    //listener is registered once and permanently, it is never unregistered
    if(!CloudDebuggingTabGroup.listenerAlwaysRegistered){
      DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(this);
      CloudDebuggingTabGroup.listenerAlwaysRegistered = true;
    }
  }

  /**
   * Returns the stored password, an empty string when none was stored, or null if an access has
   * failed, either before this call (then the store is not touched) or during this read.
   */
  public static String getPasswordDuringLaunch(ILaunchConfiguration config){
    if(CloudDebuggingTabGroup.secureStoreState != SecureStoreState.LAST_ACCESS_FAILED){
      return new SecurePreference(config).getPasswordFromSecureStore();
    }
    return null;
  }
  
  /**
   * The working copy gets a fixed two-asterisk placeholder only when the secure-store write
   * succeeds; on failure the attribute is left as it was.
   */
  public static void setPasswordDuringLaunch(ILaunchConfigurationWorkingCopy config, String password){
    SecurePreference sec = new SecurePreference(config);
    if(sec.setPasswordInSecureStore(password)){
      config.setAttribute(CloudDebuggingTabGroup.KEY_PASSWORD, "**");
    }
    
  }
  
  /**
   * Wraps the secure-store node named after one launch configuration, so two configurations with
   * the same name share a node and a renamed configuration gets a different one.
   */
  private static class SecurePreference {

    String iSecurePreferences = new String();
    /**
     * Set to null after any failed read or write, which securePreferenceStoreAvailable then
     * reports as unavailable.
     */
    ISecurePreferences secureStoreNode = null;
    final String nodeRootName;

    /**
     * Opening the node here also marks the shared state ACCESSED, so creating any wrapper clears
     * an earlier LAST_ACCESS_FAILED.
     */
    SecurePreference(ILaunchConfiguration config) {
      this.nodeRootName = config.getName();
      initializeSecurePreferenceStore();
    }

    /**
     * Reports false only after securestoreNotAccessible has run, that is after a read or write on
     * this wrapper threw StorageException.
     */
    public boolean securePreferenceStoreAvailable() {
      if (iSecurePreferences == null || secureStoreNode == null) {
        return false;
      }
      return true;
    }

    private void initializeSecurePreferenceStore() {
      secureStoreState = SecureStoreState.ACCESSED;
      
      // SecurePreferencesFactory.getDefault() returns the default secure storage, and node() opens
      // or creates the child node at this path.
      secureStoreNode = SecurePreferencesFactory.getDefault().node(nodeRootName);
    }

    /**
     * The third argument to put asks the store to encrypt the value. On StorageException the node
     * is dropped, so later calls on this wrapper report the store as unavailable.
     */
    boolean setPasswordInSecureStore(String value) {
      try {
        secureStoreNode.put(CloudDebuggingTabGroup.KEY_PASSWORD, value, true);
        secureStoreState = SecureStoreState.ACCESSED;
        return true;
      } catch (StorageException ex) {
        securestoreNotAccessible();
        secureStoreState = SecureStoreState.LAST_ACCESS_FAILED;
        return false;
      }
    }

    /**
     * Returns the empty default when the node has no password yet, and null only when the read
     * throws.
     */
    String getPasswordFromSecureStore() {
      try {
        return secureStoreNode.get(CloudDebuggingTabGroup.KEY_PASSWORD, DEFAULT_PASSWORD);
      } catch (StorageException ex) {
        securestoreNotAccessible();
        secureStoreState = SecureStoreState.LAST_ACCESS_FAILED;
        return null;
      }
    }

    private void securestoreNotAccessible() {
      iSecurePreferences = null;
      secureStoreNode = null;
    }

    /**
     * Tells updatePasswordInSecureStore whether this wrapper's node belongs to the given
     * configuration, judged by comparing its name with the node name.
     */
    public boolean containsAccess(ILaunchConfiguration config) {
      return config.getName() == this.nodeRootName;
    }
  }

  /**
   * Password text editor whose contents go to the secure store rather than to the configuration;
   * it turns into a read-only notice when the store cannot be used.
   */
  private static class PasswordFieldEditor extends StringFieldEditor {

    SecurePreference securePreferenceStore = null;

    public PasswordFieldEditor(String name, String labelText, Composite parent) {
      super(name, labelText, parent);
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
      super.doFillIntoGrid(parent, numColumns);
      // Masks typed characters in the SWT text control once the superclass has created it.
      this.getTextControl().setEchoChar('*');
    }

    /**
     * Rebuilds the wrapper for the configuration being shown. With clearIt true, the stored
     * password is overwritten with an empty string and the field is emptied; otherwise the stored
     * value is shown. If the read throws, the wrapper has dropped its node, so the second check
     * below also runs and the field falls back to the notice.
     */
    void initialize(String defaultPasswordReplacementIfNoSecureStoreAccess, ILaunchConfiguration config, boolean clearIt) throws CoreException {
      securePreferenceStore = new SecurePreference(config);

      if (securePreferenceStore.securePreferenceStoreAvailable()) {
        // Undoes read-only styling left by an earlier call that found the store unavailable, since
        // the same editor is reused for each configuration shown.
        getTextControl().setEditable(true);
        getTextControl().setForeground(null);
        getTextControl().setEchoChar('*');
        getTextControl().setToolTipText(null);
        // Required while the store works, so an empty password keeps the tab invalid.
        this.setEmptyStringAllowed(false);
        String pwd = securePreferenceStore.getPasswordFromSecureStore();
        if (pwd != null) {
          if(clearIt) {
            securePreferenceStore.setPasswordInSecureStore(DEFAULT_PASSWORD);
            this.setStringValue(DEFAULT_PASSWORD);
          } else {
            this.setStringValue(pwd);
          }
        }
      }
      // Read-only gray notice: echo char 0 turns masking off so the message text is readable, and
      // the tooltip explains that credentials are asked for at startup.
      if (!securePreferenceStore.securePreferenceStoreAvailable()) {
        setStringValue(config.getAttribute(new String(KEY_PASSWORD), DEFAULT_PASSWORD));
        getTextControl().setEditable(false);
        getTextControl().setForeground(new Color(getTextControl().getDisplay(), 127, 127, 127));
        getTextControl().setEchoChar('\0');
        this.setStringValue(I18n._s("Secure store not accessible."));
        getTextControl().setToolTipText(I18n._s("Secure store is currently not accessible. You can run without defining a password. You will be asked for a valid user/password combination during startup."));
      }
    }

    /**
     * Writes the field's current text to the node for this configuration, opening a new node first
     * when containsAccess reports that the current one belongs to another name. Does nothing once
     * the store is unavailable.
     */
    void updatePasswordInSecureStore(ILaunchConfigurationWorkingCopy configuration) {
      if (securePreferenceStore.securePreferenceStoreAvailable()) {
        if (!securePreferenceStore.containsAccess(configuration)) {
          securePreferenceStore = new SecurePreference(configuration);
        }
        securePreferenceStore.setPasswordInSecureStore(getStringValue());
      }
    }

    /**
     * Besides reporting availability, this has a side effect: once the store is found unavailable,
     * an empty value stops failing validation.
     */
    boolean securePreferenceStoreAvailable() {
      boolean availability = securePreferenceStore.securePreferenceStoreAvailable();
      if(!availability){
        this.setEmptyStringAllowed(true);
      }
      return availability;
    }

    /**
     * Stores a mask of one asterisk per character in the configuration; for example, a
     * six-character password becomes six asterisks. Because any non-empty password gives a
     * non-empty mask, the next initializeFrom sees a value other than the empty default and loads
     * the stored password instead of clearing it. Nothing is written when the store is
     * unavailable.
     */
    void performApply(ILaunchConfigurationWorkingCopy configuration) {
      if (securePreferenceStoreAvailable()) {
        String password = "";
        for (int i = 0; i < getStringValue().length(); i++)
          password = password.concat("*");
        configuration.setAttribute(KEY_PASSWORD, password);
        updatePasswordInSecureStore(configuration);
      }
    }
  }

  /**
   * Connection tab: the project selection inherited from the JDT main-tab base plus the cloud
   * connection fields, each bound to one launch attribute key.
   */
  private static class JavaConnectTab extends AbstractJavaMainTab implements IPropertyChangeListener {

    private StringFieldEditor applicationToBeDebugedField;
    private EditableComboFieldEditor debugingServiceField;
    private StringFieldEditor accountField;
    private StringFieldEditor componentField;
    private StringFieldEditor userField;
    private PasswordFieldEditor passwordField;

    /**
     * Creates the top level control for this launch configuration tab under the given
     * parent composite.
     * 
     * @param parent The parent of the new control
     */
    public void createControl(Composite parent) {
      Font font = parent.getFont();
      Composite comp = SWTFactory.createComposite(parent, font, 1, 1, GridData.FILL_BOTH);
      GridLayout layout = new GridLayout();
      layout.verticalSpacing = 0;
      comp.setLayout(layout);

      createProjectEditor(comp);
      createVerticalSpacer(comp, 1);

      Group group = SWTFactory.createGroup(comp, LauncherMessages.JavaConnectTab_Connection_Properties_1, 2, 1, GridData.FILL_HORIZONTAL);
      Composite cgroup = SWTFactory.createComposite(group, font, 5, 1, GridData.FILL_HORIZONTAL);
      applicationToBeDebugedField = new StringFieldEditor(CloudDebuggingTabGroup.KEY_APP_TO_BE_DEBUGEE_ADR, I18n._ts(TextType.XFLD, "Application"), cgroup);
      
      // Maps each display label shown in the combo to the service URL that is stored in the
      // configuration.
      Map<String, String> entries = new HashMap<String, String>();
      entries.put(I18n._s("SAP Cloud Platform Europe - Rot (Trial) (https://debugging.hanatrial.ondemand.com)"), "https://debugging.hanatrial.ondemand.com");

      entries.put(I18n._s("SAP Cloud Platform UAE - Dubai (https://debugging.ae1.hana.ondemand.com)"), "https://debugging.ae1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Australia - Sydney (https://debugging.ap1.hana.ondemand.com)"), "https://debugging.ap1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Brazil - Sao Paolo (https://debugging.br1.hana.ondemand.com)"), "https://debugging.br1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Canada - Toronto (https://debugging.ca1.hana.ondemand.com)"), "https://debugging.ca1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform China - Shanghai (https://debugging.cn1.hana.ondemand.com)"), "https://debugging.cn1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Europe - Rot (https://debugging.hana.ondemand.com)"), "https://debugging.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Europe - Amsterdam (https://debugging.eu3.hana.ondemand.com)"), "https://debugging.eu3.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Japan - Tokyo (https://debugging.jp1.hana.ondemand.com)"), "https://debugging.jp1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform Russia - Moscow (https://debugging.ru1.hana.ondemand.com)"), "https://debugging.ru1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform KSA - Riyadh (https://debugging.sa1.hana.ondemand.com)"), "https://debugging.sa1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform US East - Sterling (https://debugging.us1.hana.ondemand.com)"), "https://debugging.us1.hana.ondemand.com");
      entries.put(I18n._s("SAP Cloud Platform US West - Chandler (https://debugging.us2.hana.ondemand.com)"), "https://debugging.us2.hana.ondemand.com");
      
      // Landscapes from the plugin are added last, so one whose label is already present replaces
      // the built-in URL for that label.
      entries.putAll(Plugin.getCloudLandscapes());
      
      debugingServiceField = new EditableComboFieldEditor(CloudDebuggingTabGroup.KEY_DBG_SERVICE_URL, I18n._ts(TextType.XFLD, "Debugging Service URL"), entries, cgroup);

      accountField = new StringFieldEditor(CloudDebuggingTabGroup.KEY_ACCOUNT_NAME, I18n._ts(TextType.XFLD, "Account"), cgroup);
      componentField = new StringFieldEditor(CloudDebuggingTabGroup.KEY_COMPONENT_NAME, I18n._ts(TextType.XFLD, "Component"), cgroup);
      userField = new StringFieldEditor(CloudDebuggingTabGroup.KEY_USER_NAME, I18n._ts(TextType.XFLD, "User"), cgroup);
      
      passwordField = new PasswordFieldEditor(CloudDebuggingTabGroup.KEY_PASSWORD, I18n._ts(TextType.XFLD, "Password"), cgroup);

      // Required fields: an empty value makes the editor invalid, and isValid turns that into an
      // error message.
      applicationToBeDebugedField.setEmptyStringAllowed(false);
      accountField.setEmptyStringAllowed(false);
      componentField.setEmptyStringAllowed(false);
      userField.setEmptyStringAllowed(false);
      passwordField.setEmptyStringAllowed(false);
      
      // Each edit calls propertyChange, which makes the dialog re-run validation and refresh its
      // buttons.
      applicationToBeDebugedField.setPropertyChangeListener(this);
      debugingServiceField.setPropertyChangeListener(this);
      accountField.setPropertyChangeListener(this);
      componentField.setPropertyChangeListener(this);
      userField.setPropertyChangeListener(this);
      passwordField.setPropertyChangeListener(this);      

      createVerticalSpacer(comp, 2);

      setControl(comp);
    }

    /*
     * @see org.eclipse.jdt.internal.debug.ui.launcher.AbstractJavaMainTab
     * #isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
      // Fields are checked in screen order, and only the first invalid one is reported; validity
      // is judged from the editors' current contents.
      if (!applicationToBeDebugedField.isValid()) {
        setErrorMessage(applicationToBeDebugedField.getErrorMessage());
        return false;
      }
      if (!debugingServiceField.isValid()) {
        // The service field reports the generic JFace string-field message rather than a message
        // of its own.
        setErrorMessage(JFaceResources.getString("StringFieldEditor.errorMessage"));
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
      // Clears any message left by an earlier failed check.
      setErrorMessage(null);
      return true;
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.
     *      ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
      // A new configuration starts with an empty password attribute, which the next initializeFrom
      // treats as the signal to clear the stored password for that name.
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_APP_TO_BE_DEBUGEE_ADR, DEFAULT_APP_TO_BE_DEBUGEE_ADR);
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_DBG_SERVICE_URL, DEFAULT_DBG_SERVICE_URL);
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT_NAME);
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_COMPONENT_NAME, DEFAULT_COMPONENT_NAME);
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_USER_NAME, DEFAULT_USER_NAME);
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_PASSWORD, DEFAULT_PASSWORD);
    }

    /*
     * @see org. eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.
     * ILaunchConfiguration)
     */
    @Override
    public void initializeFrom(ILaunchConfiguration config) {
      // The superclass fills the project field before the cloud fields are loaded.
      super.initializeFrom(config);
      
      try {
        applicationToBeDebugedField.setStringValue(config.getAttribute(CloudDebuggingTabGroup.KEY_APP_TO_BE_DEBUGEE_ADR, DEFAULT_APP_TO_BE_DEBUGEE_ADR));
        // A missing service URL or component falls back to an empty string here, not to the
        // defaults used by setDefaults.
        debugingServiceField.setSelectedValue(config.getAttribute(CloudDebuggingTabGroup.KEY_DBG_SERVICE_URL, ""));
        accountField.setStringValue(config.getAttribute(CloudDebuggingTabGroup.KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT_NAME));
        componentField.setStringValue(config.getAttribute(CloudDebuggingTabGroup.KEY_COMPONENT_NAME, ""));
        userField.setStringValue(config.getAttribute(CloudDebuggingTabGroup.KEY_USER_NAME, DEFAULT_USER_NAME));
        // clearIt is true when the attribute still holds the empty default, for example in a new
        // configuration or one never applied with a password.
        passwordField.initialize(CloudDebuggingTabGroup.KEY_PASSWORD, config,
            config.getAttribute(CloudDebuggingTabGroup.KEY_PASSWORD, DEFAULT_PASSWORD).equals(DEFAULT_PASSWORD));
        
      } catch (CoreException ce) {
        // A failing attribute read stops loading the remaining fields and shows the status message
        // on the tab.
        setErrorMessage(ce.getStatus().getMessage());
      }
    }

    /*
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.
     * ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
      // fProjText is the project text field from the base tab; mapResources, also inherited, then
      // updates the configuration's resource mapping from that project.
      configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, fProjText.getText());
      mapResources(configuration);
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_APP_TO_BE_DEBUGEE_ADR, applicationToBeDebugedField.getStringValue());
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_DBG_SERVICE_URL, debugingServiceField.getSelectedValue());
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_ACCOUNT_NAME, accountField.getStringValue());
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_COMPONENT_NAME, componentField.getStringValue());
      configuration.setAttribute(CloudDebuggingTabGroup.KEY_USER_NAME, userField.getStringValue());
      // Only the mask is written to the configuration here; the real value goes to the secure
      // store.
      passwordField.performApply(configuration);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
      return LauncherMessages.JavaConnectTab_Conn_ect_20;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage() {
      // Reuses the debug UI's disconnect icon for this tab.
      return DebugUITools.getImage("IMG_LCL_DISCONNECT");
    }
    public void propertyChange(PropertyChangeEvent event) {
      getLaunchConfigurationDialog().updateButtons();
    }    
  }

  /**
   * Additions and changes need no action; only removal touches the secure store.
   */
  public void launchConfigurationAdded(ILaunchConfiguration configuration) {};

  public void launchConfigurationChanged(ILaunchConfiguration configuration){};
  
  /**
   * A launch configuration has been removed; its password in the secure store is cleared.
   * 
   * @param configuration The removed launch configuration
   */
  
  public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
    // The password is overwritten with an empty string, and the node named after the configuration
    // stays in place. Creating the wrapper also resets the shared state to ACCESSED.
    SecurePreference securePreferenceStore = new SecurePreference(configuration);
    if (securePreferenceStore.securePreferenceStoreAvailable()) {
      securePreferenceStore.setPasswordInSecureStore("");
    }
  }
}
