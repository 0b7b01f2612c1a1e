/*
 * Runs a multi-page JFace wizard that finds a target JVM and then collects a profiling
 * configuration for it. The Type given to the constructor decides which of the type,
 * direct-connection and monitor pages come before the configuration page, which is always last.
 * Each goToNextPage method stores the user's choice in the preference store and shows the next
 * page. The update methods then propose a configuration name, and they set the fromMonitorPage
 * flag that performFinish reads to choose between persisting, launching with a temporary
 * configuration, or launching directly. fontMetrics must be measured in createPageControls before
 * any page builds its controls, and button updates are skipped until that method has finished.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage.TraceItem;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.ConnectionHelper;
import com.sap.jvm.tracing.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Wizard to specify a connection to a SAP VM and the configuration of a profiling run.<br>
 * The wizard looks depend on the {@link Type passed type}.<br>
 * Whatever type is selected, the wizard finally always requires to complete a profiling configuration.<br>
 * 
 * The wizard might be completed in two different ways:
 * <ol>
 * <li>The configuration data which is available in the wizard (and selected by the user) is persisted (<code>LaunchConfigurationAccessor.createNewConfiguration</code>).<br>
 * This is the standard case.</li>
 * <li>A temporary (i.e. not persisted) configuration is used to start a profiling run.<br>
 * This happens only if host and port are specified directly.</li>
 * </ol>
 * Whether the wizard is completed in the first or the second way is determined by identifying that the
 * {@link VmConnectionWizard.VmDirectConnectionPage} is the active page.
 */
@SuppressWarnings("restriction")
public class VmConnectionWizard extends Wizard
{

  /**
   * Selects the pages that addPages adds and how the type page is drawn. For example, the two
   * REMOTE_JVMMOND values hide the local entry, and REMOTE_JVMMOND_SAPAS adds one more bullet
   * under the direct-connection entry.
   */
  public enum Type
  {
    CHOISE, LOCAL, REMOTE, REMOTE_ALLOW_FINISH_BUTTON, JVMMOND, REMOTE_JVMMOND, REMOTE_JVMMOND_SAPAS 
  }

  /**
   * Preference store that holds the last chosen connection type (an int) and the host/port history
   * (a single string).
   */
  private IPersistentPreferenceStore store;
  private VmConnectionTypePage typePage;
  private VmDirectConnectionPage directConPage;
  private VmMonitorPage vmMonitorPage;
  private ConfigPage configPage;
  private LaunchConfigurationAccessor accessor;
  /**
   * Stays false until createPageControls finishes. The page constructors call determineFinishState
   * while the wizard is still being constructed, so this flag stops them from reaching the
   * container before it is usable.
   */
  private boolean initialized;
  /**
   * Records which page last fed the configuration page. performFinish reads it to decide whether
   * the monitor selection or the direct host/port is profiled.
   */
  private boolean fromMonitorPage;
  /**
   * Name proposed by the accessor when the configuration page is built. It is used whenever no
   * existing configuration matches the chosen host and port.
   */
  private String newConfigName;
  /**
   * Monitor selection that was last used to propose a name. It is compared by identity so that the
   * proposal is not rewritten for the same selection.
   */
  private Object lastMonitorSelection;
  /**
   * Dialog-font metrics used to size the host combo. They are valid only after createPageControls.
   */
  private FontMetrics fontMetrics;
  private Type type;

  /**
   * All four pages are created here whatever the type, and addPages then attaches only some of
   * them. The direct page starts with the Finish button disallowed.
   */
  VmConnectionWizard(LaunchConfigurationAccessor listener, Type type)
  {
    store = ProfilingRuntime.getPreferenceStore();
    typePage = new VmConnectionTypePage();
    directConPage = new VmDirectConnectionPage(false);
    vmMonitorPage = new VmMonitorPage();
    configPage = new ConfigPage();
    accessor = listener;
    this.type = type;
  }

  /**
   * Example: REMOTE yields the direct page and then the configuration page, while LOCAL yields the
   * monitor page and then the configuration page. CHOISE and both REMOTE_JVMMOND values add all
   * three connection pages, so the type page decides which one is shown.
   */
  public void addPages()
  {
    switch (type)
    {
      case CHOISE:
      case REMOTE_JVMMOND:
      case REMOTE_JVMMOND_SAPAS:
        addPage(typePage);
        addPage(directConPage);
        addPage(vmMonitorPage);
        break;
      case REMOTE:
        addPage(directConPage);
        break;
      case REMOTE_ALLOW_FINISH_BUTTON:
        directConPage.allowFinishedButton();
        addPage(directConPage);
        break;
      case LOCAL:
      case JVMMOND:
        addPage(vmMonitorPage);
        break;
      default:
        break;
    }
    addPage(configPage);
  }

  /**
   * Measures the dialog font with a temporary GC before super creates the page controls, because
   * VmDirectConnectionPage.createControl reads fontMetrics for its width hint. The GC is disposed
   * at once, and initialized is set last so that button updates work only once every control
   * exists.
   */
  public void createPageControls(Composite pageContainer)
  {
    GC gc = new GC(pageContainer);
    gc.setFont(JFaceResources.getDialogFont());
    fontMetrics = gc.getFontMetrics();
    gc.dispose();
    super.createPageControls(pageContainer);
    initialized = true;
  }

  /**
   * The checks run in a fixed order. If the monitor page is current, the selection is profiled
   * with a null name and an empty map, so that page's own launch path is used. Otherwise the
   * fromMonitorPage flag chooses the persisted monitor path. A finish on the direct page launches
   * with a temporary configuration. Any remaining case persists the direct host and port together
   * with the configuration page's data.
   */
  public boolean performFinish()
  {
    if (getContainer().getCurrentPage() == vmMonitorPage)
    {
      // Profile button is active, thus there must be a selection in the
      // VmClusterConnectionViewer!
      return vmMonitorPage.profileSelection(null, new HashMap<String, String>());
    }
    
    if (fromMonitorPage)
    {
      // persist the selection
      return vmMonitorPage.profileSelection(configPage.getConfigurationName(), configPage.getConfigurationData());
    }
    else if (getContainer().getCurrentPage() == directConPage)
    {
      // Use temporary (non-persisted) configuration
      return directConPage.profileWithTempCfg(directConPage.getHost(), directConPage.getPort());
    }
    
    // persist the directly provided connection
    return directConPage.profile(configPage.getConfigurationName(), configPage.getConfigurationData());
  }

  /**
   * Refreshes the container's buttons so that canFinish is asked again. It does nothing until the
   * controls are built.
   */
  public void determineFinishState()
  {
    if (initialized)
    {
      getContainer().updateButtons();
    }
  }

  /**
   * Finish is never enabled on the type page. On the direct page it needs both allowFinishedButton
   * (set only for REMOTE_ALLOW_FINISH_BUTTON) and a valid host and port. On the monitor page it
   * needs an acceptable VM debug state and a complete configuration page. Any other page, in
   * practice the configuration page, decides by its own completeness.
   */
  public boolean canFinish()
  {
    IWizardPage page = getContainer().getCurrentPage();

    if (page == typePage)
    {
      return false;
    }
    else if (page == directConPage)
    {
      return directConPage.isFinishedButtonAllowed() && directConPage.isPageComplete();
    }
    else if (page == vmMonitorPage)
    {
      return vmMonitorPage.canFinish() && configPage.isPageComplete();
    }

    return page.isPageComplete();
  }

  /**
   * Sets the flag before the early return, so performFinish takes the monitor path even when the
   * selection has not changed. The proposal is rewritten only for a new selection and only when
   * the configuration page is current. It is looked up from the selected host and default debug
   * port, and if no configuration matches it falls back to newConfigName.
   */
  public void updateConfigPageFromMonitor()
  {
    fromMonitorPage = true;
    if (vmMonitorPage.form.getSelection() == lastMonitorSelection)
    {
      return;
    }
    lastMonitorSelection = vmMonitorPage.form.getSelection();
    if (getContainer().getCurrentPage() == configPage)
    {
      String propose = accessor.getAvailableConfigName(vmMonitorPage.getSelectedHost(), vmMonitorPage.getSelectedPort());
      if (propose != null)
      {
        configPage.txtName.setText(propose);
        configPage.modifyUI(propose);
      }
      else
      {
        configPage.txtName.setText(newConfigName);
        configPage.modifyUI(newConfigName);
      }
    }
  }

  /**
   * Works like the monitor variant, but it has no selection cache, so the name proposal is
   * refreshed from the current host and port on every call.
   */
  public void updateConfigurationPageFromDirectConnection()
  {
    fromMonitorPage = false;
    if (getContainer().getCurrentPage() == configPage)
    {
      String propose = accessor.getAvailableConfigName(directConPage.getHost(), directConPage.getPort());
      if (propose != null)
      {
        configPage.txtName.setText(propose);
        configPage.modifyUI(propose);
      }
      else
      {
        configPage.txtName.setText(newConfigName);
        configPage.modifyUI(newConfigName);
      }
    }
  }

  /**
   * Holds one handler activation per command id so that dispose can deactivate them all.
   */
  private HashMap<String, IHandlerActivation> actionHandlerRegistry = new HashMap<String, IHandlerActivation>();

  /**
   * Registers only when the workbench is running and the action has a command id. The
   * ActiveShellExpression limits the handler to times when this wizard's shell is active, and a
   * null activation is not stored.
   */
  public void registerGlobalAction(IAction action)
  {
    if (PlatformUI.isWorkbenchRunning())
    {
      String commandId = action.getActionDefinitionId();
      if (commandId != null)
      {
        IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
        IHandler handler = new ActionHandler(action);
        IHandlerActivation activation = service.activateHandler(commandId, handler, new ActiveShellExpression(getShell()));
        if (activation != null)
        {
          actionHandlerRegistry.put(commandId, activation);
        }
      }
    }
  }

  /**
   * Deactivates the registered handlers before super.dispose, then clears the registry so they are
   * not deactivated twice.
   */
  public void dispose()
  {
    if (PlatformUI.isWorkbenchRunning())
    {
      IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
      service.deactivateHandlers(actionHandlerRegistry.values());
      actionHandlerRegistry.clear();
    }
    super.dispose();
  }

  /**
   * Radio choice of connection type. The preference key stores 0 for the direct connection, 1 for
   * jvmmond and 2 for local access, and createEntry uses these numbers to preselect the last
   * choice.
   */
  protected class VmConnectionTypePage extends WizardPage
  {
    private static final String LAST_USED_TYPE = "LAST_CONNECTION_TYPE";
    private Button butVmManager;
    private Button butDirectConnection;
    private Font boldFont;

    /**
     * Marks the page complete at once so that Next is enabled. The bold font is derived from the
     * first FontData of the page font.
     */
    protected VmConnectionTypePage()
    {
      super("ConnectionType");
      setPageComplete(true);
      determineFinishState();
      FontData fData = getFont().getFontData()[0];
      boldFont = new Font(Display.getDefault(), fData.getName(), fData.getHeight(), SWT.BOLD);
    }

    /**
     * Sets an empty main composite as the page control right away and fills it later through
     * asyncExec, inside a centered four-column grid. The local entry is left out for the
     * REMOTE_JVMMOND types, and in that case the focus goes to the direct-connection radio.
     */
    public void createControl(Composite parent)
    {
      setWindowTitle(I18n._ts(I18n.TextType.XGRP, "Start Profiling"));
      setTitle(I18n._ts(I18n.TextType.XGRP, "Specify how to connect to an SAP JVM"));
      setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("vm_monitor/vmmon_wiz.gif"));

      // the entries are built asynchronously inside a nested GridLayout
      final Composite mainPage = new Composite(parent, SWT.NONE);
      setControl(mainPage);
      mainPage.setLayout(new GridLayout());
      parent.getDisplay().asyncExec(new Runnable()
      {
        public void run()
        {
          Composite cmp = new Composite(mainPage, SWT.NONE);
          cmp.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
          GridLayout layout = new GridLayout(4, false);
          layout.verticalSpacing = 0;
          cmp.setLayout(layout);
          Label lbl = new Label(cmp, SWT.NONE);
          lbl.setFont(boldFont);
          lbl.setText(I18n._ts(TextType.XFLD, "Connect to SAP JVM via"));
          lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
          Control focusedControl = null;
          if (type != Type.REMOTE_JVMMOND && type != Type.REMOTE_JVMMOND_SAPAS)
          {
            focusedControl = createEntry(
              cmp,
              I18n._ts(TextType.XRBL, "local access"),
              lbl.getText(),
              ProfilingIconsPlugin.getImage("vm_monitor/local_vm_connection.gif"),
              2,
              I18n._ts(
                TextType.YMSG,
                "You connect to an SAP JVM running on this local machine. "
                  + "Therefore a list of all locally running SAP JVMs will be presented. " + "You select one of the these VMs to start profiling."));
          }
          String text1 = I18n._ts(TextType.YMSG,
            "You connect to an SAP JVM with an open debugging port. "
              + "To specify the SAP JVM you have to enter the host name and the debugging port. "
              + "A debugging port can be opened via:");
          // The SAPAS variant lists the management console as an extra way to open a debugging
          // port.
          if (type == Type.REMOTE_JVMMOND_SAPAS)
          {
            butDirectConnection = createEntry(
              cmp,
              I18n._ts(TextType.XRBL, "open debugging port"),
              lbl.getText(),
              ProfilingIconsPlugin.getImage("vm_monitor/direct_connection.gif"),
              0,
              text1,
              I18n._s("SAP Management Console"),
              I18n._s("jvmmon (executable located in the 'bin' directory of the SAP JVM delivery)"),
              I18n._s("VM start-up options '-agentlib:jdwp=transport=dt_socket,address=8000,server=y'"));
          }
          else
          {
            butDirectConnection = createEntry(
              cmp,
              I18n._ts(TextType.XRBL, "open debugging port"),
              lbl.getText(),
              ProfilingIconsPlugin.getImage("vm_monitor/direct_connection.gif"),
              0,
              text1,
              I18n._s("jvmmon (executable located in the 'bin' directory of the SAP JVM delivery)"),
              I18n._s("VM start-up options '-agentlib:jdwp=transport=dt_socket,address=8000,server=y'"));
          }
          butVmManager = createEntry(cmp, I18n._ts(TextType.XRBL, "jvmmond"), lbl.getText(), ProfilingIconsPlugin.getImage("vm_monitor/vm_manager.gif"), 1, I18n._ts(
            TextType.YMSG,
            "Prerequisite is a running jvmmond. The jvmmond is a daemon process listening for connections on a certain port. "
              + "It provides access to all SAP JVMs running on the same host. "
              + "The jvmmond executable is located in the 'bin' directory of the SAP JVM delivery. "
              + "It must be started manually. See 'jvmmond -help' for further info."));

          // Lays out again because the controls were added after the page was first shown. Focus
          // is then given to both the widget and its accessible object so that screen readers
          // announce the entry.
          mainPage.layout(true);
          if (focusedControl == null)
          {
            focusedControl = butDirectConnection;
          }
          focusedControl.forceFocus();
          focusedControl.getAccessible().setFocus(ACC.CHILDID_SELF);
        }
      });
    }

    /**
     * Fills whole rows of the four-column grid: a spacer row, then an empty cell, the radio
     * spanning two cells and the image, then an empty cell, an indent and the first text line
     * spanning two cells. Each further line gets its own row after one blank row, padded with two
     * empty cells. The radio is selected when the stored index equals selectionIndex, and JFace
     * returns 0 for an unset int, so the direct entry is preselected on first use.
     */
    private Button createEntry(Composite parent, String name, String accPrefix, Image img, int selectionIndex, final String... lines)
    {
      Label lbl = new Label(parent, SWT.NONE);
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
      new Label(parent, SWT.NONE);
      final Button but = new Button(parent, SWT.RADIO);
      but.setSelection(store.getInt(LAST_USED_TYPE) == selectionIndex);
      but.setText(name);
      but.setFont(boldFont);
      but.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
      lbl = new Label(parent, SWT.WRAP);
      lbl.setImage(img);
      lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
      lbl = new Label(parent, SWT.WRAP);
      lbl = new Label(parent, SWT.WRAP);
      lbl.setText("    ");
      lbl = new Label(parent, SWT.WRAP);
      lbl.setText(lines[0]);
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
      if (lines.length > 1)
      {
        lbl = new Label(parent, SWT.NONE);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        for (int i = 1; i < lines.length; i++)
        {
          lbl = new Label(parent, SWT.WRAP);
          lbl = new Label(parent, SWT.WRAP);
          lbl = new Label(parent, SWT.WRAP);
          lbl.setText("     - " + lines[i]);
          lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        }
      }
      AccHelper.setControlAcc(but, new AccHelper.TextProvider()
      {
        @Override
        public String getText()
        {
          // Accessible text is the comma-joined prefix, the radio label and every description
          // line, for example "Connect to SAP JVM via,jvmmond,Prerequisite is…".
          StringBuilder text = new StringBuilder(accPrefix);
          text.append(',');
          text.append(but.getText());
          for (String line : lines)
          {
            text.append(',');
            text.append(line);
          }
          return text.toString();
        }
      });
      return but;
    }

    /**
     * Checks jvmmond first, then the direct connection, and treats anything else as local access,
     * including the case where no radio is selected. The jvmmond path turns on the host toolbar,
     * while the local path turns it off and fixes the host to localhost. Both refresh the form
     * before showing the monitor page.
     */
    protected void goToNextPage()
    {
      if (butVmManager.getSelection())
      {
        store.setValue(LAST_USED_TYPE, 1);
        vmMonitorPage.form.switchToolbar(true);
        vmMonitorPage.form.refresh();
        getContainer().showPage(vmMonitorPage);
      }
      else if (butDirectConnection.getSelection())
      {
        store.setValue(LAST_USED_TYPE, 0);
        getContainer().showPage(directConPage);
      }
      else
      {
        store.setValue(LAST_USED_TYPE, 2);
        vmMonitorPage.form.switchToolbar(false);
        vmMonitorPage.form.setHost("localhost");
        vmMonitorPage.form.refresh();
        getContainer().showPage(vmMonitorPage);
      }
    }
  }

  /**
   * Host combo with a history, plus a port field. The history is stored as one string of
   * "host%P%port" entries, each followed by "%S%". For example "a%P%8000%S%b%P%9000%S%" splits
   * into a→8000 and b→9000, and the trailing empty piece is dropped by String.split. The
   * separators contain no regex metacharacters, so they are matched literally.
   */
  protected class VmDirectConnectionPage extends WizardPage
  {
    private static final String HOSTS_LIST = "HOSTS_LIST";
    private static final String SEP = "%S%";
    private static final String PORT = "%P%";
    /**
     * Only the last HISTORY_SIZE stored entries are loaded into the combo and map.
     */
    private static final int HISTORY_SIZE = 10;
    private Combo cmbHosts;
    private Text txtPort;
    private boolean allowFinishedButton = false;
    private LinkedHashMap<String, String> hostToPort = new LinkedHashMap<String, String>();

    /**
     * The store default gives a first run one history entry, localhost with port 8000.
     */
    protected VmDirectConnectionPage(boolean allowFinishedButton)
    {
      super("DirectConection");
      this.allowFinishedButton = allowFinishedButton;
      setPageComplete(true);
      determineFinishState();
      store.setDefault(HOSTS_LIST, "localhost" + PORT + "8000" + SEP);
    }

    protected boolean isFinishedButtonAllowed()
    {
      return allowFinishedButton;
    }

    protected void allowFinishedButton()
    {
      this.allowFinishedButton = true;
    }

    public void createControl(Composite parent)
    {
      setWindowTitle(I18n._ts(I18n.TextType.XGRP, "Start Profiling"));
      setTitle(I18n._ts(I18n.TextType.XGRP, "Specify the host and the port number."));
      setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("vm_monitor/vmmon_wiz.gif"));

      Composite cmp = new Composite(parent, SWT.NONE);
      setControl(cmp);
      cmp.setLayout(new GridLayout());
      cmp = new Composite(cmp, SWT.NONE);
      cmp.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
      GridLayout layout = new GridLayout(2, false);
      cmp.setLayout(layout);
      Label lbl = new Label(cmp, SWT.NONE);
      lbl.setText(I18n._ts(TextType.XFLD, "Host:"));
      cmbHosts = new Combo(cmp, SWT.BORDER);
      GridData data = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
      // Sizes the host combo to about 30 average characters of the dialog font.
      data.widthHint = fontMetrics.getAverageCharWidth() * 30;
      cmbHosts.setLayoutData(data);
      lbl = new Label(cmp, SWT.NONE);
      lbl.setText(I18n._ts(TextType.XFLD, "Port:"));
      txtPort = new Text(cmp, SWT.BORDER);
      txtPort.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
      String[] hosts = store.getString(HOSTS_LIST).split(SEP);
      int start = hosts.length > HISTORY_SIZE ? hosts.length - HISTORY_SIZE : 0;
      for (int i = start; i < hosts.length; i++)
      {
        String[] entry = hosts[i].split(PORT);
        cmbHosts.add(entry[0]);
        hostToPort.put(entry[0], entry[1]);
      }
      // Selects the last loaded entry in stored order and fills the port from the map.
      cmbHosts.select(cmbHosts.getItemCount() - 1);
      txtPort.setText(hostToPort.get(cmbHosts.getText()));
      cmbHosts.addModifyListener(new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          checkPageState();
        }
      });
      // Choosing a known host fills in its remembered port. Typing an unknown host leaves the port
      // as it is.
      cmbHosts.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          if (hostToPort.containsKey(cmbHosts.getText()))
          {
            txtPort.setText(hostToPort.get(cmbHosts.getText()));
          }
        }
      });
      txtPort.addModifyListener(new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          checkPageState();
        }
      });
    }

    /**
     * Clears the old message first. The host must not be blank, and the port must parse as an int
     * of at least 1. For example "0", "" or "abc" mark the page incomplete, while any positive int
     * passes because there is no upper bound.
     */
    private void checkPageState()
    {
      setErrorMessage(null);
      String host = cmbHosts.getText();
      if (host == null || host.trim().equals(""))
      {
        setErrorMessage(I18n._ts(TextType.XMSG, "Invalid host specification!"));
        setPageComplete(false);
        return;
      }
      try
      {
        int port = Integer.parseInt(txtPort.getText());
        if (port < 1)
        {
          throw new NumberFormatException();
        }
      }
      catch (NumberFormatException nfe)
      {
        setErrorMessage(I18n._ts(TextType.XMSG, "Invalid port specification!"));
        setPageComplete(false);
        return;
      }
      setPageComplete(true);
    }

    /**
     * Create a new profiling configuration with the given name.<br>
     * The configuration is created with the host name and port.<br>
     * The given configuration data is completed with this information.
     * 
     * @param configurationName
     * @param configurationData
     * @return
     */
    private boolean profile(String configurationName, Map<String, String> configurationData)
    {
      configurationData.put("com.sap.jvm.profiling.ui.widgets.hostName", getHost());
      configurationData.put("com.sap.jvm.profiling.ui.widgets.port", String.valueOf(getPort()));
      accessor.createNewConfiguration(configurationName, configurationData);
      return true;
    }
    
    /**
     * Launches a temporary configuration.
     * 
     * @param hostname
     * @param port
     * @return
     */
    private boolean profileWithTempCfg(String hostname, int port) {
      ConnectionHelper.connectDirect(hostname, port);
      return true;
    }

    /**
     * Returns the specified host.
     * 
     * @return The specified host.
     */
    public String getHost()
    {
      return cmbHosts.getText();
    }

    /**
     * Returns the specified port.
     * 
     * @return The specified port.
     */
    public int getPort()
    {
      return Integer.parseInt(txtPort.getText());
    }

    /**
     * Adds the given host and port to the history.<br>
     * Initializes the configuration name proposal.<br>
     * Shows the configuration page.
     */
    protected void goToNextPage()
    {
      if (!hostToPort.containsKey(cmbHosts.getText()))
      {
        // new host
        cmbHosts.add(cmbHosts.getText());
      }
      hostToPort.put(cmbHosts.getText(), txtPort.getText());
      StringBuffer buffer = new StringBuffer();
      for (Map.Entry<String, String> entry : hostToPort.entrySet())
      {
        buffer.append(entry.getKey());
        buffer.append(PORT);
        buffer.append(entry.getValue());
        buffer.append(SEP);
      }
      store.setValue(HOSTS_LIST, buffer.toString());
      getContainer().showPage(configPage);
      updateConfigurationPageFromDirectConnection();
    }
  }

  /**
   * Wraps a VmMonitorForm and receives its callbacks. form stays null until the asyncExec in
   * createControl has run, and the canFinish method below checks for that.
   */
  private class VmMonitorPage extends WizardPage implements VmMonitorFormContext
  {
    VmMonitorForm form;

    protected VmMonitorPage()
    {
      super("VM-Monitor");
    }

    /**
     * Requires a non-null selection.
     */
    private String getSelectedHost()
    {
      return form.getSelection().getConnection().getHostname();
    }

    /**
     * Falls back to 8000 when the selected VM is no longer valid. The value serves only to look up
     * a configuration name proposal.
     */
    private int getSelectedPort()
    {
      try
      {
        return form.getSelection().getVm().getDebugInfo().getDefaultDebugPortRange().getFromPort();
      }
      catch (InvalidVmException e)
      {
        Trace.error(e.getMessage(), new Object[] { e });
      }
      return 8000;
    }

    private int getSelectedPid()
    {
      try
      {
        return form.getSelection().getVm().getStateInfo().getPid();
      }
      catch (InvalidVmException e)
      {
        Trace.error(e.getMessage(), new Object[] { e });
      }
      return -1;
    }

    // Tries to join a profiling server.
    private boolean testForProfilingServer(String hostname, int pid, int deamon_port)
    {
      boolean profilingServer = false;
      if ((hostname == null) || (deamon_port == -1))
      {
        // Use local file socket communication
        String socketIdentifier = InspectorInfo.getProfilingServerIdentifier(pid);
        profilingServer = FileSocketConnection.testServer(socketIdentifier, 2000);
      }
      else
      {
        Socket clientSocket = new Socket();
        try
        {
          // Try to connect via RMI
          Registry registry = LocateRegistry.getRegistry(hostname, deamon_port);
          RemoteFileSocketConnection remoteFileSocketServer = (RemoteFileSocketConnection) registry.lookup("RemoteProfilingConnection");
          int serverPort = remoteFileSocketServer.createFileSocketConnection(pid, 1000);
          
          if (serverPort >= 0) {
            clientSocket.connect(new InetSocketAddress(hostname, serverPort), 1000);
            profilingServer = true;
          }
        }
        catch (IllegalStateException ils)
        {
          ils.printStackTrace();
        }
        catch (RemoteException re)
        {
          re.printStackTrace();
        }
        catch (NotBoundException nbe)
        {
          nbe.printStackTrace();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        finally {
          try
          {
            clientSocket.close();
          }
          catch (IOException e)
          {
            profilingServer = false;
          }
        }
      }
      return profilingServer;
    }

    /**
     * Processes the selection in the viewer.<br>
     * Checks the VM state and decides whether the profiling can be launched with the given name/data or not.
     * 
     * @param name
     * @param data
     * @return
     */
    private boolean profileSelection(String name, Map<String, String> data)
    {
      try
      {
        VmClusterConnection vcc = form.getSelection();
        Vm vm = vcc.getVm();
        int pid = vm.getStateInfo().getPid();
        String hostname = vcc.getConnection().getHostname();
        int port = vcc.getConnection().getPort();
        data.put("com.sap.jvm.profiling.ui.widgets.serverPID", String.valueOf(pid));
        data.put("com.sap.jvm.profiling.ui.widgets.hostName", hostname);
        data.put("com.sap.jvm.profiling.ui.widgets.deamonport", String.valueOf(port));

        if (testForProfilingServer(hostname, pid, port))
        {
          // Attach to ProfilingServer
          data.put("com.sap.jvm.profiling.ui.widgets.port", "-1");
          data.put("com.sap.jvm.profiling.ui.widgets.server", "true");
          accessor.createNewConfiguration(name, data);
          return true;
        }
        // no profiling server: we need to check the debug state and ask the user.
        if (vm.getDebugInfo().getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED)
        {
          if (!MessageDialog.openConfirm(
            getShell(),
            I18n._ts(TextType.XGRP, "Warning"),
            I18n._ts(TextType.YMSG, "The selected VM is being debugged. Do you want to stop the ongoing debugging session?")))
          {
            return false;
          }
          vm.stopDebug();
          // The condition is tested before the counter, so the loop sleeps at most 10 times for
          // 100 ms, about one second, before the state is checked again below.
          int counter = 0;
          while (vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE && counter++ < 10)
          {
            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException e)
            { /* we just wait here */
            }
          }
        }

        if (vm.getDebugInfo().getDebugState() == DebugState.STATE_NOT_ACTIVE)
        {
          // do not suspend the VM here
          vm.startDebug(SuspendPolicy.SUSPEND_NONE);
          DebugState state;
          int counter = 0;
          // Polls up to 10 times until the VM waits for a debugger. If a debugger attaches in the
          // meantime, the method gives up at once.
          while (((state = vm.getDebugInfo().getDebugState()) != DebugState.STATE_WAIT_FOR_DEBUGGER) && counter++ < 10)
          {
            if (state == DebugState.STATE_DEBUGGER_ATTACHED)
            {
              MessageDialog.openWarning(
                getShell(),
                I18n._ts(TextType.XGRP, "Warning"),
                I18n._ts(TextType.XMSG, "The selected VM has already been attached to a debugger!"));
              return false;
            }
            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException e)
            { /* we just wait here */
            }
          }
          // Still not waiting after about a second of polling, so the start is treated as failed.
          if (vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER)
          {
            MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"), I18n._ts(TextType.XMSG, "Invalid VM state!"));
            return false;
          }
          assert (data != null);

          // A non-null name stores a named configuration that uses the VM's debug port. A null
          // name, as passed from the monitor page's Finish, launches straight away using the
          // form's label for the VM.
          if (name != null)
          {
            data.put("com.sap.jvm.profiling.ui.widgets.hostName", vcc.getConnection().getHostname());
            data.put("com.sap.jvm.profiling.ui.widgets.port", String.valueOf(vm.getDebugInfo().getDebugPort()));
            accessor.createNewConfiguration(name, data);
            return true;
          }
          else
          {
            accessor.launch(form.getVmLabel(vcc), vcc.getConnection().getHostname(), vm.getDebugInfo().getDebugPort());
            return true;
          }
        }
        else if (vm.getDebugInfo().getDebugState() == DebugState.STATE_WAIT_FOR_DEBUGGER)
        {
          assert (data != null);
          if (name != null)
          {
            data.put("com.sap.jvm.profiling.ui.widgets.hostName", vcc.getConnection().getHostname());
            data.put("com.sap.jvm.profiling.ui.widgets.port", String.valueOf(vm.getDebugInfo().getDebugPort()));
            accessor.createNewConfiguration(name, data);
            return true;
          }
          else
          {
            accessor.launch(form.getVmLabel(vcc), vcc.getConnection().getHostname(), vm.getDebugInfo().getDebugPort());
            return true;
          }
        }
        MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"), I18n._ts(TextType.XMSG, "Invalid VM state!"));
      }
      catch (InvalidVmException e)
      {
        MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"), I18n._ts(TextType.XMSG, "The selected VM state has changed!"));
        form.refresh();
      }
      return false;
    }

    /**
     * The page starts incomplete and becomes complete only through enableProfile. The form is
     * built later through asyncExec, and the isDisposed check skips that work if the wizard was
     * closed first. LOCAL fixes the host to localhost without the toolbar. The copy action is
     * registered through the wizard so that dispose deactivates it.
     */
    public void createControl(Composite parent)
    {
      setTitle(I18n._ts(I18n.TextType.XGRP, "SAP JVM Selection"));
      setMessage(I18n._ts(I18n.TextType.XMSG, "Choose an existing host or add a new host in order to select a running JVM"));
      setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("vm_monitor/vmmon_wiz.gif"));
      setPageComplete(false);

      final Composite cmp = new Composite(parent, SWT.NONE);
      cmp.setLayout(new FillLayout());
      setControl(cmp);
      Display.getCurrent().asyncExec(new Runnable()
      {
        public void run()
        {
          if (!cmp.isDisposed())
          {
            form = new VmMonitorForm(cmp, VmMonitorPage.this);
            form.setDefaultSelection();
            cmp.layout();
            form.adaptColumns();
            if (type == Type.LOCAL)
            {
              form.switchToolbar(false);
              form.setHost("localhost");
            }
            parent.layout(true, true);
            // register the copy action of the VM monitor as a handler for this shell
            ((VmConnectionWizard) getWizard()).registerGlobalAction(form.getCopyAction());
          }
        }
      });
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.sap.jvm.profiling.ui.help.connection_wizard_dialog");
    }

    /**
     * Form callback: completeness follows whether the form allows profiling, and the buttons are
     * refreshed.
     */
    public void enableProfile(boolean enable)
    {
      setPageComplete(enable);
      determineFinishState();
    }

    /**
     * This page takes no action on host selection, refresh or VM selection events.
     */
    public void hostSelected(String host)
    {
    }

    public boolean isSimpleForm()
    {
      return true;
    }

    public void vmRefreshed(VmClusterConnection vm)
    {
    }

    public void vmSelected(VmClusterConnection vm)
    {
    }

    /**
     * Behaves like pressing Next, but only when Next is possible. The page is shown before the
     * name is proposed because the proposal is written only while the configuration page is
     * current.
     */
    public void vmDoubleClicked(VmClusterConnection vm)
    {
      if (isPageComplete() && getContainer().getCurrentPage().canFlipToNextPage())
      {
        getContainer().showPage(getContainer().getCurrentPage().getNextPage());
        updateConfigPageFromMonitor();
      }
    }

    public void errorMessage(String msg)
    {
      setErrorMessage(msg);
    }

    public void infoMessage(String msg)
    {
      setMessage(msg, IMessageProvider.INFORMATION);
    }

    public void warningMessage(String msg)
    {
      setMessage(msg, IMessageProvider.WARNING);
    }

    /**
     * A VM waiting for a debugger can always finish. An attached or unknown state can finish only
     * when debug-on-demand is supported. Every other state, an invalid VM, or no form or selection
     * gives false.
     */
    public boolean canFinish()
    {
      if (form != null && form.getSelection() != null)
      {
        try
        {
          Vm vm = form.getSelection().getVm();
          switch (vm.getDebugInfo().getDebugState())
          {
            case STATE_DEBUGGER_ATTACHED:
            case STATE_UNKNOWN:
              return vm.getDebugInfo().isDebugOnDemandSupported();
            case STATE_WAIT_FOR_DEBUGGER:
              return true;
            default:
              return false;
          }
        }
        catch (InvalidVmException e)
        {
          Trace.error(e);
        }
      }
      return false;
    }
  }

  /**
   * Combines a configuration-name combo, which lists the existing configurations, with a CfgUIPage
   * of trace items whose settings form the configuration data.
   */
  private class ConfigPage extends WizardPage
  {
    CfgUIPage configUI;
    Combo txtName;
    Font boldFont;

    protected ConfigPage()
    {
      super("ConfigPage");
      FontData fData = getFont().getFontData()[0];
      boldFont = new Font(Display.getDefault(), fData.getName(), fData.getHeight(), SWT.BOLD);
    }

    protected void initializeDialogUnits(Control testControl)
    {
      super.initializeDialogUnits(testControl);
    }

    /**
     * Gets newConfigName here, so the update methods can use it only after this page's control
     * exists. Picking an existing name loads its stored settings and recomputes completeness from
     * the trace selection. A blank typed name shows an error but leaves completeness to the trace
     * listener, and the buttons are refreshed in both branches.
     */
    public void createControl(Composite parent)
    {
      setWindowTitle(I18n._ts(TextType.XGRP, "Start Profiling"));
      setTitle(I18n._ts(TextType.XGRP, "Profiling Configuration"));
      setMessage(I18n._ts(I18n.TextType.XMSG, "Enable and configure an analysis"));
      setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("profiling/profiling_wiz.gif"));

      Composite cmp = new Composite(parent, SWT.NONE);
      cmp.setLayout(new GridLayout(2, false));
      Label lblName = new Label(cmp, SWT.NONE);
      lblName.setFont(boldFont);
      lblName.setText(I18n._ts(TextType.XFLD, "Profiling Configuration"));
      lblName.setToolTipText(I18n._ts(TextType.XTOL, "Associated Profiling Configuration"));
      txtName = new Combo(cmp, SWT.BORDER);
      txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      newConfigName = accessor.proposeNewConfigName();
      txtName.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          String configName = getConfigurationName();
          if (accessor.isConfigNameAvailable(configName))
          {
            modifyUI(configName);
            setPageComplete(configUI.isValidSelection());
            determineFinishState();
            txtName.forceFocus();
          }
        }
      });
      txtName.addModifyListener(new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          String configName = getConfigurationName();
          if (configName == null || configName.trim().equals(""))
          {
            setErrorMessage(I18n._ts(TextType.XMSG, "Specify the configuration name in order to go ahead!"));
            determineFinishState();
          }
          else
          {
            determineFinishState();
            setErrorMessage(null);
            if (accessor.isConfigNameAvailable(configName))
            {
              modifyUI(configName);
            }
          }
          txtName.forceFocus();
        }
      });
      for (String name : accessor.getAvailableConfigurations())
      {
        txtName.add(name);
      }

      Composite configCmp = new Composite(cmp, SWT.NONE);
      configCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      configUI = new CfgUIPage(configCmp, true, false);
      configUI.initAvailableProfilingTraces(null, null);
      // Each change in the trace UI recomputes completeness and the error message and then
      // refreshes the wizard buttons.
      configUI.addPropertyChangeListener(new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          setPageComplete(configUI.isValidSelection());
          setErrorMessage(configUI.getInvalidMessage());
          determineFinishState();
        }
      });
      setControl(cmp);
    }

    /**
     * For each trace item it uses the stored data of the named configuration, then the item's
     * serialized default, then its initial data, so every item ends up with a data map. It then
     * selects the first item whose KEY_ENABLEMENT is true, or else the first item, which requires
     * at least one trace item.
     */
    private void modifyUI(String configName)
    {
      for (TraceItem item : configUI.getTraceItems())
      {
        CfgContext ctx = CfgContext.deserializeFromString(accessor.getConfigurationData(configName, item.getTraceType().asKey()));
        if (ctx == null)
        {
          ctx = CfgContext.deserializeFromString(item.getDefaultSerializedData());
        }
        if (ctx == null)
        {
          ctx = new CfgContext(item.getInitialConfigData());
        }
        item.setDataMap(ctx.getDataMap());
      }

      TraceItem[] items = configUI.getTraceItems();
      TraceItem item = items[0];
      for (TraceItem i : items)
      {
        if (i.getBooleanValue("KEY_ENABLEMENT"))
        {
          item = i;
          break;
        }
      }
      configUI.setSelection(item);
    }

    public String getConfigurationName()
    {
      return txtName.getText().trim();
    }

    /**
     * Builds a new map on every call, from each trace type's key to its serialized settings, so
     * callers can add connection keys to it without affecting the UI.
     */
    public Map<String, String> getConfigurationData()
    {
      Map<String, String> result = new HashMap<String, String>();
      for (TraceItem item : configUI.getTraceItems())
      {
        result.put(item.getTraceType().asKey(), item.serializeToString());
      }
      return result;
    }
  }
}
