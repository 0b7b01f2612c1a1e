/*
 * Declares the method parameter trace's element types as final nested classes, each with its own
 * @ResourceNameElementTag string and constructors that forward to one generic base. Most use the
 * stateless GenericResourceNameElement. The thread annotation element carries an int index and the
 * snapshot element an int time stamp. Both of those can also be rebuilt from a ResourceReader,
 * which passes on any IOException.
 */
package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

import java.io.IOException;

/**
 * Only groups the nested classes. The io and net packages have outer classes of the same name, so
 * shared names such as CreateThreadIdStatistic need a package qualifier when both are in use.
 */
public class Elements {

  @ResourceNameElementTag("create method parameter statistic for the method parameter trace")
  public static final class CreateMethodParameterStatistic extends GenericResourceNameElement {
    public CreateMethodParameterStatistic() {
      super();
    }
  }

  /**
   * This tag does not end with "for the method parameter trace" the way most of its neighbours do.
   */
  @ResourceNameElementTag("create parameter values statistic")
  public static final class CreateParameterValuesStatistic extends GenericResourceNameElement {
    public CreateParameterValuesStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create method invocation statistic for the method parameter trace")
  public static final class CreateMethodInvocationStatistic extends GenericResourceNameElement {
    public CreateMethodInvocationStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create time series collection for the method parameter trace")
  public static final class CreateMptTimeSeriesCollection extends GenericResourceNameElement {
    public CreateMptTimeSeriesCollection() {
      super();
    }
  }

  /**
   * Its tag puts "mpt" first instead of naming the trace at the end. Only this class and the
   * snapshot element take constructor arguments.
   */
  @ResourceNameElementTag("create mpt thread annotation statistic")
  public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {

    /**
     * The index goes to the base as given, with no range check here.
     */
    public CreateThreadAnnotationStatistic(int annotationIndex) {
      super(annotationIndex);
    }
    
    public CreateThreadAnnotationStatistic(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }

  @ResourceNameElementTag("create thread id statistic for the method parameter trace")
  public static final class CreateThreadIdStatistic extends GenericResourceNameElement {
    public CreateThreadIdStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create thread name statistic for the method parameter trace")
  public static final class CreateThreadNameStatistic extends GenericResourceNameElement {
    public CreateThreadNameStatistic() {
      super();
    }
  }

  @ResourceNameElementTag("create calling method tree for the method parameter trace")
  public static final class CreateCallingMethodTree extends GenericResourceNameElement {
    public CreateCallingMethodTree() {
      super();
    }
  }

  @ResourceNameElementTag("create MPT exit value for the mpt trace")
  public static final class CreateMptExitValueOracle extends GenericResourceNameElement {
    public CreateMptExitValueOracle() {
      super();
    }
  }

  /**
   * The only element here whose tag does not begin with "create"; it is built from an int time
   * stamp or a reader.
   */
  @ResourceNameElementTag("method parameter snapshot element")
  public static final class MethodParameterSnapshotElement extends GenericSnapshotElement {

    public MethodParameterSnapshotElement(int timeStamp) {
      super(timeStamp);
    }
    
    /**
     * Any IOException from reading through resourceReader reaches the caller.
     */
    public MethodParameterSnapshotElement(ResourceReader resourceReader) throws IOException {
      super(resourceReader);
    }
  }
}
