/*
 * Groups the resource name elements used with thread dump snapshots. One element describes the
 * snapshot itself, and the others name derived results: a value statistic, a dump tree, a compare
 * result and a per-thread run tree. Each nested class is identified by the text of its
 * ResourceNameElementTag. Classes built on GenericSnapshotElement or
 * GenericElementWithResourceNameId take an int id or are rebuilt from a ResourceReader. The two
 * GenericResourceNameElement subclasses add no members.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceNameId;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;

import java.io.IOException;

public class Elements {

    /** Element with information about a complete snapshot */
    @ResourceNameElementTag("thread dump snapshot element")
    @SnapshotTypeTag(SnapshotType.THREAD_DUMP_SNAPSHOT)
    public static final class ThreadDumpSnapshotElement extends GenericSnapshotElement {
        /**
         * Rebuilds the element from the stream through the superclass reader constructor.
         */
        public ThreadDumpSnapshotElement(ResourceReader rr) throws IOException {
            super(rr);
        }

        /**
         * The unique id is handed unchanged to the superclass.
         */
        public ThreadDumpSnapshotElement(int uniqueId) {
            super(uniqueId);
        }
    }

    /** Element to create the thread dump value statistic for a thread dump snapshot */
    @ResourceNameElementTag("create thread dump value statistic for a thread dump")
    public static final class CreateThreadDumpStatistic extends GenericResourceNameElement { }

    /** Element to create a thread dump tree */
    @ResourceNameElementTag("create thread dumpo tree for a thread dump")
    public static final class CreateThreadDumpTree extends GenericElementWithResourceNameId {
        /**
         * Reads back an element written earlier, via the superclass.
         */
        public CreateThreadDumpTree(ResourceReader rr) throws IOException {
            super(rr);
        }

        public CreateThreadDumpTree(int uniqueId) {
            super(uniqueId);
        }
    }

    /** Element to create a thread dump compare result */
    @ResourceNameElementTag("create the thread dump compare result")
    public static final class CreateThreadDumpCompareResult extends GenericResourceNameElement { }

    /** Element to create the threads run tree items */
    @ResourceNameElementTag("create thread run tree for a thread with given index")
    public static final class CreateThreadRunTree extends GenericElementWithResourceNameId {
        /**
         * Like CreateThreadDumpTree, it takes an int id or a reader. The tag text speaks of a
         * thread index, but the code only passes the id to the superclass.
         */
        public CreateThreadRunTree(int uniqueId) {
            super(uniqueId);
        }


        public CreateThreadRunTree(ResourceReader rr) throws IOException {
            super(rr);
        }
    }
}
