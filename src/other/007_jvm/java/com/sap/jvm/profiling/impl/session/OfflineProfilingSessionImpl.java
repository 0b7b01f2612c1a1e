/*
 * Session backed by a profiling file, or an empty session built with the no-argument constructor.
 * The file constructor creates the mapping information, opens the file and checks the header
 * version when there is one. It then builds the main reader, which reads system info, and if the
 * header had no version it derives one from the system info and checks that. Capabilities come
 * last. An empty session can get its version later from a registered resource manager.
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
 * Offline profiling session.
 */
public final class OfflineProfilingSessionImpl extends AbstractProfilingSessionImpl implements OfflineProfilingSession {

    private String filename;

    private ProfilingVersion versionInfo;

    private OfflineProfilingReaderImpl mainReader;

    public OfflineProfilingSessionImpl(String filename) throws UnsupportedVersionException, IOException {
        this.filename = filename;

        // Must exist before the reader is built, because the reader's constructor calls getMapInfo
        // on this session.
        mapInfo = new MappingInformationImpl(this, false);

        ProfilingFileInputStream inputStream = new ProfilingFileInputStream(filename);
        versionInfo = inputStream.getVersion();
        if (versionInfo != null) {
            // Rejects unsupported header versions before any data is read.
            checkVersion(versionInfo);
        }

        try {
            mainReader = new OfflineProfilingReaderImpl(inputStream, this);
            systemInfo = mainReader.getSystemInfo();
        } catch (IOException ex) {
            // Closes the file when the reader cannot be built, then rethrows the same exception.
            inputStream.close();
            throw ex;
        }

        if (versionInfo == null) {
            // The micro version is set to 0 when the version has to be derived from system info.
            versionInfo = new ProfilingVersion(systemInfo.getMajorVersion(), systemInfo.getMinorVersion(), 0);
            checkVersion(versionInfo);
        }

        // Set directly here rather than through setSystemInfo, using the version resolved above.
        capabilities = new ProfilingCapabilitiesImpl(versionInfo, systemInfo);
    }

    public OfflineProfilingSessionImpl() throws IOException {
        mapInfo = new MappingInformationImpl(this, false);
    }

    public void close() {
        // An empty session has no reader, so closing it does nothing.
        if (mainReader != null) {
            mainReader.close();
        }
    }

    @Override
    public SystemInfoImpl getSystemInfo() {
        return systemInfo;
    }

    public ProfilingVersion getVersion() {
        // Fetches the version lazily from the resource manager and keeps it once it is non-null.
        if (versionInfo == null && resourceManager != null) {
            versionInfo = resourceManager.getVersionInfo();
        }
        return versionInfo;
    }

    public ProfilingCapabilities getCapabilities() {
        return capabilities;
    }

    public OfflineProfilingReaderImpl getReader() {
        return mainReader;
    }

    @Override
    public void registerResourceManager(ResourceManager store) {
        super.registerResourceManager(store);

        // Hands the new writers to the main reader when one exists; an empty session only stores
        // them.
        if (mainReader != null) {
            mainReader.registerEventWriter(eventWriter);
            mainReader.registerHeartBeatWriter(heartBeatWriter);
            mainReader.registerAlertsWriter(alertsWriter);
        }
    }

    public String getFilename() {
        return filename;
    }

    private void checkVersion(ProfilingVersion version) throws UnsupportedVersionException {
        // Accepts only versions for which isCompatible(1, 6, 0) holds, and the exception carries
        // the rejected version.
        if (!version.isCompatible(1, 6, 0)) {
            throw new UnsupportedVersionException("Unspported protocol version: " + version.toString(), version);
        }
    }

    public boolean usesChunkedFile() {
        // Requires a file-backed session, because the no-argument constructor leaves mainReader
        // unset.
        return mainReader.usesChunkedFile();
    }

}
