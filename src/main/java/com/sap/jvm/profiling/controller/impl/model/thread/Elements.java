package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceNameId;

import java.io.IOException;

/**
 * Contains the implementation of {@link ResourceNameElement}s used by controllers of the thread dumps model.
 */
public final class Elements {

    /**
     * Creates an {@link ThreadDumpTreeControllerImpl} for the thread dump with the given index.
     */
    @ResourceNameElementTag("create a thread dump tree controller with a given index")
    public static final class CreateThreadDumpTreeController extends GenericElementWithResourceNameId {

        /**
         * Creates the element with the given index
         * 
         * @param id
         *            the index
         */
        public CreateThreadDumpTreeController(int id) {
            // The id is the index of the thread dump, so elements of this type differ only by
            // index.
            super(id);
        }

        /**
         * Creates the element by reading it from the given resource reader.
         * 
         * @param reader
         *            the reader to read the element from.
         * @throws IOException
         */
        public CreateThreadDumpTreeController(ResourceReader reader) throws IOException {
            // Rebuilds the element when a resource name is read back. Reading the id is left
            // entirely to GenericElementWithResourceNameId.
            super(reader);
        }
    }

    /**
     * Creates the controller for a thread dump snapshot.
     */
    @ResourceNameElementTag("create thread dump snapshot controller")
    @SnapshotElementTag(com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement.class)
    public static final class CreateThreadDumpSnapshotController extends GenericSnapshotControllerResourceNameElement {
        // flag class
    }

    /**
     * Creates an {@link ThreadDumpReportControllerImpl}.
     */
    @ResourceNameElementTag("create thread dump report controller")
    public static final class CreateThreadDumpReportController extends GenericResourceNameElement {
        // flag class
    }

    /**
     * Creates an {@link ThreadRunTreeControllerImpl} for the threads with the given index.
     */
    @ResourceNameElementTag("create a thread run tree controller with a given threads index")
    public static final class CreateThreadRunTreeController extends GenericElementWithResourceNameId {

        /**
         * @param id
         *            the threads index
         */
        public CreateThreadRunTreeController(int id) {
            // The id is the index of the threads this run tree covers.
            super(id);
        }

        /**
         * @param reader
         *            the reader to read the element from.
         * @throws IOException
         */
        public CreateThreadRunTreeController(ResourceReader reader) throws IOException {
            // Rebuilds the element from a reader. Reading the id is left to the superclass.
            super(reader);
        }
    }
}
