/*
 * Groups one nested element type for each allocation-trace resource that can be requested, plus
 * one type for the allocation snapshot itself. Each type carries a ResourceNameElementTag string.
 * Most have empty bodies and inherit everything from GenericResourceNameElement, so they differ
 * only by class and tag. The thread-annotation, method-filter and snapshot elements extend bases
 * that take data. Each of those offers two constructors: one builds a new element from an id or a
 * filter array, and one rebuilds it from a ResourceReader.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Class containing snapshot element classes for allocation profiling
 * snapshots.
 */
public final class Elements {

  /**
   * No constructor is declared, so Java supplies a no-argument one that calls the no-argument
   * constructor of GenericResourceNameElement; the same holds for every bodyless element below.
   */
  @ResourceNameElementTag("create class and stack statistic for the allocation trace")
  public final static class CreateClassAndStackStatistic extends
      GenericResourceNameElement {
  }

  /**
   * Tree and statistic requests are separate types with no fields, so the kind of a request is
   * fixed by its class alone.
   */
  @ResourceNameElementTag("create called method tree for the allocation trace")
  public static final class CreateCalledMethodTree extends
      GenericResourceNameElement {
  }
  
  /**
   * Shares the base and the empty body of the plain called method tree; only the type and the tag
   * set it apart.
   */
  @ResourceNameElementTag("create called jruby method tree for the allocation trace")
  public static final class CreateCalledJRubyMethodTree extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create class statistic for the allocation trace")
  public static final class CreateClassStatistic extends
      GenericResourceNameElement {
  }

  /**
   * Plain, called and calling class statistics are three distinct types with identical empty
   * bodies.
   */
  @ResourceNameElementTag("create called class statistic for the allocation trace")
  public static final class CreateCalledClassStatistic extends
      GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create called method statistic for the allocation trace")
  public static final class CreateCalledMethodStatistic extends
      GenericResourceNameElement {
  }

  /**
   * This and the four types after it group the calling statistic differently, each as its own
   * empty subclass rather than one type with a grouping field.
   */
  @ResourceNameElementTag("create calling method statistic for the allocation trace")
  public static final class CreateCallingMethodStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling method statistic by class for the allocation trace")
  public static final class CreateCallingMethodStatisticByClass extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling method statistic by class loader for the allocation trace")
  public static final class CreateCallingMethodStatisticByClassLoader extends
      GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create calling method statistic by package for the allocation trace")
  public static final class CreateCallingMethodStatisticByPackage extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling method statistic by package tree for the allocation trace")
  public static final class CreateCallingMethodStatisticByPackageTree extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling method tree for the allocation trace")
  public static final class CreateCallingMethodTree extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling class statistic for the allocation trace")
  public static final class CreateCallingClassStatistic extends
      GenericResourceNameElement {
  }

  /**
   * Thread id and thread name statistics take no parameters, unlike the thread annotation
   * statistic below, which extends a different base.
   */
  @ResourceNameElementTag("create thread id statistic for the allocation trace")
  public static final class CreateThreadIdStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create thread name statistic for the allocation trace")
  public static final class CreateThreadNameStatistic extends
      GenericResourceNameElement {
  }
  
  /**
   * This element carries data through GenericThreadAnnotationElement, so it declares both
   * constructors explicitly; without them Java would give it only a no-argument constructor.
   */
  @ResourceNameElementTag("create thread annotation statistic for the allocation trace")
  public static final class CreateThreadAnnotationStatistic extends
      GenericThreadAnnotationElement {
    /**
     * Creates a new element for the given element id, handing the id unchanged to the base class.
     */
    public CreateThreadAnnotationStatistic(final int elementId) {
      super(elementId);
    }

    /**
     * Rebuilds the element from a ResourceReader; any IOException from the base constructor
     * reaches the caller uncaught.
     */
    public CreateThreadAnnotationStatistic(final ResourceReader resourceReader)
        throws IOException {
      super(resourceReader);
    }
  }

  /**
   * The called-method groupings mirror the calling ones above: by class, class loader and package
   * here, with package tree further down.
   */
  @ResourceNameElementTag("create called method statistic by class for the allocation trace")
  public static final class CreateCalledMethodStatisticByClass extends
      GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create called method statistic by class loader for the allocation trace")
  public static final class CreateCalledMethodStatisticByClassLoader extends
      GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create called method statistic by package for the allocation trace")
  public static final class CreateCalledMethodStatisticByPackage extends
      GenericResourceNameElement {
  }

  /**
   * Called and calling thread id and thread name statistics each get their own empty type, four in
   * all.
   */
  @ResourceNameElementTag("create called thread id statistic for the allocation trace")
  public static final class CreateCalledThreadIdStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling thread id statistic for the allocation trace")
  public static final class CreateCallingThreadIdStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called thread name statistic for the allocation trace")
  public static final class CreateCalledThreadNameStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling thread name statistic for the allocation trace")
  public static final class CreateCallingThreadNameStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called method statistic by package tree for the allocation trace")
  public static final class CreateCalledMethodStatisticByPackageTree extends
      GenericResourceNameElement {
  }

  /**
   * Carries a MethodFilter array through GenericMethodFilterElement, with no copying or checking
   * in this class.
   */
  @ResourceNameElementTag("create called filter statistic for the allocation trace")
  public static final class CreateCalledFilterStatistic extends
      GenericMethodFilterElement {
    /**
     * Passes the filter array straight to the base constructor.
     */
    public CreateCalledFilterStatistic(final MethodFilter[] filters) {
      super(filters);
    }

    /**
     * Reads the filter element back from a ResourceReader, propagating any IOException.
     */
    public CreateCalledFilterStatistic(final ResourceReader resourceReader)
        throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Array length statistics and histograms each exist in plain, called and calling forms, giving
   * six empty types in this class.
   */
  @ResourceNameElementTag("create array length statistic for the allocation trace")
  public static final class CreateArrayLengthStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called array length statistic for the allocation trace")
  public static final class CreateCalledArrayLengthStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling array length statistic for the allocation trace")
  public static final class CreateCallingArrayLengthStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called array length histogram for the allocation trace")
  public static final class CreateCalledArrayLengthHistogram extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling array length histogram for the allocation trace")
  public static final class CreateCallingArrayLengthHistogram extends
      GenericResourceNameElement {
  }

  /**
   * Has the same two-constructor shape as the plain thread annotation statistic, here for the
   * called direction.
   */
  @ResourceNameElementTag("create called thread annotation statistic for the allocation trace")
  public static final class CreateCalledThreadAnnotationStatistic extends
      GenericThreadAnnotationElement {
    /**
     * Forwards the element id unchanged to GenericThreadAnnotationElement.
     */
    public CreateCalledThreadAnnotationStatistic(final int elementId) {
      super(elementId);
    }

    /**
     * Restores the element from a reader; IOException propagates.
     */
    public CreateCalledThreadAnnotationStatistic(
        final ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Calling-direction counterpart, with the same two constructors.
   */
  @ResourceNameElementTag("create calling thread annotation statistic for the allocation trace")
  public static final class CreateCallingThreadAnnotationStatistic extends
      GenericThreadAnnotationElement {
    public CreateCallingThreadAnnotationStatistic(final int elementId) {
      super(elementId);
    }

    public CreateCallingThreadAnnotationStatistic(
        final ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Uses the same MethodFilter base as the called filter statistic, so its constructor accepts the
   * same kind of filter array.
   */
  @ResourceNameElementTag("create called filter tree for the allocation trace")
  public static final class CreateCalledFilterTree extends
      GenericMethodFilterElement {
    public CreateCalledFilterTree(final MethodFilter[] filters) {
      // Hands the filters to the base constructor as given.
      super(filters);
    }

    public CreateCalledFilterTree(final ResourceReader resourceReader)
        throws IOException {
      // Reading from the resource is left entirely to the base class.
      super(resourceReader);
    }
  }

  /**
   * Method parameter, parameter values and method invocation statistics take no id or filter, so
   * they stay empty subclasses.
   */
  @ResourceNameElementTag("create method parameter statistic for the allocation trace")
  public static final class CreateMethodParameterStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create parameter values statistic for the allocation trace")
  public static final class CreateParameterValuesStatistic extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create method invocation statistic for the allocation trace")
  public static final class CreateMethodInvocationStatistic extends
      GenericResourceNameElement {
  }

  /**
   * The plain array length histogram is also an empty subclass, though it sits apart from the
   * other array length types.
   */
  @ResourceNameElementTag("create array length histogram for the allocation trace")
  public static final class CreateArrayLengthHistogram extends
      GenericResourceNameElement {
  }

  /**
   * The two time series requests, one called and one plain, are likewise empty types.
   */
  @ResourceNameElementTag("create called time series collection for the allocation trace")
  public static final class CreateCalledTimeSeriesCollection extends
      GenericResourceNameElement {
  }

  @ResourceNameElementTag("create alloc time series collection for the allocation trace")
  public static final class CreateAllocTimeSeriesCollection extends
      GenericResourceNameElement {
  }

  /**
   * Describes the allocation snapshot itself rather than a derived resource, so it extends
   * GenericSnapshotElement instead of a resource base.
   */
  @ResourceNameElementTag("allocation snapshot element")
  public static final class AllocationSnapshotElement extends
      GenericSnapshotElement {
    /**
     * Creates the element for the given snapshot id, which is passed unchanged to the base.
     */
    public AllocationSnapshotElement(final int snapshotId) {
      super(snapshotId);
    }

    /**
     * Restores the element from a ResourceReader; an IOException from the base constructor is not
     * caught here.
     */
    public AllocationSnapshotElement(final ResourceReader resourceReader)
        throws IOException {
      super(resourceReader);
    }
  }

}
