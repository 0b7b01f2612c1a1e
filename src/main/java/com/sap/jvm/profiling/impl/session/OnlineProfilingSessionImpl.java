/*
 * Wraps a live profiling connection as a session. The constructor builds the mapping information
 * and a reader over this session, then takes the system info from that reader, settles the version
 * and derives the capabilities from the version and the system info. close shuts the connection
 * first and then the reader. Registering a resource manager hands the inherited event, heartbeat
 * and alerts writers to the reader.
 */
package com.sap.jvm.profiling.impl.session;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.core.ProfilingCapabilitiesImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.reader.OnlineProfilingReaderImpl;
import com.sap.jvm.profiling.impl.util.MappingInformationImpl;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class OnlineProfilingSessionImpl extends AbstractProfilingSessionImpl implements OnlineProfilingSession
{
  private Connection connection;
  private OnlineProfilingReaderImpl mainReader;
  private ProfilingVersion versionInfo;

  public OnlineProfilingSessionImpl(Connection connection) throws IOException 
  {            
    this.connection=connection;
    mapInfo = new MappingInformationImpl(this, false);                   
    // The reader receives this session while the constructor is still running, so at that point
    // only connection and mapInfo have been assigned.
    mainReader = new OnlineProfilingReaderImpl(this);    
    systemInfo=mainReader.getSystemInfo();
    // If the reader reports no version, one is built from the major, minor and micro numbers in
    // the system info; otherwise the reader's version is used.
    this.versionInfo = (mainReader.getVersion() == null) ? new ProfilingVersion(systemInfo.getMajorVersion(),systemInfo.getMinorVersion(),systemInfo.getMicroVersion()):mainReader.getVersion();
    capabilities=new ProfilingCapabilitiesImpl(versionInfo,systemInfo);
  }
                 
  public void close() 
  {   
    // A failure to close the connection is only traced as a warning, so the reader below is still
    // closed.
    try { connection.close(); } catch (IOException ex) { Trace.warn(ex, "Error during closing profiling connection."); }
    mainReader.close();
  }                 
  
  public String getBackupFileName()
  {
    return connection.getBackupFileName();
  }

  public OnlineProfilingReaderImpl getReader()
  {    
    return mainReader;
  }
  public Connection getConnection()
  {
    return connection;    
  }
  public ProfilingCapabilities getCapabilities()
  {    
    return capabilities;
  }
  public SystemInfoImpl getSystemInfo()
  {    
    return systemInfo;
  }
  
  public ProfilingVersion getVersion()
  {    
    return versionInfo;
  }
  
  public void registerResourceManager(ResourceManager store)
  {    
    super.registerResourceManager(store);
    // The check skips handing over writers while no reader is assigned; otherwise the reader gets
    // the writers that super.registerResourceManager left in the inherited fields.
    if (mainReader != null)
    {
      mainReader.registerEventWriter(eventWriter);
      mainReader.registerHeartBeatWriter(heartBeatWriter);
      mainReader.registerAlertsWriter(alertsWriter);
    }    
  }
}
