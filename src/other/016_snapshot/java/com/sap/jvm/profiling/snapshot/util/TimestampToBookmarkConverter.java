/*
 * Snapshot resource that maps a time range to a pair of bookmarks.
 */
package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.util.pair.LongPair;

public interface TimestampToBookmarkConverter extends SnapshotResource {

	public LongPair getBookmarks(long fromTime, long toTime);
	
}
