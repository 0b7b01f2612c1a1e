package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ErrorHandler;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.RemoteControllerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.ChangeListener;
import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.controller.model.SnapshotNameProvider;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for profiling models.
 */
public abstract class AbstractModelImpl<T extends Snapshot> implements Model<T>
{
   /**
    * Interval when to publish information to the listeners.
    */
   protected static final long UPDATE_INTERVAL = 3000;

   /**
    * The type. For additional information, please have a look at the {@link ProfilingTraceType} class.
    */
   protected ProfilingTraceType traceType;
   
   /**
    * Reference to the controller.
    */
   protected ControllerImpl controller;
   
   /**
    * The list of listeners.
    */
   protected List<ChangeListener> listeners;

   /**
    * Reference to the snapshot store.
    */
   protected SnapshotStoreImpl<T> snapshotStore;
   /**
    * Holds a non-virtual snapshot only while addSnapshot(Snapshot, ProgressReporter) runs its
    * computeProperties; it is removed again even if that call throws.
    */
   protected ArrayList<T> tmpSnapshots;
   
   /**
    * The time stamp of the last notification.
    */
   protected long timeStampSinceLastNotification;
   
   /**
    * Bookmark for the start of the trace.
    */
   protected Bookmark startTraceBookmark;

   /**
    * The start time stamp of the trace.
    */
   protected long startTimeStamp;
   
   /**
    * The bookmark set at the end of the last snapshot.
    */
   protected Bookmark lastSnapshotEndBookmark;
   
   /**
    * The end time stamp of the last snapshot.
    */
   protected long lastSnapshotEndTimeStamp = -1;
   
   /**
    * The currently running trace. Is <code>null</code> if no trace is running.
    */
   protected ProfilingTraceImpl trace;
   
   /**
    * The snapshot creation callback.
    */
   private SnapshotNameProvider snpNameProvider;
   
   /**
    * Creates a {@link AbstractModelImpl}.
    * 
    * @param traceType the profiling trace type.
    * @param controller reference to the controller.
    */
   protected AbstractModelImpl(final ProfilingTraceType traceType, final ControllerImpl controller)
   {
      this.traceType = traceType;
      this.controller = controller;
      assert controller != null;

      this.listeners = new ArrayList<ChangeListener>();
      this.snapshotStore = new SnapshotStoreImpl<T>(controller);
      this.tmpSnapshots = new ArrayList<T>();
   }
   
   /**
    * Sets a snapshot name provider for this model. The name provider may be set again after tracing
    * has already started.
    * @param provider a snapshot name provider
    */
   public void setSnapshotNameProvider(SnapshotNameProvider provider)
   {
      this.snpNameProvider = provider;
   }
   
   /**
    * Adds a {@link ChangeListener} to this model.
    * 
    * @param listener the listener.
    */
   public void addChangeListener(final ChangeListener listener)
   {
      if (listener == null)
      {
         throw new NullPointerException("The \"listener\" parameter is null.");
      }
      
      this.listeners.add(listener);
   }
   
   /**
    * Removes the {@link ChangeListener}.
    * 
    * @param listener listener to remove.
    */
   public void removeChangeListener(final ChangeListener listener)
   {
      if (listener == null)
      {
         throw new NullPointerException("The \"listener\" parameter is null.");
      }
      
      this.listeners.remove(listener);
   }
   
   /**
    * Enables the model.
    * 
    * @param response The {@link Response} with an enable action.
    */
   public void handleEnableResponse(final Response response)
   {
      if (response.isSuccess())
      {
         // Subclass collection state is reset before the start bookmark is taken, so the new trace
         // does not mix in data collected earlier.
         resetCollectionState();
         
         this.startTraceBookmark = this.controller.getReader().createBookmark();
         // The first delta snapshot of a trace starts at the trace start.
         this.lastSnapshotEndBookmark = this.startTraceBookmark;
         this.lastSnapshotEndTimeStamp = -1;
         this.startTimeStamp = response.getTime();
         
         // GC statistic traces and non-remote controllers build their trace through createTrace;
         // the others take it from the remote trace set. If the set returns null, nothing is
         // registered, trace stays null and later snapshot requests do nothing.
         if (this.traceType != ProfilingTraceType.GC_STATISTIC_TRACE 
               && controller instanceof RemoteControllerImpl)
         {
            final ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
            this.trace = traceSet.setState(this.traceType, ProfilingTraceState.ENABLED);
            if (this.trace ==null)
            {
               return;
            }
         }
         else
         {
            this.trace = createTrace(response);
         }

         // remember start bookmark and time stamp for later assignment to snapshots and trace
         this.trace.setStartBookmark(this.startTraceBookmark);
         this.trace.setStartTimeStamp(this.startTimeStamp);
         
         this.controller.getModelController().getTraceHistory().add(this.trace);
         
         this.controller.traceEnabled(this.trace);
      }
      else
      {
         Trace.error("The \"" + this.traceType.toString() + "\" cannot be enabled: [%s].", response
               .getErrorMessage());
         // A failed enable drops the type from the remote trace set.
         if (controller instanceof RemoteControllerImpl)
         {
            final ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
            traceSet.remove(this.traceType);
         }
         final ErrorHandler errorHandler = this.controller.getErrorHandler();
         if (errorHandler != null)
         {
            final String errorMessage;
            // Method parameter responses carry their message in getError(); all others use
            // getErrorMessage().
            if (response instanceof EnableMethodParameterTraceResponse)
            {
               errorMessage = ((EnableMethodParameterTraceResponse)response).getError().getMessage();
            }
            else
            {
               errorMessage = response.getErrorMessage();
            }
            errorHandler.handleTraceEnableError(this.traceType, errorMessage);
         }
      }
   }
   
   /**
    * Disables the model.
    * 
    * @param response The {@link Response} with an disable action.
    */
   public void handleDisableResponse(final Response response)
   {
      if (response.isSuccess())
      {
         // A successful disable produces a final delta snapshot and closes the trace.
         createSnapshotInternal(true, response.getTime(), true);
      }
      else
      {
         Trace.error("The " + this.traceType.toString() + " cannot be disabled: [%s].",
               response.getErrorMessage());
      }
   }

   /**
    * Notifies all registered listeners about a change of this model.
    */
   protected void notifyChangeListener(final ChangeEvent event)
   {
      // Listeners must not add or remove listeners from inside changedEvent; the ArrayList
      // iterator would throw ConcurrentModificationException.
      final Iterator<ChangeListener> iter = this.listeners.iterator();
      while (iter.hasNext())
      {
         final ChangeListener element = iter.next();

         element.changedEvent(event);
      }
   }

   public SnapshotStoreImpl<T> getSnapshotStore()
   {
      return this.snapshotStore;
   }
   
   public void createSnapshot(boolean delta)
   {
      ActionFactory actionFactory = controller.getModelController().getActionFactory();
      if (actionFactory == null) {
         throw new IllegalStateException("We are running in a remote scenario.");
      }
      String proposedName = proposeSnapshotName(true);
      // A null name from the name provider cancels the request; no action is sent.
      if (proposedName == null) return;
      ActionSet actionSet = new ActionSet();
      // Only a marker and a flush are sent here; the snapshot itself is built when the marker
      // response arrives in handleSnapshotMarkerResponse.
      actionSet.add(actionFactory.getSnapshotMarkerAction(this.traceType, proposedName, delta));
      actionSet.add(actionFactory.getFlushAction());
      ((RemoteControllerImpl)controller).applyActions(actionSet);
   }
   
   protected void handleSnapshotMarkerResponse(SnapshotMarkerResponse event)
   {
      // Marker snapshots never stop the trace.
      createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
   }

   /**
    * Triggers the creation of a snapshot.
    * 
    * @param delta if set to <code>true</code> the delta information of the last start or the last snapshot will be computed.
    * 
    * @param endCollectionTimeStamp the time stamp used to identify the snapshot
    * 
    * @param stop if set to <code>true</code> this method will also stop the data collection for the type of the model.
    * 
    * <b>Hint:</b> To access the snapshot store in terms of model, please use {@link #getSnapshotStore()}.
    */
   protected synchronized void createSnapshotInternal(final boolean delta, final long endCollectionTimeStamp,
         boolean stop)
   {
      // No-op while no trace is running.
      if (this.trace ==null)
      {
         return;
      }
      
      // Internally triggered snapshots get a default name; the name provider is not asked.
      String proposedName = proposeSnapshotName(false);
      
      createSnapshotInternal(proposedName, delta, endCollectionTimeStamp, stop);
   }
   
   private long getStartTimeStamp(boolean delta)
   {
      // -1 means no snapshot since enable. Example: start 1000, last end 4000: delta gives 4000,
      // full gives 1000; with no earlier snapshot delta also gives 1000.
      return delta && this.lastSnapshotEndTimeStamp != -1 ? this.lastSnapshotEndTimeStamp : this.startTimeStamp;
   }
   
   /**
    * Creates a snapshot with the given name and adds it to the snapshot store.
    * @param endCollectionTimeStamp The end time stamp of the snapshot.
    * @param stop <code>true</code> if data collection is to be stopped.
    */
   protected synchronized void createSnapshotInternal(String name, boolean delta, long endCollectionTimeStamp, boolean stop)
   {
      if (this.trace == null) return;

      // The snapshot ends at the reader's current position.
      Bookmark snapshotEndBookmark = this.controller.getReader().createBookmark();
      
      // the start of the snapshot is either the last end snapshot or the start event bookmark (start of the trace)
      Bookmark snapshotStartBookmark = delta ? this.lastSnapshotEndBookmark : this.startTraceBookmark;

      // The ID is used to identify the snapshot element in the presentation model. 
      int snapshotId = getSnapshotStore().getNextFreeSnapshotId();

      // Create the snapshot object using abstract method implementation of subclasses
      Snapshot snapshotNew = createSnapshot(snapshotId, name, snapshotStartBookmark, snapshotEndBookmark, 
         getStartTimeStamp(delta), endCollectionTimeStamp, false, delta, null);
      
      // The snapshot is stored and written before the controller hears of it.
      addSnapshot(snapshotNew);
      this.controller.snapshotCreated(snapshotNew, null);
      
      if (stop)
      {
         // The trace end is the end of this last snapshot. trace is cleared afterwards, so further
         // calls return at once until the next enable.
         this.trace.setEndBookmark(snapshotEndBookmark);
         this.trace.setEndTimeStamp(endCollectionTimeStamp);
         this.trace.setTraceState(ProfilingTraceState.DISABLED);
         if (controller instanceof RemoteControllerImpl)
         {
            final ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
            traceSet.remove(this.traceType);
         }

         this.controller.traceDisabled(this.trace);
         
         this.trace = null;
      }

      // update last snapshot end values
      this.lastSnapshotEndBookmark = snapshotEndBookmark;
      this.lastSnapshotEndTimeStamp = endCollectionTimeStamp;
   }

   public void addSnapshot(Snapshot snapshot, ProgressReporter reporter) throws IOException
   {
      // Virtual snapshots skip property computation.
      if (!snapshot.isVirtual())
      {
         this.tmpSnapshots.add((T) snapshot);
         try
         {
            snapshot.computeProperties(reporter);
         }
         finally
         {
            this.tmpSnapshots.remove(snapshot);
         }
      }
      addSnapshot(snapshot);
   }

   public void addSnapshot(Snapshot snapshot)
   {
      // Unnamed snapshots get a proposed name. A null proposal becomes "" because
      // proposeSnapshotName calls getName().equals on every stored snapshot.
      if (snapshot.getName() == null)
      {
         String proposedName = proposeSnapshotName(true);
         if (proposedName == null) proposedName = "";
         snapshot.setName(proposedName);
      }
      // The snapshot stays in the store even if writing it fails; the IOException is only logged.
      this.getSnapshotStore().add((T)snapshot);
      try
      {
         ResourceManager manager = controller.getProfilingSession().getResourceManager();
         ResourceName resourceName = snapshot.asResourceName();
         PacketResourceWriter writer = manager.getWriter(resourceName);
         snapshot.write(writer);
         manager.store(resourceName, writer.getFilename());
         writer.close();
      }
      catch (IOException ex)
      {
         Trace.error("Could not write snapshot %s", ex, snapshot.getName());
      }
   }

   public synchronized void createSnapshots(long startHeartBeatPacketIndex, long endHeartBeatPacketIndex,
      ProgressReporter reporter) throws IOException
   {
      // Rebuilds snapshots of this model's type from the heart beat packets between the two
      // indices.
      final SnapshotCreator creator = new SnapshotCreator(this.controller, new ProfilingTraceType[] {this.traceType},
             startHeartBeatPacketIndex, endHeartBeatPacketIndex);
      creator.create(reporter);
      // After a cancel, no snapshot is added or announced.
      if (reporter != null)
      {
         if (reporter.isCancelled())
         {
            return;
         }
      }
      Snapshot[] snapshots = creator.getSnapshots(this.traceType);
      for (int i = 0; i < snapshots.length; i++)
      {
         addSnapshot(snapshots[i], reporter);
         this.controller.snapshotCreated(snapshots[i], null);
      }
   }
   

   /*
    * ----------------------- Abstract methods -------------------
    */

   /*
    * need to implement these methods in the specialized classes
    */
   protected abstract ProfilingTraceImpl createTrace(Response response);
   
   /**
    * Get the default name for snapshots.
    * @return the default snapshot name
    */
   protected abstract String getDefaultSnapshotName();
   
   /**
    * Returns a new name for the next snapshot. Creates a name by adding a
    * running number to the defaultSnapshotName. If there is a snapshot name
    * provider defined, its method <code>provideName</code> 
    * will be called for name retrieval. 
    * @param notifyNameProvider if set to true, the name provider
    *                           will be notified.
    * @return the next proposed snapshot name.
    */
   private String proposeSnapshotName(boolean notifyNameProvider)
   {
      // Takes the lowest free running number. Example: with "X 1" and "X 3" stored, the result is
      // "X 2". The comparison is exact and case-sensitive.
      String name = null;
      int searchCount = 0;
      while (name == null)
      {
         searchCount++;
         name = getDefaultSnapshotName() + " " + searchCount;
         for (int i = 0; i < snapshotStore.size(); i++)
         {
            if (snapshotStore.get(i).getName().equals(name))
            {
               name = null;
               break;
            }
         }
      }
      
      if (!notifyNameProvider)
         return name;

      if (snpNameProvider == null)
         return name;
      
      // A null result from the provider means "cancel": the loop below is skipped and null is
      // returned.
      name = snpNameProvider.provideName(traceType, name);
      
      String newProposal = null;
      String userName = name;
      // Asks the provider again, with the name it first returned, as long as the proposal matches
      // a stored name. If updateProposal returns null, the loop ends and the last proposal is
      // returned as is.
      while (name != null)
      {
         newProposal = name;
         name = null;
         for (int i = 0; i < snapshotStore.size(); i++)
         {
            if (snapshotStore.get(i).getName().equals(newProposal))
            {
               name = snpNameProvider.updateProposal(userName, newProposal);
               break;
            }
         }
      }
      return newProposal;
   }

   protected abstract void resetCollectionState();
   
   protected abstract Snapshot createSnapshot(int snapshotId, String name,
         Bookmark startBookmark, Bookmark endBookmark, long startTimeStamp,
         long endTimeStamp, boolean addCPUS, boolean delta, Snapshot referenceSnapshot);
}
