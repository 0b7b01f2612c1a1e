package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;

import java.io.IOException;

/**
 * This class contains resource name element classes for the class statistics.
 */
public class Elements {

    /**
     * Elements for the class snapshots.
     */
    @ResourceNameElementTag("Class statistic snapshot element")
    public static final class ClsSnapshotElement extends GenericSnapshotElement {

        /**
         * Creates a new resource name element.
         * 
         * @param gcNr
         *            The gc number.
         */
        public ClsSnapshotElement(int gcNr) {
            // All state, including the gc number, is kept by GenericSnapshotElement. This subclass
            // only gives the element its own tag through the annotation, which separates it from
            // other snapshot elements with the same content.
            super(gcNr); // nothing to do
        }


        /**
         * Creates a new resource name element for delegation.
         * 
         * @param r
         *            The resource reader.
         * @throws IOException
         *             Is thrown in case of trouble.
         */
        public ClsSnapshotElement(ResourceReader r) throws IOException {
            // Reading is left entirely to GenericSnapshotElement. This subclass adds no fields, so
            // nothing more is read from the stream. The other elements in this class carry no data
            // at all and differ only by their tag.
            super(r); // nothing to do
        }
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value statistic for the class statistic trace by class loader")
    public static final class CreateClassStatisticClassLoaderValueStatistic extends GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value statistic for the by class loader in the young generation")
    public static final class CreateClassStatisticByClassLoaderInYoungGenerationStatistic extends
            GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value statistic for the by class loader in the old generation")
    public static final class CreateClassStatisticByClassLoaderInOldGenerationStatistic extends
            GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value statistic for the by class loader in the perm generation")
    public static final class CreateClassStatisticByClassLoaderInPermGenerationStatistic extends
            GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value statistic for the class statistic trace")
    public static final class CreateClassStatisticValueStatistic extends GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value for the young generation")
    public static final class CreateClassStatisticByYoungGenerationStatistic extends GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value for the old generation")
    public static final class CreateClassStatisticByOldGenerationStatistic extends GenericResourceNameElement {
        // nothing to do
    }

    /**
     * A unique element for the full statistic.
     */
    @ResourceNameElementTag("create class statistic value for the perm generation")
    public static final class CreateClassStatisticByPermGenerationStatistic extends GenericResourceNameElement {
        // nothing to do
    }
}
