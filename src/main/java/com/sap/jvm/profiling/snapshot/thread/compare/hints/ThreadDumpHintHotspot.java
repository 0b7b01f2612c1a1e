/*
 * Extends the base hint with hit counts, the hotspot method and a list of StackPrefixInfo groups.
 * Each group holds thread dump items that share a stack prefix. Merging two groups pools their
 * items and keeps the shorter prefix.
 */
package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.util.List;

/**
 * Hint for a Java method which is a hotspot for blocking threads
 *
 *
 */
public interface ThreadDumpHintHotspot extends ThreadDumpHint {
    int getNumberHits();

    int getTotalNumberHits();

    MethodObject getHotspotMethod();

    List<StackPrefixInfo> getStackPrefixInfo();

    public static class StackPrefixInfo {
        private List<ThreadDumpItem> items;
        private int stackPrefix;
        private StackFrames stackFrames;

        public StackPrefixInfo(List<ThreadDumpItem> items, int stackPrefix, StackFrames stackFrames) {
            this.items = items;
            this.stackPrefix = stackPrefix;
            this.stackFrames = stackFrames;
        }

        /**
         * Appends the other group's items into this list in place, so the list passed to the
         * constructor must be mutable and is changed. Keeps the smaller prefix: 5 and 3 give 3.
         * This group's stackFrames is kept.
         */
        public void merge(StackPrefixInfo stackPrefixRhs) {
            items.addAll(stackPrefixRhs.getItems());
            stackPrefix = Math.min(stackPrefix, stackPrefixRhs.getStackPrefix());
        }

        public List<ThreadDumpItem> getItems() {
            return items;
        }

        /**
         * The hit count is the item count, so it grows after each merge.
         */
        public int getNumHits() {
            return items.size();
        }

        public int getStackPrefix() {
            return stackPrefix;
        }

        public StackFrames getStackFrames() {
            return stackFrames;
        }
    }
}
