/*
 * Declares the I/O trace's element types as final nested classes. Each class carries its own
 * @ResourceNameElementTag string and adds only constructors that forward to one generic base. The
 * base decides what an element carries: GenericResourceNameElement carries nothing,
 * GenericElementWithResourceName a ResourceName, GenericThreadAnnotationElement an int index,
 * GenericMethodFilterElement a MethodFilter array and GenericSnapshotElement an int time stamp.
 * Every class whose base carries a value also has a ResourceReader constructor that passes on any
 * IOException. The no-argument classes have only the empty constructor.
 */
package com.sap.jvm.profiling.snapshot.io;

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
 * Declares no members of its own and only groups the nested classes under one outer name. The net
 * and mpt packages have outer classes named Elements with nested classes of the same names, such
 * as CreateThreadIdStatistic. Code that uses more than one of them must qualify by package.
 */
public class Elements {

  /**
   * A stateless element that adds no fields; its constructor only calls the no-argument base,
   * which Java would insert anyway. Every GenericResourceNameElement subclass below has this
   * shape. A new one needs a new class name and a tag string, since each class here has a tag
   * distinct from the rest.
   */
  @ResourceNameElementTag("create file statistic for the io trace")
  public static final class CreateFileStatistic extends GenericResourceNameElement {
    public CreateFileStatistic() {
      super();
    }
  }

  /**
   * Unlike its neighbours, this tag does not name the trace. The net package's "create network I/O
   * stack statistic" keeps the two strings apart.
   */
  @ResourceNameElementTag("create I/O stack statistic")
  public static final class CreateStackStatistic extends GenericResourceNameElement {
    public CreateStackStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create detailed file statistic for the io trace")
  public static final class CreateDetailedFileStatistic extends GenericResourceNameElement {
    public CreateDetailedFileStatistic() {
      super();
    }
  }

  /**
   * Needs a ResourceName, so it cannot be created empty like the statistics above. The Called and
   * Calling open-file elements further down use the same base and constructor pair.
   */
  @ResourceNameElementTag("create open file statistic for the io trace")
  public static final class CreateOpenFileStatistic extends GenericElementWithResourceName {
    
    /**
     * Wraps a ResourceName already in hand; nothing is read here, so this path throws no checked
     * exception.
     */
    public CreateOpenFileStatistic(ResourceName resourceName) {
      super(resourceName);
    }
    
    /**
     * Reads the element through resourceReader. An IOException from the read reaches the caller,
     * and no instance is returned.
     */
    public CreateOpenFileStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Sits beside the open-file statistic but takes no ResourceName; it uses the stateless base.
   */
  @ResourceNameElementTag("create open file filter for the io trace")
  public static final class CreateOpenFileFilter extends GenericResourceNameElement {
    public CreateOpenFileFilter() {
      super();
    }
  }

  /**
   * Start of the called-method statistics: the plain form and four grouped forms (by class, class
   * loader, package and package tree). All use the stateless base and differ only in type and tag.
   */
  @ResourceNameElementTag("create called method statistic for the io trace")
  public static final class CreateCalledMethodStatistic extends GenericResourceNameElement {
    public CreateCalledMethodStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by class for the io trace")
  public static final class CreateCalledMethodStatisticByClass extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByClass() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by class loader for the io trace")
  public static final class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByClassLoader() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by package for the io trace")
  public static final class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByPackage() {
      super();
    }
  }

  @ResourceNameElementTag("create called method statistic by package tree for the io trace")
  public static final class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
    public CreateCalledMethodStatisticByPackageTree() {
      super();
    }
  }

  @ResourceNameElementTag("create thread id statistic for the io trace")
  public static final class CreateThreadIdStatistic extends GenericResourceNameElement {
    public CreateThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create thread name statistic for the io trace")
  public static final class CreateThreadNameStatistic extends GenericResourceNameElement {
    public CreateThreadNameStatistic() {
      super();
    }
  }

  /**
   * Selects one thread annotation by int index. The Called and Calling annotation elements here,
   * and those in the mpt and net packages, share this base.
   */
  @ResourceNameElementTag("create thread annotation statistic for the io trace")
  public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    /**
     * The index goes to the base as given; nothing here checks its range or sign.
     */
    public CreateThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Carries a MethodFilter array. CreateCalledFilterTree below takes the same input, and the two
   * differ only in type and tag.
   */
  @ResourceNameElementTag("create called filter statistic for the io trace")
  public static final class CreateCalledFilterStatistic extends GenericMethodFilterElement {

    /**
     * The array reference is handed on unchanged and this class keeps no field. A null or empty
     * array therefore reaches the base exactly as given.
     */
    public CreateCalledFilterStatistic(MethodFilter[] methodFilters) {
      super(methodFilters);
    }

    public CreateCalledFilterStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create called filter tree for the io trace")
  public static final class CreateCalledFilterTree extends GenericMethodFilterElement {

    public CreateCalledFilterTree(MethodFilter[] methodFilters) {
      super(methodFilters);
    }

    public CreateCalledFilterTree(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * First of the Called elements. From here to CreateCalledMethodTree, each class except that tree
   * mirrors a plain element above with the same base and constructor shape.
   */
  @ResourceNameElementTag("create called file statistic for the io trace")
  public static final class CreateCalledFileStatistic extends GenericResourceNameElement {
    public CreateCalledFileStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called open file statistic for the io trace")
  public static final class CreateCalledOpenFileStatistic extends GenericElementWithResourceName {
    
    public CreateCalledOpenFileStatistic(ResourceName resourceName) {
      super(resourceName);
    }
    
    public CreateCalledOpenFileStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create called detailed file statistic for the io trace")
  public static final class CreateCalledDetailedFileStatistic extends GenericResourceNameElement {
    public CreateCalledDetailedFileStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called thread id statistic for the io trace")
  public static final class CreateCalledThreadIdStatistic extends GenericResourceNameElement {
    public CreateCalledThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called thread name statistic for the io trace")
  public static final class CreateCalledThreadNameStatistic extends GenericResourceNameElement {
    public CreateCalledThreadNameStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create called thread annotation statistic for the io trace")
  public static final class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    public CreateCalledThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateCalledThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Shares the stateless base with CreateIOTimeSeriesCollection at the end of the file; only the
   * class and tag tell them apart.
   */
  @ResourceNameElementTag("create called time series collection for the io trace")
  public static final class CreateCalledTimeSeriesCollection extends GenericResourceNameElement {
    public CreateCalledTimeSeriesCollection() {
      super();
    }
  }

  @ResourceNameElementTag("create called method tree for the io trace")
  public static final class CreateCalledMethodTree extends GenericResourceNameElement {
    public CreateCalledMethodTree() {
      super();
    }
  }

  /**
   * First of the Calling elements. The group has file, open-file and detailed-file statistics, a
   * method tree, five method statistics, then thread id, name and annotation elements.
   */
  @ResourceNameElementTag("create calling file statistic for the io trace")
  public static final class CreateCallingFileStatistic extends GenericResourceNameElement {
    public CreateCallingFileStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling open file statistic for the io trace")
  public static final class CreateCallingOpenFileStatistic extends GenericElementWithResourceName {
    
    public CreateCallingOpenFileStatistic(ResourceName resourceName) {
      super(resourceName);
    }
    
    public CreateCallingOpenFileStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create calling detailed file statistic for the io trace")
  public static final class CreateCallingDetailedFileStatistic extends GenericResourceNameElement {
    public CreateCallingDetailedFileStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method tree for the io trace")
  public static final class CreateCallingMethodTree extends GenericResourceNameElement {
    public CreateCallingMethodTree() {
      super();
    }
  }

  /**
   * Tags from here through CreateCallingThreadAnnotationStatistic spell the trace "I/O trace",
   * unlike the "io trace" of earlier tags. Each string is the annotation value verbatim.
   */
  @ResourceNameElementTag("create calling method statistic for the I/O trace")
  public static final class CreateCallingMethodStatistic extends GenericResourceNameElement {
    public CreateCallingMethodStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by package tree for the I/O trace")
  public static final class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByPackageTree() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by package for the I/O trace")
  public static final class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByPackage() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by class for the I/O trace")
  public static final class CreateCallingMethodStatisticByClass extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByClass() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method statistic by class loader for the I/O trace")
  public static final class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
    public CreateCallingMethodStatisticByClassLoader() {
      super();
    }
  }

  @ResourceNameElementTag("create calling thread id statistic for the I/O trace")
  public static final class CreateCallingThreadIdStatistic extends GenericResourceNameElement {
    public CreateCallingThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling thread name statistic for the I/O trace")
  public static final class CreateCallingThreadNameStatistic extends GenericResourceNameElement {
    public CreateCallingThreadNameStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling thread annotation statistic for the I/O trace")
  public static final class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    public CreateCallingThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateCallingThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  /**
   * Stands outside the Called and Calling groups; its Called counterpart is
   * CreateCalledTimeSeriesCollection.
   */
  @ResourceNameElementTag("create time series collection for the io trace")
  public static final class CreateIOTimeSeriesCollection extends GenericResourceNameElement {
    public CreateIOTimeSeriesCollection() {
      super();
    }
  }

  /**
   * The only class here built on GenericSnapshotElement, and the only tag that does not begin with
   * "create".
   */
  @ResourceNameElementTag("io snapshot element")
  public static final class IOSnapshotElement extends GenericSnapshotElement {

    /**
     * The time stamp is passed on as a 32-bit int with no conversion or check here.
     */
    public IOSnapshotElement(int timeStamp) {
      super(timeStamp);
    }
    
    /**
     * Builds the element from resourceReader; any IOException from reading reaches the caller.
     */
    public IOSnapshotElement(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }
}
