/*
 * Session over an offline snapshot file. The filename constructor opens the file and takes its
 * version from the file stream when the stream reports one, checking it against 1.6.0 before any
 * reading. It then builds the main reader on that stream, which supplies the system info. If the
 * file had no version, one is derived from the system info's major and minor numbers and checked
 * the same way. Capabilities come from the final version and system info. Registering a resource
 * manager passes its event, heart-beat and alert writers to the main reader. The no-argument
 * constructor creates only the mapping information, leaving filename, reader, version and system
 * info unset.
 */
package com.sap.jvm.profiling.impl.session;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.impl.core.ProfilingCapabilitiesImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.reader.OfflineProfilingReaderImpl;
import com.sap.jvm.profiling.impl.util.MappingInformationImpl;
import com.sap.jvm.profiling.impl.util.ProfilingFileInputStream;
import com.sap.jvm.profiling.resource.ResourceManager;

import java.io.IOException;

/**
 * Profiling session for an offline snapshot file
 */
public final class OfflineProfilingSessionImpl
extends
AbstractProfilingSessionImpl
implements OfflineProfilingSession
{
	/** the filename */
	private String filename;
	
	/** the version information, read from and defined by the offline file */
	private ProfilingVersion versionInfo;

	/**
	 * The main reader to this offline file
	 */
	private OfflineProfilingReaderImpl mainReader;

	/**
	 * Constructor for an offline file
	 *
	 * @param filename name of the file
	 * @throws IOException
	 * @throws UnsupportedVersionException
	 */
	public OfflineProfilingSessionImpl(String filename) throws UnsupportedVersionException, IOException
	{
		this.filename = filename;
		this.mapInfo = new MappingInformationImpl(this, false);
		// The version from the file stream is checked before the reader exists, so an incompatible
		// file is refused without reading its contents.
		ProfilingFileInputStream inputStream = new ProfilingFileInputStream(filename);
		this.versionInfo = inputStream.getVersion();
		if (this.versionInfo!=null) {
			checkVersion(this.versionInfo);
		}
		try {
			this.mainReader = new OfflineProfilingReaderImpl(inputStream, this);
			this.systemInfo = this.mainReader.getSystemInfo();
		} catch (IOException ex) {
			// The reader did not take the stream, so it is closed here before the error is
			// rethrown.
			inputStream.close();
			throw ex;
		}
		if (this.versionInfo==null) {
			// Reached when the file stream reported no version; patch level is fixed at 0, e.g.
			// system info 1.6 gives 1.6.0.
			this.versionInfo = new ProfilingVersion(this.systemInfo.getMajorVersion(),this.systemInfo.getMinorVersion(),0);
			checkVersion(this.versionInfo);
		}
		this.capabilities = new ProfilingCapabilitiesImpl(this.versionInfo, this.systemInfo);
	}

	/**
	 * Constructor without an offline file
	 *
	 * @throws IOException
	 */
	public OfflineProfilingSessionImpl() throws IOException
	{
		this.mapInfo = new MappingInformationImpl(this, false);
	}

	/**
	 * Closes the current profiling reader.
	 */
	@Override
	public void close()
	{
		if (this.mainReader!=null) {
			this.mainReader.close();
		}
	}

	@Override
	public SystemInfoImpl getSystemInfo() {
		return this.systemInfo;
	}

	@Override
	public ProfilingVersion getVersion() {
		// Only the no-argument constructor leaves this null, so the version is then taken lazily
		// from a registered resource manager.
		if (this.versionInfo==null && this.resourceManager!=null) {
			this.versionInfo = this.resourceManager.getVersionInfo();
		}
		return this.versionInfo;
	}

	@Override
	public ProfilingCapabilities getCapabilities() {
		return this.capabilities;
	}

	@Override
	public OfflineProfilingReaderImpl getReader() {
		return this.mainReader;
	}

	@Override
	public void registerResourceManager(ResourceManager store) {
		super.registerResourceManager(store);
		if (this.mainReader!=null) {
			this.mainReader.registerEventWriter(this.eventWriter);
			this.mainReader.registerHeartBeatWriter(this.heartBeatWriter);
			this.mainReader.registerAlertsWriter(this.alertsWriter);
		}
	}

	@Override
	public String getFilename()
	{
		return this.filename;
	}

	private void checkVersion(ProfilingVersion version) throws UnsupportedVersionException {
		if (!version.isCompatible(1, 6, 0)) {
			throw new UnsupportedVersionException("Unspported protocol version: "+version.toString(), version); //$NON-NLS-1$
		}
	}

	@Override
	public boolean usesChunkedFile() {
		 // Depends on the main reader, which only the filename constructor creates.
		 return mainReader.usesChunkedFile();
	}
	
	@Override
	public void changeFilename(String file) {
		// Only the stored name changes; the main reader keeps reading the stream opened from the
		// original file.
		filename = file;
	}
}
