/*
 * Holds the marker elements that are appended to a ResourceName, usually by helpers such as
 * CallingUtils, to say which network trace controller should be built from the stack named so far.
 * Each element carries a ResourceNameElementTag with its own distinct label. They fall into
 * called, calling and plain groups. Most carry no state. The open socket variants store a derived
 * ResourceName, the thread annotation variants store a slot, and the filter variants store method
 * filters. Every stateful element also has a ResourceReader constructor, so it can be restored
 * when a name is read back.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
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
 * This class contains all resource name elements for network controllers.
 */
public final class Elements {

	// called (incoming) controller elements

	@ResourceNameElementTag("create called method statistic controller for the network I/O trace")
	public static final class CreateCalledMethodStatisticController
	extends GenericResourceNameElement {}

	/**
	 * Appended to baseName by CallingUtils.getCalledMethodTree, which then resolves the result
	 * against parent.
	 */
	@ResourceNameElementTag("create called method tree controller for the network io trace")
	public static final class CreateCalledMethodTreeController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called time series controller for the network io trace")
	public static final class CreateCalledTimeSeriesController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called host statistic controller for the network io trace")
	public static final class CreateCalledHostStatisticController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called socket statistic controller for the network io trace")
	public static final class CreateCalledSocketStatisticController
	extends GenericResourceNameElement {}

	/**
	 * Extends GenericElementWithResourceName, so the element carries a second ResourceName, not
	 * only its tag.
	 */
	@ResourceNameElementTag("create called open socket statistic controller for the network io trace")
	public static final class CreateCalledOpenSocketStatisticController
	extends GenericElementWithResourceName {
		/**
		 * The no-argument form stores a null name.
		 */
		public CreateCalledOpenSocketStatisticController() {
			super((ResourceName)null);
		}
		/**
		 * Stores the given name with CreateOpenSocketFilter appended, not the name itself; the
		 * caller's name stays as it was, since addElement returns the extended name.
		 */
		public CreateCalledOpenSocketStatisticController(ResourceName name) {
			super(name.addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateOpenSocketFilter()));
		}
		/**
		 * Reads a stored name back through the superclass.
		 */
		public CreateCalledOpenSocketStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	@ResourceNameElementTag("create called detailed socket statistic controller for the network io trace")
	public static final class CreateCalledDetailedSocketStatisticController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called thread name statistic controller for the network io trace")
	public static final class CreateCalledThreadNameStatisticController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called thread id statistic controller for the network io trace")
	public static final class CreateCalledThreadIdStatisticController
	extends GenericResourceNameElement {}

	/**
	 * Carries a thread annotation slot, so views for different slots get different elements.
	 */
	@ResourceNameElementTag("create called thread annotation statistic controller for the network io trace")
	public static final class CreateCalledThreadAnnotationStatisticController
	extends GenericThreadAnnotationElement {
		/**
		 * The slot goes unchanged to GenericThreadAnnotationElement.
		 */
		public CreateCalledThreadAnnotationStatisticController(int slot) {
			super(slot);
		}
		/**
		 * Restores the slot through the superclass reader.
		 */
		public CreateCalledThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Carries a MethodFilter array through GenericMethodFilterElement, so the filters become part
	 * of the resource name.
	 */
	@ResourceNameElementTag("create called filter statistic controller for the network io trace")
	public static final class CreateCalledFilterStatisticController
	extends GenericMethodFilterElement {
		public CreateCalledFilterStatisticController(MethodFilter[] filters) {
			super(filters);
		}
		/**
		 * Restores the filters written for this element.
		 */
		public CreateCalledFilterStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Same filter storage as the filter statistic element; only the tag differs, and the tag
	 * selects the tree form.
	 */
	@ResourceNameElementTag("create called filter tree controller for the network io trace")
	public static final class CreateCalledFilterTreeController
	extends GenericMethodFilterElement {
		public CreateCalledFilterTreeController(MethodFilter[] filters) {
			super(filters);
		}
		public CreateCalledFilterTreeController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * The by-class, by-class-loader, by-package and by-package-tree elements mirror the calling
	 * variants further below.
	 */
	@ResourceNameElementTag("create called method statistic by class controller for the network io trace")
	public static final class CreateCalledMethodStatisticByClassController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called method statistic by class loader controller for the network io trace")
	public static final class CreateCalledMethodStatisticByClassLoaderController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called method statistic by package controller for the network io trace")
	public static final class CreateCalledMethodStatisticByPackageController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called method statistic by package tree controller for the network io trace")
	public static final class CreateCalledMethodStatisticByPackageTreeController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create called service statistic controller for the network io trace")
	public static final class CreateCalledServiceStatisticController
		extends GenericResourceNameElement{}

	// calling controller elements

	@ResourceNameElementTag("create calling host statistic controller for the network I/O trace")
	public static final class CreateCallingHostStatisticController
		extends GenericResourceNameElement {}

	/**
	 * Used two ways by CallingUtils. asCallingMethodStatistic appends it to parent.
	 * getCallingMethodStatistic appends it to baseName. Both resolve the result against parent.
	 */
	@ResourceNameElementTag("create calling method statistic controller for the network I/O trace")
	public static final class CreateCallingMethodStatisticController
		extends GenericResourceNameElement {}

	/**
	 * CallingUtils checks for this element as the last element of a name. If it is there,
	 * addJdkNetworkInliner inserts UseNonFilteredAsCallingRoots, and removeJdkNetworkInlining
	 * inserts UndoLastStackExtractorStep. getCallingMethodTree appends it after the optional root
	 * finder.
	 */
	@ResourceNameElementTag("create calling method tree controller for the network io trace")
	public static final class CreateCallingMethodTreeController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create calling method statistic by class controller for the network I/O trace")
	public static final class CreateCallingMethodStatisticByClassController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create calling method statistic by class loader controller for the network I/O trace")
	public static final class CreateCallingMethodStatisticByClassLoaderController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create calling method statistic by package controller for the network I/O trace")
	public static final class CreateCallingMethodStatisticByPackageController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create calling method statistic by package tree controller for the network I/O trace")
	public static final class CreateCallingMethodStatisticByPackageTreeController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create calling service statistic controller for the network I/O trace")
	public static final class CreateCallingServiceStatisticController
		extends GenericResourceNameElement {}

	@ResourceNameElementTag("create calling socket statistic controller for the network io trace")
	public static final class CreateCallingSocketStatisticController
		extends GenericResourceNameElement {}

	/**
	 * Calling counterpart of the called open socket element, with the same three constructors.
	 */
	@ResourceNameElementTag("create calling open socket statistic controller for the network io trace")
	public static final class CreateCallingOpenSocketStatisticController
		extends GenericElementWithResourceName {
		public CreateCallingOpenSocketStatisticController() {
			super((ResourceName)null);
		}
		/**
		 * CallingUtils.getCallingOpenSocketStatistic passes baseName here and also appends this
		 * element to that same baseName. The stored name is then baseName plus
		 * CreateOpenSocketFilter, while the resource name is baseName plus this element.
		 */
		public CreateCallingOpenSocketStatisticController(ResourceName name) {
			super(name.addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateOpenSocketFilter()));
		}
		/**
		 * Restores the stored name.
		 */
		public CreateCallingOpenSocketStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Appended to baseName by CallingUtils.getCallingDetailedSocketStatistic.
	 */
	@ResourceNameElementTag("create calling detailed socket statistic controller for the network io trace")
	public static final class CreateCallingDetailedSocketStatisticController
		extends GenericResourceNameElement {}

	/**
	 * Used by both asThreadNameStatistic, which appends it to parent, and getThreadNameStatistic,
	 * which appends it to baseName.
	 */
	@ResourceNameElementTag("create calling thread name statistic controller for the network I/O trace")
	public static final class CreateCallingThreadNameStatisticController
		extends GenericResourceNameElement {}

	/**
	 * Used the same two ways by asThreadIdStatistic and getThreadIdStatistic.
	 */
	@ResourceNameElementTag("create calling thread id statistic controller for the network I/O trace")
	public static final class CreateCallingThreadIdStatisticController
		extends GenericResourceNameElement {}

	/**
	 * Built by CallingUtils.getThreadAnnotationStatistic with the caller's slot and appended to
	 * baseName.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic controller for the network I/O trace")
	public static final class CreateCallingThreadAnnotationStatisticController
		extends GenericThreadAnnotationElement {
		/**
		 * The slot is passed straight to the superclass.
		 */
		public CreateCallingThreadAnnotationStatisticController(int slot) {
			super(slot);
		}
		public CreateCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Elements from here on name neither the called nor the calling side in their tags.
	 */
	@ResourceNameElementTag("create time series controller for the network io trace")
	public static final class CreateTimeSeriesController extends GenericResourceNameElement {}

	@ResourceNameElementTag("create host statistic controller for the network io trace")
	public static final class CreateHostStatisticController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create socket statistic controller for the network io trace")
	public static final class CreateSocketStatisticController
	extends GenericResourceNameElement {}

	/**
	 * Same stored-name construction as the called and calling open socket elements.
	 */
	@ResourceNameElementTag("create open socket statistic controller for the network io trace")
	public static final class CreateOpenSocketStatisticController
	extends GenericElementWithResourceName {
		/**
		 * Null stored name, as in the other no-argument open socket constructors.
		 */
		public CreateOpenSocketStatisticController() {
			super((ResourceName)null);
		}
		/**
		 * Appends CreateOpenSocketFilter to the given name and stores the result.
		 */
		public CreateOpenSocketStatisticController(ResourceName name) {
			super(name.addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateOpenSocketFilter()));
		}
		/**
		 * Restores the stored name.
		 */
		public CreateOpenSocketStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	@ResourceNameElementTag("create detailed socket statistic controller for the network io trace")
	public static final class CreateDetailedSocketStatisticController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create thread name statistic controller for the network io trace")
	public static final class CreateThreadNameStatisticController
	extends GenericResourceNameElement {}

	@ResourceNameElementTag("create thread id statistic controller for the network io trace")
	public static final class CreateThreadIdStatisticController
	extends GenericResourceNameElement {}

	/**
	 * Slot-carrying element like the called and calling thread annotation variants.
	 */
	@ResourceNameElementTag("create thread annotation statistic controller for the network I/O trace")
	public static final class CreateThreadAnnotationStatisticController
	extends GenericThreadAnnotationElement {
		/**
		 * Slot passed unchanged to GenericThreadAnnotationElement.
		 */
		public CreateThreadAnnotationStatisticController(int slot) {
			super(slot);
		}
		public CreateThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	/**
	 * Plain marker; no CallingUtils helper shown here appends it.
	 */
	@ResourceNameElementTag("create socket latency statistic controller for the network io trace")
	public static final class CreateSocketLatencyStatisticController
	extends GenericResourceNameElement {}

	/**
	 * Plain marker for the service statistic without a called or calling side.
	 */
	@ResourceNameElementTag("create service statistic controller for the network io trace")
	public static final class CreateServiceStatisticController
	extends GenericResourceNameElement {}

	/**
	 * The only element with a SnapshotElementTag, which links it to NetworkSnapshotElement. Its
	 * base class is GenericSnapshotControllerResourceNameElement, not GenericResourceNameElement.
	 */
	@ResourceNameElementTag("network snapshot controller")
	@SnapshotElementTag(com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement.class)
	public static final class CreateNetworkSnapshotController
	extends GenericSnapshotControllerResourceNameElement{}

}
