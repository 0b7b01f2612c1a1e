package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.resource.ResourceStatistics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Supplies static checks on saved profiling directories and resource file names, plus accessors
 * for statistics and version info that offline subclasses build on. The init step does nothing
 * here.
 */
public abstract class OfflineResourceManagerImpl extends AbstractResourceManagerImpl
{
  private ResourceStatisticsImpl statistics;
  protected ProfilingVersion versionInfo;

  public OfflineResourceManagerImpl( final ControllerImpl controller, String directory )
    throws IOException
  {
    super( controller, directory );
  }

  public static boolean isRestoreInfoAvail( String dirName )
  {
    try
    {
      // Restore info counts as available only if the ".saved" file in the directory starts with
      // the UTF string "success"; a missing or unreadable file gives false.
      String filename = dirName + File.separator + ".saved";
      RandomAccessFile file = new RandomAccessFile( filename, "r" );
      String status = file.readUTF();
      file.close();
      if ( !status.equals( "success" ) )
      {
        return false;
      }
      return true;
    }
    catch ( IOException ex )
    {
      // ignore
      return false;
    }
  }

  public static boolean isSnapshotResource( String filename )
  {
    // The whole name must match, which is a snapshot prefix, an underscore and digits; for
    // example, "perf_snapshot_3" matches but "perf_snapshot_3_1" does not.
    return filename.matches( "(alloc_snapshot|perf_snapshot|io_snaphot|sync_snaphot|net_snaphot|hprof_snaphot|class_statistic_snaphot|gc_snaphot|mpt_snaphot)_[0-9]+" );
  }

  public static boolean isResource( String filename )
  {
    // A resource is "resource_" plus digits, or a snapshot prefix followed by two numeric groups,
    // such as "perf_snapshot_3_1".
    return filename.matches( "resource_[0-9]+" )
      || filename.matches( "(alloc_snapshot|perf_snapshot|io_snaphot|sync_snaphot|net_snaphot|hprof_snaphot|class_statistic_snaphot|gc_snaphot|mpt_snaphot)_[0-9]+_[0-9]+" );
  }

  public void init() throws IOException
  {
    // do nothing
  }

  public ResourceStatistics getStatistics()
  {
    return this.statistics;
  }

  public ProfilingVersion getVersionInfo()
  {
    return this.versionInfo;
  }
}
