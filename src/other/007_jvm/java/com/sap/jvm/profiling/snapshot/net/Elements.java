/*
 * Declares the network I/O trace's element types as final nested classes, each with its own
 * @ResourceNameElementTag string and constructors that forward to one generic base. Open-socket
 * elements carry a ResourceName, thread annotation elements an int index and called filter
 * elements a MethodFilter array. The snapshot element carries an int time stamp, and all other
 * classes use the stateless base. Each value-carrying class also has a ResourceReader constructor
 * that passes on any IOException. The layout follows the io package, with sockets in place of
 * files plus host, service, latency and connection elements.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Only a namespace for the nested classes. Many simple names repeat those in the io package, such
 * as CreateStackStatistic and CreateCalledMethodTree, so code using both must qualify one by
 * package.
 */
public class Elements {

  /**
   * A stateless socket statistic. Like every GenericResourceNameElement subclass here, it adds no
   * fields and its constructor only calls the no-argument base, which Java would insert anyway.
   */
  @ResourceNameElementTag("create socket statistic for the network io trace")
  public static final class CreateSocketStatistic extends GenericResourceNameElement {
    public CreateSocketStatistic() {
      super();
    }
  }

  /**
   * The word "network" keeps this tag distinct from the io package's "create I/O stack statistic".
   */
  @ResourceNameElementTag("create network I/O stack statistic")
  public static final class CreateStackStatistic extends GenericResourceNameElement {
    public CreateStackStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create detailed socket statistic for the network io trace")
  public static final class CreateDetailedSocketStatistic extends GenericResourceNameElement {
    public CreateDetailedSocketStatistic() {
      super();
    }
  }

  /**
   * Needs a ResourceName, so it cannot be created empty as the socket statistics above are. The
   * Called and Calling open-socket elements use the same base and constructor pair.
   */
  @ResourceNameElementTag("create open socket statistic for the network io trace")
  public static final class CreateOpenSocketStatistic extends GenericElementWithResourceName {

    /**
     * Takes an existing ResourceName; nothing is read, so no checked exception can arise.
     */
    public CreateOpenSocketStatistic(ResourceName resourceName) {
      super(resourceName);
    }

    /**
     * Reads the element through resourceReader. Any IOException reaches the caller and no instance
     * is returned.
     */
    public CreateOpenSocketStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Follows the open-socket statistic but takes no ResourceName; it uses the stateless base.
   */
  @ResourceNameElementTag("create open socket filter for the network io trace")
  public static final class CreateOpenSocketFilter extends GenericResourceNameElement {
    public CreateOpenSocketFilter() {
      super();
    }
  }

  @ResourceNameElementTag("create thread id statistic for the network io trace")
  public static final class CreateThreadIdStatistic extends GenericResourceNameElement {
    public CreateThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create thread name statistic for the network io trace")
  public static final class CreateThreadNameStatistic extends GenericResourceNameElement {
    public CreateThreadNameStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create thread annotation statistic for the network io trace")
  public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    /**
     * The index is passed to the base as given; nothing here checks its range.
     */
    public CreateThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create time series collection for the network io trace")
  public static final class CreateNetTimeSeriesCollection extends GenericResourceNameElement {
    public CreateNetTimeSeriesCollection() {
      super();
    }
  }

  /**
   * Service and host statistics appear in plain, Called and Calling forms in this file and have no
   * counterpart in the io package.
   */
  @ResourceNameElementTag("create service statistic for the network io trace")
  public static final class CreateServiceStatistic extends GenericResourceNameElement {
    public CreateServiceStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create host statistic for the network io trace")
  public static final class CreateHostStatistic extends GenericResourceNameElement {
    public CreateHostStatistic() {
      super();
    }
  }

  /**
   * Start of the called-method elements: the plain statistic, four grouped forms (class, class
   * loader, package, package tree) and a method tree. All of them are stateless.
   */
  @ResourceNameElementTag("create called method statistic for the network io trace")
  public static final class CreateCalledMethodStatistic extends GenericResourceNameElement {
    public CreateCalledMethodStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by class for the network io trace")
  public static final class CreateCalledMethodStatisticByClass extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByClass() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by class loader for the network io trace")
  public static final class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByClassLoader() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by package for the network io trace")
  public static final class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByPackage() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by package tree for the network io trace")
  public static final class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByPackageTree() {
      super();
    }
  }

  @ResourceNameElementTag("create called method tree for the network io trace")
  public static final class CreateCalledMethodTree extends GenericResourceNameElement {
    public CreateCalledMethodTree() {
      super();
    }
  }

  /**
   * Takes a MethodFilter array. CreateCalledFilterTree below takes the same input, and the two
   * differ only in type and tag.
   */
  @ResourceNameElementTag("create called filter statistic for the network io trace")
  public static final class CreateCalledFilterStatistic extends GenericMethodFilterElement {

    /**
     * The array is handed on unchanged and no field keeps it here, so a null or empty array
     * reaches the base as given.
     */
    public CreateCalledFilterStatistic(MethodFilter[] methodFilters) {
      super(methodFilters);
    }

    public CreateCalledFilterStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create called filter tree for the network io trace")
  public static final class CreateCalledFilterTree extends GenericMethodFilterElement {

    public CreateCalledFilterTree(MethodFilter[] methodFilters) {
      super(methodFilters);
    }

    public CreateCalledFilterTree(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * First of the Called socket elements. Each class from here to CreateCalledServiceStatistic
   * pairs with a plain element above that has the same base and constructor shape.
   */
  @ResourceNameElementTag("create called socket statistic for the network io trace")
  public static final class CreateCalledSocketStatistic extends GenericResourceNameElement {
    public CreateCalledSocketStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called open socket statistic for the network io trace")
  public static final class CreateCalledOpenSocketStatistic extends GenericElementWithResourceName {

    public CreateCalledOpenSocketStatistic(ResourceName resourceName) {
      super(resourceName);
    }

    public CreateCalledOpenSocketStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create called detailed socket statistic for the network io trace")
  public static final class CreateCalledDetailedSocketStatistic extends GenericResourceNameElement {
    public CreateCalledDetailedSocketStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called thread id statistic for the network io trace")
  public static final class CreateCalledThreadIdStatistic extends GenericResourceNameElement {
    public CreateCalledThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called thread name statistic for the network io trace")
  public static final class CreateCalledThreadNameStatistic extends GenericResourceNameElement {
    public CreateCalledThreadNameStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called thread annotation statistic for the network io trace")
  public static final class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    /**
     * The index goes to the base unchecked, as in the plain thread annotation element.
     */
    public CreateCalledThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateCalledThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create called host statistic for the network io trace")
  public static final class CreateCalledHostStatistic extends GenericResourceNameElement {
    public CreateCalledHostStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called time series collection for the network io trace")
  public static final class CreateCalledTimeSeriesCollection extends GenericResourceNameElement {
    public CreateCalledTimeSeriesCollection() {
      super();
    }
  }

  @ResourceNameElementTag("create called service statistic for the network io trace")
  public static final class CreateCalledServiceStatistic extends GenericResourceNameElement {
    public CreateCalledServiceStatistic() {
      super();
    }
  }

  /**
   * First of the Calling elements, which run to CreateCallingServiceStatistic. They cover socket,
   * open-socket and detailed-socket statistics, a method tree, five method statistics, thread id,
   * name and annotation elements, then host and service.
   */
  @ResourceNameElementTag("create calling socket statistic for the network io trace")
  public static final class CreateCallingSocketStatistic extends GenericResourceNameElement {
    public CreateCallingSocketStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling open socket statistic for the network io trace")
  public static final class CreateCallingOpenSocketStatistic extends GenericElementWithResourceName {

    /**
     * Wraps a ResourceName the same way as the other open-socket elements.
     */
    public CreateCallingOpenSocketStatistic(ResourceName resourceName) {
      super(resourceName);
    }

    public CreateCallingOpenSocketStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create calling detailed socket statistic for the network io trace")
  public static final class CreateCallingDetailedSocketStatistic extends GenericResourceNameElement {
    public CreateCallingDetailedSocketStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method tree for the network io trace")
  public static final class CreateCallingMethodTree extends GenericResourceNameElement {
    public CreateCallingMethodTree() {
      super();
    }
  }

  /**
   * Tags from here through CreateCallingServiceStatistic write "network I/O trace" instead of
   * "network io trace". Each string is the annotation value verbatim.
   */
  @ResourceNameElementTag("create calling method statistic for the network I/O trace")
  public static final class CreateCallingMethodStatistic extends GenericResourceNameElement {
    public CreateCallingMethodStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by package tree for the network I/O trace")
  public static final class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByPackageTree() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by package for the network I/O trace")
  public static final class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByPackage() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by class for the network I/O trace")
  public static final class CreateCallingMethodStatisticByClass extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByClass() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by class loader for the network I/O trace")
  public static final class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByClassLoader() {
      super();
    }
  }

  @ResourceNameElementTag("create calling thread id statistic for the network I/O trace")
  public static final class CreateCallingThreadIdStatistic extends GenericResourceNameElement {
    public CreateCallingThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling thread name statistic for the network I/O trace")
  public static final class CreateCallingThreadNameStatistic extends GenericResourceNameElement {
    public CreateCallingThreadNameStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling thread annotation statistic for the network I/O trace")
  public static final class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    /**
     * As with the other annotation elements, the index goes to the base unchecked.
     */
    public CreateCallingThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateCallingThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create calling host statistic for the network I/O trace")
  public static final class CreateCallingHostStatistic extends GenericResourceNameElement {
    public CreateCallingHostStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling service statistic for the network I/O trace")
  public static final class CreateCallingServiceStatistic extends GenericResourceNameElement {
    public CreateCallingServiceStatistic() {
      super();
    }
  }

  /**
   * This latency statistic and the connection oracle below stand outside the plain, Called and
   * Calling groups and have no io counterpart; both are stateless.
   */
  @ResourceNameElementTag("create socket latency statistic for the network io trace")
  public static final class CreateSocketLatencyStatistic extends GenericResourceNameElement {
    public CreateSocketLatencyStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create network connection oracle for the network io trace")
  public static final class CreateNetworkConnectionOracle extends GenericResourceNameElement {
    public CreateNetworkConnectionOracle() {
      super();
    }
  }

  /**
   * The only element here whose tag does not begin with "create"; it is built from an int time
   * stamp or from a reader.
   */
  @ResourceNameElementTag("network snapshot element")
  public static final class NetworkSnapshotElement extends GenericSnapshotElement {

    /**
     * The time stamp is passed on as a 32-bit int with no conversion or check.
     */
    public NetworkSnapshotElement(int timeStamp) {
      super(timeStamp);
    }
    
    /**
     * Reads the element through resourceReader; an IOException reaches the caller.
     */
    public NetworkSnapshotElement(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }
}
