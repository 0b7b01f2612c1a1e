/*
 * Declares the resource name elements that identify the controllers of a network I/O trace
 * snapshot, one nested class per tree, statistic or time series view. Each class carries a
 * ResourceNameElementTag string and otherwise relies on its base class. Most are empty
 * GenericResourceNameElement subclasses, while a few take data through their constructors: a
 * thread annotation term type, a MethodFilter array, or a resource name extended with a
 * CreateOpenSocketFilter. An element is appended to a snapshot's ResourceName and the result is
 * looked up in the ResourceManager, as NetworkModelImpl.getSnapshotController does with
 * CreateNetworkSnapshotController.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.Elements.CreateOpenSocketFilter;

import java.io.IOException;

/**
 * Pure holder class: it has no members of its own, and every nested class is public, static and
 * final, so each one is instantiated directly and never subclassed.
 */
public final class Elements {
	  
  /**
   * Appended to a snapshot's resource name by NetworkModelImpl.getSnapshotController, and the
   * resource manager returns the NetworkSnapshotController for that name. The class has no state,
   * so its type and its tag are the only things that set it apart from its sibling elements.
   */
  @ResourceNameElementTag("network snapshot controller")
  public static final class CreateNetworkSnapshotController extends GenericResourceNameElement
  {
    //default
  }  
  
  /**
   * First of the elements whose names start with CreateCalled. Like every empty element here, it
   * adds no fields, so any two instances of it are told apart only by where they sit in a resource
   * name.
   */
  @ResourceNameElementTag("create called method tree controller for the network io trace")
  public static final class CreateCalledMethodTreeController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create called method statistic controller for the network I/O trace")
  public static final class CreateCalledMethodStatisticController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create called method statistic by package controller for the network io trace")
  public static final class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create called method statistic by class controller for the network io trace")
  public static final class CreateCalledMethodStatisticByClassController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create called method statistic by class loader controller for the network io trace")
  public static final class CreateCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create called service statistic controller for the network io trace")
  public static final class CreateCalledServiceStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create called method statistic by package tree controller for the network io trace")
  public static final class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement
  {
    //default
  }  
  
  /**
   * The empty body on one line is the same as the commented empty bodies above: both leave the
   * class with only the base class's implicit constructor.
   */
  @ResourceNameElementTag("create called thread id statistic controller for the network io trace")
  public static final class CreateCalledThreadIdStatisticController extends GenericResourceNameElement{}
  
  @ResourceNameElementTag("create called thread name statistic controller for the network io trace")
  public static final class CreateCalledThreadNameStatisticController extends GenericResourceNameElement{}
  
  /**
   * First of the CreateCalling elements, which mirror the CreateCalled set one for one under their
   * own tags. The tag strings mix "io" and "I/O" exactly as written, and each element type is tied
   * to its own string.
   */
  @ResourceNameElementTag("create calling method tree controller for the network io trace")
  public static final class CreateCallingMethodTreeController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create calling method statistic controller for the network I/O trace")
  public static final class CreateCallingMethodStatisticController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create calling method statistic by package controller for the network I/O trace")
  public static final class CreateCallingMethodStatisticByPackageController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create calling method statistic by class controller for the network I/O trace")
  public static final class CreateCallingMethodStatisticByClassController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create calling method statistic by class loader controller for the network I/O trace")
  public static final class CreateCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create calling service statistic controller for the network I/O trace")
  public static final class CreateCallingServiceStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create calling method statistic by package tree controller for the network I/O trace")
  public static final class CreateCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement
  {
    //default
  }  
  
  @ResourceNameElementTag("create calling thread id statistic controller for the network I/O trace")
  public static final class CreateCallingThreadIdStatisticController extends GenericResourceNameElement{}
  
  @ResourceNameElementTag("create calling thread name statistic controller for the network I/O trace")
  public static final class CreateCallingThreadNameStatisticController extends GenericResourceNameElement{}
  
  /**
   * One of three open socket elements, with the same three constructors as
   * CreateOpenSocketStatisticController and CreateCalledOpenSocketStatisticController. Unlike the
   * empty elements, it wraps a resource name through GenericElementWithResourceName.
   */
  @ResourceNameElementTag("create calling open socket statistic controller for the network io trace")
  public static final class CreateCallingOpenSocketStatisticController extends GenericElementWithResourceName
  {
    /**
     * No-argument form that wraps no resource name at all.
     */
    public CreateCallingOpenSocketStatisticController()
    {
      // The cast is needed because the base class has both a ResourceName and a ResourceReader
      // constructor, so a bare null argument would be ambiguous and would not compile.
      super((ResourceName)null);
    }
    
    /**
     * Wraps the given name with a CreateOpenSocketFilter appended. rn must not be null, since
     * addElement is called on it before the base constructor runs.
     */
    public CreateCallingOpenSocketStatisticController(ResourceName rn)
    {
      super(rn.addElement(new CreateOpenSocketFilter()));
    }
    
    /**
     * Rebuilds the element from a ResourceReader and passes on any IOException the read raises.
     */
    public CreateCallingOpenSocketStatisticController(ResourceReader arg0) throws IOException
    {
      super(arg0);
    }
  }
  
  @ResourceNameElementTag("create calling host statistic controller for the network I/O trace")
  public static final class CreateCallingHostStatisticController extends GenericResourceNameElement
  {
    //default
  }

  /**
   * Thread annotation elements (calling, called and plain) hand an int term type to
   * GenericThreadAnnotationElement. Its meaning is defined by that base class, so this class
   * neither checks nor interprets it.
   */
  @ResourceNameElementTag("create calling thread annotation statistic controller for the network I/O trace")
  public static final class CreateCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement
  {
    /**
     * The value passes unchanged to the base class, so any limits on its range are enforced there,
     * if anywhere.
     */
    public CreateCallingThreadAnnotationStatisticController(int termType)
    {
      super(termType);
    }
    /**
     * Counterpart used when the element is read back from a ResourceReader rather than built from
     * a term type.
     */
    public CreateCallingThreadAnnotationStatisticController(ResourceReader arg0) throws IOException
    {
      super(arg0);
    }
  }
  
  @ResourceNameElementTag("create called thread annotation statistic controller for the network io trace")
  public static final class CreateCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement
  {
    public CreateCalledThreadAnnotationStatisticController(int termType)
    {
      super(termType);
    }
    public CreateCalledThreadAnnotationStatisticController(ResourceReader arg0) throws IOException
    {
      super(arg0);
    }
  }
  
  /**
   * This element and the ones that follow have neither a CreateCalled nor a CreateCalling prefix.
   * Each still has its own tag, separate from the prefixed variants.
   */
  @ResourceNameElementTag("create thread id statistic controller for the network io trace")
  public static final class CreateThreadIdStatisticController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create thread name statistic controller for the network io trace")
  public static final class CreateThreadNameStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create thread annotation statistic controller for the network I/O trace")
  public static final class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement
  {
    public CreateThreadAnnotationStatisticController(int termType)
    {
      super(termType);
    }
    public CreateThreadAnnotationStatisticController(ResourceReader arg0) throws IOException
    {
      super(arg0);
    }
  }
  
  /**
   * Same constructor pattern as the calling variant: with no arguments it wraps null, with a
   * ResourceName it wraps that name plus a CreateOpenSocketFilter, and with a ResourceReader it
   * reads its state back.
   */
  @ResourceNameElementTag("create open socket statistic controller for the network io trace")
  public static final class CreateOpenSocketStatisticController extends GenericElementWithResourceName
  {
    /**
     * The null cast again selects the ResourceName overload over the ResourceReader one.
     */
    public CreateOpenSocketStatisticController()
    {
      super((ResourceName)null);
    }
    
    /**
     * The filter element is added here, not by the caller, so a caller must not add a
     * CreateOpenSocketFilter to rn itself, or the wrapped name would contain it twice.
     */
    public CreateOpenSocketStatisticController(ResourceName rn)
    {
      super(rn.addElement(new CreateOpenSocketFilter()));
    }
    
    /**
     * Any IOException from reading the stored element is passed to the caller unchanged.
     */
    public CreateOpenSocketStatisticController(ResourceReader arg0) throws IOException
    {
      super(arg0);
    }
  }
  
  @ResourceNameElementTag("create detailed socket statistic controller for the network io trace")
  public static final class CreateDetailedSocketStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create socket latency statistic controller for the network io trace")
  public static final class CreateSocketLatencyStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create socket statistic controller for the network io trace")
  public static final class CreateSocketStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create calling detailed socket statistic controller for the network io trace")
  public static final class CreateCallingDetailedSocketStatisticController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create calling socket statistic controller for the network io trace")
  public static final class CreateCallingSocketStatisticController extends GenericResourceNameElement
  {
    //default
  }

  @ResourceNameElementTag("create called socket statistic controller for the network io trace")
  public static final class CreateCalledSocketStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  /**
   * Third open socket variant, built the same way as the other two; a change to how one of them
   * wraps its name should be made in all three.
   */
  @ResourceNameElementTag("create called open socket statistic controller for the network io trace")
  public static final class CreateCalledOpenSocketStatisticController extends GenericElementWithResourceName
  {
    public CreateCalledOpenSocketStatisticController()
    {
      super((ResourceName)null);
    }
    
    public CreateCalledOpenSocketStatisticController(ResourceName rn)
    {
      super(rn.addElement(new CreateOpenSocketFilter()));
    }
    
    public CreateCalledOpenSocketStatisticController(ResourceReader arg0) throws IOException
    {
      super(arg0);
    }
  }
  
  @ResourceNameElementTag("create host statistic controller for the network io trace")
  public static final class CreateHostStatisticController extends GenericResourceNameElement
  {
    //default
  }
  
  @ResourceNameElementTag("create called host statistic controller for the network io trace")
  public static final class CreateCalledHostStatisticController extends GenericResourceNameElement
  {
    //default
  }

  /**
   * Filter elements pass a MethodFilter array to GenericMethodFilterElement, so two instances of
   * this class can differ by their filters, not only by their type.
   */
  @ResourceNameElementTag("create called filter tree controller for the network io trace")
  public static final class CreateCalledFilterTreeController extends GenericMethodFilterElement
  {
    /**
     * The array is passed straight to the base class; this constructor does not check it for null
     * or for being empty.
     */
    public CreateCalledFilterTreeController(MethodFilter[] mf)
    {
      super(mf);
    }
    /**
     * Rebuilds the filters from a ResourceReader; a failed read ends construction with an
     * IOException.
     */
    public CreateCalledFilterTreeController(final ResourceReader ibr) throws IOException
    {
      super(ibr);
    }
  }

  /**
   * Statistic counterpart of CreateCalledFilterTreeController, with the same two constructors and
   * its own tag.
   */
  @ResourceNameElementTag("create called filter statistic controller for the network io trace")
  public static final class CreateCalledFilterStatisticController extends GenericMethodFilterElement
  {
    public CreateCalledFilterStatisticController(MethodFilter[] mf)
    {
      super(mf);
    }
    public CreateCalledFilterStatisticController(final ResourceReader ibr) throws IOException
    {
      super(ibr);
    }
  }
  
  /**
   * Time series elements, like the empty elements above, carry no data and rely only on the base
   * class's default constructor.
   */
  @ResourceNameElementTag("create time series controller for the network io trace")
  public static final class CreateTimeSeriesController extends GenericResourceNameElement
  {
  }
  
  @ResourceNameElementTag("create called time series controller for the network io trace")
  public static final class CreateCalledTimeSeriesController extends GenericResourceNameElement
  {
  }  
  
  /**
   * Appears late in the file but pairs with CreateDetailedSocketStatisticController and
   * CreateCallingDetailedSocketStatisticController as the third detailed socket variant.
   */
  @ResourceNameElementTag("create called detailed socket statistic controller for the network io trace")
  public static final class CreateCalledDetailedSocketStatisticController extends GenericResourceNameElement
  {
  }
  
  /**
   * Plain service statistic element, the counterpart of the CreateCalled and CreateCalling service
   * statistic elements declared above.
   */
  @ResourceNameElementTag("create service statistic controller for the network io trace")
  public static final class CreateServiceStatisticController extends GenericResourceNameElement
  {
    //default
  }
}
