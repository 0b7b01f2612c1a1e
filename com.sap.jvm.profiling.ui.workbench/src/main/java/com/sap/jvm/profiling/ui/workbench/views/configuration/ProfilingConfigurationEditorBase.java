/*
 * Ties an editor to one profiling configuration and loads that configuration when the part is
 * created. The load runs in a background progress runnable that waits for the configuration
 * manager to finish restoring. It then moves to the display thread and lets the subclass build its
 * widgets through buildViewContents. The configuration field is shared by the online check, the
 * title and the subclass UI. It is null before the load succeeds, after a failed load and after
 * dispose. If nothing is found, the load is cancelled or building fails, the editor closes itself
 * without saving.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.tracing.Trace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public abstract class ProfilingConfigurationEditorBase extends ProfilingStatusEditor {

   
   /**
    * Set only by the background load in createPartControlImpl and cleared by dispose, so isOnline
    * and setShellTitle check it for null.
    */
   protected Configuration configuration;
   
   
   public Configuration getConfiguration()
   {
      return configuration;
   }
   
   /**
    * @return <code>true</code> if the configuration is not an offline file and if the process is still available,
    *         <code>false</code> otherwise.
    */
   public boolean isOnline() {
      if (configuration == null) {
         return false;
      }

      // Offline file configurations never count as online. For the others, the target must be
      // neither disconnected nor terminated, so a suspended target still counts as online.
      return configuration.getType() != Configuration.Type.OFFLINE
            && !configuration.getProfilingTarget().isDisconnected()
            && !configuration.getProfilingTarget().isTerminated();
   }

   @Override
   public void dispose() {
      // Cleared before the superclass dispose, so later callers such as isOnline and setShellTitle
      // treat the editor as having no configuration.
      configuration = null;      
      super.dispose();
   }
   
   @Override
   public void setShellTitle() {

      if (configuration != null) {
         setPartName(configuration.getDisplayName());
      }
   }

   
   /**
    * Runs on the background thread and returns the configuration for this editor's ID, or null if
    * the parent composite is disposed, the monitor is cancelled or no view context exists. It
    * repeatedly calls checkRestoreStateAndWait(3000) and looks up the view context in each round.
    */
   protected Configuration loadCfg(Composite parentComposite, IProgressMonitor monitor) {
      
      ProfilingViewUtils.ConfigViewContext configViewCtx = null;

      /* First wait for the restore to be finished */
      AbstractConfigurationManager mgr = (AbstractConfigurationManager) ProfilingRuntime.getRuntimeAndWait()
            .getProfilingConfigurationManager();
      // The loop continues while the manager reports the restore as unfinished and the user has
      // not cancelled. If the first check returns true, the loop body never runs and no lookup
      // happens, which is why a lookup may follow below.
      while (!mgr.checkRestoreStateAndWait(3000) && !monitor.isCanceled()) {
         // An editor closed during the wait ends the load with null.
         if (parentComposite.isDisposed()) {
            return null;
         }
         /* Now get the configuration context; stop waiting once its target is initialized */
         configViewCtx = ProfilingViewUtils
               .getConfigViewContext(((ConfigurationEditorInput) getEditorInput()).getCfgID());

         if (configViewCtx != null) {
            ProfilingTarget target = configViewCtx.getConfiguration().getProfilingTarget();
            // An initialized target is enough to proceed, even if the manager is still restoring.
            if (target.isInitialized()) {
               break;
            }
         }

      }

      if (!monitor.isCanceled()) {
         // Only a null context is looked up again. A context found inside the loop is reused, even
         // if its target was not yet initialized.
         if (configViewCtx == null) {
            /* We get the configuration context again because it may have changed meanwhile */
            configViewCtx = ProfilingViewUtils
                  .getConfigViewContext(((ConfigurationEditorInput) getEditorInput()).getCfgID());
         }

         if (configViewCtx != null) {
            return configViewCtx.getConfiguration();
         }
        
         monitor.worked(80);
      }

      return null;
   }

 
   
   
   @Override
   protected void createPartControlImpl() {
      super.createPartControlImpl();
      // Loading can take a while, so it runs as a progress runnable, and disposal is checked both
      // before and after the blocking loadCfg.
      updateUIAsync("Loading Profiling Runs", new ProfilingEditor.ProgressRunnable() {

         public void run(final IProgressMonitor monitor) {

            if (parentComposite.isDisposed()) {
               return;
            }

            configuration = loadCfg(parentComposite, monitor);

            if (parentComposite.isDisposed()) {
               return;
            }

            // Widgets may only be built on the SWT display thread, so the remaining steps run
            // there synchronously.
            parentComposite.getDisplay().syncExec(new Runnable() {
               
               public void run() {
                  
                  // Checked again because the editor may close between scheduling and running on
                  // the display thread.
                  if (parentComposite.isDisposed()) {
                     return;
                  }
                  
                  // loadCfg also returns null when the monitor is cancelled, so a cancelled load
                  // ends here with this warning rather than in the cancel branch below.
                  if (configuration == null) {
                     Trace.warn("The profiling run could not be restored because the associated data is not available!");
                     getSite().getPage().closeEditor(ProfilingConfigurationEditorBase.this, false);
                     return;
                  }

                  if (monitor.isCanceled()) {
                     getSite().getPage().closeEditor(ProfilingConfigurationEditorBase.this, false);
                     return;
                  }

                  
                  try {
                     buildViewContents();

                     // The part title is set at this point only if this editor is the active one.
                     if (getSite().getPage().getActiveEditor() == ProfilingConfigurationEditorBase.this) {
                        setShellTitle();
                     }

                  } catch (Throwable th) {
                     /*
                      * An exception has occurred, so we close the view.
                      */
                     Trace.error(th.getMessage(), th);

                     // Any Throwable from building, errors included, closes the editor rather than
                     // leaving a half-built view.
                     getSite().getPage().closeEditor(ProfilingConfigurationEditorBase.this, false);
                  }
               }
            });
         }
      });
   }
   
   
   
   
   /**
    * Called once on the display thread, only after configuration has been loaded and is non-null,
    * so implementations may dereference it directly.
    */
   protected abstract void buildViewContents();
   
   
   public static Image getSnapshotTypeIcon(SnapshotType type) {

      switch (type) {
      case IO_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/io_snapshot.gif");
      case NETWORK_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/net_snapshot.gif");
      case PERFORMANCE_HOTSPOT_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/performance_snapshot.gif");
      case ALLOCATION_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/allocation_snapshot.gif");
      case SYNCHRONIZATION_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/sync_snapshot.gif");
      case GC_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/gc_snapshot.gif");
      case CLASS_STATISTIC_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/classstatistic_snapshot.gif");
      case METHOD_PARAMETER_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/method_parameter_snapshot.gif");
      case THREAD_DUMP_SNAPSHOT:
         return  ProfilingIconsPlugin.getImage("profiling/thread_dump_snapshot.png");
      case HPROF_DUMP_SNAPSHOT:
         return ProfilingIconsPlugin.getImage("profiling/hprof_dump_snapshot.png");

      }
      // Any snapshot type without its own case gets the generic snapshot icon.
      return ProfilingIconsPlugin.getImage("profiling/snapshot.gif");

   }

}
