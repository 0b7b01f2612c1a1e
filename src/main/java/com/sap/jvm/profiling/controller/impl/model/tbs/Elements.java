/*
 * Defines the resource name elements that ask for a performance hotspot controller to be created,
 * one nested final type per kind of controller, each marked with a ResourceNameElementTag string.
 * Most of them hold no state and only extend GenericResourceNameElement. The thread annotation
 * variants also carry a remaining tree element count, and the filter variants carry an array of
 * method filters. Those stateful variants each offer a value constructor and a constructor that
 * reads the element back from a ResourceReader. PerformanceControllerResourceHandlerFactory in
 * this package pairs instances of these types with the controller implementation classes that
 * serve them.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Only a namespace for the nested element types, with no members of its own; its simple name is
 * shared with the snapshot-side and presentation-side Elements classes, which is why those are
 * always referred to by their fully qualified names.
 */
public final class Elements {
    
    /**
     * Stateless element: it adds no fields or constructors, so it is told apart only by its type
     * and tag, and it is built through the implicit no-argument constructor, as the factory does.
     */
    @ResourceNameElementTag("create performance called method statistic controller")
    public static final class CreateCalledMethodStatisticController extends GenericResourceNameElement {
        
    }
    
    /**
     * Tree counterpart of the called-method statistic element above, equally stateless.
     */
    @ResourceNameElementTag("create performance called method tree controller")
    public static final class CreateCalledMethodTreeController extends GenericResourceNameElement {
        
    }
    
    /**
     * Unlike every other element here, it extends GenericSnapshotControllerResourceNameElement and
     * carries a second annotation, SnapshotElementTag, which links it to the
     * PerformanceHotspotSnapshotElement type of the snapshot-side Elements class.
     */
    @ResourceNameElementTag("performance hotspot snapshot controller")
    @SnapshotElementTag(com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement.class)
    public static final class CreatePerformanceHotspotSnapshotController extends GenericSnapshotControllerResourceNameElement {
        
    }
    
    /**
     * Calling-side tree element; from here on the tags end with a mention of the performance
     * hotspot trace, which the first tags do not.
     */
    @ResourceNameElementTag("create calling method tree controller for the performance hotspot trace")
    public static final class CreateCallingMethodTreeController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create thread id statistic controller for the performance hotspot trace")
    public static final class CreateThreadIdStatisticController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create thread name statistic controller for the performance hotspot trace")
    public static final class CreateThreadNameStatisticController extends GenericResourceNameElement {
        
    }
    
    
    /**
     * Carries a remaining tree element count through GenericThreadAnnotationElement; the called
     * and calling thread annotation elements further down repeat this exact two-constructor shape.
     */
    @ResourceNameElementTag("create performance thread annotation statistic controller")
    public static final class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        
        /**
         * Hands the count to the superclass unchanged; the factory in this package builds its
         * registered instance with 0.
         */
        public CreateThreadAnnotationStatisticController(final int remainingTreeElements) {
            super(remainingTreeElements);
        }
        
        /**
         * Rebuilds the element from a ResourceReader via the superclass, letting any IOException
         * from reading reach the caller.
         */
        public CreateThreadAnnotationStatisticController(final ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * First of four stateless called-side groupings (by class, class loader, package and package
     * tree), each paired with its own controller class in the factory.
     */
    @ResourceNameElementTag("create called method statistic by class controller for the performance hotspot trace")
    public static final class CreateCalledMethodStatisticByClassController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create called method statistic by class loader controller for the performance hotspot trace")
    public static final class CreateCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create called method statistic by package controller for the performance hotspot trace")
    public static final class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create called method statistic by package tree controller for the performance hotspot trace")
    public static final class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {
        
    }
    
    /**
     * Carries an array of MethodFilter objects through GenericMethodFilterElement; the tree
     * variant below has the same two constructors.
     */
    @ResourceNameElementTag("create called filter statistic controller for the performance hotspot trace")
    public static final class CreateCalledFilterStatisticController extends GenericMethodFilterElement {
        
        /**
         * Hands the filter array to the superclass as given; the factory registers an instance
         * built with an empty array.
         */
        public CreateCalledFilterStatisticController(final MethodFilter[] methodFilters) {
            super(methodFilters);
        }
        
        /**
         * Reads the filters back from a ResourceReader via the superclass; any IOException
         * propagates.
         */
        public CreateCalledFilterStatisticController(final ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Tree form of the filter element above, with the same state and constructors.
     */
    @ResourceNameElementTag("create called filter tree controller for the performance hotspot trace")
    public static final class CreateCalledFilterTreeController extends GenericMethodFilterElement {
        
        /**
         * Same as the statistic variant: the array goes to the superclass, and the factory passes
         * an empty one.
         */
        public CreateCalledFilterTreeController(final MethodFilter[] methodFilters) {
            super(methodFilters);
        }
        
        /**
         * Reader-based constructor; an IOException from the superclass propagates.
         */
        public CreateCalledFilterTreeController(final ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Called-side thread id element; together with the called and calling thread elements below it
     * mirrors the plain thread id, name and annotation elements declared earlier.
     */
    @ResourceNameElementTag("create called thread id statistic controller for the performance hotspot trace")
    public static final class CreateCalledThreadIdStatisticController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create called thread name statistic controller for the performance hotspot trace")
    public static final class CreateCalledThreadNameStatisticController extends GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create called thread annotation statistic controller for the performance hotspot trace")
    public static final class CreateCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement {

        /**
         * Count goes to the superclass; the factory registers this type with 0.
         */
        public CreateCalledThreadAnnotationStatisticController(final int remainingTreeElements) {
            super(remainingTreeElements);
        }
        
        /**
         * Reader-based reconstruction, failing with IOException when reading fails.
         */
        public CreateCalledThreadAnnotationStatisticController(final ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    @ResourceNameElementTag("create calling thread id statistic controller for the performance hotspot trace")
    public static final class CreateCallingThreadIdStatisticController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create calling thread name statistic controller for the performance hotspot trace")
    public static final class CreateCallingThreadNameStatisticController extends GenericResourceNameElement {
        
    }

    /**
     * Calling-side thread annotation element, with the same state as its called-side twin.
     */
    @ResourceNameElementTag("create calling thread annotation statistic controller for the performance hotspot trace")
    public static final class CreateCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {

        /**
         * Count goes to the superclass; the factory uses 0 here as well.
         */
        public CreateCallingThreadAnnotationStatisticController(final int remainingTreeElements) {
            super(remainingTreeElements);
        }
        
        /**
         * Reader-based reconstruction through the superclass.
         */
        public CreateCallingThreadAnnotationStatisticController(final ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Served by MethodParameterStatisticControllerImpl, whose selection works on a single
     * parameter spec.
     */
    @ResourceNameElementTag("create method parameter statistic controller for the performance hotspot trace")
    public static final class CreateMethodParameterStatisticController extends GenericResourceNameElement {
        
    }

    /**
     * Served by NativeVsNonNativeControllerImpl, the one controller in this package backed by a
     * value set model rather than a table.
     */
    @ResourceNameElementTag("native vs. non-native controller for the performance hotspot trace")
    public static final class CreateNativeVsNonNativeController extends GenericResourceNameElement {

    }
    
    /**
     * Served by ParameterValuesStatisticControllerImpl.
     */
    @ResourceNameElementTag("create parameter values statistic controller for the performance hotspot trace")
    public static final class CreateParameterValuesStatisticController extends GenericResourceNameElement {
        
    }
    
    /**
     * Served by MethodInvocationStatisticControllerImpl.
     */
    @ResourceNameElementTag("create method invocation statistic controller for the performance hotspot trace")
    public static final class CreateMethodInvocationStatisticController extends GenericResourceNameElement {
        
    }
    
    /**
     * Calling-side statistic; it and the four grouped variants after it mirror the called-side
     * by-class, by-class-loader, by-package and package-tree elements, though by-class-loader
     * comes before by-class here.
     */
    @ResourceNameElementTag("create calling method statistic controller for the performance hotspot trace")
    public static final class CreateCallingMethodStatisticController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create calling method statistic by class loader controller for the performance hotspot trace")
    public static final class CreateCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create calling method statistic by class controller for the performance hotspot trace")
    public static final class CreateCallingMethodStatisticByClassController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create calling method statistic by package controller for the performance hotspot trace")
    public static final class CreateCallingMethodStatisticByPackageController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create calling method statistic by package tree controller for the performance hotspot trace")
    public static final class CreateCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement {
        
    }
    
    /**
     * Compiled versus interpreted element; the detailed variant below is a separate type with its
     * own tag and its own controller class.
     */
    @ResourceNameElementTag("compiled vs. interoreted controller for the performance hotspot trace")
    public static final class CreateCompiledVsInterpretedController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("detailed compiled vs. interoreted controller for the performance hotspot trace")
    public static final class CreateDetailedCompiledVsInterpretedController extends GenericResourceNameElement {
        
    }
    
    /**
     * Time series element; a separate called-side time series element follows.
     */
    @ResourceNameElementTag("create time series controller for the performance hotspot trace")
    public static final class CreateTimeSeriesController extends GenericResourceNameElement {
        
    }
    
    @ResourceNameElementTag("create called time series controller for the performance hotspot trace")
    public static final class CreateCalledTimeSeriesController extends GenericResourceNameElement {
        
    }
}
