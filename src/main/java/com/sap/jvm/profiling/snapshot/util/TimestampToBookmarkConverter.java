package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.util.pair.LongPair;

/**
 * Converts timestamps into bookmarks.
 */
public interface TimestampToBookmarkConverter extends SnapshotResource {
    /**
     * Returns the pair of bookmarks being the first bookmark before the requested timestamp and
     * the first bookmark after the requested timestamp.
     * @param startTimestamp start timestamp
     * @param endTimestamp end timestamp
     * @return pair containing the two bookmarks
     */
    LongPair getBookmarks(long startTimestamp, long endTimestamp);
}
