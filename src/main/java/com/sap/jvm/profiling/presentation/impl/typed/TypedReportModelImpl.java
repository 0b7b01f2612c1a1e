package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedReportProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.ScreenModelViewer;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.report.ReportLinkHandler;
import com.sap.jvm.profiling.viewer.report.ReportLinkResolver;
import com.sap.jvm.profiling.viewer.report.ReportModel;
import com.sap.jvm.profiling.viewer.report.ReportModelListener;
import com.sap.jvm.profiling.viewer.report.ReportViewState;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of views backed by a TypedReportProvider.
 */
public class TypedReportModelImpl extends AbstractModelImpl implements TypedReportModel
{
  private static final int VERSION = 1;

  private final TypedReportProvider     provider;
  // we only have this to make it easier to create revive the view when recreating it
  private ModelViewer                   viewer;
  private TypedModelRenderer            renderer;
  private final ArrayList<ReportModelListener> listeners;
  private RendererThemeSpec             themeSpec;

  // Mapping from locations (used for links) to resource names
  private final Map<String, ResourceName> locationToNameMapping = new ConcurrentHashMap<String, ResourceName>();
  private final Map<String, ReportLinkResolver> linkResolvers = new HashMap<String, ReportLinkResolver>();
  private final Map<String, ReportLinkHandler> linkHandlers = new HashMap<String, ReportLinkHandler>();

  private boolean initialized;
  private ScreenViewState initialState;
  private String        title;

  /**
   * Constructor for recreating a resource.
   */
  TypedReportModelImpl(TypedReportProvider provider, ResourceName rn)
  {
    // No task manager or viewer yet; both come from setViewer(). The renderer stays null until
    // then, so getTheme() returns null.
    super(null, rn);
    this.provider = provider;
    viewer = null;
    listeners = new ArrayList<ReportModelListener>();
    this.themeSpec = null;
  }

  private TypedReportModelImpl(TypedReportProvider provider, ResourceName rn,
    ModelViewer viewer, RendererThemeSpec themeSpec,
    Map<String, ResourceName> locationToName, ScreenViewState initialState)
  {
    // The viewer must be non-null here; it is dereferenced before anything else.
    super(viewer.getTaskManager(), rn);

    this.provider = provider;
    this.viewer = viewer;
    this.renderer = TypedModelRendererFactory.get(viewer, themeSpec);
    this.listeners = new ArrayList<ReportModelListener>();

    this.themeSpec = themeSpec;
    // The entries are copied into this instance's own map, so links added later to either model do
    // not show up in the other.
    for (Map.Entry<String, ResourceName> entry: locationToName.entrySet())
    {
      this.locationToNameMapping.put(entry.getKey(), entry.getValue());
    }
    
    this.initialState = initialState;
  }

  /**
   * Get the current viewer object, or null.
   */
  public ModelViewer getViewer()
  {
    return viewer;
  }

  /**
   * Create a copy of this report bound to the given viewer.
   */
  public ReportModel copy(ModelViewer newViewer)
  {
    return new TypedReportModelImpl(provider, getResourceName(), newViewer, themeSpec, locationToNameMapping, initialState);
  }

  /**
   * Get the report title,
   */
  public String getTitle()
  {
     // An explicit title overrides the provider's title; setting null falls back to it again.
     if (title != null)
     {
       return title;
     }

     return provider.getTitle();
  }

  /**
   * Set the report title. This is the tab title shown in the GUI if the report is opened in a new tabPanel of the report viewer.
   *
   * @param title the new title or null to reset it to the default title.
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Get the icon for this TypedReportModel, or null.
   */
  public String getIconKey()
  {
    return provider.getIconKey();
  }

  /**
   * Get the provider backing this report.
   */
  public TypedReportProvider getProvider()
  {
    return provider;
  }

  /**
   * Return whether it is allowed to create views for this report.
   */
  public boolean isModifiable()
  {
    return true;
  }

  /**
   * Return the names of resources that depend on this resource (exclude weak
   * dependents!).
   */
  public ResourceName[] getDependents()
  {
    // No dependents; null is returned rather than an empty array.
    return null;
  }

  /**
   * Read the view data from the given reader.
   */
  public void read(ResourceReader reader, ProgressReporter reporter)
    throws IOException
  {
    // Accepts versions 1 to VERSION, so files written by this class can always be read back.
    reader.readVersion(1, VERSION);
    
    // The read order must mirror write(): the title flag and optional title, then the location
    // count and its pairs, then the state flag and optional state.
    this.title = reader.readBoolean() ? reader.readString() : null;
    
    int locations = reader.readInt32();
    for (int i=0; i<locations; i++)
    {
      String location = reader.readString();
      ResourceName name = reader.readResourceName();
      this.locationToNameMapping.put(location, name);
    }
    
    if (reader.readBoolean())
    {
      this.initialState = new ReportViewState(reader, reporter);
    }
  }

  /**
   * Write this view's data to the given writer, using version VERSION.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);
    
    writer.writeBoolean(this.title != null);
    if (this.title != null)
    {
      writer.writeString(this.title);
    }
    
    writer.writeInt32(this.locationToNameMapping.size());
    for (Map.Entry<String, ResourceName> entry: this.locationToNameMapping.entrySet())
    {
      writer.writeString(entry.getKey());
      entry.getValue().write(writer);
    }
    
    // Write the state: the pending initial state if there is one, otherwise the viewer's current state
    ScreenViewState state = (this.initialState != null ? this.initialState : getState());
    // Only a ReportViewState is persisted, because read() can only rebuild that type. Any other
    // state is stored as absent.
    writer.writeBoolean(state instanceof ReportViewState);
    if (state instanceof ReportViewState)
    {
      state.write(writer, reporter);
    }
  }

  /**
   * Writing reports no work units to progress tracking.
   */
  public long calculateWriteWork()
  {
    return 0;
  }

  public void addListener(ReportModelListener listener)
  {
    synchronized(this.listeners)
    {
      this.listeners.add(listener);
    }
  }

  public boolean removeListener(ReportModelListener listener)
  {
    synchronized (this.listeners)
    {
      return this.listeners.remove(listener);
    }
  }

  /**
   * Set or replace the viewer object for this data object.
   *
   * @param viewer the new viewer to link to
   */
  public void setViewer(ModelViewer viewer, RendererThemeSpec renderer)
  {
    this.viewer = viewer;
    // The viewer must be non-null.
    setTaskManager(viewer.getTaskManager());
    this.renderer = TypedModelRendererFactory.get(viewer, renderer);
    this.themeSpec = renderer;
    // The provider is given the theme spec as well, so it renders with the same theme as the
    // renderer.
    this.provider.setTheme(renderer);
  }

  public void removeViewer()
  {
    // Snapshots the viewer state before detaching, so write() can persist it and setupViewerImpl()
    // can restore it on the next viewer. Without a screen viewer this sets the state to null.
    this.initialState = getState();

    setTaskManager(null);
    this.viewer = null;
  }

  private ScreenViewState getState()
  {
    if (this.viewer instanceof ScreenModelViewer)
    {
      return ((ScreenModelViewer) this.viewer).getViewState();
    }

    return null;
  }

  public void ensureDataCreated(ProgressReporter reporter)
    throws IOException
  {
    synchronized (this)
    {
      if (this.initialized)
      {
        return;
      }
    }

    this.provider.createReportData(reporter);
  }

  /**
   * Create the data sets that are displayed by the views of the report.
   *
   */
  public void createData()
  {
    boolean dataSetsCreated;

    synchronized (this)
    {
      // The flag is read under the lock, but scheduling and notification happen outside it, so the
      // monitor is not held while they run.
      dataSetsCreated = this.initialized;
    }

    if (dataSetsCreated)
    {
      // Already created: listeners are told at once that creation succeeded.
      notifyReportCreated(null);
    }
    else
    {
      runBackgroundTask(new Runnable ()
      {
        public void run()
        {
          final ProgressReporter reporter = getRootCreationProgressReporter();
          IOException createException = null;
          try
          {
            ensureDataCreated(reporter);
          }
          catch (IOException e)
          {
            Trace.warn("Could not create the report", e);
            createException = e;
          }
          catch (Throwable t)
          {
            Trace.warn("Could not create the report", t);
            // Any other failure is wrapped, so listeners always receive an IOException or null.
            createException = new IOException("Could not create the report");
            createException.initCause(t);
          }

          final IOException finalCreateException = createException;

          // A false result means the foreground task was not run.
          if (!runForegroundTask(
            new Runnable ()
            {
              public void run()
              {
                if (finalCreateException == null)
                {
                  // Update the gui
                  synchronized (TypedReportModelImpl.this)
                  {
                    if (!initialized)
                    {
                      // Set only on the foreground task after creation succeeded.
                      initialized = true;
                    }
                  }

                  // The pending view state is applied only once the data exists.
                  setupViewerImpl();
                }

                // Progress is finished before listeners are notified.
                reporter.finish();
                notifyReportCreated(finalCreateException);
              }
            }))
          {
            // Still finish the reporter so progress does not stay open; listeners are not notified
            // on this path.
            reporter.finish();
          }
        }
      });
    }

  }

  public boolean dataCreated()
  {
    return this.initialized;
  }

  public void changeTheme(RendererThemeSpec rendererSpec)
  {
    // Only the stored spec and the provider's theme change. The renderer keeps the spec it was
    // created with until the next setViewer().
    this.themeSpec = rendererSpec;
    this.provider.setTheme(this.themeSpec);
  }

  public RendererTheme getTheme()
  {
    if (this.renderer != null)
    {
      return this.renderer.getTheme();
    }

    return null;
  }

  private ArrayList<ReportModelListener> getListenerCopy()
  {
    synchronized(this.listeners)
    {
      return new ArrayList<ReportModelListener>(this.listeners);
    }
  }

  private void notifyReportCreated(final IOException exception)
  {
    // Iterating a copy lets listeners be added or removed during notification. Each listener is
    // called in its own foreground task.
    ArrayList<ReportModelListener> copy = getListenerCopy();
    for (final ReportModelListener listener : copy)
    {
      runForegroundTask(new Runnable() {
        public void run()
        {
          listener.dataCreated(TypedReportModelImpl.this, exception);
        }
      });
    }
  }

  private synchronized void setupViewerImpl()
  {
    if (this.initialState != null)
    {
      if (this.viewer instanceof ScreenModelViewer)
      {
        ScreenModelViewer screenViewer = (ScreenModelViewer) this.viewer;

        screenViewer.setViewState(this.initialState);
      }

      // Cleared even when no screen viewer is attached, so a stored state is applied at most once.
      this.initialState = null;
    }
  }

  public File getReportDataDirectory()
  {
    return this.provider.getReportDataDirectory();
  }

  public void addLinkLocation(String location, ResourceName resource)
  {
    assert location != null;
    assert resource != null;
    
    this.locationToNameMapping.put(location, resource);
  }
  
  public void setLinkResolver(String location, ReportLinkResolver resolver)
  {
    assert location != null;
    
    // A null resolver unregisters the location.
    if (resolver == null)
    {
      this.linkResolvers.remove(location);
    }
    else
    {
      this.linkResolvers.put(location, resolver);
    }
  }

  public void setLinkHandler(String location, ReportLinkHandler handler)
  {
    assert location != null;
    
    if (handler == null)
    {
      this.linkHandlers.remove(location);
    }
    else
    {
      this.linkHandlers.put(location, handler);
    }
  }

  public ResourceName getResourceNameForLink(String location, String arguments)
  {
    // A registered resolver takes precedence over the static location mapping.
    ReportLinkResolver linkResolver = this.linkResolvers.get(location);
    if (linkResolver != null)
    {
      return linkResolver.getResourceName(location, arguments);
    }
    else
    {
      // Null if the location was never added.
      return this.locationToNameMapping.get(location);
    }
  }

  public boolean handleLink(ReportLinkHandler.LinkVisualizer linkVisualizer, String location, String arguments)
  {
    ReportLinkHandler linkHandler = this.linkHandlers.get(location);
    if (linkHandler != null)
    {
      return linkHandler.handleLink(linkVisualizer, location, arguments);
    }
    // False when no handler is registered, so the caller can handle the link otherwise.
    return false;
  }
}
