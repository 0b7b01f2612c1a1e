/*
 * Ties the profiling tools into the Eclipse workbench through one instance, which
 * registerWorkbenchControler creates on the UI thread and attaches to workbench, window, page,
 * perspective, part and configuration events. When the user leaves the profiling perspective with
 * hiding on, profiling editors are closed and their inputs and editor ids are queued in two
 * parallel lists. Entering the perspective again reopens them, and preShutdown saves any still
 * queued to an XML file that the constructor reads back. Part open and close events record in each
 * configuration controller's properties which configuration and snapshot editors were open. Static
 * helpers track restore and launch progress monitors so they can be cancelled, and a nested
 * RestoreController restores the workspace configurations once and marks restore complete when
 * each has reported back.
 */
package com.sap.jvm.profiling.ui.workbench;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.workspace.InconsistentWorkspaceException;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceFactory;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationListener;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditorInput;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.TemporarilyClosable;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ConfigurationEditorInput;
import com.sap.jvm.profiling.ui.workbench.views.management.NonResourceControllerEditorManagement;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.views.vmexplorer.VmExplorerInput;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class ProfilingWorkbenchController implements IWorkbenchListener,
      IWindowListener, IPageListener, IPerspectiveListener,
      ConfigurationListener, IPartListener2 {

   /**
    * Singleton assigned inside the UI runnable of registerWorkbenchControler; static accessors
    * such as isHidingEditors dereference it directly, so they throw NullPointerException if called
    * before that runnable has run.
    */
   private static ProfilingWorkbenchController instance;

   /**
    * Lock object for the lazily created workspace, shared by setWorkspace and getWorkspace so that
    * a set and a lazy creation cannot interleave.
    */
   private static Object wpLock = new Object();
   private static LaunchConfigurationWorkspace workspace;

   /**
    * Element and attribute names of the saved-editors memento; preShutdown writes them and the
    * constructor reads them, so both sides must keep the same names.
    */
   private static String EDITOR_ELEMENT = "EDITOR";
   private static String FACTORY_ID_ATTRIBUTE = "FACTORY-ID";
   private static String EDITOR_ID_ATTRIBUTE = "EDITOR-ID";

   /**
    * Mirrors the preference of the same name; besides deciding whether editors are hidden, it also
    * gates the part tracing in inform.
    */
   private boolean hideEditorsInOtherPerspectives;
   /**
    * Parallel lists: the input at index i is reopened with the editor id at index i of
    * inputsToOpenIds, so every add and clear must touch both. A non-empty list means profiling
    * editors are currently hidden and waiting to be reopened.
    */
   private List<IEditorInput> inputsToOpen = new ArrayList<IEditorInput>();
   private List<String> inputsToOpenIds = new ArrayList<String>();

   /**
    * Set on every editor activation; hideEditors moves it to the front of the queue, and because
    * index 0 is opened last and activated, it becomes the active editor again after reopening.
    */
   private IEditorReference lastActiveEditor;

   /**
    * Holds editors still hidden at shutdown; preShutdown writes or deletes it, and the next
    * constructor reads it and then deletes it.
    */
   private File editorsClosedFile = new File(ProfilingRuntime.getRuntime()
         .getWorkspaceDirectory(), "editors_to_restore.xml");

   /**
    * Set by registerWorkbenchControler when the workbench class loader can load the e4 MPart
    * class; showEditors then gives bulk-opened editors a minimal setup.
    */
   private static boolean is4x = false;
   /**
    * True while editors are reopened one by one, except during the last open, which activates its
    * editor.
    */
   private boolean disableEditorUpdates;

   /**
    * Lets only the first part deactivation after construction refresh a controller editor's status
    * bar.
    */
   private boolean isStartup = true;

   /**
    * Non-null once restoreWorkspace has run; it keeps the temp-directory wipe and the
    * configuration restore to a single run.
    */
   private RestoreController restoreContoller;

   /**
    * The e4 probe runs at once, but all listener wiring is deferred to the UI thread with
    * asyncExec. If a visible window already exists by then, windowActivated and windowOpened are
    * replayed so the part listeners attach and the workspace restore starts even though that
    * window's open event has already passed. Reactivating the active editor then delivers a
    * partActivated call. Finally a LaunchMonitorsController starts releasing launch monitors as
    * sessions arrive.
    */
   public static synchronized void registerWorkbenchControler(
         IWorkbench workbench) {
      try {
         // Only the success of this load matters; a ClassNotFoundException is swallowed and leaves
         // is4x false.
         workbench.getClass().getClassLoader()
               .loadClass("org.eclipse.e4.ui.model.application.ui.basic.MPart");
         is4x = true;
      } catch (ClassNotFoundException e1) {
      }
      Display.getDefault().asyncExec(new Runnable() {
         public void run() {
            if (instance == null) {
               instance = new ProfilingWorkbenchController(ProfilingRuntime
                     .getRuntime().getProfilingPerspectiveId());
            }

            workbench.addWorkbenchListener(instance);
            workbench.addWindowListener(instance);
            ProfilingRuntime
                  .getRuntime()
                  .getProfilingConfigurationManager()
                  .addConfigurationListener(instance);

            IWorkbenchWindow activeWindow = workbench
                  .getActiveWorkbenchWindow();
            if (activeWindow != null && activeWindow.getShell().isVisible()) {
               instance.windowActivated(activeWindow);
               instance.windowOpened(activeWindow);
               IWorkbenchPage page = activeWindow.getActivePage();
               page.activate(page.getActiveEditor());
            }
            ProfilingSessionManager.get().addProfilingSessionListener(
                  new LaunchMonitorsController());
         }

      });
   }

   /**
    * Accepts a workspace only while none is set. It throws IllegalStateException on a second call,
    * and also after getWorkspace has already created one lazily.
    */
   public static void setWorkspace(LaunchConfigurationWorkspace wp) {
      synchronized (wpLock) {
         if (workspace != null) {
            throw new IllegalStateException(
                  "The workspace has been already set!");
         }
         workspace = wp;
      }
   }

   /**
    * Creates the workspace from the plugin's workspace directory on first use. On
    * InconsistentWorkspaceException it logs and returns null, and the field stays null, so the
    * next call tries again.
    */
   public static LaunchConfigurationWorkspace getWorkspace() {
      synchronized (wpLock) {
         if (workspace == null) {
            try {
               workspace = LaunchConfigurationWorkspaceFactory
                     .getWorkspace(ProfilingWorkbenchPlugin.getDefault()
                           .getWorkspaceDirectory());
            } catch (InconsistentWorkspaceException e) {
               Trace.error("Inconsistent workspace!", e);
            }
         }
         return workspace;
      }
   }

   private static String HIDE_EDITORS_IN_OTHER_PERSPECTIVES_ID = "hideEditorsInOtherPerspectives";

   private final String PROFILING_PERSPECTIVE_ID;

   /**
    * Reads the hide preference, which defaults to true, and then rebuilds editors left hidden at
    * the last shutdown. Each EDITOR child that names a factory known to the workbench is turned
    * back into an element. Only elements that are IEditorInput are queued, paired with their saved
    * editor id. Children with no factory id or an unknown factory are skipped.
    */
   private ProfilingWorkbenchController(String profilingPerspectiveId) {
      IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
      store.setDefault(HIDE_EDITORS_IN_OTHER_PERSPECTIVES_ID, true);
      hideEditorsInOtherPerspectives = store
            .getBoolean(HIDE_EDITORS_IN_OTHER_PERSPECTIVES_ID);

      PROFILING_PERSPECTIVE_ID = profilingPerspectiveId;

      if (editorsClosedFile.exists()) {
         try {
            XMLMemento memento = XMLMemento.createReadRoot(new FileReader(
                  editorsClosedFile));
            for (IMemento child : memento.getChildren(EDITOR_ELEMENT)) {
               String factoryID = child.getString(FACTORY_ID_ATTRIBUTE);
               if (factoryID != null) {
                  IElementFactory factory = PlatformUI.getWorkbench()
                        .getElementFactory(factoryID);
                  if (factory != null) {
                     Object element = factory.createElement(child);
                     if (element instanceof IEditorInput) {
                        inputsToOpen.add((IEditorInput) element);
                        inputsToOpenIds.add(child.getString(EDITOR_ID_ATTRIBUTE));
                     }
                  }
               }
            }
         } catch (WorkbenchException e) {
            Trace.warn("Could not read closed editors", e);
         } catch (FileNotFoundException e) {
            Trace.warn("Could not read closed editors", e);
         }

         // Deleted whether or not reading succeeded, so a file that cannot be read is attempted
         // only once.
         editorsClosedFile.delete();
      }
   }

   /**
    * Returns whether editors are hidden when leaving the perspective
    */
   public static boolean isHidingEditors() {
      // Throws NullPointerException until registerWorkbenchControler's runnable has created the
      // instance.
      return instance.hideEditorsInOtherPerspectives;
   }

   /**
    * Enabled or disables the hiding of editors when leaving the perspective
    * 
    */
   public static void setHidingEditors(boolean enabledHiding) {
      instance.setHidingEditorsImpl(enabledHiding);
   }

   /**
    * The preference is stored even when the value does not change. Only a real change touches the
    * active page. Enabling replays perspectiveActivated for the current perspective, which hides
    * profiling editors if that perspective is not the profiling one. Disabling reopens any queued
    * editors at once.
    */
   private void setHidingEditorsImpl(boolean enabledHiding) {
      // update the configuration
      IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
      store.setValue(HIDE_EDITORS_IN_OTHER_PERSPECTIVES_ID, enabledHiding);

      if (hideEditorsInOtherPerspectives == enabledHiding) {
         return;
      }
      hideEditorsInOtherPerspectives = enabledHiding;

      IWorkbenchPage page = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getActivePage();
      if (enabledHiding) {
         perspectiveActivated(page, page.getPerspective());
      } else {
         showEditors(page);
      }
   }

   /**
    * Closes the configuration's three recorded streams and then deletes its workspace files by
    * name and unique id. An IOException from one close skips the remaining closes, but the file
    * removal still runs.
    */
   public void configurationRemoved(Configuration configuration) {
      try {
         configuration.memoryConsumption.close();
         configuration.performanceCycle.close();
         configuration.performanceJITCycle.close();
      } catch (IOException e) {
         Trace.error(e);
      }
      workspace.removeConfigurationFiles(configuration.getName(),
            configuration.getUniqueIdentifier());
   }

   public void configurationCreated(Configuration configuration) {
      // empty
   }

   public void configurationRenamed(Configuration configuration) {
      // empty
   }

   /**
    * Does nothing when no configurations are available; otherwise only targets reporting
    * canDisconnect are disconnected.
    */
   public void postShutdown(IWorkbench workbench) {
      // disconnect the targets that support it
      ConfigurationManager cfgMgr = ProfilingRuntime.getRuntime()
            .getProfilingConfigurationManager();
      if (cfgMgr.configurationsAvailable()) {
         for (Configuration cfg : cfgMgr.getConfigurations()) {
            if (cfg.getProfilingTarget().canDisconnect()) {
               cfg.getProfilingTarget().disconnectTarget();
            }
         }
      }
   }

   /**
    * Saves pending hidden editors as EDITOR children, each carrying factory id, editor id and the
    * element's own state. An input without a persistable is skipped, but its index is still used,
    * so the ids stay aligned. With nothing pending the old file is deleted. Every configuration
    * controller is then closed with false, and any Throwable is only logged, so shutdown is never
    * vetoed.
    */
   public boolean preShutdown(IWorkbench workbench, boolean forced) {
      if (!inputsToOpen.isEmpty()) {
         XMLMemento memento = XMLMemento.createWriteRoot("ROOT");
         for (int i = 0; i < inputsToOpen.size(); i++) {
            IPersistableElement pers = inputsToOpen.get(i).getPersistable();
            if (pers != null) {
               IMemento child = memento.createChild(EDITOR_ELEMENT);
               child.putString(FACTORY_ID_ATTRIBUTE, pers.getFactoryId());
               child.putString(EDITOR_ID_ATTRIBUTE, inputsToOpenIds.get(i));
               pers.saveState(child);
            }
         }
         try {
            memento.save(new FileWriter(editorsClosedFile));
         } catch (IOException e) {
            Trace.warn("Could not write editors to open", e);
         }
      } else {
         editorsClosedFile.delete();
      }
      
      try {
         ConfigurationManager cfgMgr = ProfilingRuntime.getRuntime()
               .getProfilingConfigurationManager();
         Configuration[] configs = cfgMgr.getConfigurations();
         for (int i = 0; i < configs.length; ++i) {
            configs[i].getController().close(false);
         }
      } catch (Throwable th) {
         Trace.error("Error on preshutdown !!!", th);
      }

      return true;
   }

   /**
    * Acts only when the window has an active page. It starts the one-time workspace restore, shows
    * the VM explorer when the profiling perspective holds no profiling editor, and marks the
    * workspace valid.
    */
   public void windowOpened(IWorkbenchWindow window) {
      IWorkbenchPage page = window.getActivePage();
      if (page != null) {
         restoreWorkspace();
         if (page.getPerspective() != null
               && page.getPerspective().getId()
                     .equals(PROFILING_PERSPECTIVE_ID)
               && getViewsCount(page) == 0) {
            showPerspectiveInro(page);
         }
         // Uses the static field that getWorkspace filled during restoreWorkspace on the first
         // call.
         workspace.markAsValid();
      }
   }

   public void windowClosed(IWorkbenchWindow window) {
      // empty
   }

   /**
    * Attaches this controller's page, perspective and part listeners to the window that gains
    * focus; windowDeactivated detaches them, so events come from the active window. The part
    * listener is attached only when the window supplies an IPartService.
    */
   public void windowActivated(IWorkbenchWindow window) {
      window.addPageListener(this);
      window.addPerspectiveListener(this);
      IPartService service = window.getService(IPartService.class);
      if (service != null) {
         service.addPartListener(this);
      } else {
         assert !SWTCapabilitiesAndBugs.isSWT35;
      }
   }

   public void windowDeactivated(IWorkbenchWindow window) {
      window.removePageListener(this);
      window.removePerspectiveListener(this);
      IPartService service = window.getService(IPartService.class);
      if (service != null) {
         service.removePartListener(this);
      } else {
         assert !SWTCapabilitiesAndBugs.isSWT35;
      }
   }

   public void pageActivated(IWorkbenchPage page) {
      // empty
   }

   public void pageClosed(IWorkbenchPage page) {
      // empty
   }

   public void pageOpened(IWorkbenchPage page) {
      // empty
   }

   /**
    * Returns at once when nothing is queued. The bulk openEditors method is looked up reflectively
    * on the page's runtime class. opened is set as soon as the method is found, so an exception
    * while invoking it is only logged, and the one-by-one path is then not taken either. The last
    * argument is passed as 1.
    */
   private void showEditors(IWorkbenchPage page) {
      if (inputsToOpen.size() == 0) {
         return;
      }

      Exception ex = null;
      boolean opened = false;

      try { // bulk opening, if the page supports it
         Method openEditors = page.getClass().getMethod("openEditors",
               IEditorInput[].class, String[].class, int.class);
         opened = true;
         openEditors.invoke(page, inputsToOpen
               .toArray(new IEditorInput[inputsToOpen.size()]), inputsToOpenIds
               .toArray(new String[inputsToOpenIds.size()]), 1);

         if (is4x) {
            // must be initialized minimally
            for (int i = 1; i < inputsToOpen.size(); ++i) {
               // Editors after the first, found by their inputs, get a minimal setup on an e4
               // workbench; index 0 is skipped.
               IEditorPart editor = page.findEditor(inputsToOpen.get(i));
               if (editor instanceof ProfilingEditor) {
                  ((ProfilingEditor) editor).minimalSetup();
               }
            }
         }
      } catch (SecurityException e) {
         ex = e;
      } catch (NoSuchMethodException e) {
         // empty
      } catch (IllegalArgumentException e) {
         ex = e;
      } catch (IllegalAccessException e) {
         ex = e;
      } catch (InvocationTargetException e) {
         ex = e;
      }

      if (ex != null) {
         Trace.warn("Could not restore all editors", ex);
      }

      try {
         if (!opened) { // open the editors one by one

            disableEditorUpdates = true;
            // Runs in reverse so index 0 is opened last and is the only one activated, with
            // updates re-enabled just before it. For three inputs: 2 and 1 open inactive with
            // updates disabled, then the flag clears and 0 opens activated. MATCH_NONE opens a new
            // editor rather than reusing a matching one.
            for (int i = inputsToOpen.size() - 1; i >= 0; --i) {
               if (i == 0) {
                  disableEditorUpdates = false;
               }
               try {
                  page.openEditor(inputsToOpen.get(i), inputsToOpenIds.get(i),
                        i == 0, IWorkbenchPage.MATCH_NONE);
               } catch (PartInitException e) {
                  Trace.warn("Could not open editor", e);
               }
            }
         }
      } finally {
         // stop here ==> clear the list
         inputsToOpen.clear();
         // The queue is cleared whatever happened above, so each queued set of editors gets one
         // reopening attempt.
         inputsToOpenIds.clear();
         disableEditorUpdates = false;
      }
   }

   /**
    * Queues the input and id of every editor whose input is a ProfilingEditorInput, then closes
    * exactly those editors without a save prompt. Other editors stay open, and an editor whose
    * input throws PartInitException is skipped and stays open.
    */
   private void hideEditors(IWorkbenchPage page) {
      IEditorReference[] editors = page.getEditorReferences();
      List<IEditorReference> refs = new ArrayList<IEditorReference>();

      // make sure that the last active editor is the first
      for (int i = 1; i < editors.length; i++) {
         // Swaps the last active editor with position 0 of this local array. For example [A, B, C]
         // with B last active becomes [B, A, C].
         if (lastActiveEditor == editors[i]) {
            editors[i] = editors[0];
            editors[0] = lastActiveEditor;
         }
      }

      // add all necessary editors
      for (IEditorReference ref : editors) {
         try {
            IEditorInput input = ref.getEditorInput();
            if (input instanceof ProfilingEditorInput) {
               inputsToOpen.add(input);
               inputsToOpenIds.add(ref.getId());
               refs.add(ref);
            }
         } catch (PartInitException e) {
         }
      }
      page.closeEditors(refs.toArray(new IEditorReference[refs.size()]), false);
   }

   /**
    * In the profiling perspective it reopens hidden editors if hiding is on, shows the VM explorer
    * when no profiling editor is open, and closes editors whose configurations are gone. In any
    * other perspective it hides only when the queue is empty. Moving between two non-profiling
    * perspectives therefore does not queue again while editors are already hidden.
    */
   public void perspectiveActivated(IWorkbenchPage page,
         IPerspectiveDescriptor perspective) {
      if (page != null) {
         if (perspective.getId().equals(PROFILING_PERSPECTIVE_ID)) {
            if (hideEditorsInOtherPerspectives) {
               showEditors(page);
            }

            if (getViewsCount(page) == 0) {
               showPerspectiveInro(page);
            }

            checkOpendViews();

         } else if (hideEditorsInOtherPerspectives && inputsToOpen.isEmpty()) {
            hideEditors(page);
         }
      }
   }

   /**
    * Only a completed reset of the profiling perspective, reported with changeId "resetComplete",
    * brings the VM explorer back.
    */
   public void perspectiveChanged(IWorkbenchPage page,
         IPerspectiveDescriptor perspective, String changeId) {
      if (page != null
            && perspective.getId().equals(PROFILING_PERSPECTIVE_ID)
            && changeId.equals("resetComplete")) {
         showPerspectiveInro(page);
      }
   }

   /* ViewStateManagement */

   private static final String CFG_VIEW_STATE = "CFG_STATES";
   /**
    * CFG_VIEW_STATE is a key prefix followed by the editor id, with value "true" or "false".
    * SNP_VIEW_STATE holds a '#'-separated list of open snapshot ids, for example "3#7".
    */
   private static final String SNP_VIEW_STATE = "SNP_VIEW_STATE";

   /**
    * Records "false" under the prefix plus this input's editor id. It is skipped when the
    * configuration context, the configuration or its controller is missing.
    */
   private void saveCfgEditorCloseState(ConfigurationEditorInput input) {
      ProfilingViewUtils.ConfigViewContext ctx = ProfilingViewUtils
            .getConfigViewContext(input.getCfgID());
      Configuration cfg = (ctx == null ? null : ctx.getConfiguration());
      if (cfg == null || cfg.getController() == null) {
         return;
      }

      cfg.getController().getProperties().setProperty(
            CFG_VIEW_STATE + input.getEditorID(), String.valueOf(false));
   }

   /**
    * Counterpart of the close variant, recording "true" under the same key and with the same
    * guards.
    */
   private void saveCfgEditorOpenedState(ConfigurationEditorInput input) {
      ProfilingViewUtils.ConfigViewContext ctx = ProfilingViewUtils
            .getConfigViewContext(input.getCfgID());
      Configuration cfg = (ctx == null ? null : ctx.getConfiguration());
      if (cfg == null || cfg.getController() == null) {
         return;
      }

      cfg.getController().getProperties().setProperty(
            CFG_VIEW_STATE + input.getEditorID(), String.valueOf(true));
   }

   /**
    * Rebuilds the list without any entry equal to the snapshot id; an absent or empty list is left
    * as it is. For "3#7#9" and id 7 the result is "3#9". Removing the last entry of "3#7" yields
    * "3#", since '#' is appended before the next entry is checked. Pattern.split drops trailing
    * empty strings, so readers still see only 3.
    */
   private void saveSnpEditorCloseState(String cfgId, int id) {
      ProfilingViewUtils.ConfigViewContext ctx = ProfilingViewUtils
            .getConfigViewContext(cfgId);
      Configuration cfg = (ctx == null ? null : ctx.getConfiguration());
      if (cfg == null || cfg.getController() == null) {
         return;
      }

      String snpId = String.valueOf(id);
      String oldState = cfg.getController().getProperties().getProperty(
            SNP_VIEW_STATE);
      if (oldState == null || oldState.equals("")) {
         return;
      }

      StringBuilder newState = new StringBuilder();
      String[] snps = SNP_CTX_PATTERN.split(oldState);
      for (int i = 0; i < snps.length;) {
         if (snps[i].equals(snpId)) {
            ++i;
            continue;
         }

         newState.append(snps[i++]);
         if (i < snps.length) {
            newState.append('#');
         }
      }

      cfg.getController().getProperties().setProperty(SNP_VIEW_STATE,
            newState.toString());
   }

   /**
    * Appends the id, or stores it alone when the list is empty. Nothing checks for duplicates, so
    * opening a snapshot twice lists it twice; the close variant removes every copy.
    */
   private void saveSnpEditorOpenedState(String cfgId, int id) {
      ProfilingViewUtils.ConfigViewContext ctx = ProfilingViewUtils
            .getConfigViewContext(cfgId);
      Configuration cfg = (ctx == null ? null : ctx.getConfiguration());
      if (cfg == null || cfg.getController() == null) {
         return;
      }

      String oldState = cfg.getController().getProperties().getProperty(
            SNP_VIEW_STATE);
      if (oldState == null || oldState.equals("")) {
         cfg.getController().getProperties().setProperty(SNP_VIEW_STATE,
               String.valueOf(id));
      } else {
         cfg.getController().getProperties().setProperty(SNP_VIEW_STATE,
               oldState + '#' + id);
      }
   }

   /**
    * Splits the snapshot list on '#'. It is initialised with the class, so it is ready before any
    * instance method uses it.
    */
   private static final Pattern SNP_CTX_PATTERN = Pattern.compile("#");

   /**
    * True only when the snapshot's id, as a decimal string, equals one entry of the stored list.
    * An unset or empty property gives false. The configuration must have a controller.
    */
   public static boolean isSnapshotStateOpened(Configuration cfg,
         SnapshotController<?, ?> snp) {
      String states = cfg.getController().getProperties().getProperty(
            SNP_VIEW_STATE);
      if (states == null || states.equals("")) {
         return false;
      }

      String id = String.valueOf(snp.getId());
      String[] snps = SNP_CTX_PATTERN.split(states);
      for (String snpId : snps) {
         if (snpId.equals(id)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks only the configuration editor's key. Boolean.parseBoolean accepts "true" in any case
    * and treats every other value as false.
    */
   public static boolean isConfigStateOpened(Configuration cfg) {
      String state = cfg.getController().getProperties().getProperty(
            CFG_VIEW_STATE + "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor");
      if (state == null || state.equals("")) {
         return false;
      }

      if (Boolean.parseBoolean(state)) {
         return true;
      }

      return false;
   }

   /* End ViewStateManagement */

   private static int getViewsCount(IWorkbenchPage page) {
      // Counts editors whose id starts with one of the profiling editor prefixes, or equals the
      // perspective editor factory id. Zero triggers the VM explorer in windowOpened and
      // perspectiveActivated.
      int count = 0;

      for (IEditorReference ref : page.getEditorReferences()) {
         if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor")
               || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor")
               || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.SnapshotEditor")
               || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor")
               || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.VmExplorerEditor")
               || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor")
               || ref.getId().equals("com.sap.jvm.profiling.ui.workbench.ProfilingPerspectiveEditorFactory")) {
            ++count;
         }
      }

      return count;
   }

   public static String getCurrentVersion() {
      // Throws NullPointerException if the bundle has no Bundle-Version header.
      return ProfilingWorkbenchPlugin.getDefault().getBundle().getHeaders()
            .get("Bundle-Version").toString();
   }

   /**
    * Does nothing until the configuration manager reports restore complete. Controller and
    * snapshot editors, and configuration and results-overview editors, are closed without saving
    * when their configuration id is no longer available. Editors handled by
    * NonResourceControllerEditorManagement are always closed. The casts follow the id prefix. A
    * PartInitException ends the whole loop, leaving later editors unchecked.
    */
   public static void checkOpendViews() {
      if (((AbstractConfigurationManager) ProfilingRuntime.getRuntime()
            .getProfilingConfigurationManager()).isRestoreComplete()) {
         try {

            for (IEditorReference ref : getEditorRefs()) {
               if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor")
                     || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.SnapshotEditor")) {
                  ResourceControllerEditor.ResourceControllerInput input = (ResourceControllerEditor.ResourceControllerInput) ref
                        .getEditorInput();
                  if (!ProfilingViewUtils.isConfigurationAvailable(input
                        .getCfgID())) {
                     ref.getPage().closeEditors(
                           new IEditorReference[] { ref }, false);
                  }
               } else if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor")
                     || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor")) {
                  ConfigurationEditorInput input = (ConfigurationEditorInput) ref
                        .getEditorInput();
                  if (!ProfilingViewUtils.isConfigurationAvailable(input
                        .getCfgID())) {
                     ref.getPage().closeEditors(
                           new IEditorReference[] { ref }, false);
                  }
               } else if (NonResourceControllerEditorManagement
                     .isHandled(ref)) {
                  ref.getPage().closeEditors(new IEditorReference[] { ref },
                        false);
               }
            }
         } catch (PartInitException e) {
            Trace.error(e);
         }
      }
   }

   private static IEditorReference[] getEditorRefs() {
      // Returns an empty array when there is no active page, so callers can loop without a null
      // check.
      IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
      if (page == null) {
         return new IEditorReference[0];
      }
      return page.getEditorReferences();
   }

   /**
    * Deferred to the UI thread. It acts only while no intro part is showing. An existing VM
    * explorer, found by an equal input, is brought to the top; otherwise a new one is opened.
    */
   private static void showPerspectiveInro(final IWorkbenchPage page) {
      Display.getDefault().asyncExec(new Runnable() {
         public void run() {
            try {
               if (page.getWorkbenchWindow().getWorkbench().getIntroManager()
                     .getIntro() == null) {
                  VmExplorerInput input = new VmExplorerInput();
                  IEditorPart vmExplorer = page.findEditor(input);
                  if (vmExplorer == null) {
                     page.openEditor(input, "com.sap.jvm.profiling.ui.workbench.VmExplorerEditor");
                  } else {
                     page.bringToTop(vmExplorer);
                  }
               }
            } catch (PartInitException e) {
               Trace.error(e.getMessage(), e);
            }
         }
      });
   }

   /**
    * On the first call only, empties the plugin's temp directory and builds the RestoreController,
    * whose constructor starts restoring the configurations at once.
    */
   private void restoreWorkspace() {
      if (restoreContoller == null) {
         File tempDir = ProfilingWorkbenchPlugin.getDefault()
               .getTempDirectory();
         clearDirectory(tempDir);

         restoreContoller = new RestoreController(getWorkspace());
      }
   }

   /**
    * Deletes contents depth first but keeps the directory itself. listFiles returns null for a
    * non-directory, and the assert only checks this when assertions are enabled.
    */
   private void clearDirectory(File directory) {
      assert directory.isDirectory();
      for (File entry : directory.listFiles()) {
         if (entry.isDirectory()) {
            clearDirectory(entry);
         }
         entry.delete();
      }
   }

   /**
    * One-element array used both as the cancel flag and as the lock for restoreMonitors. Nothing
    * in this class resets it once it is true.
    */
   private static boolean[] canceledRestoreState = { false };
   /**
    * Monitors of restores in progress, guarded by canceledRestoreState; they are emptied on cancel
    * or when restore completes.
    */
   private static List<IProgressMonitor> restoreMonitors = new ArrayList<IProgressMonitor>();

   /**
    * Sets the flag, cancels every registered restore monitor and forgets them. Any restore monitor
    * registered afterwards is cancelled immediately.
    */
   public static void cancelWorkspaceRestore() {
      synchronized (canceledRestoreState) {
         canceledRestoreState[0] = true;
         for (IProgressMonitor monitor : restoreMonitors) {
            monitor.setCanceled(true);
         }
         restoreMonitors.clear();
      }
   }

   public static boolean isRestoreCanceled() {
      synchronized (canceledRestoreState) {
         return canceledRestoreState[0];
      }
   }

   /**
    * Drops the monitors without cancelling them. It is called when restore completes.
    */
   private static void releaseRestoreMonitors() {
      synchronized (canceledRestoreState) {
         restoreMonitors.clear();
      }
   }

   /**
    * Configuration id mapped to the monitors of its pending launches, guarded by the map itself.
    */
   private static Map<String, List<IProgressMonitor>> launchMonitors = new HashMap<String, List<IProgressMonitor>>();

   /**
    * A restore monitor is kept unless restore was already cancelled. A launch monitor with
    * readProcess false always joins its configuration's list, creating the list if needed. With
    * readProcess true it joins only an existing entry, otherwise it is cancelled at once. For
    * example, readProcess true for an id with no entry cancels the monitor.
    */
   public static void registerLaunchMonitor(String configId,
         IProgressMonitor monitor, boolean readProcess, boolean restore) {

      if (restore) {
         synchronized (canceledRestoreState) {
            if (!canceledRestoreState[0]) {
               restoreMonitors.add(monitor);
            } else {
               monitor.setCanceled(true);
            }
         }
      } else {
         synchronized (launchMonitors) {
            if (!readProcess || launchMonitors.containsKey(configId)) {
               if (!launchMonitors.containsKey(configId)) {
                  launchMonitors.put(configId, new ArrayList<IProgressMonitor>());
               }
               launchMonitors.get(configId).add(monitor);
            } else {
               monitor.setCanceled(true);
            }
         }
      }
   }

   public static boolean areLaunchMonitorsAvailable() {
      synchronized (launchMonitors) {
         return !launchMonitors.isEmpty();
      }
   }

   public static boolean isLaunchMonitorAvailable(String id) {
      synchronized (launchMonitors) {
         return launchMonitors.containsKey(id);
      }
   }

   /**
    * Cancels every monitor of that configuration and removes its entry; an unknown id is ignored.
    */
   public static void cancelLaunchMonitor(String configId) {
      synchronized (launchMonitors) {
         if (launchMonitors.containsKey(configId)) {
            for (IProgressMonitor monitor : launchMonitors.get(configId)) {
               monitor.setCanceled(true);
            }
            launchMonitors.remove(configId);
         }
      }
   }

   public static void cancelAllLaunchMonitors() {
      synchronized (launchMonitors) {
         if (!launchMonitors.isEmpty()) {
            Iterator<Map.Entry<String, List<IProgressMonitor>>> i = launchMonitors
                  .entrySet().iterator();
            while (i.hasNext()) {
               Map.Entry<String, List<IProgressMonitor>> entry = i.next();
               for (IProgressMonitor monitor : entry.getValue()) {
                  monitor.setCanceled(true);
               }
               // Removing through the iterator keeps the entry-set iteration valid while entries
               // are dropped.
               i.remove();
            }
         }
      }
   }

   /**
    * Forgets a configuration's monitors without cancelling them, once its session has loaded,
    * failed or been removed.
    */
   private static void releaseLaunchMonitor(String configID) {
      synchronized (launchMonitors) {
         launchMonitors.remove(configID);
      }
   }

   /* IPartListener2 methods */

   private static boolean traceParts = System.getProperty(
         "com.sap.jvm.profiling.traceParts", "false").equals("true");

   /**
    * Logs only when the traceParts system property is exactly "true" and hiding is enabled.
    * Editors are shown as name@id, other parts by toString.
    */
   private void inform(String action, IWorkbenchPartReference ref) {

      if (!traceParts || !hideEditorsInOtherPerspectives) {
         return;
      }

      String refAsString = ref.toString();
      if (ref instanceof IEditorReference) {
         IEditorReference editorRef = (IEditorReference) ref;
         refAsString = editorRef.getName() + "@" + editorRef.getId();
      }
      Trace.debug(action + " " + refAsString);
   }

   /**
    * Remembers every activated editor, profiling or not, for hideEditors. getEditor(false) does
    * not restore a part, so an unrestored editor yields null and skips the status-bar refresh.
    */
   public void partActivated(IWorkbenchPartReference partRef) {
      if (partRef instanceof IEditorReference) {
         IEditorReference ref = (IEditorReference) partRef;
         IEditorPart editor = ref.getEditor(false);
         lastActiveEditor = ref;
         if (editor instanceof ProfilingEditor) {
            if (hideEditorsInOtherPerspectives && !disableEditorUpdates) {
            }

            if (editor instanceof ResourceControllerEditor) {
               ((ResourceControllerEditor) editor).updateStatusBar();
            }

         }
      }
      inform("Activated", partRef);
   }

   public void partBroughtToTop(IWorkbenchPartReference partRef) {
      inform("To Top", partRef);
   }

   /**
    * A closed snapshot editor is removed from its configuration's snapshot list; a configuration
    * or results-overview editor records "false". Any exception, such as an unexpected input type,
    * is logged and does not disturb the close.
    */
   public void partClosed(IWorkbenchPartReference partRef) {
      if (partRef instanceof IEditorReference) {
         IEditorReference ref = (IEditorReference) partRef;

         try {
            if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.SnapshotEditor")) {
               ResourceControllerEditor.ResourceControllerInput input = (ResourceControllerEditor.ResourceControllerInput) ref
                     .getEditorInput();
               saveSnpEditorCloseState(input.getCfgID(), input.getResID());
            } else if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor")
                  || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor")) {

               ConfigurationEditorInput input = (ConfigurationEditorInput) ref
                     .getEditorInput();
               saveCfgEditorCloseState(input);
            }
         } catch (Exception exp) {
            Trace.error(exp.getMessage(), exp);
         }
      }
      inform("Closed", partRef);
   }

   /**
    * Only the very first deactivation is examined, and it refreshes the status bar only when that
    * part is an already created controller editor.
    */
   public void partDeactivated(IWorkbenchPartReference partRef) {
      if (isStartup) {
         isStartup = false;
         if (partRef instanceof IEditorReference) {
            IEditorReference ref = (IEditorReference) partRef;
            if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor")) {
               IEditorPart editor = ref.getEditor(false);
               if (editor instanceof ResourceControllerEditor) {
                  ((ResourceControllerEditor) editor).updateStatusBar();
               }
            }
         }

      }

      inform("Deactivated", partRef);
   }

   /**
    * Mirror of partClosed: a snapshot editor's id is appended to the list, and configuration or
    * results-overview editors record "true".
    */
   public void partOpened(IWorkbenchPartReference partRef) {
      if (partRef instanceof IEditorReference) {
         IEditorReference ref = (IEditorReference) partRef;

         try {
            if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.SnapshotEditor")) {
               ResourceControllerEditor.ResourceControllerInput input = (ResourceControllerEditor.ResourceControllerInput) ref
                     .getEditorInput();
               saveSnpEditorOpenedState(input.getCfgID(), input.getResID());
            } else if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor")
                  || ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor")) {

               ConfigurationEditorInput input = (ConfigurationEditorInput) ref
                     .getEditorInput();
               saveCfgEditorOpenedState(input);
            }
         } catch (Exception exp) {
            Trace.error(exp.getMessage(), exp);
         }
      }
      inform("Opened", partRef);
   }

   /**
    * Editors that are TemporarilyClosable and enabled are closed temporarily while hidden;
    * partVisible reopens them. An uncreated editor returns null and is skipped.
    */
   public void partHidden(IWorkbenchPartReference partRef) {
      if (partRef instanceof IEditorReference) {
         IEditorReference ref = (IEditorReference) partRef;
         IEditorPart editor = ref.getEditor(false);
         if (editor instanceof TemporarilyClosable) {
            TemporarilyClosable closable = (TemporarilyClosable) editor;
            if (closable.isEnabled()) {
               closable.closeTemporarily();
            }
         }
      }
      inform("Hidden", partRef);
   }

   public void partVisible(IWorkbenchPartReference partRef) {
      if (partRef instanceof IEditorReference) {
         IEditorReference ref = (IEditorReference) partRef;
         IEditorPart editor = ref.getEditor(false);
         if (editor instanceof TemporarilyClosable) {
            TemporarilyClosable closable = (TemporarilyClosable) editor;
            if (closable.isEnabled()) {
               closable.reopen();
            }
         }
      }
      inform("Visible", partRef);
   }

   public void partInputChanged(IWorkbenchPartReference partRef) {
      // empty
   }

   /**
    * Releases a configuration's launch monitors without cancelling them once its session has been
    * added, has failed to load, or has been removed.
    */
   private static class LaunchMonitorsController implements
         ProfilingSessionListener {

      public void sessionLoadingError(String file, String configID) {
         releaseLaunchMonitor(configID);
      }

      public void sessionRemoved(ProfilingSession session,
            Configuration configuration) {
         releaseLaunchMonitor(configuration.getUniqueIdentifier());
      }

      public void sessionAdded(ProfilingSession session,
            Configuration configuration, boolean restored) {
         releaseLaunchMonitor(configuration.getUniqueIdentifier());
      }

      public void sessionAdding(ProfilingSession session,
            Configuration configuration, boolean restored) {
         // not treated
      }

      public void sessionRemoving(ProfilingSession session,
            Configuration configuration) {
         // not treated
      }

      public void sessionUpdated(ProfilingSession session,
            Configuration configuration, int initializedState) {
         // not treated

      }

   }

   /**
    * Counts down the configuration ids still awaited; the synchronized set and the synchronized
    * listener methods share this object's lock with the failure path in the constructor.
    */
   private static class RestoreController implements ProfilingSessionListener {

      private Set<String> toBeRestored;
      private AbstractConfigurationManager cfgManager;

      /**
       * Startup files are collected first. Workspace entries whose prf file is gone have their
       * configuration files removed. A startup file that is already a workspace configuration is
       * blanked so it is not launched a second time. The restore then runs, and the remaining
       * startup files are launched offline afterwards.
       */
      private RestoreController(LaunchConfigurationWorkspace workspace) {

         File[] startUpFiles = getStartUpFiles();

         toBeRestored = Collections.synchronizedSet(new HashSet<String>());

         for (Iterator<LaunchConfigurationWorkspaceLocation> i = workspace
               .getAllWorkspaceConfigurations().iterator(); i.hasNext();) {
            LaunchConfigurationWorkspaceLocation wpLocation = i.next();
            if (!wpLocation.getPrfFile().exists()) {
               workspace.removeConfigurationFiles(wpLocation
                     .getConfigurationName(), wpLocation.getConfigurationId());
               i.remove();
            } else {

               for (int j = 0; j < startUpFiles.length; ++j) {

                  // File.equals compares abstract paths, so the same file named by a different
                  // path string is not matched and is launched offline as well.
                  if (wpLocation.getPrfFile().equals(startUpFiles[j])) {
                     startUpFiles[j] = null;
                  }
               }

            }

         }

         this.cfgManager = (AbstractConfigurationManager) ProfilingRuntime
               .getRuntime().getProfilingConfigurationManager();
         // restore the configurations of the workspace
         List<LaunchConfigurationWorkspaceLocation> wsConfigs = workspace
               .getAllWorkspaceConfigurations();
         // With no configurations, restore is complete immediately; no listener is added and no
         // view check is started.
         if (wsConfigs.isEmpty()) {
            cfgManager.setRestoreComplete();
            releaseRestoreMonitors();
         } else {
            ProfilingSessionManager.get().addProfilingSessionListener(this);
            LaunchConfigurationAccessor launchAccess = ProfilingRuntime
                  .getRuntime().getLaunchConfigurationAccessor();
            // All ids are added before any restoreBackup so that neither a completion event nor
            // a failed restore finds the set empty while configurations are still to come. A
            // failed restore removes its id again.
            for (LaunchConfigurationWorkspaceLocation config : wsConfigs) {
               toBeRestored.add(config.getConfigurationId());
            }
            for (LaunchConfigurationWorkspaceLocation config : wsConfigs) {
               // lastFailed becomes true only when this restore threw and its id was the last one
               // awaited. Completion then happens here, because no session event will arrive for
               // it.
               boolean lastFailed = false;
               try {
                  launchAccess.restoreBackup(config);
               } catch (Throwable th) {
                  synchronized (this) {
                     toBeRestored.remove(config.getConfigurationId());
                     lastFailed = toBeRestored.isEmpty();
                  }
               } finally {
                  if (lastFailed) {

                     cfgManager.setRestoreComplete();
                     releaseRestoreMonitors();
                     ProfilingSessionManager.get().removeProfilingSessionListener(this);
                     startAsyncViewCheck();                     
                  }
               }
            }
         }

         // Blank entries were matched to workspace configurations above; every other startup file
         // is opened offline.
         for (int j = 0; j < startUpFiles.length; ++j) {
            if (startUpFiles[j] != null) {
               LaunchConfigurationAccessor launchAccess = ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor();
               launchAccess.launchOffline(startUpFiles[j].getAbsolutePath());
            }
         }         
      }

      /**
       * Reads the prf.startup.file system property and splits the trimmed value on "%SEP%". Only
       * paths ending in .snp or .prf, in any case, that exist are returned. Missing, failing or
       * unrecognised paths are logged and reported in an asynchronous dialog. For example
       * "a.prf%SEP%b.txt" returns a.prf if it exists and warns about b.txt.
       */
      private File[] getStartUpFiles() {
         String files = System.getProperty("prf.startup.file");
         List<File> fileList = new ArrayList<File>();
         if (files != null && files.trim().length() > 0) {
            
            files = files.trim();
            for(final String path : files.split("%SEP%")) {
               if(path.toLowerCase().endsWith(".snp") || path.toLowerCase().endsWith(".prf")) { 
                  try {
                     // Declared inside the try so the warning runnable can capture it as
                     // effectively final.
                     File file = new File(path);
                     if(file.exists()) {
                        fileList.add(file);
                     } else {
                        Trace.error("The specified file ("+path+") was not found on the file system!");
                        Display.getDefault().asyncExec(new Runnable(){
                           @Override
                           public void run() {
                              MessageDialog.openInformation(null, I18n._s("Warning"), I18n._ts(I18n.TextType.XMSG, "The specified profiling file \"{0}\" was not found on the file system!", new Object[] { file.getAbsolutePath() }));
                           }
                        });
                     }
                  } catch(final Throwable th) {
                     Trace.error(th.getMessage(),th);
                     Display.getDefault().asyncExec(new Runnable() {
                        
                        @Override
                        public void run() {
                           MessageDialog.openInformation(null, I18n._s("Warning"), I18n._ts(I18n.TextType.XMSG, "The specified profiling file \"{0}\" could not be loaded!", new Object[] { path }));
                           
                        }
                     });
                  }
               } else {
                  Trace.error("The specified file ("+path+") is not recognized as profiling file!");
                  Display.getDefault().asyncExec(new Runnable(){
                     @Override
                     public void run() {
                        MessageDialog.openInformation(null, I18n._s("Warning"), I18n._ts(I18n.TextType.XMSG, "The specified file \"{0}\" could not be recognized as profiling file!", new Object[] { path }));
                     }
                  });
               }

            }
         }        
         return fileList.toArray(new File[fileList.size()]);
      }

      /**
       * Removes the added configuration's id; when none remain, it marks restore complete,
       * releases restore monitors, stops listening and starts the deferred view check. A session
       * outside the restore set leaves the set unchanged.
       */
      @Override
      public synchronized void sessionAdded(ProfilingSession session,
            Configuration configuration, boolean restored) {

         toBeRestored.remove(configuration.getUniqueIdentifier());
         if (toBeRestored.isEmpty()) {
            cfgManager.setRestoreComplete();
            releaseRestoreMonitors();
            ProfilingSessionManager.get().removeProfilingSessionListener(this);
            startAsyncViewCheck();
         }
      }

      /**
       * A failed load counts as done for its configuration id, with the same completion steps once
       * the set is empty.
       */
      @Override
      public synchronized void sessionLoadingError(String file, String configId) {
         toBeRestored.remove(configId);
         if (toBeRestored.isEmpty()) {
            cfgManager.setRestoreComplete();
            releaseRestoreMonitors();
            ProfilingSessionManager.get().removeProfilingSessionListener(this);
            startAsyncViewCheck();
         }
      }

      /**
       * A background thread polls checkRestoreStateAndWait, passing 1000 each round, until it
       * returns true. checkOpendViews then runs synchronously on the UI thread, because it touches
       * editors.
       */
      private void startAsyncViewCheck() {
         new Thread(new Runnable(){
            @Override
            public void run() {
               while(!cfgManager.checkRestoreStateAndWait(1000)) {}
               
               Display.getDefault().syncExec(new Runnable() {
               
                  @Override
                  public void run() {
                     checkOpendViews();                  
                  }
               });
            }          
         }).start();        
      }

      @Override
      public void sessionAdding(ProfilingSession session,
            Configuration configuration, boolean restored) {
         // not implemented
      }

      /**
       * Removal is handled like completion, so a configuration removed during restore does not
       * keep the restore waiting for it.
       */
      @Override
      public void sessionRemoved(ProfilingSession session,
            Configuration configuration) {
         sessionAdded(session, configuration, false);
      }

      /**
       * Same handling as removal, triggered as soon as removal begins.
       */
      @Override
      public void sessionRemoving(ProfilingSession session,
            Configuration configuration) {
         sessionAdded(session, configuration, false);
      }

      @Override
      public void sessionUpdated(ProfilingSession session,
            Configuration configuration, int initializedState) {
         // not implemented
      }
   };
}
