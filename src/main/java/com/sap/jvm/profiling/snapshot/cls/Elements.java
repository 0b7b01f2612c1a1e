/*
 * Groups the resource name elements of the class statistic snapshot as static nested classes, each
 * identified by its ResourceNameElementTag text. The snapshot element also carries a
 * SnapshotTypeTag that ties it to the class statistic snapshot type. It is built either from a
 * snapshot type number or from a ResourceReader through GenericSnapshotElement. The creation
 * elements add no members of their own, so their content comes entirely from
 * GenericResourceNameElement and they differ only by class and tag text.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;

import java.io.IOException;

public class Elements {

	@SnapshotTypeTag(SnapshotType.CLASS_STATISTIC_SNAPSHOT)
	@ResourceNameElementTag("Class statistic snapshot element")
	public static final class ClsSnapshotElement extends GenericSnapshotElement{

		/**
		 * The int snapshot type is passed on unchanged to GenericSnapshotElement.
		 */
		public ClsSnapshotElement(int snapshotType) {
			super(snapshotType);
		}

		/**
		 * Restores the element by letting GenericSnapshotElement consume the reader.
		 */
		public ClsSnapshotElement(ResourceReader r) throws IOException {
			super(r);
		}



	}

	/**
	 * The three by-class-loader generation elements, for old, perm and young, differ only in their
	 * tag text.
	 */
	@ResourceNameElementTag("create class statistic value statistic for the by class loader in the old generation")
	public static final class CreateClassStatisticByClassLoaderInOldGenerationStatistic extends GenericResourceNameElement{

	}

	@ResourceNameElementTag("create class statistic value statistic for the by class loader in the perm generation")
	public static final class CreateClassStatisticByClassLoaderInPermGenerationStatistic extends GenericResourceNameElement{

	}

	@ResourceNameElementTag("create class statistic value statistic for the by class loader in the young generation")
	public static final class CreateClassStatisticByClassLoaderInYoungGenerationStatistic extends GenericResourceNameElement{

	}

	/**
	 * Per-generation value creation elements, one each for old, perm and young, again told apart
	 * only by tag.
	 */
	@ResourceNameElementTag("create class statistic value for the old generation")
	public static final class CreateClassStatisticByOldGenerationStatistic extends GenericResourceNameElement{

	}

	@ResourceNameElementTag("create class statistic value for the perm generation")
	public static final class CreateClassStatisticByPermGenerationStatistic extends GenericResourceNameElement{

	}

	@ResourceNameElementTag("create class statistic value for the young generation")
	public static final class CreateClassStatisticByYoungGenerationStatistic extends GenericResourceNameElement{

	}

	/**
	 * By-class-loader statistic for the whole class statistic trace, as opposed to the
	 * per-generation variants above.
	 */
	@ResourceNameElementTag("create class statistic value statistic for the class statistic trace by class loader")
	public static final class  CreateClassStatisticByClassLoaderStatistic extends GenericResourceNameElement{ 

	}

	/**
	 * Value statistic for the whole class statistic trace, not split by class loader or
	 * generation.
	 */
	@ResourceNameElementTag("create class statistic value statistic for the class statistic trace")
	public static final class CreateClassStatisticValueStatistic extends GenericResourceNameElement{

	}


}
