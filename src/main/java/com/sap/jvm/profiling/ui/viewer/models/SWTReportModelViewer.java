package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ui.viewer.models.impl.SWTModelViewerTaskManager;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.report.ReportModel;
import com.sap.jvm.profiling.viewer.report.ReportModelListener;
import com.sap.jvm.profiling.viewer.report.ReportViewState;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**A composite that presents its contents according to a report model.
 *
 */
public class SWTReportModelViewer extends SWTAbstractModelViewer implements ReportModelListener, LocationListener {

   private ReportModel model;
   private SWTModelViewerTaskManager taskManager;
   private boolean initialized;
   private ReportViewState deferredViewState;
   private Browser browser;
   private NavigationHandler navigationHandler;

   public SWTReportModelViewer(Composite parent, int style) {
      super(parent, style);
      setLayout(new FillLayout());
      setBackground(parent.getBackground());
      // The model is null until init has run, so a viewer disposed before init skips
      // unregistering.
      addDisposeListener(new DisposeListener() {

         public void widgetDisposed(DisposeEvent e) {
            if (SWTReportModelViewer.this.model != null) {
               SWTReportModelViewer.this.model.removeListener(SWTReportModelViewer.this);
            }
         }
      });
      this.taskManager = new SWTModelViewerTaskManager(this);
   }

   /**Initializes this viewer: set the report model and the navigation handler.
    * This method must be called after construction and before any other operations of the viewer can be called.
    * The viewer adds itself as a listener to the report model.
    * @param initModel The report model.
    * @param handler The navigation handler.
    */
   public void init(ReportModel initModel, NavigationHandler handler) {
      assert initModel != null;
      assert handler != null;
      // The fields are assigned before addListener and createData, because dataCreated reads the
      // model and changing reads the navigation handler.
      this.model = initModel;
      this.navigationHandler = handler;
      // The browser does not exist yet, so the menu only reaches this composite. dataCreated later
      // copies it to the browser.
      setMenu(getParent().getMenu());
      initModel.addListener(this);
      // The listener is registered first so the dataCreated notification reaches this viewer.
      initModel.createData();
   }

   /**Initializes a navigation handler for the report model.
    * Link events are handled by the handler.
    *
    */
   public interface NavigationHandler {

      /**Handles an activated link in the report.
       * Returns true, if this link is handled by this object, false otherwise.
       * This method is invoked by the viewer when the user activates a link within the report.
       * Returns true if the link has been handled by this object, false otherwise.
       * Preconditions:
       * <li></li>The link string is not null.
       * @param link The link.
       * @return True, if this link is handled by this object, false otherwise.
       */
      boolean handleLink(String link);
   }

   @Override
   protected Composite getMainControl() {
      return this.browser;
   }

   public void dataCreated(ReportModel dummy, Exception exception) {
      // The model may report after the viewer was disposed. A failed creation disposes the viewer,
      // whose dispose listener then unregisters it from the model.
      if (isDisposed()) {
         return;
      }
      if (exception != null) {
         dispose();
         return;
      }
      setLayout(new FillLayout());
      this.browser = new Browser(this, SWT.NONE);
      this.browser.addLocationListener(this);
      // Lays out the parent and all its descendants, so the newly created browser gets a size.
      getParent().layout(true, true);
      this.browser.setMenu(getMenu());
      File indexFile = new File(this.model.getReportDataDirectory(), "index.html");
      try {
         String url = indexFile.toURI().toURL().toExternalForm();
         this.browser.setUrl(url);
      } catch (MalformedURLException e) {
         // A URL failure is only traced. The viewer still counts as initialized, and no URL is
         // set.
         Trace.error(e, "Could not create URL for file name \"" + indexFile.getAbsolutePath() + "\".");
      }
      // initialized is set first so the deferred state is applied instead of being deferred again.
      // A null deferred state fails the instanceof check and changes nothing.
      this.initialized = true;
      setViewState(this.deferredViewState);
   }

   @Override
   public void setMenu(Menu menu) {
      super.setMenu(menu);
      if (this.browser != null) {
         this.browser.setMenu(menu);
      }
   }

   /**
    * Returns the current view state, if the viewer supports view states. Returns <null>, if this viewer does not supports
    * view states.
    * Postconditions:
    * <li>If this viewer supports view states, the result is not null.
    * @return The current view state, if this viewer supports view states. Returns <null>, if this viewer does not supports
    * view states.
    */
   public ScreenViewState getViewState() {
      return null; // Browser does not support view states.
   }

   public void setViewState(ScreenViewState viewState) {
      // Before dataCreated, only the latest ReportViewState is kept. Other view state types and
      // null are ignored.
      if (viewState instanceof ReportViewState) {
         ReportViewState state = (ReportViewState)viewState;
         if (!this.initialized) {
            this.deferredViewState = state;
            return;
         }
         this.deferredViewState = null;
      }
   }

   public void refresh() {
      // Nothing to be done
   }

   public TaskManager getTaskManager() {
      return this.taskManager;
   }

   public void changing(LocationEvent event) {
      // Setting doit to false vetoes the navigation, so links the handler accepts are not loaded
      // in the browser. All other links load normally.
      if (this.navigationHandler.handleLink(event.location)) {
         event.doit = false;
      }
   }

   public void changed(LocationEvent event) {
      // Nothing to be done
   }
}
