package com.sap.jvm.profiling.ui.util;

import com.sap.jvm.profiling.ui.icons.ProfilingIcons;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This class is a simple UI plug-in that is used for general SAP JVM Profiling related purposes, e.g. access to the
 * icon resources, logging or access to the plug-in.
 */
public class ProfilingUtilPlugin extends AbstractUIPlugin {
	/** Fully qualified plug-in identifier. */
	public static final String PLUGIN_ID = "com.sap.jvm.profiling.ui.util";

	/** Information code of the SAP JVM Profiling plug-in. */
	public static final int INTERNAL_INFO = 120;

	/** Warning code of the SAP JVM Profiling plug-in. */
	public static final int INTERNAL_WARNING = 121;

	/** Error code of an internal error within the SAP JVM Profiling plug-in. */
	public static final int INTERNAL_ERROR = 122;

	/** Plug-in instance. */
	private static ProfilingUtilPlugin plugin;

	/** Provider for images provided by SAP JVM Profiling. */
	private ProfilingIcons images;

	/**
	 * The constructor.
	 */
	public ProfilingUtilPlugin() {
		// The framework constructs this class on bundle activation. This instance replaces any one
		// that getDefault created on its own.
		plugin = this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// After this, the next getDefault call creates a fresh instance instead of returning null,
		// so the static accessors keep working against that instance.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Lazily creates the icon provider on first access.
	 */
	private synchronized ProfilingIcons getImages() {
		// Synchronized so that concurrent first callers share one ProfilingIcons. A second
		// instance would register the same keys in the same registry again, which ImageRegistry
		// rejects.
		if (images == null) {
			images = new ProfilingIcons(this.getImageRegistry());
		}
		return images;
	}

	/**
	 * The ImageDescriptor of a given Iconkey.
	 *
	 * @param iconKey
	 *            The Iconkey identifying an icon for which the image descriptor is requested.
	 * @return The ImageDescriptor of a given Iconkey.
	 */
	public static ImageDescriptor getImageDescriptor(String iconKey) {
		return getDefault().getImages().getImageDescriptor(iconKey);
	}

	/**
	 * The ImageDescriptor of a composed Image referred to by two keys.
	 *
	 * @param keyBase
	 *            The key of the icon to use as base icon.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @return The ImageDescriptor of a composed Image referred to by two keys.
	 */
	public static ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay) {
		// Unused overlay slots are passed as null. They resolve to no image, so they add nothing
		// to the composed key or the drawing.
		return getDefault().getImages().getComposedImageDescriptor(keyBase, keyOverlay, null, null);
	}

	/**
	 * The ImageDescriptor of a composed Image referred to by three keys.
	 *
	 * @param keyBase
	 *            The key of the icon to use as base icon.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @param keyOverlay2
	 *            The key of the overlay icon to be added.
	 * @return The ImageDescriptor of a composed Image referred to by three keys.
	 */
	public static ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay, String keyOverlay2) {
		return getDefault().getImages().getComposedImageDescriptor(keyBase, keyOverlay, keyOverlay2, null);
	}

	/**
	 * The ImageDescriptor of a composed Image referred to by four keys.
	 *
	 * @param keyBase
	 *            The key of the icon to use as base icon.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @param keyOverlay2
	 *            The key of the overlay icon to be added.
	 * @param keyOverlay3
	 *            The key of the overlay icon to be added.
	 * @return The ImageDescriptor of a composed Image referred to by four keys.
	 */
	public static ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay, String keyOverlay2,
			String keyOverlay3) {
		return getDefault().getImages().getComposedImageDescriptor(keyBase, keyOverlay, keyOverlay2, keyOverlay3);
	}

	/**
	 * The image by two keys.
	 *
	 * @param keyBase
	 *            The key of the icon to use as base icon.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @return The image composed from a base image and one overlay image.
	 */
	public static Image getComposedImage(String keyBase, String keyOverlay) {
		return getDefault().getImages().getComposedImage(keyBase, keyOverlay, null, null);
	}

	/**
	 * The image by three keys.
	 *
	 * @param keyBase
	 *            The key of the icon to use as base icon.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @param keyOverlay2
	 *            The key of the overlay icon to be added.
	 * @return The image composed from a base image and two overlay images.
	 */
	public static Image getComposedImage(String keyBase, String keyOverlay, String keyOverlay2) {
		return getDefault().getImages().getComposedImage(keyBase, keyOverlay, keyOverlay2, null);
	}

	/**
	 * The image by four keys.
	 *
	 * @param keyBase
	 *            The key of the icon to use as base icon.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @param keyOverlay2
	 *            The key of the overlay icon to be added.
	 * @param keyOverlay3
	 *            The key of the overlay icon to be added.
	 * @return The image composed from a base image and three overlay images.
	 */
	public static Image getComposedImage(String keyBase, String keyOverlay, String keyOverlay2, String keyOverlay3) {
		return getDefault().getImages().getComposedImage(keyBase, keyOverlay, keyOverlay2, keyOverlay3);
	}

	/**
	 * Create a composed image by using a base swt image and one overlay given by key.
	 *
	 * @param img
	 *            The base swt image.
	 * @param keyOverlay
	 *            The key of the overlay icon.
	 * @return The image composed from a base image and one overlay image.
	 *
	 */
	public static Image getComposedImage(Image img, String keyOverlay) {
		// Each call returns a new Image that the registry does not track, so the caller must
		// dispose it.
		return getDefault().getImages().getComposedImage(img, keyOverlay, null, null);
	}

	/**
	 * The Image stored in the imageRepository of this plugin which is identified by the key.
	 *
	 * @param iconKey
	 *            The icon key identifying the icon requested.
	 * @return The image identified by the icon key given as parameter.
	 */
	public static Image getImage(String iconKey) {
		// Returns null for a key with no registered image.
		return getDefault().getImages().getImage(iconKey);
	}

	/**
	 * Return the singleton instance of the plug-in, creating one if none exists.
	 *
	 * @return the singleton instance of the plug-in.
	 */
	public static ProfilingUtilPlugin getDefault() {
		// An instance created here is only constructed and never started by the framework. It is
		// kept and reused until the framework constructs another, which then takes its place.
		if (plugin == null) {
			plugin = new ProfilingUtilPlugin();
		}
		return plugin;
	}

	/**
	 * Return active window.
	 *
	 * @return active window.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// The workbench yields no active window when called off the UI thread.
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns shell if an appropriate window can be determined.
	 *
	 * @return If workbench is available an attempt is made to find a shell
	 */
	public static Shell getShell() {
		if (getActiveWorkbenchWindow() != null) {
			// Null when no window is active, for example when called from a non-UI thread.
			return getActiveWorkbenchWindow().getShell();
		}
		return null;

	}

	/**
	 * Logs the specified status.
	 *
	 * @param status
	 *            Status to log.
	 */
	public void log(IStatus status) {
		// ProfilingIcons reports its errors through this class. Because getDefault never returns
		// null, those calls always reach some instance's log.
		getDefault().getLog().log(status);
	}

	/**
	 * Logs message with given code as error.
	 *
	 * @param logMsg
	 *            Error message to log.
	 */
	public void logError(String logMsg) {
		// Each severity has its own code under PLUGIN_ID: 120 for info, 121 for warning, 122 for
		// error.
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, logMsg, null);
		log(status);
	}

	/**
	 * Logs message with given code as error.
	 *
	 * @param logMsg
	 *            Error message to log.
	 * @param th
	 *            Any related throwable to log.
	 */
	public void logError(String logMsg, Throwable th) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, logMsg, th);
		log(status);
	}

	/**
	 * Logs message with given code as INFO message.
	 *
	 * @param logMsg
	 *            INFO message to log.
	 */
	public void logInfo(String logMsg) {
		IStatus status = new Status(IStatus.INFO, PLUGIN_ID, INTERNAL_INFO, logMsg, null);
		log(status);
	}

	/**
	 * Logs message with given code as INFO message.
	 *
	 * @param logMsg
	 *            INFO message to log.
	 * @param th
	 *            Any related throwable to log.
	 */
	public void logInfo(String logMsg, Throwable th) {
		IStatus status = new Status(IStatus.INFO, PLUGIN_ID, INTERNAL_INFO, logMsg, th);
		log(status);
	}

	/**
	 * Logs message with given code as WARNING message.
	 *
	 * @param logMsg
	 *            WARNING message to log.
	 */
	public void logWarning(String logMsg) {
		IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, INTERNAL_WARNING, logMsg, null);
		log(status);
	}

	/**
	 * Logs message with given code as WARNING message.
	 *
	 * @param logMsg
	 *            WARNING message to log.
	 * @param th
	 *            Any related throwable to log.
	 */
	public void logWarning(String logMsg, Throwable th) {
		IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, INTERNAL_WARNING, logMsg, th);
		log(status);
	}

}
