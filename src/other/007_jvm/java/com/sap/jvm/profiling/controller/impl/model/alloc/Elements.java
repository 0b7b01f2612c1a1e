/*
 * Declares the resource-name elements that, once appended to a resource name, select which
 * allocation-trace controller gets created. Each nested class is a final type identified by the
 * text of its ResourceNameElementTag annotation. Most carry no state and rely wholly on
 * GenericResourceNameElement. The thread-annotation variants carry an int index, and the filter
 * variants carry a MethodFilter array. Each stateful variant has two constructors: one for
 * building a name in code, and one that takes a ResourceReader to rebuild the element from stored
 * data, which may throw IOException.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Serves only as a container for the nested element classes and declares no members of its own, so
 * callers reach them as Elements.CreateSomething.
 */
public final class Elements 
{
  /**
   * Unlike every other tag in this class, this one neither starts with "create" nor ends with "for
   * the allocation trace".
   */
  @ResourceNameElementTag("allocation snapshot controller")
  public static final class CreateAllocationSnapshotController extends GenericResourceNameElement
  {
  }
  /**
   * Method tree elements come in a calling and a called form. Only the called side also has a
   * JRuby variant below.
   */
  @ResourceNameElementTag("create calling method tree controller for the allocation trace")
  public static final class CreateCallingMethodTreeController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called method tree controller for the allocation trace")
  public static final class CreateCalledMethodTreeController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called jruby method tree controller for the allocation trace")
  public static final class CreateCalledJRubyMethodTreeController extends GenericResourceNameElement
  {
  }
  
  /**
   * The called method statistic is followed by by-class, by-package, by-package-tree and
   * by-class-loader variants, and the calling side below repeats the same five in the same order.
   */
  @ResourceNameElementTag("create called method statistic controller for the allocation trace")
  public static final class CreateCalledMethodStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called method statistic by class controller for the allocation trace")
  public static final class CreateCalledMethodStatisticByClassController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called method statistic by package controller for the allocation trace")
  public static final class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called method statistic by package tree controller for the allocation trace")
  public static final class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called method statistic by class loader controller for the allocation trace")
  public static final class CreateCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement
  {
  }
  
  /**
   * This calling group mirrors the called group above element for element, differing only in the
   * word calling in each tag.
   */
  @ResourceNameElementTag("create calling method statistic controller for the allocation trace")
  public static final class CreateCallingMethodStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling method statistic by class controller for the allocation trace")
  public static final class CreateCallingMethodStatisticByClassController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling method statistic by package controller for the allocation trace")
  public static final class CreateCallingMethodStatisticByPackageController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling method statistic by package tree controller for the allocation trace")
  public static final class CreateCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling method statistic by class loader controller for the allocation trace")
  public static final class CreateCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement
  {
  }
  
  /**
   * The class, thread name, thread id, thread annotation and array length statistics each have a
   * plain, a called and a calling element in this class.
   */
  @ResourceNameElementTag("create class statistic controller for the allocation trace")
  public static final class CreateClassStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called class statistic controller for the allocation trace")
  public static final class CreateCalledClassStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling class statistic controller for the allocation trace")
  public static final class CreateCallingClassStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create thread name statistic controller for the allocation trace")
  public static final class CreateThreadNameStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create thread id statistic controller for the allocation trace")
  public static final class CreateThreadIdStatisticController extends GenericResourceNameElement
  {
  }
  
  /**
   * Extends GenericThreadAnnotationElement instead of the plain base, so the element carries an
   * int index besides its tag. The called and calling variants below have the same shape.
   */
  @ResourceNameElementTag("create thread annotation statistic controller for the allocation trace")
  public static final class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement
  {
    /**
     * Used when a name is built in code. The index goes straight to the superclass with no check
     * here, so any range rule lives there.
     */
    public CreateThreadAnnotationStatisticController(int index)
    {
      super(index);
    }
    
    /**
     * Rebuilds the element from a ResourceReader, and an IOException from reading reaches the
     * caller.
     */
    public CreateThreadAnnotationStatisticController(ResourceReader reader) throws IOException
    {
      super(reader);
    }
  }
  
  @ResourceNameElementTag("create called thread annotation statistic controller for the allocation trace")
  public static final class CreateCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement
  {
    /**
     * Like the plain thread annotation element, this passes the index through unchecked.
     */
    public CreateCalledThreadAnnotationStatisticController(int index)
    {
      super(index);
    }
    
    /**
     * Reader-based rebuild; a read failure surfaces as IOException.
     */
    public CreateCalledThreadAnnotationStatisticController(ResourceReader reader) throws IOException
    {
      super(reader);
    }
  }
  
  @ResourceNameElementTag("create calling thread annotation statistic controller for the allocation trace")
  public static final class CreateCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement
  {
    /**
     * Passes the index through unchecked, like the two thread annotation elements above.
     */
    public CreateCallingThreadAnnotationStatisticController(int index)
    {
      super(index);
    }
    
    /**
     * Reader-based rebuild; a read failure surfaces as IOException.
     */
    public CreateCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException
    {
      super(reader);
    }
  }  
  
  /**
   * The called and calling thread-name and thread-id elements are plain markers, unlike the
   * thread-annotation elements above, which need an index.
   */
  @ResourceNameElementTag("create called thread name statistic controller for the allocation trace")
  public static final class CreateCalledThreadNameStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called thread id statistic controller for the allocation trace")
  public static final class CreateCalledThreadIdStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling thread name statistic controller for the allocation trace")
  public static final class CreateCallingThreadNameStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling thread id statistic controller for the allocation trace")
  public static final class CreateCallingThreadIdStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create array length statistic controller for the allocation trace")
  public static final class CreateArrayLengthStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called array length statistic controller for the allocation trace")
  public static final class CreateCalledArrayLengthStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create calling array length statistic controller for the allocation trace")
  public static final class CreateCallingArrayLengthStatisticController extends GenericResourceNameElement
  {
  }
  
  /**
   * The histogram has only this one form; no called or calling histogram element is declared here.
   */
  @ResourceNameElementTag("create array length histogram controller for the allocation trace")
  public static final class CreateArrayLengthHistogramController extends GenericResourceNameElement
  {
  }
  
  /**
   * Extends GenericMethodFilterElement, so the name records the chosen MethodFilter array
   * alongside the tag.
   */
  @ResourceNameElementTag("create called filter tree controller for the allocation trace")
  public static final class CreateCalledFilterTreeController extends GenericMethodFilterElement
  {
    
    /**
     * Passes the array straight to the superclass. This constructor does no check for a null or
     * empty array.
     */
    public CreateCalledFilterTreeController(MethodFilter[] filter)
    {
      super(filter);
    }
    
    /**
     * Reads the filters back through the superclass, and an IOException from the reader reaches
     * the caller.
     */
    public CreateCalledFilterTreeController(ResourceReader reader) throws IOException
    {
      super(reader);
    }
  }
  
  /**
   * Has the same two constructors as the filter tree element; only the tag differs, and it names
   * the statistic controller rather than the tree.
   */
  @ResourceNameElementTag("create called filter statistic controller for the allocation trace")
  public static final class CreateCalledFilterStatisticController extends GenericMethodFilterElement
  {
    
    public CreateCalledFilterStatisticController(MethodFilter[] filter)
    {
      super(filter);
    }
    
    public CreateCalledFilterStatisticController(ResourceReader reader) throws IOException
    {
      super(reader);
    }
  }
  
  /**
   * The method invocation, method parameter and parameter values elements exist only in the plain
   * form, with no called or calling counterpart here.
   */
  @ResourceNameElementTag("create method invocation statistic controller for the allocation trace")
  public static final class CreateMethodInvocationStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create method parameter statistic controller for the allocation trace")
  public static final class CreateMethodParameterStatisticController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create parameter values statistic controller for the allocation trace")
  public static final class CreateParameterValuesStatisticController extends GenericResourceNameElement
  {
  }
  
  /**
   * The time series has a plain and a called form, but no calling form in this class.
   */
  @ResourceNameElementTag("create time series controller for the allocation trace")
  public static final class CreateTimeSeriesController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called time series controller for the allocation trace")
  public static final class CreateCalledTimeSeriesController extends GenericResourceNameElement
  {
  }
}
