/*
 * Declares the resource name element types for the I/O trace, each a final nested class identified
 * by the text of its ResourceNameElementTag annotation. The tags fall into called, calling and
 * unqualified sets, and all three cover thread name, thread annotation, thread id, file, detailed
 * file and open file providers. Classes with an empty body take everything from
 * GenericResourceNameElement. The others carry a thread annotation number, a ResourceName or a
 * MethodFilter array, and hand both their value constructor and their reader constructor straight
 * to their base class.
 */
package com.sap.jvm.profiling.presentation.typed.io;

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
 * Serves only as a namespace and has no members of its own besides the nested element classes.
 */
public final class Elements {

    /**
     * The tag text is the annotation value exactly as written, including the mix of "io trace" and
     * "I/O trace" wording, so editing it changes the tag the class is declared with; as written,
     * no two classes here share a tag.
     */
    @ResourceNameElementTag("create called thread name statistic provider for the io trace")
    public static final class CreateCalledThreadNameStatisticProvider extends GenericResourceNameElement {}

    /**
     * Stores its int annotation in GenericThreadAnnotationElement rather than in a field of its
     * own.
     */
    @ResourceNameElementTag("create called thread annotation statistic provider for the io trace")
    public static final class CreateCalledThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement {
      /**
       * Passes the annotation number to the base class unchanged; this constructor does no checks
       * of its own.
       */
      public CreateCalledThreadAnnotationStatisticProvider(int annotation) {
        super(annotation);
      }

      /**
       * Lets the base class consume the serialized form, so reading is defined in one place for
       * all three thread annotation providers.
       */
      public CreateCalledThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    @ResourceNameElementTag("create called thread id statistic provider for the io trace")
    public static final class CreateCalledThreadIdStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called time series provider for the io trace")
    public static final class CreateCalledTimeSeriesProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called method statistic by class loader provider for the io trace")
    public static final class CreateCalledMethodStatisticByClassLoaderProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called method statistic by class provider for the io trace")
    public static final class CreateCalledMethodStatisticByClassProvider extends GenericResourceNameElement {}

    /**
     * The tree providers in the called and calling sets differ from the statistic providers here
     * only by their tag text.
     */
    @ResourceNameElementTag("create called method tree provider for the io trace")
    public static final class CreateCalledMethodTreeProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called method statistic by package tree provider for the io trace")
    public static final class CreateCalledMethodStatisticByPackageTreeProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called method statistic by package provider for the io trace")
    public static final class CreateCalledMethodStatisticByPackageProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called file statistic provider for the io trace")
    public static final class CreateCalledFileStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create called detailed file statistic provider for the io trace")
    public static final class CreateCalledDetailedFileStatisticProvider extends GenericResourceNameElement {}

    /**
     * Unlike the file and detailed file providers, the open file provider carries a ResourceName
     * held by GenericElementWithResourceName.
     */
    @ResourceNameElementTag("create called open file statistic provider for the io trace")
    public static final class CreateCalledOpenFileStatisticProvider extends GenericElementWithResourceName {
      public CreateCalledOpenFileStatisticProvider(ResourceName name) {
        super(name);
      }

      public CreateCalledOpenFileStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    @ResourceNameElementTag("create called method statistic provider for the I/O trace")
    public static final class CreateCalledMethodStatisticProvider extends GenericResourceNameElement {}

    /**
     * Carries a MethodFilter array in GenericMethodFilterElement; only the called set has
     * filter-based providers.
     */
    @ResourceNameElementTag("create called filter tree provider for the io trace")
    public static final class CreateCalledFilterTreeProvider extends GenericMethodFilterElement {

      /**
       * The array goes to the base class exactly as given, so how an empty or null array is
       * handled depends on GenericMethodFilterElement.
       */
      public CreateCalledFilterTreeProvider(MethodFilter[] filters) {
        super(filters);
      }

      public CreateCalledFilterTreeProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    /**
     * Has the same filter payload as the filter tree provider and is told apart from it only by
     * its tag.
     */
    @ResourceNameElementTag("create called filter statistic provider for the io trace")
    public static final class CreateCalledFilterStatisticProvider extends GenericMethodFilterElement {

      public CreateCalledFilterStatisticProvider(MethodFilter[] filters) {
        super(filters);
      }

      public CreateCalledFilterStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    /**
     * The calling set starts here, and most of its tags use the "I/O trace" wording, while the
     * called and unqualified sets mostly use "io trace".
     */
    @ResourceNameElementTag("create calling thread name statistic provider for the I/O trace")
    public static final class CreateCallingThreadNameStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling thread annotation statistic provider for the I/O trace")
    public static final class CreateCallingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement {
      public CreateCallingThreadAnnotationStatisticProvider(int annotation) {
        super(annotation);
      }

      public CreateCallingThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    @ResourceNameElementTag("create calling thread id statistic provider for the I/O trace")
    public static final class CreateCallingThreadIdStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling method statistic provider for the I/O trace")
    public static final class CreateCallingMethodStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling method statistic by class loader provider for the I/O trace")
    public static final class CreateCallingMethodStatisticByClassLoaderProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling method statistic by package provider for the I/O trace")
    public static final class CreateCallingMethodStatisticByPackageProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling method statistic by package tree provider for the I/O trace")
    public static final class CreateCallingMethodStatisticByPackageTreeProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling method statistic by class provider for the I/O trace")
    public static final class CreateCallingMethodStatisticByClassProvider extends GenericResourceNameElement {}

    /**
     * From here on, the calling set's tags switch to the "io trace" wording.
     */
    @ResourceNameElementTag("create calling method tree provider for the io trace")
    public static final class CreateCallingMethodTreeProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling file statistic provider for the io trace")
    public static final class CreateCallingFileStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create calling detailed file statistic provider for the io trace")
    public static final class CreateCallingDetailedFileStatisticProvider extends GenericResourceNameElement {}

    /**
     * Mirrors the called open file provider and has the same pair of ResourceName and reader
     * constructors.
     */
    @ResourceNameElementTag("create calling open file statistic provider for the io trace")
    public static final class CreateCallingOpenFileStatisticProvider extends GenericElementWithResourceName {
      public CreateCallingOpenFileStatisticProvider(ResourceName name) {
        super(name);
      }

      public CreateCallingOpenFileStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    /**
     * The unqualified set starts here; its tags have no called or calling qualifier.
     */
    @ResourceNameElementTag("create file statistic provider for the io trace")
    public static final class CreateFileStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create detailed file statistic provider for the io trace")
    public static final class CreateDetailedFileStatisticProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create open file statistic provider for the io trace")
    public static final class CreateOpenFileStatisticProvider extends GenericElementWithResourceName {
      public CreateOpenFileStatisticProvider(ResourceName name) {
        super(name);
      }

      public CreateOpenFileStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    /**
     * Only the called and unqualified sets have a time series provider; the calling set has none.
     */
    @ResourceNameElementTag("create time series provider for the io trace")
    public static final class CreateTimeSeriesProvider extends GenericResourceNameElement {}

    @ResourceNameElementTag("create thread name statistic provider for the io trace")
    public static final class CreateThreadNameStatisticProvider extends GenericResourceNameElement {}

    /**
     * The third thread annotation provider, built the same way as the called and calling ones.
     */
    @ResourceNameElementTag("create thread annotation statistic provider for the I/O trace")
    public static final class CreateThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement {
      public CreateThreadAnnotationStatisticProvider(int annotation) {
        super(annotation);
      }

      public CreateThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
        super(reader);
      }
    }

    /**
     * Like every body-less class here, it gets only the implicit no-argument constructor and all
     * other behaviour from GenericResourceNameElement.
     */
    @ResourceNameElementTag("create thread id statistic provider for the io trace")
    public static final class CreateThreadIdStatisticProvider extends GenericResourceNameElement {}

}
