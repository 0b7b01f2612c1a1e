/*
 * Defines the element types that name allocation-trace requests and results, each as a final
 * nested class tagged with its own @ResourceNameElementTag string. Most classes have empty bodies,
 * so what sets them apart is their class and their tag string, and all behaviour comes from
 * GenericResourceNameElement. A few carry a parameter instead: the thread-annotation variants take
 * an int index, the two filter variants a MethodFilter array, and the snapshot element an int
 * location. Each of those has one constructor that takes the value directly and one that reads it
 * from a ResourceReader, and both simply forward to the superclass.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * The list of all elements that can be used in allocation traces.
 */
public final class Elements {
    
    /**
     * Empty element with no fields or methods of its own, so the class itself and its tag string
     * are all that distinguish it from its siblings. The same pattern holds for every other empty
     * nested class in this file.
     */
    @ResourceNameElementTag("create class and stack statistic for the allocation trace")
    public final static class CreateClassAndStackStatistic extends GenericResourceNameElement {
    }

    /**
     * Same shape as CreateClassAndStackStatistic above: only the class and the extra 'for all
     * allocations' tag wording set the two apart, so keep the tag strings distinct when editing
     * either one.
     */
    @ResourceNameElementTag("create class and stack statistic for all allocations for the allocation trace")
    public final static class CreateClassAndStackStatisticForAllAllocations extends GenericResourceNameElement {
    }
    
    /**
     * Called-side counterpart of CreateCallingMethodTree further down; the two differ only in
     * class and tag text.
     */
    @ResourceNameElementTag("create called method tree for the allocation trace")
    public final static class CreateCalledMethodTree extends GenericResourceNameElement {
    }
    
    /**
     * Its tag differs from CreateCalledMethodTree's only by the word 'jruby'; no other member sets
     * the two apart.
     */
    @ResourceNameElementTag("create called jruby method tree for the allocation trace")
    public final static class CreateCalledJRubyMethodTree extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create class statistic for the allocation trace")
    public final static class CreateClassStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called class statistic for the allocation trace")
    public final static class CreateCalledClassStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called method statistic for the allocation trace")
    public final static class CreateCalledMethodStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method statistic for the allocation trace")
    public final static class CreateCallingMethodStatistic extends GenericResourceNameElement {
    }
    
    /**
     * First of four calling-side variants (by class, class loader, package and package tree). The
     * CreateCalledMethodStatisticBy* classes later in the file mirror them with matching tag
     * wording.
     */
    @ResourceNameElementTag("create calling method statistic by class for the allocation trace")
    public final static class CreateCallingMethodStatisticByClass extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method statistic by class loader for the allocation trace")
    public final static class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method statistic by package for the allocation trace")
    public final static class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method statistic by package tree for the allocation trace")
    public final static class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling method tree for the allocation trace")
    public final static class CreateCallingMethodTree extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling class statistic for the allocation trace")
    public final static class CreateCallingClassStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create thread id statistic for the allocation trace")
    public final static class CreateThreadIdStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create thread name statistic for the allocation trace")
    public final static class CreateThreadNameStatistic extends GenericResourceNameElement {
    }
    
    /**
     * Unlike the empty elements, this one holds an int index kept by
     * GenericThreadAnnotationElement. The called and calling thread-annotation variants further
     * down use the same two constructors.
     */
    @ResourceNameElementTag("create thread annotation statistic for the allocation trace")
    public final static class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

        /**
         * Passes the index straight to the superclass; no range or sign check is made here.
         */
        public CreateThreadAnnotationStatistic(int index) {
            super(index);
        }
        
        /**
         * Builds the element from serialized data through the superclass, and any IOException from
         * the reader reaches the caller unchanged.
         */
        public CreateThreadAnnotationStatistic(ResourceReader reader)
            throws IOException {
            super(reader);
        }
        
    }
    
    /**
     * Called-side mirror of CreateCallingMethodStatisticByClass. The class-loader, package and
     * package-tree variants that follow mirror their calling-side partners the same way.
     */
    @ResourceNameElementTag("create called method statistic by class for the allocation trace")
    public final static class CreateCalledMethodStatisticByClass extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called method statistic by class loader for the allocation trace")
    public final static class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called method statistic by package for the allocation trace")
    public final static class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement {
    }
    
    /**
     * The called and calling thread-id and thread-name elements sit beside the plain
     * CreateThreadIdStatistic and CreateThreadNameStatistic, and each is a separate empty element
     * type.
     */
    @ResourceNameElementTag("create called thread id statistic for the allocation trace")
    public final static class CreateCalledThreadIdStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling thread id statistic for the allocation trace")
    public final static class CreateCallingThreadIdStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called thread name statistic for the allocation trace")
    public final static class CreateCalledThreadNameStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling thread name statistic for the allocation trace")
    public final static class CreateCallingThreadNameStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called method statistic by package tree for the allocation trace")
    public final static class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
    }
    
    /**
     * Carries a MethodFilter array through GenericMethodFilterElement instead of being empty;
     * CreateCalledFilterTree below has the same pair of constructors.
     */
    @ResourceNameElementTag("create called filter statistic for the allocation trace")
    public final static class CreateCalledFilterStatistic extends GenericMethodFilterElement {
        
        /**
         * Hands the filter array to the superclass without checking or copying it here.
         */
        public CreateCalledFilterStatistic(MethodFilter[] filters) {
            super(filters);
        }
        
        public CreateCalledFilterStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    
    /**
     * The array-length elements come as plain, called and calling statistics plus called and
     * calling histograms. The plain histogram appears separately, further down, as
     * CreateArrayLengthHistogram.
     */
    @ResourceNameElementTag("create array length statistic for the allocation trace")
    public final static class CreateArrayLengthStatistic extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called array length statistic for the allocation trace")
    public final static class CreateCalledArrayLengthStatistic extends GenericResourceNameElement {
    }
     
    @ResourceNameElementTag("create calling array length statistic for the allocation trace")
    public final static class CreateCallingArrayLengthStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create called array length histogram for the allocation trace")
    public final static class CreateCalledArrayLengthHistogram extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling array length histogram for the allocation trace")
    public final static class CreateCallingArrayLengthHistogram extends GenericResourceNameElement {
    }
    
    /**
     * Called-side thread-annotation element, with the same index and reader constructors as
     * CreateThreadAnnotationStatistic.
     */
    @ResourceNameElementTag("create called thread annotation statistic for the allocation trace")
    public final static class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {
        
        public CreateCalledThreadAnnotationStatistic(int index){
            super(index);
        }
        
        /**
         * Reading and any IOException are handled by GenericThreadAnnotationElement.
         */
        public CreateCalledThreadAnnotationStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    @ResourceNameElementTag("create calling thread annotation statistic for the allocation trace")
    public final static class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {
        
        public CreateCallingThreadAnnotationStatistic(int index){
            super(index);
        }
        
        public CreateCallingThreadAnnotationStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Tree counterpart of CreateCalledFilterStatistic; it shares that class's MethodFilter-array
     * and reader constructors.
     */
    @ResourceNameElementTag("create called filter tree for the allocation trace")
    public final static class CreateCalledFilterTree extends GenericMethodFilterElement {
        
        public CreateCalledFilterTree(MethodFilter[] filters) {
            super(filters);
        }
        
        public CreateCalledFilterTree(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * This element and the parameter-values and method-invocation elements after it are empty, so
     * they are told apart by their tags alone.
     */
    @ResourceNameElementTag("create method parameter statistic for the allocation trace")
    public final static class CreateMethodParameterStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create parameter values statistic for the allocation trace")
    public final static class CreateParameterValuesStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create method invocation statistic for the allocation trace")
    public final static class CreateMethodInvocationStatistic extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create array length histogram for the allocation trace")
    public final static class CreateArrayLengthHistogram extends GenericResourceNameElement {
    }
    
    /**
     * The called and alloc time-series elements are both empty and differ only in class and tag.
     */
    @ResourceNameElementTag("create called time series collection for the allocation trace")
    public final static class CreateCalledTimeSeriesCollection extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create alloc time series collection for the allocation trace")
    public final static class CreateAllocTimeSeriesCollection extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("allocation snapshot element")
    @SnapshotTypeTag(SnapshotType.ALLOCATION_SNAPSHOT)
    public final static class AllocationSnapshotElement extends GenericSnapshotElement {
        
        /**
         * The location is forwarded to GenericSnapshotElement without any check here.
         */
        public AllocationSnapshotElement(int location) {
            super(location);
        }
        
        /**
         * Reader form of the constructor; reading and any IOException are left to the superclass.
         */
        public AllocationSnapshotElement(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
      

}
