package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.controller.impl.ControllerFactoryImpl;
import com.sap.jvm.profiling.controller.impl.FileControllerImpl;
import com.sap.jvm.profiling.controller.impl.RemoteControllerImpl;
import com.sap.jvm.profiling.resource.Resource;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Creates Controller instances. Controller can work on workspace files or control the service. Per workspace only one controller could be used and
 * have to be closed after use. For connecting to the service only one controller could be used.
 */
public final class ControllerFactory {

	/**
	 * Stores the singleton instance
	 */
	private static final ControllerFactoryImpl impl = new ControllerFactoryImpl();

	/**
	 * Creates an instance of a FileController. A FileController could be used to work on a workspace.
	 * 
	 * @param workspace
	 *            The filename of the workspace that should be used
	 * @param temporaryPath
	 *            the path where temporary files created. Could be created in specific directory. Directory with that name has to be removed on application exit.
	 * @return an instance of a FileController
	 * @throws FileNotFoundException
	 *             thrown if file not exists
	 * @throws IOException
	 *             thrown if any other IO problem occurs
	 */
	public static FileControllerImpl create(final String workspace, final String temporaryPath) throws FileNotFoundException, IOException {
		// All static methods here delegate to the one static impl instance. Every caller shares
		// its state, including the one-controller-per-workspace rule stated in the class
		// description.
		return impl.createFileController(workspace, temporaryPath);
	}

	/**
	 * Creates an instance of a RemoteController.A RemoteController could be used to control the service.
	 * 
	 * @param workspace
	 *            The filename of the workspace that should be created. This name will be used if the RemoteController locks a service and the user wants to
	 *            trace back data. In this case a workspace will be created with the given name.
	 * @param temporaryPath
	 *            the path where temporary files created. Could be created in specific directory. Directory with that name has to be removed on application exit.
	 * @return an instance of a RemoteController
	 */
	public static RemoteControllerImpl createRemoteController(final String workspace, final String temporaryPath) {
		// The workspace name is only used when data is traced back after locking the service. It
		// is still passed on even if no workspace is ever created.
		return impl.createRemoteController(workspace, temporaryPath);
	}

	/**
	 * Extract all user data from the given trace files.
	 * 
	 * @param workspace
	 *            The filename of the workspace for which the original data should be extracted.
	 * @param temporaryPath
	 *            the path where temporary files created. Could be created in specific directory. Directory with that name has to be removed on application exit.
	 * @param extractPath
	 *            the path where to store the extracted files
	 * @param prefix
	 *            the prefix for the extracted files
	 */
	public static void extractOriginalData(final String workspace, final String temporaryPath, final String extractPath, final String prefix) throws IOException {
		// Reads an existing workspace and writes the extracted files under extractPath, named with
		// prefix. IO failures propagate to the caller.
		impl.extractOriginalData(workspace, temporaryPath, extractPath, prefix);
	}

	/**
	 * Checks if the execution of the application crashed that accesses the workspace and there is a possible to recover the workspace.
	 * 
	 * @param temporaryPath
	 *            the path to temporary files for recover.
	 * @return true if if workspace could be recovered
	 */
	public static boolean isRecoverWorkspace(final String temporaryPath) {
		// Looks only at temporaryPath, so it must be the same path given when the crashed
		// controller was created.
		return impl.isRecoverWorkspace(temporaryPath);
	}

	/**
	 * Checks if the given File is a Snapshot File
	 * 
	 * @param fn
	 *            the Snapshot File
	 */
	public static boolean isSnapshotFile(final String fn) throws IOException {
		// The check may need to read the file, so IO problems propagate as IOException rather than
		// returning false.
		return impl.isSnapshotFile(fn);
	}

	/**
	 * Gets a resource for the controllerID and the resourceID. The data will be uncompressed and converted to text.
	 * 
	 * @param workspace
	 *            the id of the controller that owns the resource
	 * @param resourceID
	 *            the id of the resource to access
	 * @return Resource the Resource object to access data of the resource.
	 * @throws IOException
	 *             thrown if the data could not copied from workspace to this resource instance.
	 */
	public static Resource getResource(final String workspace, final int resourceID) throws IOException {
		// Here workspace names the controller that owns the resource, and resourceID selects the
		// resource within it. Both are passed unchanged to the shared impl.
		return impl.getResource(workspace, resourceID);
	}

	/**
	 * 
	 * @param val
	 *            specifies if the resource cache should be used
	 */
	public static void setResourceCacheUsage(final boolean val) {
		// Changes the setting on the single shared impl, so it applies to every later call through
		// this factory, not only to one workspace.
		impl.setResourceCacheUsage(val);
	}
}
