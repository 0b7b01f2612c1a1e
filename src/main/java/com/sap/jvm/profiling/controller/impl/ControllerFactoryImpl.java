package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.impl.model.compare.CompareCreationContextFactory;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ProfilingSessionReader;
import com.sap.jvm.profiling.presentation.resource.CreationContextFactory;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the controller factory.
 * Especially we implement access to all available controller.
 */
public final class ControllerFactoryImpl {
    /** State variables for generating unique ids */
    private static long uniqueId = 0;
    
    /** The list of current active controllers */
    private List<Controller> controllers = new LinkedList<Controller>();
    
    /**
     * Constructor, call static initialization methods
     * @see #initializeStaticControllerContent()
     */
    public ControllerFactoryImpl() {
        // Registration runs again for every factory instance that is constructed.
        initializeStaticControllerContent();
    }
    
    /**
     * Creates a new controller for file based sessions.
     * 
     * @param filename The session file name
     * @param sessionDirectory The session directory
     * @param tempDirectory Temporary directory location
     * @return A new file controller instance
     * @throws FileNotFoundException If non of the file (directories) could be found
     * @throws IOException General IO failure reading profiling session data
     */
    public synchronized FileControllerImpl createFileController(final String filename, final String sessionDirectory, final File tempDirectory)
            throws FileNotFoundException, IOException {
        // Runs under the factory lock. If the constructor throws, the exception propagates and
        // nothing is added to the list.
        final FileControllerImpl controller = new FileControllerImpl(this, generateUniqueIdentifier(), filename, sessionDirectory, tempDirectory);
        controllers.add(controller);
        return controller;
    }
    
    /**
     * Creates a new remote controller.
     * 
     * @param backupFilename The raw data backup file
     * @param tmpDirectory The directory to put file that could be deleted
     * @param tempDirectory Temporary directory location
     * @param gcTraceAllowed <code>true</code> if GC tracing is allowed; otherwise <code>false</code>
     * @return A new remote controller instance
     */
    public synchronized RemoteControllerImpl createRemoteController(final String backupFilename, final String tmpDirectory, final File tempDirectory, final boolean gcTraceAllowed) {
        final RemoteControllerImpl controller = new RemoteControllerImpl(this, generateUniqueIdentifier(), backupFilename, tmpDirectory, tempDirectory, gcTraceAllowed);
        controllers.add(controller);
        return controller;
    }
    
    /**
     * Extract raw data back from the given optimized session data 
     * 
     * @param filename The session file
     * @param srcDirectory The source directory
     * @param destDirectory The destination directory of the extract operation
     * @param destFilename The destination file name of the extract operation
     * @throws IOException General I/O error occurred
     */
    public void extractOriginalData(final String filename, final String srcDirectory, final String destDirectory, final String destFilename) throws IOException {
        // Pure static delegation. It neither uses nor changes any state of the factory.
        ProfilingSessionReader.extractOriginalData(filename, srcDirectory, destDirectory, destFilename);
    }
    
    /**
     * Query if the given directory is a recover workspace, which contains a raw data backup and other files
     * 
     * @param directory The directory to test
     * @return <code>true</code> indicates the given directory is a recover workspace that could be re-opened via the recover feature; otherwise <code>false</code>
     */
    public boolean isRecoverWorkspace(final String directory) {
        return ProfilingSessionReader.isRecoverWorkspace(directory);
    }
    
    /**
     * Query if the given file is a snapshot file
     * 
     * @param snpFilename The file to test
     * @return <code>true</code> if the file is a snapshot file; otherwise <code>false</code>
     * @throws IOException General I/O error occurred
     */
    public boolean isSnapshotFile(final String snpFilename) throws IOException {
        return FileControllerImpl.isSnapshotFile(snpFilename);
    }
    
    /**
     * Return a resource from a controller. To allow remote access
     * to data, you can ask the controller factory for a resource,
     * which is not available via the remote interface.
     * @param controllerId The id as String of the controller to access
     * @param resourceId The resource id as int
     * @return The requested resource, if the controller exists
     * @throws IOException in case of an IO error
     */
    public Resource getResource(final String controllerId, 
                                final int resourceId) throws IOException {
        // Find controller
        Controller controller = null;
        // Only the search holds the factory lock. The resource lookup below runs outside it, so it
        // does not block creating or closing controllers.
        synchronized (this) {
	        for (final Controller current : controllers) {
	            if (current.getId().equals(controllerId)) {
	            	// Ids are expected to be unique. With assertions disabled, the last controller
	            	// with a matching id wins.
	            	assert controller == null;
	                controller = current;
	            }
	        }
        }
        // An unknown controller id yields null, not an exception.
        if (controller == null) return null;
        
        // Look up the resource in the controller's resource manager
        AbstractResourceManagerImpl<TypedModel> manager = (AbstractResourceManagerImpl<TypedModel>) controller.getProfilingSession().getResourceManager();
        final ProgressReporter reporter = new ProgressReporter();
        Resource resource = manager.get(resourceId, reporter);
        reporter.finish();
        
        return resource;
    }
    
    /**
     * Callback from the controller implementation to remove itself
     * from this factory.
     */
    public synchronized void controllerClosed(final Controller controller) {
        // Removal is by equality. An unknown controller is ignored.
        controllers.remove(controller);
    }

    /**
     * This method calls all static methods to initialize
     * the Controller side of the Snapshot stuff.
     */
    private void initializeStaticControllerContent() {
        // Register AbstractCreationContext Factories
        CreationContextFactory.registerElementContextCreatorFactory(new CompareCreationContextFactory());
    }
    
    
    /**
     * Generate a unique identifier. We are using the current
     * time milliseconds but to prevent that two controllers are generated in
     * the same milliseconds we have a static increasing counter.
     * @return The unique identifier
     */
    private static synchronized String generateUniqueIdentifier() {
        // The id is the current time, or the last id plus one if the clock has not advanced. For
        // example, two calls in millisecond 1000 give "1000" and "1001", and a clock stepping back
        // still yields an increasing value. The counter is static, so ids stay unique across all
        // factories in the JVM.
        final long newId = System.currentTimeMillis();
        uniqueId = newId > uniqueId ? newId : uniqueId+1;
        return String.valueOf(uniqueId);
    }
    
    /**
     * Allow usage of resource cache for all resources.
     * @param useCache True, if we want to have a resource cache
     */
    public void setResourceCacheUsage(final boolean useCache) {
    	// This is a static, global switch. It affects every resource manager, not only the
    	// controllers of this factory.
    	AbstractResourceManagerImpl.setResourceCacheUsage(useCache);
    }
}
