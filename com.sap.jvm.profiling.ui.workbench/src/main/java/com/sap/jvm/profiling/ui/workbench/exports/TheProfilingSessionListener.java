package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Listens for offline sessions loaded from the given prf files and copies each file into its
 * session data directory.
 */
class TheProfilingSessionListener implements ProfilingSessionListener {

	// The map 'generatedPrfFilesToBeSopied' is needed in case of a sequence of multiple imports:
	//  (otherwise, there is a danger that a session is loaded several times and too many prf files are copied)
	private HashMap<String, String> generatedPrfFilesToBeSopied;

	/**
	 * Registers itself at once, so events start arriving before the constructor returns. Callers
	 * must end with unregisterProfilingSessionListener.
	 */
	protected TheProfilingSessionListener(String[] prfFilesTobeCopied) {
		generatedPrfFilesToBeSopied = new HashMap<String, String>();
		for (int i = 0; i < prfFilesTobeCopied.length; i++) {
			// Key and value are both the path, so duplicate paths become one entry.
			generatedPrfFilesToBeSopied.put(prfFilesTobeCopied[i], prfFilesTobeCopied[i]);
		}

		ProfilingSessionManager.get().addProfilingSessionListener(this);
	}

	public void unregisterProfilingSessionListener() {

		// Note: This setup is based on the assumption that the 'prf'-sessions are generated immediately
		// 		 - typically within a few seconds
		// Waits at most 200 times 200 ms for the pending sessions before unregistering.

		int nrOfWaits = 0;
		// Each entry leaves the map when its session is added or fails to load. An empty map means
		// nothing is pending.
		while (this.generatedPrfFilesToBeSopied.size() != 0) {
			// The wait is capped at 200 sleeps of 200 ms, about 40 seconds.
			if (nrOfWaits < 200) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ex) {
				}

				nrOfWaits++;
			} else {
				break;
			}
		}

		// Runs even when the wait times out with files still pending.
		ProfilingSessionManager.get().removeProfilingSessionListener(this);
	}

	private static void copyFile(File from, File to) throws IOException {
		try (FileInputStream fis = new FileInputStream(from)) {
			try (FileOutputStream fos = new FileOutputStream(to)) {
				FileChannel fch = fis.getChannel();
				FileChannel tch = fos.getChannel();
				// Copies the whole source from position 0 into the truncated target.
				tch.transferFrom(fch, 0, fch.size());
			}
		}
	}

	/**
	 * @see com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener#sessionAdding(ProfilingSession, Configuration, boolean)
	 */
	@Override
	public void sessionAdding(ProfilingSession session, Configuration configuration, boolean restored) {
	}

	/**
	 * @see com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener#sessionLoadingError(String, String)
	 */
	@Override
	public void sessionLoadingError(String file, String configID) {
		if (this.generatedPrfFilesToBeSopied.get(file) != null) {
			// Remove (did not work...)
			this.generatedPrfFilesToBeSopied.remove(file);
		}
	}

	/**
	 * @see com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener#sessionUpdated(ProfilingSession, Configuration, int)
	 */
	@Override
	public void sessionUpdated(ProfilingSession session, Configuration configuration, int initializedState) {
	}

	/**
	 * @see com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener#sessionAdded(ProfilingSession, Configuration, boolean)
	 */
	@Override
	public void sessionAdded(ProfilingSession session, Configuration configuration, boolean restored) {
		if (session instanceof OfflineProfilingSession) {
			OfflineProfilingSession offlineSession = (OfflineProfilingSession) session;
			String sessionFileName = offlineSession.getFilename();
			// Only paths passed to the constructor are handled. Removing the entry afterwards
			// makes each file copy at most once.
			if (this.generatedPrfFilesToBeSopied.get(sessionFileName) != null) {
				String fileName = "profilingData.prf";

				try {
					// Maybe there is a more direct or better way to get the session data directory??
					File tempFile = session.getResourceManager().createTemporaryFile("dum", "my");
					// The temporary file is created only to find the session data directory.
					File tempDir = tempFile.getParentFile();
					File targetFile = new File(tempDir + File.separator + fileName);

					// Copy the prf file to profilingData.prf inside the session data directory.
					copyFile(new File(sessionFileName), targetFile);
				} catch (IOException ex) {
					Trace.error(ex.getMessage());
				}

				// The entry is removed even if the copy failed, so the wait loop does not stall on
				// it.
				this.generatedPrfFilesToBeSopied.remove(sessionFileName);
			}
		}
	}

	/**
	 * @see com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener#sessionRemoved(ProfilingSession, Configuration)
	 */
	@Override
	public void sessionRemoved(ProfilingSession session, Configuration configuration) {
	}

	/**
	 * @see com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener#sessionRemoving(ProfilingSession, Configuration)
	 */
	@Override
	public void sessionRemoving(ProfilingSession session, Configuration configuration) {
	}

}
