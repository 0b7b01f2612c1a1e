/*
 * Base for resource managers over a saved session. Subclasses set the version field, and init does
 * nothing. Static helpers check whether a directory holds a successful save marker and sort file
 * names into snapshot resources and resources by pattern.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class OfflineResourceManagerImpl extends AbstractResourceManagerImpl<TypedModel> {
	protected ProfilingVersion versionInfo;

	public OfflineResourceManagerImpl(ControllerImpl controller, String sessionDirectory, File tempDirectory) throws IOException {
		super(controller, sessionDirectory, tempDirectory);
	}
	
	public static boolean isRestoreInfoAvail(String directory) {
		try {
			String filename=directory+File.separator+".saved";
			
			RandomAccessFile file=new RandomAccessFile(filename,"r");
			// readUTF expects a two-byte length followed by modified UTF-8, so a missing, short or
			// differently written .saved file throws IOException and yields false.
			String string=file.readUTF();
			file.close();
			if(string.equals("success"))
				return true;
			else
				return false;
		} catch(IOException ex) {
			return false;
		}
	}

	public static boolean isSnapshotResource(String filename) {
    	// matches needs the whole name to fit, so perf_snapshot_3 passes here but
    	// perf_snapshot_3_0 does not.
    	return filename.matches("(alloc_snapshot|perf_snapshot|io_snaphot|sync_snaphot|net_snaphot|hprof_snaphot|thread_dump_snapshot|class_statistic_snaphot|gc_snaphot|gc_history_snaphot|mpt_snaphot)_[0-9]+");	    
    }

	public static boolean isResource(String filename) {
    	// Here the name needs resource_ plus digits, or a prefix with two number groups. So
    	// perf_snapshot_3_0 passes and perf_snapshot_3 fails, the reverse of isSnapshotResource.
    	return (filename.matches("resource_[0-9]+") ||
    			filename.matches("(alloc_snapshot|perf_snapshot|io_snaphot|sync_snaphot|net_snaphot|hprof_snaphot|thread_dump_snapshot|class_statistic_snaphot|gc_snaphot|mpt_snaphot)_[0-9]+_[0-9]+"));	    
    }
	
	public void init() throws IOException {
		//Do nothing
	}
	
	public ProfilingVersion getVersionInfo() {
		return versionInfo;
	}

}
