/*
 * Gathers final nested element classes, each marked by the text of a ResourceNameElementTag
 * annotation and declaring no fields or methods of its own, so whatever an element holds lives in
 * its superclass. Most extend GenericResourceNameElement and are built only through Java's
 * implicit no-argument constructor. The rest forward to GenericSnapshotElement,
 * GenericThreadAnnotationElement, GenericMethodFilterElement or GenericElementWithResourceName
 * through exactly two constructors each. One takes a value, namely a runtime version, a
 * MethodFilter array or a ResourceName, and the other takes a ResourceReader and may throw
 * IOException. Only the network snapshot element also carries a SnapshotTypeTag.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class Elements {
    
    /**
     * The only class here with a SnapshotTypeTag, binding it to SnapshotType.NETWORK_SNAPSHOT in
     * addition to its resource name tag; every other class in this file carries the resource name
     * tag alone.
     */
    @ResourceNameElementTag("network snapshot element")
    @SnapshotTypeTag(SnapshotType.NETWORK_SNAPSHOT)
    public static final class NetworkSnapshotElement extends GenericSnapshotElement {

        /**
         * Builds the element from an int runtime version, handed straight to
         * GenericSnapshotElement with no range check in this class.
         */
        public NetworkSnapshotElement(int snapshotRuntimeVersion) {
            super(snapshotRuntimeVersion);
        }

        /**
         * Builds the element from a ResourceReader; an IOException raised while the superclass
         * reads propagates unchanged to the caller, and because the constructor then fails, no
         * partly built element is ever returned.
         */
        public NetworkSnapshotElement(ResourceReader reader) throws IOException {
            super(reader);
        }
        
    }

    /**
     * With no constructor declared, Java supplies a public no-argument one that calls
     * GenericResourceNameElement's no-argument constructor; declaring any other constructor here
     * would drop it and break every new CreateStackStatistic() call.
     */
    @ResourceNameElementTag("create network I/O stack statistic")
    public static final class CreateStackStatistic extends GenericResourceNameElement{
        // EmptyConstructor
    }
    
    /**
     * Its body is identical to the stack statistic element above, and so are those of the thread
     * id and calling thread name elements below; the class and its tag string are the only things
     * that set these empty elements apart.
     */
    @ResourceNameElementTag("create thread name statistic for the network io trace")
    public static final class CreateThreadNameStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create thread id statistic for the network io trace")
    public static final class CreateThreadIdStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Unlike its no-argument neighbours, this extends GenericThreadAnnotationElement and declares
     * two constructors, so Java adds no implicit one and it must be built from a runtime version
     * or from a ResourceReader.
     */
    @ResourceNameElementTag("create thread annotation statistic for the network io trace")
    public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement {
        /**
         * Passes the runtime version through unchanged, with no check in this class.
         */
        public CreateThreadAnnotationStatistic(int snapshotRuntimeVersion) {
            super(snapshotRuntimeVersion);
        }
        /**
         * Reads through the superclass; a failed read surfaces as IOException and leaves no
         * instance behind.
         */
        public CreateThreadAnnotationStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    @ResourceNameElementTag("create calling thread name statistic for the network I/O trace")
    public static final class CreateCallingThreadNameStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling thread id statistic for the network I/O trace")
    public static final class CreateCallingThreadIdStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Declares the same version and reader constructor pair as the thread annotation element
     * above, so it too has no no-argument form.
     */
    @ResourceNameElementTag("create calling thread annotation statistic for the network I/O trace")
    public static final class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement {
        public CreateCallingThreadAnnotationStatistic(int snapshotRuntimeVersion) {
            super(snapshotRuntimeVersion);
        }
        public CreateCallingThreadAnnotationStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Built on GenericMethodFilterElement; the MethodFilter array given to the first constructor
     * reaches the superclass as the same array reference, and this class applies no null or length
     * check to it.
     */
    @ResourceNameElementTag("create called filter tree for the network io trace")
    public static final class CreateCalledFilterTree extends GenericMethodFilterElement {
        public CreateCalledFilterTree(MethodFilter[] filters) {
            super(filters);
        }
        public CreateCalledFilterTree(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Takes no arguments, in contrast to the called filter tree just above, which has to be given
     * its MethodFilter array or a reader.
     */
    @ResourceNameElementTag("create calling method tree for the network io trace")
    public static final class CreateCallingMethodTree extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called method statistic for the network io trace")
    public static final class CreateCalledMethodStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling method statistic for the network I/O trace")
    public static final class CreateCallingMethodStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Tags in this class use the spelling "I/O" while others, such as the called variant below,
     * use "io"; each annotation value is a separate literal, so changing one spelling changes that
     * element's tag only.
     */
    @ResourceNameElementTag("create calling method statistic by package tree for the network I/O trace")
    public static final class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called method statistic by package tree for the network io trace")
    public static final class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called method statistic by class loader for the network io trace")
    public static final class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling method statistic by class loader for the network I/O trace")
    public static final class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called method statistic by class for the network io trace")
    public static final class CreateCalledMethodStatisticByClass extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling method statistic by class for the network I/O trace")
    public static final class CreateCallingMethodStatisticByClass extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called method statistic by package for the network io trace")
    public static final class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling method statistic by package for the network I/O trace")
    public static final class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create network connection oracle for the network io trace")
    public static final class CreateNetworkConnectionOracle extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create socket statistic for the network io trace")
    public static final class CreateSocketStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create detailed socket statistic for the network io trace")
    public static final class CreateDetailedSocketStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling detailed socket statistic for the network io trace")
    public static final class CreateCallingDetailedSocketStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Despite the filter wording in its tag, this extends GenericResourceNameElement rather than
     * GenericMethodFilterElement, so it takes no MethodFilter array.
     */
    @ResourceNameElementTag("create open socket filter for the network io trace")
    public static final class CreateOpenSocketFilter extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Extends GenericElementWithResourceName, so, unlike the plain socket statistic elements, each
     * instance is built from a ResourceName given at construction or from a ResourceReader; there
     * is no no-argument form.
     */
    @ResourceNameElementTag("create open socket statistic for the network io trace")
    public static final class CreateOpenSocketStatistic extends GenericElementWithResourceName {
        /**
         * Passes the ResourceName straight to the superclass with no null check in this class.
         */
        public CreateOpenSocketStatistic(ResourceName resourceName) {
           super(resourceName);
        }
        public CreateOpenSocketStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    /**
     * Same constructor pair as the open socket statistic above; only the tag text differs.
     */
    @ResourceNameElementTag("create calling open socket statistic for the network io trace")
    public static final class CreateCallingOpenSocketStatistic extends GenericElementWithResourceName {
        public CreateCallingOpenSocketStatistic(ResourceName resourceName) {
            super(resourceName);
        }
        public CreateCallingOpenSocketStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    @ResourceNameElementTag("create socket latency statistic for the network io trace")
    public static final class CreateSocketLatencyStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create host statistic for the network io trace")
    public static final class CreateHostStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling host statistic for the network I/O trace")
    public static final class CreateCallingHostStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create service statistic for the network io trace")
    public static final class CreateServiceStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create calling service statistic for the network I/O trace")
    public static final class CreateCallingServiceStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create time series collection for the network io trace")
    public static final class CreateNetTimeSeriesCollection extends GenericResourceNameElement {
        // EmptyConstructor
    }

    @ResourceNameElementTag("create called time series collection for the network io trace")
    public static final class CreateCalledTimeSeriesCollection extends GenericResourceNameElement {
        // EmptyConstructor
    }

    @ResourceNameElementTag("create calling socket statistic for the network io trace")
    public static final class CreateCallingSocketStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }

    /**
     * Shares the constructor pair of the called filter tree element: a MethodFilter array, passed
     * on without a check here, or a ResourceReader whose read may throw IOException.
     */
    @ResourceNameElementTag("create called filter statistic for the network io trace")
    public static final class CreateCalledFilterStatistic extends GenericMethodFilterElement {

        public CreateCalledFilterStatistic(MethodFilter[] filters) {
            super(filters);
        }

        public CreateCalledFilterStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
        
    }

    @ResourceNameElementTag("create called thread name statistic for the network io trace")
    public static final class CreateCalledThreadNameStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called thread id statistic for the network io trace")
    public static final class CreateCalledThreadIdStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Third element built on GenericThreadAnnotationElement, with the same version and reader
     * constructors as the other two and no implicit no-argument constructor.
     */
    @ResourceNameElementTag("create called thread annotation statistic for the network io trace")
    public static final class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement {
        public CreateCalledThreadAnnotationStatistic(int snapshotRuntimeVersion) {
            super(snapshotRuntimeVersion);
        }
        public CreateCalledThreadAnnotationStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    @ResourceNameElementTag("create called method tree for the network io trace")
    public static final class CreateCalledMethodTree extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * Third element taking a ResourceName, mirroring the open socket and calling open socket
     * statistics; callers must supply a ResourceName or a reader.
     */
    @ResourceNameElementTag("create called open socket statistic for the network io trace")
    public static final class CreateCalledOpenSocketStatistic extends GenericElementWithResourceName {
        public CreateCalledOpenSocketStatistic(ResourceName resourceName) {
            super(resourceName);
        }
        public CreateCalledOpenSocketStatistic(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
    
    @ResourceNameElementTag("create called socket statistic for the network io trace")
    public static final class CreateCalledSocketStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called detailed socket statistic for the network io trace")
    public static final class CreateCalledDetailedSocketStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    @ResourceNameElementTag("create called host statistic for the network io trace")
    public static final class CreateCalledHostStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
    /**
     * A further element kind follows the shape used throughout: a public static final nested class
     * with a ResourceNameElementTag, either declaring no constructor or forwarding a value
     * constructor and a ResourceReader constructor to its superclass.
     */
    @ResourceNameElementTag("create called service statistic for the network io trace")
    public static final class CreateCalledServiceStatistic extends GenericResourceNameElement {
        // EmptyConstructor
    }
    
}
