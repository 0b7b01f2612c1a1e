/*
 * Declares tagged marker classes that serve as steps in ResourceName paths for the I/O trace, one
 * per kind of controller or view to create. The text in each ResourceNameElementTag names the
 * step. The classes fall into called, calling and shared groups. Classes with no data extend
 * GenericResourceNameElement with an empty body. Classes that carry data, such as method filters,
 * a thread annotation slot or a nested resource name, take that value in one constructor and read
 * it back from a ResourceReader in another, so a stored name can be restored.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holder for the element classes. CallingUtils and the controller implementations append these to
 * names, and endsWithType checks compare against their types.
 */
public final class Elements {

    // called statistic controller

    @ResourceNameElementTag("create called method statistic controller for the I/O trace")
    public static final class CreateCalledMethodStatisticController extends
        GenericResourceNameElement {
    }

    /**
     * Carries a nested resource name: the data the open-file statistic is computed from.
     */
    @ResourceNameElementTag("create called open file statistic controller for the io trace")
    public static final class CreateCalledOpenFileStatisticController extends 
        GenericElementWithResourceName {
        
        public CreateCalledOpenFileStatisticController() {
            // Stores a null nested name.
            super((ResourceName) null);
        }
        
        public CreateCalledOpenFileStatisticController(ResourceName r) {
            // Stores the given name with CreateOpenFileFilter appended, so the statistic reads
            // open-file-filtered data; a null argument throws a NullPointerException at
            // addElement.
            super(r.addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateOpenFileFilter()));
        }
        
        /**
         * Restores the nested name from a ResourceReader.
         */
        public CreateCalledOpenFileStatisticController(ResourceReader r) throws IOException {
            super(r);
        }
    }

    @ResourceNameElementTag("create called detailed file statistic controller for the io trace")
    public static final class CreateCalledDetailedFileStatisticController extends
        GenericResourceNameElement {
    }

    /**
     * Carries the method filters, so views built with different filters get different names.
     */
    @ResourceNameElementTag("create called filter statistic controller for the io trace")
    public static final class CreateCalledFilterStatisticController extends
        GenericMethodFilterElement {
        
        public CreateCalledFilterStatisticController(MethodFilter[] f) {
            super(f);
        }
        
        public CreateCalledFilterStatisticController(ResourceReader r) throws IOException {
            super(r);
        }
    }

    @ResourceNameElementTag("create called method statistic by package controller for the io trace")
    public static final class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called method statistic by package tree controller for the io trace")
    public static final class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called method statistic by class loader controller for the io trace")
    public static final class CreateCalledMethodStatisticByClassLoaderController extends
        GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called method statistic by class controller for the io trace")
    public static final class CreateCalledMethodStatisticByClassController extends
        GenericResourceNameElement {
    }

    /**
     * Like the filter statistic element, this stores its MethodFilter array as part of the name.
     */
    @ResourceNameElementTag("create called filter tree controller for the io trace")
    public static final class CreateCalledFilterTreeController extends
        GenericMethodFilterElement {
        
        public CreateCalledFilterTreeController(MethodFilter[] f) {
            super(f);
        }
        
        public CreateCalledFilterTreeController(ResourceReader r) throws IOException {
            super(r);
        }
    }

    @ResourceNameElementTag("create called method tree controller for the io trace")
    public static final class CreateCalledMethodTreeController extends
            GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create called time series controller for the io trace")
    public static final class CreateCalledTimeSeriesController extends
            GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create called thread id statistic controller for the io trace")
    public static final class CreateCalledThreadIdStatisticController
            extends GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create called thread name statistic controller for the io trace")
    public static final class CreateCalledThreadNameStatisticController
            extends GenericResourceNameElement {
        
    }

    /**
     * Carries the annotation slot number, so each slot gives a distinct element.
     */
    @ResourceNameElementTag("create called thread annotation statistic controller for the io trace")
    public static final class CreateCalledThreadAnnotationStatisticController extends
            GenericThreadAnnotationElement {
        
        public CreateCalledThreadAnnotationStatisticController(int i) {
            super(i);
        }
        
        /**
         * Reads the slot number back when a stored name is restored.
         */
        public CreateCalledThreadAnnotationStatisticController(ResourceReader r) throws IOException {
            super(r);
        }
    }

    @ResourceNameElementTag("create called file statistic controller for the io trace")
    public static final class CreateCalledFileStatisticController extends GenericResourceNameElement {
        
    }

    // calling statistic controller

    @ResourceNameElementTag("create calling method statistic controller for the I/O trace")
    public static final class CreateCallingMethodStatisticController extends
            GenericResourceNameElement {
        
    }

    /**
     * Calling counterpart of the called by-package element; the two tags differ only in direction,
     * so the two views get separate names.
     */
    @ResourceNameElementTag("create calling method statistic by package controller for the I/O trace")
    public static final class CreateCallingMethodStatisticByPackageController extends
        GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method statistic by package tree controller for the I/O trace")
    public static final class CreateCallingMethodStatisticByPackageTreeController extends
        GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method statistic by class loader controller for the I/O trace")
    public static final class CreateCallingMethodStatisticByClassLoaderController extends
        GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method statistic by class controller for the I/O trace")
    public static final class CreateCallingMethodStatisticByClassController extends
        GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling thread id statistic controller for the I/O trace")
    public static final class CreateCallingThreadIdStatisticController
            extends GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create calling thread name statistic controller for the I/O trace")
    public static final class CreateCallingThreadNameStatisticController
            extends GenericResourceNameElement {
        
    }

    /**
     * CallingUtils tests whether a name ends with this type to decide whether JDK I/O inlining
     * must also add or undo a root-finding step.
     */
    @ResourceNameElementTag("create calling method tree controller for the io trace")
    public static final class CreateCallingMethodTreeController extends
            GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create calling file statistic controller for the io trace")
    public static final class CreateCallingFileStatisticController extends GenericResourceNameElement {
        
    }

    /**
     * Calling-side open-file element; its constructors work exactly like the called-side version
     * above.
     */
    @ResourceNameElementTag("create calling open file statistic controller for the io trace")
    public static final class CreateCallingOpenFileStatisticController extends 
    GenericElementWithResourceName {
    
    public CreateCallingOpenFileStatisticController() {
        super((ResourceName) null);
    }
    
    public CreateCallingOpenFileStatisticController(ResourceName r) {
        // Appends CreateOpenFileFilter to the given name, which must not be null, so the nested
        // name targets open-file data.
        super(r.addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateOpenFileFilter()));
    }
    
    public CreateCallingOpenFileStatisticController(ResourceReader r) throws IOException {
        super(r);
    }
}

    @ResourceNameElementTag("create calling detailed file statistic controller for the io trace")
    public static final class CreateCallingDetailedFileStatisticController extends GenericResourceNameElement {
        
    }

    /**
     * Calling-side annotation element; getThreadAnnotationStatistic creates it with the requested
     * slot.
     */
    @ResourceNameElementTag("create calling thread annotation statistic controller for the I/O trace")
    public static final class CreateCallingThreadAnnotationStatisticController extends
            GenericThreadAnnotationElement {
        
        public CreateCallingThreadAnnotationStatisticController(int i) {
            super(i);
        }
        
        public CreateCallingThreadAnnotationStatisticController(ResourceReader r) throws IOException {
            super(r);
        }
    }


    // shared
    
    @ResourceNameElementTag("create open file statistic controller for the io trace")
    public static final class CreateOpenFileStatisticController extends 
        GenericElementWithResourceName {
        
        /**
         * Shared open-file element, not bound to a direction; the no-argument constructor stores a
         * null nested name.
         */
        public CreateOpenFileStatisticController() {
            super((ResourceName) null);
        }
        
        public CreateOpenFileStatisticController(ResourceName r) {
            // Same nesting as the directional variants: the stored name ends in
            // CreateOpenFileFilter.
            super(r.addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateOpenFileFilter()));
        }
        
        public CreateOpenFileStatisticController(ResourceReader r) throws IOException {
            super(r);
        }
    }

    /**
     * Shared, direction-neutral elements follow; they differ from the called and calling ones only
     * by tag.
     */
    @ResourceNameElementTag("create detailed file statistic controller for the io trace")
    public static final class CreateDetailedFileStatisticController extends
        GenericResourceNameElement {
    }

    @ResourceNameElementTag("create time series controller for the io trace")
    public static final class CreateTimeSeriesController extends
        GenericResourceNameElement {
    }

    @ResourceNameElementTag("create thread id statistic controller for the io trace")
    public static final class CreateThreadIdStatisticController
            extends GenericResourceNameElement {
        
    }

    @ResourceNameElementTag("create thread name statistic controller for the io trace")
    public static final class CreateThreadNameStatisticController extends GenericResourceNameElement {
        
    }

    /**
     * Shared annotation element, carrying a slot number like its called and calling variants.
     */
    @ResourceNameElementTag("create thread annotation statistic controller for the I/O trace")
    public static final class CreateThreadAnnotationStatisticController extends
            GenericThreadAnnotationElement {
        
        public CreateThreadAnnotationStatisticController(int i) {
            super(i);
        }
        
        public CreateThreadAnnotationStatisticController(ResourceReader r) throws IOException {
            super(r);
        }
    }


    @ResourceNameElementTag("create file statistic controller for the io trace")
    public static final class CreateFileStatisticController extends GenericResourceNameElement {
        
    }
    
    /**
     * The SnapshotElementTag links this controller element to IOSnapshotElement from the snapshot
     * I/O elements.
     */
    @ResourceNameElementTag("io snapshot controller")
    @SnapshotElementTag(com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement.class)
    public static final class CreateIOSnapshotController extends GenericSnapshotControllerResourceNameElement {
        
    }
}
