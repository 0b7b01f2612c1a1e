package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;

import java.io.IOException;

/**
 * Different {@link ResourceNameElement}s 
 * for the evaluation of MPT data.
 * @see ResourceNameElement
 *
 */
public class Elements {

    /**
     * Creates a statistic with the elapsed CPU time and number of invocations
     * of the traced method per method parameter spec.
     */
    @ResourceNameElementTag("create method parameter statistic for the method parameter trace")
    public static final class CreateMethodParameterStatistic extends GenericResourceNameElement {
        // intentionally empty body
    }

    /**
     * Creates a statistic with the parameter values.
     */
    @ResourceNameElementTag("create parameter values statistic")
    public static final class CreateParameterValuesStatistic extends GenericResourceNameElement {
        // intentionally empty body
    }

    /**
     * Creates a statistic with the number of invocations
     * per traced method with a particular invocation state.
     */
    @ResourceNameElementTag("create method invocation statistic for the method parameter trace")
    public static final class CreateMethodInvocationStatistic extends GenericResourceNameElement {
        // intentionally empty body
    }

    /**
     * Creates a time series collection for the MPT with the
     * number of invocation per second and the number of
     * calls per second.
     */
    @ResourceNameElementTag("create time series collection for the method parameter trace")
    public static final class CreateMptTimeSeriesCollection extends GenericResourceNameElement {
        // intentionally empty body
    }

    /**
     * Creates a thread annotation statistic
     * per thread from the states of the MPT statistic corresponding
     * to the thread.
     */
    @ResourceNameElementTag("create mpt thread annotation statistic")
    public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

        /**
         * The input index is handed to GenericThreadAnnotationElement unchanged. This class adds
         * no state of its own.
         */
        public CreateThreadAnnotationStatistic(int inputIndex) {
            super(inputIndex);
        }

        /**
         * Reading constructor. The superclass consumes everything this element needs from the
         * reader, since no further fields are declared here.
         */
        public CreateThreadAnnotationStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    /**
     * Creates a statistic with the thread ids of the MPT trace
     * and the invocation count
     */
    @ResourceNameElementTag("create thread id statistic for the method parameter trace")
    public static final class CreateThreadIdStatistic extends GenericResourceNameElement {

        // empty
    }

    /**
     * Creates a statistic with the thread names of the MPT trace
     * and the invocation count
     */
    @ResourceNameElementTag("create thread name statistic for the method parameter trace")
    public static final class CreateThreadNameStatistic extends GenericResourceNameElement {

        // empty
    }

    /**
     * Creates a calling method tree with the
     * parent methods which called the traced method.
     */
    @ResourceNameElementTag("create calling method tree for the method parameter trace")
    public static final class CreateCallingMethodTree extends GenericResourceNameElement {
        // intentionally empty body
    }

    /**
     * Creates an exit value oracle for the MPT trace.
     * The oracle computes for every invocation of a traced method the
     * actual method parameter protocol range corresponding to the
     * invocation.
     */
    @ResourceNameElementTag("create MPT exit value for the mpt trace")
    public static final class CreateMptExitValueOracle extends GenericResourceNameElement {
        // intentionally empty body
    }

    /**
     * Returns the snapshot element for this snapshot.
     */
    @ResourceNameElementTag("method parameter snapshot element")
    @SnapshotTypeTag(SnapshotType.METHOD_PARAMETER_SNAPSHOT)
    public static final class MethodParameterSnapshotElement extends GenericSnapshotElement {

        /**
         * Bound to METHOD_PARAMETER_SNAPSHOT by the SnapshotTypeTag on the class. The input index
         * is handed to GenericSnapshotElement unchanged.
         */
        public MethodParameterSnapshotElement(int inputIndex) {
            super(inputIndex);
        }
        
        /**
         * Reading constructor. All serialized state belongs to GenericSnapshotElement, so nothing
         * else is read here.
         */
        public MethodParameterSnapshotElement(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
}
