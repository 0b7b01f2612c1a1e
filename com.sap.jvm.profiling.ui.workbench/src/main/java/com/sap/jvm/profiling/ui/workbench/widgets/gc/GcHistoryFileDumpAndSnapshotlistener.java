/*
 * Listens to a remote session for three things, each registered once in the constructor and
 * removed at its own point in the flow. The first GC history dump snapshot supplies a property
 * key; the dump event then triggers the save to a unique .prf under a new workspace directory and
 * queues an offline launch on the UI thread. When the manager reports an offline session whose
 * filename equals that .prf path, the listener copies the file into the session's own directory.
 * It then points the session and the remote controller's properties at the copy and renames the
 * session's configuration. A failed fetch response shows an error dialog and stops listening for
 * dump events.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEvent;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEventHandler;
import com.sap.jvm.profiling.memory.response.GcHistoryFileDumpResponse;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionEventHandlerListenerBase;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Handles a GC history file dump: saves the dump to a temporary .prf file,
 * launches it as an offline session and copies the file into the session
 * directory once that session has been added.
 */

class GcHistoryFileDumpAndSnapshotlistener extends ActionEventHandlerListenerBase implements GcHistoryFileDumpEventHandler, SnapshotListener, ProfilingSessionListener{
	

	
	/**
	 * The remote controller whose session reader sends dump events; its properties receive the
	 * final path of the copied file.
	 */
	final RemoteController remoteController;
	/**
	 * True: directory prefix "GC_HISTORY_" and the .prf is marked for deletion on exit; false: the
	 * dump's own file name prefixes the directory.
	 */
	final boolean copyPrfFileBeforeReading;
	
	/**
	 * Set from the dump snapshot in snapshotCreated.
	 */
	File gcHistoryFileLocation;
	/**
	 * Set in handle(event); sessionAdded later reads the dump's display name from it.
	 */
	GcHistoryFileDumpEvent gcHistoryEvent;
	/**
	 * Property key under which sessionAdded stores the copied file's path.
	 */
	String idToSessionKeyName;
	
	
	
	/**
	 * Temporary .prf path; sessionAdded compares it with offline session filenames to recognize
	 * the session launched here.
	 */
	File prfFileLocation;
	GcHistoryFileDumpAndSnapshotlistener(RemoteController controller, UiActionBase executor, boolean copyPrfFileBeforeReading){
		super(controller, ProfilingTraceType.CLASS_STATISTIC_TRACE, executor,copyPrfFileBeforeReading);
		remoteController=controller;
		this.copyPrfFileBeforeReading=copyPrfFileBeforeReading;
		this.gcHistoryEvent=null;
		this.gcHistoryFileLocation=null;
		
		
		// Three registrations: the dump handler is removed in handle/release, the snapshot
		// listener in snapshotCreated, and the session listener in sessionAdded or
		// sessionTerminatedUnexpected.
		controller.getProfilingSession().getReader().registerGcHistoryFileDumpEventHandler(this);
		controller.registerSnapshotListener(this);
		ProfilingSessionManager.get().addProfilingSessionListener(this);	
		
	}
	/**
	 * Removes only the dump-event handler; the other two listeners are removed elsewhere.
	 */
	private void release(){
		remoteController.getProfilingSession().getReader().unregisterGcHistoryFileDumpEventHandler(this);
	}
	
	@Override
	protected void sessionTerminatedUnexpected() {
		ProfilingSessionManager.get().removeProfilingSessionListener(this);
		release();
	}

	private void createTheOfflineSessionSession(){
		if (this.copyPrfFileBeforeReading==true){
			try {
				// createTempFile reserves a unique name under the workspace directory; deleting it
				// and calling mkdir turns that name into a fresh directory.
				File tmpDir=File.createTempFile("GC_HISTORY_","tempDir",ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory());
				tmpDir.delete();
				tmpDir.mkdir();
				tmpDir.deleteOnExit();
				tmpDir.deleteOnExit();
				
				// The dump is written to a new unique .prf inside that directory, and the returned
				// file becomes the location to launch.
				File target=gcHistoryEvent.getDumpFile().saveToFile(File.createTempFile("GC_HISTORY",".prf",tmpDir.getAbsoluteFile()));
				this.prfFileLocation=target;
				this.prfFileLocation.deleteOnExit();
			} catch (IOException exp) {
				Trace.warn(exp.getMessage(), exp);
			}
		}else{
			try {
				// createTempFile needs a prefix of at least three characters, so the dump's file
				// name must meet that here.
				File tmpDir=File.createTempFile(gcHistoryEvent.getDumpFile().getFileName(),"tempDir",ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory());
				tmpDir.delete();
				tmpDir.mkdir();
				tmpDir.deleteOnExit();
				File target=gcHistoryEvent.getDumpFile().saveToFile(File.createTempFile("GC_HISTORY_",".prf",tmpDir.getAbsoluteFile()));
				this.prfFileLocation=target;
			} catch (IOException exp) {
				Trace.warn(exp.getMessage(),exp);
			}	
		}
		
		// The launch runs later on the UI thread; the new session comes back through sessionAdded.
		Display.getDefault().asyncExec(new Runnable() {		
			public void run() {
				ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor().launchOffline(prfFileLocation.getAbsolutePath());
			}
		});
	    // The dump handler is unregistered again once the launch is queued.
	    this.release();
	    
	}
	
	
	
	public void snapshotCreated(Snapshot snapshot, Controller controller) {
		// Other snapshot types are ignored and the listener stays registered.
		if(snapshot instanceof GcHistoryFileDumpSnapshot){
			// Removed on the first matching snapshot, so only that dump's location and key are
			// recorded.
			controller.removeSnapshotListener(this);
			GcHistoryFileDumpSnapshot gchSnapshot=(GcHistoryFileDumpSnapshot)snapshot;
			
			try {
				this.gcHistoryFileLocation=gchSnapshot.getFileToBeUsedForTheContent();
				this.idToSessionKeyName=gchSnapshot.getIdToSessionKeyName();
			} catch (IOException e) {
				// If reading fails, both fields keep their previous values and only a warning is
				// logged.
				Trace.warn(e.toString());
			}
		}
	}
	
	public void snapshotRemoved(Snapshot snapshot, Controller controller) {
		//nothing to do here
	}
	
	public void snapshotRenamed(Snapshot snapshot, Controller controller,String oldName, String newName) {
		//nothing to do here
	}
	
	/**
	 * Called by the session reader when the dumped history file arrives.
	 */
	public void handle(GcHistoryFileDumpEvent event) {
		this.gcHistoryEvent=event;
		// Unregistered before any work so a second dump event cannot start another launch.
		this.remoteController.getProfilingSession().getReader().unregisterGcHistoryFileDumpEventHandler(this);
		this.createTheOfflineSessionSession();
		traceCompleted();
	}
	
	public void handle(GcHistoryFileDumpResponse event) {
		checkResponce(event);
		// On failure the error dialog is queued on the UI thread and the dump handler is removed;
		// success needs nothing here because handle(event) continues the work.
		if(!event.isSuccess()){
			Display.getDefault().asyncExec(new Runnable() {
				
				public void run() {
					MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),
							I18n._ts(I18n.TextType.XGRP, "Error"),
							I18n._s("Fetching the GC history fails. Probably the VM doesn't support fetching history files."));
					
									
				}
			});
			release();
		}
		
	}
	
	
	public void sessionAdding(ProfilingSession session, Configuration configuration, boolean restored) {
		//nothing to do here
	}
	
	public void sessionUpdated(ProfilingSession session, Configuration configuration, int initializedState) {
		//nothing to do here
	}
	
	public void sessionAdded(ProfilingSession session, Configuration configuration, boolean restored) {
		// Sessions whose filename differs from the saved .prf path are ignored and the listener
		// stays registered.
		if(session instanceof OfflineProfilingSession){
			OfflineProfilingSession offlineSession=(OfflineProfilingSession)session;
			if(this.prfFileLocation!=null && this.prfFileLocation.getAbsolutePath().equals(offlineSession.getFilename())){
				// Unregistered before copying so this session is handled only once.
				ProfilingSessionManager.get().removeProfilingSessionListener(this);
				
				FileInputStream in=null;
				FileOutputStream out=null;
				try{
				// A throwaway temp file is created only to learn the session's resource directory
				// from its parent.
				File sessionDirectory = session.getResourceManager().createTemporaryFile("dum", "my").getParentFile();
				File target=new File(sessionDirectory +File.separator+"profilingData.prf");
				
			    in=new FileInputStream(prfFileLocation);
			    out=new FileOutputStream(target);
			   
			    // Copies in 32000-byte chunks until read returns -1, writing only byteRead bytes
			    // so a short final chunk is copied exactly.
			    byte[] buffer=new byte[32000];
			    int byteRead;
			    while((byteRead=in.read(buffer))!=-1){
			    	out.write(buffer,0, byteRead);
			    }
			    // Closed and nulled here so the finally block closes the streams only when an
			    // exception skipped this.
			    out.close();
			    in.close();
			    in = null;
			    out = null;
			    
			    this.prfFileLocation.deleteOnExit();
			    // The external location entry is dropped by configuration id, then the session and
			    // the property key are switched to the copy.
			    ProfilingWorkbenchController.getWorkspace().removeExternProfilingFileLocation(configuration.getUniqueIdentifier());
			    offlineSession.changeFilename(target.getAbsolutePath());
			    this.remoteController.getProperties().put(this.idToSessionKeyName, target.getAbsolutePath());
			    
			    //update session name
			    Configuration[] configs = ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations();
				for (Configuration config : configs) {
					ProfilingSession sess = config.getProfilingSession();
					if (sess == session) {
						config.setDisplayName(gcHistoryEvent.getDumpFile().getDisplayName());
					}
				}
				    
				}catch(IOException e){
					// Copy or relocation failures are printed to standard error.
					e.printStackTrace();
				}
				finally{
					// Closes whichever stream is still open after an exception, logging any close
					// failure.
					if(in!=null){
						try{
							in.close();
						}catch(IOException exp){
							Trace.warn(exp.getMessage(), exp);
						}
						in = null;
					}
					if(out!=null){
						try{
							out.close();
						}catch(IOException exp){
							Trace.warn(exp.getMessage(), exp);
						}
						out = null;
					}
				}
			}
		}
	}
	
	public void sessionRemoving(ProfilingSession session, Configuration configuration) {
		//nothing to do here
	}
	
	public void sessionRemoved(ProfilingSession session, Configuration configuration) {
		//nothing to do here
	}
	public void sessionLoadingError(String file, String configID) {
		//nothing to do here
	}
}
