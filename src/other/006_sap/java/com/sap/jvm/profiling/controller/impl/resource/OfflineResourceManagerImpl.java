/*
 * Base for resource managers over saved profiling data. It supplies static checks for a
 * completed-save marker and for resource and snapshot names; init does nothing, and the version
 * info is whatever versionInfo holds.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class OfflineResourceManagerImpl extends AbstractResourceManagerImpl
{
	/** version information of profiling data */
	protected ProfilingVersion          versionInfo;

	public OfflineResourceManagerImpl(ControllerImpl ctrl, String resourcePath, File profiledTmpDir) throws IOException
	{
		super(ctrl, resourcePath, profiledTmpDir);
	}
	
	/**
	 * True only if a .saved file under resourcePath begins with a readUTF string equal to success;
	 * any IOException, including a missing file, yields false.
	 */
	public static boolean isRestoreInfoAvail(String resourcePath)
	{
		try
		{
			String finfo = resourcePath + File.separator + ".saved";
			RandomAccessFile rf = new RandomAccessFile(finfo, "r");
			String status = rf.readUTF();
			rf.close();
			if (status.equals("success"))
			{
				return true;
			}
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * The whole string must be one of the listed prefixes, an underscore and digits, such as
	 * perf_snapshot_12.
	 */
	public static boolean isSnapshotResource(String str)
	{
		return str.matches(
            "(alloc_snapshot|perf_snapshot|io_snaphot|sync_snaphot|net_snaphot|hprof_snaphot|thread_dump_snapshot|class_statistic_snaphot|gc_snaphot|gc_history_snaphot|mpt_snaphot)_[0-9]+");
	}
	
	public static boolean isResource(String str)
	{
		// Matches resource_ followed by digits, or a listed prefix with two numeric suffixes, such
		// as perf_snapshot_12_3.
		return str.matches("resource_[0-9]+") || str.matches(
            "(alloc_snapshot|perf_snapshot|io_snaphot|sync_snaphot|net_snaphot|hprof_snaphot|thread_dump_snapshot|class_statistic_snaphot|gc_snaphot|mpt_snaphot)_[0-9]+_[0-9]+");
	}

    public void init() throws IOException {}

	public ProfilingVersion getVersionInfo()
	{
		return versionInfo;
	}
}
