package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Filter for Java files from which an invocation has occurred.
 */
public final class FileFilter {

    /**
     * Pattern matching everything
     */
    public static final String      NO_FILTER        = "**";

    /**
     * Consulted only while filteringNames is true. An empty set while filtering matches no name.
     */
    private HashSet<UTF8String>     names            = new HashSet<>();
    /**
     * Must stay sorted in ascending order, because contains() uses a binary search. Duplicates are
     * kept.
     */
    private ArrayList<Long>         sortedIds        = new ArrayList<>();
    /**
     * The flags are kept separate from the contents, so an active filter with an empty collection
     * matches nothing, while an inactive one matches everything.
     */
    private boolean                 filteringIds     = false;
    private boolean                 filteringNames   = false;

    /**
     * Constructor for a filter that filters nothing.
     */
    public FileFilter() {
    }

    /**
     * Constructor for a file filter, setting the parameters "names".
     */
    public FileFilter(UTF8String[] uFileNames) {
        this();
        filterNames(uFileNames);
    }

    /**
     * Is the filter really filtering?
     *
     * @return true if filtering
     */
    public boolean isFiltering() {
        return filteringIds || filteringNames;
    }

    /**
     * Is the filter filtering by ids?
     *
     * @return true if filtering
     */
    public boolean isFilteringId() {
        return filteringIds;
    }

    /**
     * Is the filter filtering by names?
     *
     * @return true if filtering
     */
    public boolean isFilteringNames() {
        return filteringNames;
    }

    /**
     * Returns the filter string.
     *
     * @return String recreating the filter
     */
    public String asString() {
        StringBuilder buffer = new StringBuilder();
        if (filteringNames) {
            appendFileNames(buffer);
        }
        if (filteringIds) {
            appendFileIds(buffer);
        }
        return buffer.toString();
    }

    /**
     * Returns file name as string array.
     *
     * @return Array of strings containing all file names in the filter.
     */
    public String[] getFileNames() {
        // The order follows HashSet iteration, which is unspecified.
        String[] result = new String[names.size()];

        int idx = 0;
        for (UTF8String name : names) {
            try {
                // Every Java platform must support UTF-8, so the fallback is not expected to be
                // reached.
                result[idx] = new String(name.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                result[idx] = "???";
            }
            idx++;
        }

        return result;
    }

    /**
     * Deep copies a filter.
     *
     * @return The copy.
     */
    public FileFilter copy() {
        FileFilter result = new FileFilter();
        result.names = new HashSet<>(names);
        result.sortedIds = new ArrayList<>(sortedIds);
        result.filteringIds = filteringIds;
        result.filteringNames = filteringNames;
        return result;
    }

    /**
     * Narrow the filter by another filter.
     *
     * @param otherFilter Filter for narrowing
     */
    public void narrow(FileFilter otherFilter) {
        // While ids are not being filtered, sortedIds is empty. Narrowing "everything" therefore
        // just adopts the other filter's state, and its list is already sorted.
        if (!filteringIds) {
            filteringIds = otherFilter.filteringIds;
            sortedIds.addAll(otherFilter.sortedIds);
        } else if (otherFilter.filteringIds) {
            // The intersection keeps ids present in both lists. For example, {1,4,7} narrowed by
            // {4,7,9} gives {4,7}.
            ArrayList<Long> tmpIds = new ArrayList<>();
            for (long id : sortedIds) {
                if (otherFilter.contains(id)) {
                    tmpIds.add(id);
                }
            }
            sortedIds = tmpIds;
            Collections.sort(sortedIds);
        }

        // Same rule for names: adopt the other filter's names when not yet filtering, otherwise
        // intersect.
        if (!filteringNames) {
            filteringNames = otherFilter.filteringNames;
            names.addAll(otherFilter.names);
        } else if (otherFilter.filteringNames) {
            HashSet<UTF8String> tmpNames = new HashSet<>();
            for (UTF8String name : names) {
                if (otherFilter.names.contains(name)) {
                    tmpNames.add(name);
                }
            }
            names = tmpNames;
        }
    }

    /**
     * Removes all filters.
     */
    public void remove() {
        filteringIds = false;
        filteringNames = false;
        names = new HashSet<>();
        sortedIds = new ArrayList<>();
    }

    /**
     * Remove all other filters and apply only the filter for the given file
     * name.
     *
     * @param fileNames The file names.
     */
    public void filterNames(UTF8String[] fileNames) {
        // Only the name set is replaced. The id filter state stays as it is.
        names.clear();
        for (UTF8String name : fileNames) {
            names.add(name);
        }
        filteringNames = true;
    }

    /**
     * Remove all other filters and apply only the filter for the given file id.
     *
     * @param fileIds The file ids.
     */
    public void filterIds(long[] fileIds) {
        sortedIds.clear();
        for (int i = 0; i < fileIds.length; i++) {
            sortedIds.add(fileIds[i]);
        }
        // The sort keeps the invariant that contains() depends on.
        Collections.sort(sortedIds);
        filteringIds = true;
    }

    /**
     * Finds out whether a file indicated by name and id matches the filter
     *
     * @param fileName The name of a file
     * @param fileId The id of a file, -1 if unknown
     * @return True iff there is a match.
     */
    public boolean applies(UTF8String fileName, long fileId) {
        // An id of -1 skips the id check. The name check still applies, and when id filtering
        // rejects, the name is not examined.
        if (filteringIds && fileId != -1 && !contains(fileId)) {
            return false;
        } else if (filteringNames && !names.contains(fileName)) {
            return false;
        }
        return true;
    }

    /**
     * Does the list of sorted ids contain a particular fileId, which identifies
     * a file.
     *
     * @param fileId The file id.
     * @return True, if the fileId is in the filter, false otherwise.
     */
    private boolean contains(long fileId) {
        // A binary search is correct only on the ascending list that filterIds and narrow
        // maintain.
        return Collections.binarySearch(sortedIds, fileId) >= 0;
    }

    /**
     * Hashcode implementation for filter object.
     *
     * @return The integer hashcode.
     */
    @Override
    public int hashCode() {
        // Java's + binds tighter than ^, so this is names.hashCode() ^ (sortedIds.hashCode() + 3
        // or 5 + 7 or 11).
        return names.hashCode() ^ sortedIds.hashCode() + (filteringIds ? 3 : 5) + (filteringNames ? 7 : 11);
    }

    /**
     * The equals implementation for the filter object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof FileFilter)) {
            return false;
        }
        FileFilter tmpFilter = (FileFilter)obj;
        return names.equals(tmpFilter.names) &&
                sortedIds.equals(tmpFilter.sortedIds) &&
                filteringIds == tmpFilter.filteringIds &&
                filteringNames == tmpFilter.filteringNames;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Filter file names (");
        // "X" marks the component that is actively filtering.
        builder.append(filteringNames ? "X): " : " ): ");
        builder.append(names.toString());
        builder.append(", file ids (");
        builder.append(filteringIds ? "X): " : " ): ");
        builder.append(sortedIds);
        return builder.toString();
    }

    /**
     * Append all file names to the given string builder.
     *
     * @param buffer A StringBuilder object
     */
    private void appendFileNames(StringBuilder buffer) {
        if (names.isEmpty()) {
            // Reached only while filtering names with an empty set, which rejects every name.
            buffer.append("matching no file name");
        } else {
            boolean firstEntry = true;
            for (UTF8String nextFileName : names) {
                // append "||" only if its not the first entry
                if (!firstEntry) {
                    buffer.append(" || ");
                }
                buffer.append("name=").append(UTF8Util.asString(nextFileName.getBytes()));
                firstEntry = false;
            }
        }
    }

    /**
     * Append all file ids to the given string builder.
     *
     * @param buffer A StringBuilder object
     */
    private void appendFileIds(StringBuilder buffer) {
        if (sortedIds.isEmpty()) {
            buffer.append("matching no file id");
        } else {
            boolean firstEntry = true;
            for (long nextFileId : sortedIds) {
                // append "||" only if its not the first entry
                if (!firstEntry) {
                    buffer.append(" || ");
                }
                buffer.append("id=").append(nextFileId);
                firstEntry = false;
            }
        }
    }
}
