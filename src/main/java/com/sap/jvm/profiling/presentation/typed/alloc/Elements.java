/*
 * Groups the resource-name element types for the allocation trace as static nested classes, each
 * identified by its class and its ResourceNameElementTag text. Of the 38, two extend
 * GenericMethodFilterElement and take a MethodFilter array, three extend
 * GenericThreadAnnotationElement and take a thread context index, and the rest extend
 * GenericResourceNameElement and declare no members. Each of the five with state has a value
 * constructor for building a new name and a ResourceReader constructor for restoring one, and the
 * reader constructors pass IOException on.
 */
package com.sap.jvm.profiling.presentation.typed.alloc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Classifier for the allocation trace
 *
 */
public final class Elements {
	
  /**
   * Declares no constructor, so Java supplies one that calls GenericResourceNameElement's
   * no-argument constructor; the same holds for every member-less class here.
   */
  @ResourceNameElementTag("create array length histogram provider for the allocation trace")
  public static final class CreateArrayLengthHistogramProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Statistic counterpart to the histogram element above; the two differ only in class and tag
   * text.
   */
  @ResourceNameElementTag("create array length statistic provider for the allocation trace")
  public static final class CreateArrayLengthStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Called-qualified histogram element; it pairs with CreateCallingArrayLengthHistogramProvider
   * further down, whose tag differs only in that word.
   */
  @ResourceNameElementTag("create called array length histogram provider for the allocation trace")
  public static final class CreateCalledArrayLengthHistogramProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Called-qualified statistic element, matched by CreateCallingArrayLengthStatisticProvider in
   * the calling group.
   */
  @ResourceNameElementTag("create called array length statistic provider for the allocation trace")
  public static final class CreateCalledArrayLengthStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Its plain and calling counterparts are CreateClassStatisticProvider and
   * CreateCallingClassStatisticProvider.
   */
  @ResourceNameElementTag("create called class statistic provider for the allocation trace")
  public static final class CreateCalledClassStatisticProvider extends
                                                              GenericResourceNameElement {
  }
    
  /**
   * Carries a MethodFilter array handed straight to GenericMethodFilterElement; no
   * calling-qualified filter element is declared in this class.
   */
  @ResourceNameElementTag("create called filter statistic provider for the allocation trace")
  public static final class CreateCalledFilterStatisticProvider extends
                                                              GenericMethodFilterElement {
    /**
     * Value form, building a new name from a filter list.
     */
    public CreateCalledFilterStatisticProvider(final MethodFilter[] filterList){
        super(filterList);
    }
    /**
     * Restores the filter list from a reader; any IOException from the superclass propagates.
     */
    public CreateCalledFilterStatisticProvider(final ResourceReader resourceReader) throws IOException {
        super(resourceReader);
    }
  }
  
  /**
   * Tree counterpart of the filter statistic element above, with the same two constructor forms.
   */
  @ResourceNameElementTag("create called filter tree provider for the allocation trace")
  public static final class CreateCalledFilterTreeProvider extends
                                                              GenericMethodFilterElement {
    /**
     * The array goes to the superclass as given; this constructor does no check or copy of its
     * own.
     */
    public CreateCalledFilterTreeProvider(final MethodFilter[] filterList){
        super(filterList);
    }
    /**
     * Reader form, mirroring the statistic element's reader constructor.
     */
    public CreateCalledFilterTreeProvider(final ResourceReader resourceReader) throws IOException {
        super(resourceReader);
    }
  }
  
  /**
   * First of the by class loader, by class, by package and by package tree method statistic
   * elements, each with a calling twin further down.
   */
  @ResourceNameElementTag("create called method statistic by class loader provider for the allocation trace")
  public static final class CreateCalledMethodStatisticByClassLoaderProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called method statistic by class provider for the allocation trace")
  public static final class CreateCalledMethodStatisticByClassProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called method statistic by package provider for the allocation trace")
  public static final class CreateCalledMethodStatisticByPackageProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Its calling twin is CreateCallingMethodStatisticByPackageTreeProvider.
   */
  @ResourceNameElementTag("create called method statistic by package tree provider for the allocation trace")
  public static final class CreateCalledMethodStatisticByPackageTreeProvider extends
                                                              GenericResourceNameElement {
  }
  /**
   * Ungrouped called method statistic, beside the grouped variants above.
   */
  @ResourceNameElementTag("create called method statistic provider for the allocation trace")
  public static final class CreateCalledMethodStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Method tree element without a filter list, unlike CreateCalledFilterTreeProvider.
   */
  @ResourceNameElementTag("create called method tree provider for the allocation trace")
  public static final class CreateCalledMethodTreeProvider extends
                                                              GenericResourceNameElement {
  }  
  
  /**
   * The only element whose tag names JRuby, and it has no plain or calling counterpart.
   */
  @ResourceNameElementTag("create called jruby method tree provider for the allocation trace")
  public static final class CreateCalledJRubyMethodTreeProvider extends
                                                              GenericResourceNameElement {
  }  
  
  /**
   * Passes a thread context index to GenericThreadAnnotationElement; the calling and plain thread
   * annotation elements follow the same pattern.
   */
  @ResourceNameElementTag("create called thread annotation statistic provider for the allocation trace")
  public static final class CreateCalledThreadAnnotationStatisticProvider extends
                                                              GenericThreadAnnotationElement {
    /**
     * Value form, taking the index for a new name.
     */
    public CreateCalledThreadAnnotationStatisticProvider(final int threadContextIndex){
        super(threadContextIndex);
    }
    
    /**
     * Reader form, restoring the index; the superclass's IOException passes through.
     */
    public CreateCalledThreadAnnotationStatisticProvider(final ResourceReader resourceReader)
      throws IOException {
        super(resourceReader);
    }
  }
  
  /**
   * Thread id and thread name elements exist in plain, called and calling forms.
   */
  @ResourceNameElementTag("create called thread id statistic provider for the allocation trace")
  public static final class CreateCalledThreadIdStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called thread name statistic provider for the allocation trace")
  public static final class CreateCalledThreadNameStatisticProvider extends
                                                              GenericResourceNameElement {
  }
  
  /**
   * Called time series element; the plain one is CreateTimeSeriesProvider, and no calling time
   * series element is declared.
   */
  @ResourceNameElementTag("create called time series provider for the allocation trace")
  public static final class CreateCalledTimeSeriesProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Calling group starts here and mirrors the called group, minus the filter, JRuby and time
   * series elements.
   */
  @ResourceNameElementTag("create calling array length histogram provider for the allocation trace")
  public static final class CreateCallingArrayLengthHistogramProvider extends
                                                              GenericResourceNameElement {
  }  
  
  @ResourceNameElementTag("create calling array length statistic provider for the allocation trace")
  public static final class CreateCallingArrayLengthStatisticProvider extends
                                                              GenericResourceNameElement {
  }
  
  /**
   * Calling twin of CreateCalledClassStatisticProvider.
   */
  @ResourceNameElementTag("create calling class statistic provider for the allocation trace")
  public static final class CreateCallingClassStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Calling counterparts of the four grouped method statistic elements begin here.
   */
  @ResourceNameElementTag("create calling method statistic by class loader provider for the allocation trace")
  public static final class CreateCallingMethodStatisticByClassLoaderProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create calling method statistic by class provider for the allocation trace")
  public static final class CreateCallingMethodStatisticByClassProvider extends
                                                              GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create calling method statistic by package provider for the allocation trace")
  public static final class CreateCallingMethodStatisticByPackageProvider extends
                                                              GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create calling method statistic by package tree provider for the allocation trace")
  public static final class CreateCallingMethodStatisticByPackageTreeProvider extends
  GenericResourceNameElement {
  }

  /**
   * Ungrouped calling method statistic, matching CreateCalledMethodStatisticProvider.
   */
  @ResourceNameElementTag("create calling method statistic provider for the allocation trace")
  public static final class CreateCallingMethodStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Calling method tree element; there is no filter-based calling tree element.
   */
  @ResourceNameElementTag("create calling method tree provider for the allocation trace")
  public static final class CreateCallingMethodTreeProvider extends
                                                              GenericResourceNameElement {
  }  

  /**
   * Calling-side thread annotation element, with the same two constructor forms as the called one.
   */
  @ResourceNameElementTag("create calling thread annotation statistic provider for the allocation trace")
  public static final class CreateCallingThreadAnnotationStatisticProvider extends
                                                              GenericThreadAnnotationElement {
    /**
     * Value form taking the thread context index.
     */
    public CreateCallingThreadAnnotationStatisticProvider(final int threadContextIndex){
        super(threadContextIndex);
    }
    
    /**
     * Reader form; IOException from the superclass propagates.
     */
    public CreateCallingThreadAnnotationStatisticProvider(final ResourceReader resourceReader)
      throws IOException {
        super(resourceReader);
    }
  }
  
  @ResourceNameElementTag("create calling thread id statistic provider for the allocation trace")
  public static final class CreateCallingThreadIdStatisticProvider extends
                                                                GenericResourceNameElement {
  }
  
  @ResourceNameElementTag("create calling thread name statistic provider for the allocation trace")
  public static final class CreateCallingThreadNameStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Plain group: these tags carry neither a called nor a calling qualifier.
   */
  @ResourceNameElementTag("create class statistic provider for the allocation trace")
  public static final class CreateClassStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Method invocation element with no called or calling counterpart.
   */
  @ResourceNameElementTag("create method invocation statistic provider for the allocation trace")
  public static final class CreateMethodInvocationStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Method parameter and parameter values elements also stand without qualified counterparts.
   */
  @ResourceNameElementTag("create method parameter statistic provider for the allocation trace")
  public static final class CreateMethodParameterStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create parameter values statistic provider for the allocation trace")
  public static final class CreateParameterValuesStatisticProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Third and last user of GenericThreadAnnotationElement in this class.
   */
  @ResourceNameElementTag("create thread annotation statistic provider for the allocation trace")
  public static final class CreateThreadAnnotationStatisticProvider extends
                                                              GenericThreadAnnotationElement {
    /**
     * Value form taking the thread context index.
     */
    public CreateThreadAnnotationStatisticProvider(final int threadContextIndex){
        super(threadContextIndex);
    }
    
    /**
     * Reader form restoring the index.
     */
    public CreateThreadAnnotationStatisticProvider(final ResourceReader resourceReader)
      throws IOException {
        super(resourceReader);
    }
  }
  
  /**
   * Plain thread id statistic; the plain thread name element comes last, after the time series
   * element.
   */
  @ResourceNameElementTag("create thread id statistic provider for the allocation trace")
  public static final class CreateThreadIdStatisticProvider extends
                                                              GenericResourceNameElement {
  }
  
  /**
   * Plain time series element, the counterpart of CreateCalledTimeSeriesProvider.
   */
  @ResourceNameElementTag("create time series provider for the allocation trace")
  public static final class CreateTimeSeriesProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Plain thread name statistic, completing the plain, called and calling thread name set.
   */
  @ResourceNameElementTag("create thread name statistic provider for the allocation trace")
  public static final class CreateThreadNameStatisticProvider extends
                                                              GenericResourceNameElement {
  }
}
