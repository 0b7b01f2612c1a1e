/*
 * Session that decodes profiling data arriving on an input stream. The stream constructor wraps
 * the stream in a counting stream and passes it, with this session, to the main reader. It then
 * takes the system info from that reader and derives the protocol version from the system info's
 * major and minor numbers, rejecting any version not compatible with 1.6.0. Capabilities are built
 * from that version and system info. Registering a resource manager forwards its event, heart-beat
 * and alert writers to the main reader. The no-argument constructor leaves reader, system info and
 * version unset, so getVersion later falls back to the resource manager.
 */
package com.sap.jvm.profiling.impl.session;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.impl.core.ProfilingCapabilitiesImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.reader.InputStreamProfilingReaderImpl;
import com.sap.jvm.profiling.impl.util.MappingInformationImpl;
import com.sap.jvm.profiling.resource.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Profiling session reading from an input stream
 */
public final class InputStreamProfilingSessionImpl
extends AbstractProfilingSessionImpl
{	
	/** the version information, defined by the registered resource manager, optionally also from system info */
	private ProfilingVersion versionInfo;

	/**
	 * The main reader to this input stream
	 */
	private InputStreamProfilingReaderImpl mainReader;
	
	/**
	 * Constructor for an input stream
	 * @param is the input stream
	 * @throws UnsupportedVersionException 
	 * @throws IOException 
	 */
	public InputStreamProfilingSessionImpl(InputStream is) throws UnsupportedVersionException, IOException
	{
		// Set before the reader is built, so mapInfo is already present when this session is
		// handed to the reader.
		this.mapInfo = new MappingInformationImpl(this, false);
		try {
			this.mainReader = new InputStreamProfilingReaderImpl(
					new InputStreamProfilingReaderImpl.CountingInputStream(is), 
							this);
			this.systemInfo = this.mainReader.getSystemInfo();
		} catch (IOException ex) {
			// The reader never took ownership, so the caller's stream is closed here before the
			// error is rethrown.
			is.close();
			throw ex;
		}
		if (this.versionInfo==null) {
			// Patch level is fixed at 0; system info reporting major 1 and minor 6 yields version
			// 1.6.0 for the check.
			this.versionInfo = new ProfilingVersion(this.systemInfo.getMajorVersion(),this.systemInfo.getMinorVersion(),0);
			checkVersion(this.versionInfo);
		}
		this.capabilities = new ProfilingCapabilitiesImpl(this.versionInfo, this.systemInfo);
	}
	
	/**
	 * Constructor without an input stream
	 * @throws IOException 
	 */
	public InputStreamProfilingSessionImpl() throws IOException
	{
		this.mapInfo = new MappingInformationImpl(this, false);
	}
	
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
		// Without a stream there is no system info, so the version is taken lazily from the
		// resource manager once one has been registered.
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
	public InputStreamProfilingReaderImpl getReader() {
		return this.mainReader;
	}
	
	@Override
	public void registerResourceManager(ResourceManager store) {
		super.registerResourceManager(store);
		// Sessions made without a stream have no reader, so only the base writer fields are
		// updated.
		if (this.mainReader!=null) {
			this.mainReader.registerEventWriter(this.eventWriter);
			this.mainReader.registerHeartBeatWriter(this.heartBeatWriter);
			this.mainReader.registerAlertsWriter(this.alertsWriter);
		}
	}

	private void checkVersion(ProfilingVersion version) throws UnsupportedVersionException {
		if (!version.isCompatible(1, 6, 0)) {
			throw new UnsupportedVersionException("Unspported protocol version: "+version.toString(), version); //$NON-NLS-1$
		}		
	}
}
