/*
 * Opens a recorded profiling session from a file or a session directory and feeds its contents
 * into the model controller inherited from ControllerImpl. The constructor picks one of three
 * modes from the arguments and the directory contents: original-data recovery (a ".recover" marker
 * and no filename), snapshot mode (a snapshot file or stored restore information), or PRF mode (a
 * plain event file streamed through a ProfilingReader). It sets up the session, the resource
 * manager and the reader, and process() must be called afterwards to do the reading. In snapshot
 * mode, failures while loading fall back to replaying the raw event data.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.impl.resource.OfflineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.PrfOfflineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ProfilingSessionReader;
import com.sap.jvm.profiling.controller.impl.resource.ResourceReaderImpl;
import com.sap.jvm.profiling.controller.impl.resource.SnpOfflineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileControllerImpl extends ControllerImpl implements FileController {

	/**
	 * Null only in recovery mode or when loading from restore information alone; in PRF mode it is
	 * always non-null, because a null filename without restore information throws in the
	 * constructor.
	 */
	private final String filename;
	private ProfilingSession session;
	private ProfilingReader reader;
	private OfflineResourceManagerImpl resourceManager;
	private boolean isOrigDataRecovery;
	private boolean isSnapshotFile;
	private boolean isRestoreInfoAvail;
	/**
	 * Set only by the instance isSnapshotFile() and by recover(); it stays 0 when no filename is
	 * given, and process() uses it as the maximum work for progress reports.
	 */
	private long fileLength;
	/**
	 * Exactly one of fallbackPrf and fallbackSnp is set, and only when the snapshot resource
	 * manager fails to initialise; fallbackPrf makes process() stream the file as PRF, and
	 * fallbackSnp makes it skip snapshot info and replay event data.
	 */
	private boolean fallbackPrf;
	private boolean fallbackSnp;
	private String sessionDirectory;

	/**
	 * Creates a new FileControllerImpl.
	 * 
	 * @param controllerFactory factory that created this file controller
	 * @param id the id of this controller
	 * @param filename the filename to read from
	 * @param sessionDirectory the session directory of this session
	 * @param tempDirectory the temp directory
	 * @throws FileNotFoundException if no filename is given and no restore information is available
	 * @throws IOException
	 */
	public FileControllerImpl(ControllerFactoryImpl controllerFactory, String id, String filename, String sessionDirectory,
	                                                File tempDirectory) throws IOException {
		super(controllerFactory, id);
		this.filename = filename;
		this.sessionDirectory = sessionDirectory;
		this.fallbackPrf = false;
		this.fallbackSnp = false;
		String recoverFilename = sessionDirectory + File.separator + ".recover";
		// Recovery mode needs both no filename and an existing ".recover" marker; with a filename
		// given, the marker is ignored here and process() deletes it at the end.
		if (filename == null && new File(recoverFilename).exists()) {
			this.isOrigDataRecovery = true;
			this.session = ProfilingFactory.createSession();
			resourceManager = new PrfOfflineResourceManagerImpl(this, sessionDirectory, tempDirectory, false,
			                                                ProfilingSessionReader.getVersionInfo(sessionDirectory));
			session.registerResourceManager(resourceManager);
			return;
		}
		isRestoreInfoAvail = OfflineResourceManagerImpl.isRestoreInfoAvail(sessionDirectory);
		if (!isRestoreInfoAvail && filename == null) { throw new FileNotFoundException("No information found"); }
		// Besides testing the first byte, this call records fileLength for later progress
		// reporting.
		isSnapshotFile = filename == null ? false : isSnapshotFile();
		if (isSnapshotFile || isRestoreInfoAvail) {

			// A session bound to the filename is made only for a non-snapshot file loaded together
			// with restore information, so that a PRF fallback can still get a reader from it
			// below.
			session = (!isSnapshotFile && filename != null) ? ProfilingFactory.createSession(filename) : ProfilingFactory.createSession();
			ProfilingSessionReader sessionReader = new ProfilingSessionReader(isSnapshotFile ? filename : null, sessionDirectory,
			                                                isRestoreInfoAvail);
			resourceManager = new SnpOfflineResourceManagerImpl(filename, isSnapshotFile, sessionReader, this,
                                                sessionDirectory, tempDirectory);
			session.registerResourceManager(resourceManager);
			try {
				resourceManager.init();
				this.properties = sessionReader.getProperties();
				return;
			}
			catch (Throwable ex) {
				Trace.warn("Error during initialization resource manager.", ex);
				// Without a filename there is no file to fall back to, so the failure becomes an
				// IOException for the caller.
				if (filename == null) { throw new IOException("Problem during initialization resource manager."); }
				this.fallbackPrf = !isSnapshotFile;
				this.fallbackSnp = isSnapshotFile;
				((SnpOfflineResourceManagerImpl)resourceManager).fallback();
				if (fallbackPrf) {
					reader = session.getReader();
					registerHandlers(reader);
				}
				return;
			}
		}
		else {
			/* otherwise PRF-Mode */
			session = ProfilingFactory.createSession(filename);
			reader = session.getReader();
			this.registerHandlers(reader);
			resourceManager = new PrfOfflineResourceManagerImpl(this, sessionDirectory, tempDirectory, true, null);
			session.registerResourceManager(resourceManager);
			String controllerPropsFilename = sessionDirectory + File.separator + "controllerProps.tmp";
			FileInputStream is = null;
			try {
				is = new FileInputStream(controllerPropsFilename);
				properties.load(is);
				// Iterating over an array copy of the keys lets entries be removed without
				// modifying the key set being walked; for example "PERSIST_a" is kept and "b" is
				// dropped.
				for (String key : properties.keySet().toArray(new String[0])) {
					if (!key.startsWith("PERSIST_")) {
						properties.remove(key);
					}
				}
			}
			catch (FileNotFoundException ex) {
				/* ignore */
			}
			finally {
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException ex) {
						/* ignore */
					}
				}
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public ProfilingSession getProfilingSession() { return session; }

	/**
	 * {@inheritDoc}
	 */
	public ProfilingReader getReader() { return reader; }

	/**
	 * {@inheritDoc}
	 */
	public void process(ProgressReporter progressReporter) throws IOException {
		// Recovery mode reads from the session directory only and deletes the ".recover" marker
		// afterwards, even if recover() stopped early on cancellation.
		if (isOrigDataRecovery) {
			/* Original data recovery mode */
			recover(progressReporter);
			/* file not needed anymore, delete it */
			String recoverFilename = sessionDirectory + File.separator + ".recover";
			new File(recoverFilename).delete();
			return;
		}
		String recoverFilename = sessionDirectory + File.separator + ".recover";
		// PRF streaming covers both a plain event file and a snapshot setup that fell back to PRF
		// in the constructor.
		if (fallbackPrf || (!isSnapshotFile && !isRestoreInfoAvail)) {
			long maxWorkToDo = fileLength;
			try {
				try {
					while (reader.nextPacket() != null) {
						if (progressReporter != null) {
							// A false return means cancellation: the marker is deleted and no
							// snapshots are created, but the finally block still closes the
							// writers.
							if (!progressReporter.report(reader.getNrOfReadBytes(), maxWorkToDo)) {
								/* cancelled, file not needed anymore, delete it */
								new File(recoverFilename).delete();
								return;
							}
						}
					}
				}
				catch (EOFException e) {
					// A truncated file is not fatal; snapshots are still built from everything
					// read up to the EOF.
					Trace.warn("Got an unexpected EOF while reading %s", e, filename);
				}
				// Closes out the model with the last timestamp read, so data after the last
				// snapshot mark also ends up in a snapshot.
				modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);
			}
			finally {
				resourceManager.closeWriters();
			}
		}
		else {
			/* Snapshot mode */
			boolean success = (this.fallbackSnp) ? (false) : processSnapshotInfo(progressReporter);
			// If snapshot info was skipped or could not be read, the model is rebuilt by replaying
			// the stored events, and a snapshot input file is flagged with a ".corruptedSnpFile"
			// marker in the session directory.
			if (!success) {
				restoreEventData(progressReporter);
				if (isSnapshotFile) {
					File corruptedFile = new File(sessionDirectory, ".corruptedSnpFile");
					corruptedFile.createNewFile();
				}
			}

		}
		// In snapshot mode the session may have no reader, hence the null check.
		if (session.getReader() != null) {
			session.getReader().close();
		}
		/* file is not needed anymore, delete it */
		new File(recoverFilename).delete();
	}

	/**
	 * @return filename
	 */
	public String getFilename() { return this.filename; }

	/**
	 * reads snapshots from snp file
	 * 
	 * @param progressReporter
	 * @return true if information could successfully read
	 * @throws IOException
	 */
	private boolean processSnapshotInfo(ProgressReporter progressReporter) throws IOException {
		/* Snapshot mode */
		SnpOfflineResourceManagerImpl snpResourceManager = (SnpOfflineResourceManagerImpl)resourceManager;
		// The extra load work is added to the reporter's maximum before any reading, so progress
		// fractions include it.
		if (progressReporter != null) {
			long maxLoadWork = snpResourceManager.calculateLoadWork();
			progressReporter.addToMaximumWork(maxLoadWork);
		}
		// Map info and view state are read first; trace history is set on the model before the
		// snapshots are added.
		snpResourceManager.readMapInfo(progressReporter);
		snpResourceManager.readViewState();
		try {
			ProfilingTraceSetImpl traceSet = readTraceInfo(snpResourceManager.getTraceInfoReader());
			Snapshot[] snapshots = snpResourceManager.readSnapshots();
			modelController.setTraceHistory(traceSet);
			addSnapshots(snapshots, progressReporter);
		}
		catch (IOException ex) {
			Trace.warn("Error during reading trace and and snapshot information.", ex);
			// Only trace and snapshot IOExceptions lead to a false return and the event replay;
			// IOExceptions from heartbeat, alerts or resources propagate to the caller.
			return false;
		}
		readHeartBeatInfo(snpResourceManager.getHeartBeatReader(), progressReporter);
		readAlertsInfo(snpResourceManager.getAlertsReader(), progressReporter);
		snpResourceManager.readResources();
		return true;
	}

	/**
	 * restores event data and generate stores
	 * 
	 * @param progressReporter
	 * @throws IOException
	 */
	private void restoreEventData(ProgressReporter progressReporter) throws IOException {
		SnpOfflineResourceManagerImpl snpResourceManager = (SnpOfflineResourceManagerImpl)resourceManager;
		try {
			// The reader field is replaced so that getReader() returns the event reader, and the
			// handlers are registered on it so the replayed packets reach the models.
			reader = snpResourceManager.getEventReader();
			this.registerHandlers(reader);
			long maxWorkToDo = fileLength;
			while (reader.nextPacket() != null) {
				if (progressReporter != null) {
					// On cancellation it returns without creating snapshots or the view-state
					// store, and the finally block still closes the reader.
					if (!progressReporter.report(reader.getNrOfReadBytes(), maxWorkToDo)) { return; }
				}
			}
			modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);
			snpResourceManager.createViewStateStore();
			/* everything's fine */
			return;
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Recovers the original data found in the session directory.
	 * 
	 * @param reporter
	 * @throws IOException
	 */
	private void recover(ProgressReporter reporter) throws IOException {
		// The event file length is added to the reporter's maximum, and the loop below reports
		// against the reporter's total maximum rather than this length alone.
		fileLength = ProfilingSessionReader.getEventFileLength(sessionDirectory);
		reporter.addToMaximumWork(fileLength);
		// Map info is loaded before any events are replayed.
		ProfilingSessionReader.readMapInfo(sessionDirectory, this, reporter);
		try {
			reader = resourceManager.getEventReader();
			this.registerHandlers(reader);
			while (reader.nextPacket() != null) {
				if (!reporter.report(reader.getNrOfReadBytes(), reporter.getMaximumWork())) { return; }
			}
			modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);
			return;
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * An empty file gives -1 from read() and so counts as not a snapshot file; any IOException
	 * also yields false, which sends an unreadable file down the PRF path unless restore
	 * information exists.
	 */
	private boolean isSnapshotFile() {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(filename, "r");
			int encoding = file.read();
			fileLength = file.length();
			// The file is classified by its first byte alone, which must equal one of two marker
			// values.
			return encoding == 0x08 || encoding == 0x04;
		}
		catch (IOException ex) {
			Trace.warn("I/O error during reading file \"" + filename + "\".", ex);
			return false;
		}
		finally {
			if (file != null) {
				try {
					file.close();
				}
				catch (IOException ex) {
					Trace.warn("I/O error during closing file \"" + filename + "\".", ex);
				}
			}
		}
	}

	/**
	 * @param filename
	 * @return true, if filename is a snapshot file
	 */
	public static boolean isSnapshotFile(String filename) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(filename, "r");
			int encoding = file.read();
			return encoding == 0x08 || encoding == 0x04;
		}
		catch (IOException ex) {
			Trace.warn("I/O error during reading file \"" + filename + "\".", ex);
			return false;
		}
		finally {
			if (file != null) {
				try {
					file.close();
				}
				catch (IOException ex) {
					Trace.warn("I/O error during closing file \"" + filename + "\".", ex);
				}
			}
		}
	}

	/**
	 * reads HeartBeatInfo from snp file
	 * 
	 * @param reporter
	 * @param heartBeatReader
	 * @throws IOException
	 */
	private void readHeartBeatInfo(ResourceReaderImpl heartBeatReader, ProgressReporter reporter) throws IOException {
		ProfilingReader tmpReader = null;
		try {
			// Every packet in this store is cast to HeartBeatEvent and counts as one unit of
			// progress; afterwards the session's last-read timestamp is set to the heartbeat end
			// time.
			tmpReader = session.getReader(heartBeatReader, null);
			ProfilingPacket packet = null;
			while ((packet = tmpReader.nextPacket()) != null) {
				reporter.reportNextOrThrow();
				heartBeatInfo.handle((HeartBeatEvent)packet);
			}
			session.setLastlyReadTimestamp(heartBeatInfo.getEndTimeMillis());
		}
		finally {
			if (tmpReader != null) {
				tmpReader.close();
			}
			// The resource reader is closed even when the wrapping reader could not be created.
			heartBeatReader.close();
		}
	}

	/**
	 * reads AlertsInfo from snp file
	 * 
	 * @param reporter
	 * @param alertsReader
	 * @throws IOException
	 */
	private void readAlertsInfo(ResourceReaderImpl alertsReader, ProgressReporter reporter) throws IOException {
		// A snapshot without an alerts store loads the rest normally and just logs a warning.
		if (alertsReader == null) {
			Trace.warn("There is no alerts store, no alerts info is provided!");
			return;
		}
		ProfilingReader tmpReader = null;
		try {
			tmpReader = session.getReader(alertsReader, null);
			// initHandler attaches the alerts handlers to the temporary reader, so the loop below
			// only drives reading and progress while alertsInfo receives the packets.
			alertsInfo.initHandler(tmpReader);
			while (tmpReader.nextPacket() != null) {
				reporter.reportNextOrThrow();
			}
		}
		finally {
			if (tmpReader != null) {
				tmpReader.close();
			}
			alertsReader.close();
		}
	}

	/**
	 * reads trace information from snp file
	 * 
	 * @param traceInfoReader
	 * @return trace history
	 * @throws IOException
	 */

	private ProfilingTraceSetImpl readTraceInfo(ResourceReaderImpl traceInfoReader) throws IOException {
		try {
			// Positions the reader on its single trace packet; the assert is checked only when
			// assertions are enabled.
			boolean hasNext = traceInfoReader.nextPacket();
			assert (hasNext);
			return ProfilingTraceSetImpl.read(traceInfoReader);
		}
		finally {
			traceInfoReader.close();
		}
	}

	/**
	 * adds snapshot array to modelController
	 * 
	 * @param snapshots
	 * @param reporter
	 * @throws IOException
	 */
	private void addSnapshots(Snapshot[] snapshots, ProgressReporter reporter) throws IOException {
		// Adds snapshots in array order, with one progress unit per snapshot when a reporter is
		// given.
		for (int i = 0; i < snapshots.length; i++) {
			modelController.addSnapshot(snapshots[i]);
			if (reporter != null) {
				reporter.reportNext();
			}
		}
	}

}
