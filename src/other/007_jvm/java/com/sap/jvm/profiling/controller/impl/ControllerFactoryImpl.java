package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.impl.model.compare.CompareCreationContextFactory;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ProfilingSessionReader;
import com.sap.jvm.profiling.presentation.resource.CreationContextFactory;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every open controller so getResource can find it by id; a controller stays in the list
 * until controllerClosed removes it.
 */
public final class ControllerFactoryImpl {

	
	/**
	 * Last id handed out. It is static, so all factory instances share it, and only
	 * generateUniqueIdentifier changes it, under the class lock.
	 */
	private static long uniqueId = 0;
	
	private List<Controller> controllers;
	
	public ControllerFactoryImpl() {
		controllers = new LinkedList<Controller>();
		// Every new factory registers the compare creation context factory again.
		initializeStaticControllerContent();
	}
	
	public synchronized FileControllerImpl createFileController(String filename, String tmpDirectory) throws FileNotFoundException, IOException {
		FileControllerImpl controller = new FileControllerImpl(this, generateUniqueIdentifier(), filename, tmpDirectory);
		controllers.add(controller);
		return controller;
	}

	public synchronized RemoteControllerImpl createRemoteController(String backupFilename, String tmpDirectory) {
		RemoteControllerImpl controller = new RemoteControllerImpl(this, generateUniqueIdentifier(), backupFilename, tmpDirectory);
		controllers.add(controller);
		return controller;
	}

	public void extractOriginalData(String filename, String srcDirectory, String destDirectory, String destFilename) throws IOException {
		ProfilingSessionReader.extractOriginalData(filename, srcDirectory, destDirectory, destFilename);
	}

	public boolean isRecoverWorkspace(String directory) {
		return ProfilingSessionReader.isRecoverWorkspace(directory);
	}
	
	public boolean isSnapshotFile(String snpFilename) throws IOException {
		return FileControllerImpl.isSnapshotFile(snpFilename);
	}
	
	/**
	 * Get a <code>Resource</code> given a controller Id and its resource Id.
	 * <br>
	 * It tries to find a <code>Controller</code> with the given id and if found
	 * returns the resource with the given id from its resource manager. Note that
	 * only the search for the <code>Controller</code> is synchronized.
	 * 
	 * @param controllerId
	 * 		ID of the Controller
	 * @param resourceId
	 * 		ID of the resource
	 * @return
	 * 		the resource, or <code>null</code> if no controller with the given
	 * 		id exists
	 */
	public Resource getResource(String controllerId, int resourceId) throws IOException{
		Controller controller = null;
		// Only the lookup holds the lock. The resource is loaded outside it, so a slow load does
		// not block creating or closing controllers.
		synchronized(this){
			for(Controller current:controllers)
				if(current.getId().equals(controllerId)){
					controller = current;
					break;
				}
		}
		// An unknown or already closed controller id yields null, not an exception.
		if(controller == null)
			return null;
		AbstractResourceManagerImpl manager = (AbstractResourceManagerImpl) controller.getProfilingSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		Resource resource = manager.get(resourceId, reporter);
		reporter.finish();
		return resource;
	}
	
	/**
	 * Called from ControllerImpl.close; after this, getResource no longer finds the controller.
	 */
	public synchronized void controllerClosed(Controller controller) {
		controllers.remove(controller);
	}

	private void initializeStaticControllerContent() {
		CreationContextFactory.registerElementContextCreatorFactory(new CompareCreationContextFactory());
	}
	
	// Uses the current time, but never returns the same or a smaller id twice.
	private static synchronized String generateUniqueIdentifier() {
		long newId = System.currentTimeMillis();
		// If the clock reads 1000 twice, the ids are 1000 and then 1001. If the clock then steps
		// back to 999, the next id is 1002.
		uniqueId = (newId > uniqueId) ? newId : uniqueId + 1;
		return String.valueOf(uniqueId);
	}

	public void setResourceCacheUsage(boolean useCache) {
		AbstractResourceManagerImpl.setResourceCacheUsage(useCache);
	}
	
}
