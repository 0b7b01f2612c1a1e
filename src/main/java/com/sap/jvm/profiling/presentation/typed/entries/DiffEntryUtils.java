package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.HashMap;

/**
 * Utility to resolve {@link Difference} types and their semantics.
 */
public class DiffEntryUtils {
	/**
	 * Localized string for Difference entry column subtitle title
	 */
	public static final String DIFFERENCE_COLUMN_SUBTITEL = I18n.__("Column subtitle for difference value", "diff");

	/**
	 * Localized string for Difference entry column subtitle title
	 */
	public static final String OLD_VALUE_COLUMN_SUBTITEL = I18n.__("Column subtitle for old value", "old");

	/**
	 * Localized string for Difference entry column subtitle title
	 */
	public static final String NEW_VALUE_COLUMN_SUBTITEL = I18n.__("Column subtitle for new value", "new");

	/**
	 * Localized string for the label marking views of the comparison source.
	 */
	public static final String OLD_VIEW_MARK_LABEL = I18n.__("View marking label for comparison source view", "Old");

	/**
	 * Localized string for the label marking views of the comparison target.
	 */
	public static final String NEW_VIEW_MARK_LABEL = I18n.__("View marking label for comparison source view", "New");

	/**
	 * Maps a base entry class to the prototype whose read produces that type's difference entry.
	 * It is filled once in the static block and only read afterwards. Lookups match the exact
	 * class, so a subclass of a listed type is not found here.
	 */
	private static final HashMap<Class<? extends ProviderEntry>, PersistableProviderEntry> diffTypeMapping =
		new HashMap<Class<? extends ProviderEntry>, PersistableProviderEntry>();

	static {
		// Some types map to their own reader instance (for example BooleanType, GcCauseEntry,
		// FileDescriptor), so their diff column is read as the plain entry rather than a separate
		// diff type.
		diffTypeMapping.put(   BasicTimeDistributionEntry.class, BasicTimeDistributionEntryDiff.readerInstance);
		diffTypeMapping.put(DetailedTimeDistributionEntry.class, DetailedTimeDistributionEntryDiff.readerInstance);
		diffTypeMapping.put(MemoryUsage.class, MemoryUsageDiff.readerInstance);
		diffTypeMapping.put(Timestamp.class, TimestampDiff.readerInstance);
		diffTypeMapping.put(LoadAverage.class, LoadAverageDiff.readerInstance);
		diffTypeMapping.put(ArrayLengthRange.class, ArrayLengthRangePers.readerInstance);
		diffTypeMapping.put(BooleanType.class, BooleanType.readerInstance);
		diffTypeMapping.put(NormalArrayLength.class, NormalArrayLengthPers.readerInstance);
		diffTypeMapping.put(NormalClass.class, NormalClassPers.readerInstance);
		diffTypeMapping.put(NormalClassLoader.class, NormalClassLoaderPers.readerInstance);
		diffTypeMapping.put(NormalFileId.class, NormalFileIdPers.readerInstance);
		diffTypeMapping.put(NormalFilterEntry.class, NormalFilterEntryPers.readerInstance);
		diffTypeMapping.put(NormalFilterEntity.class, NormalFilterEntityPers.readerInstance);
		diffTypeMapping.put(NormalMethod.class, NormalMethodPers.readerInstance);
		diffTypeMapping.put(NormalMethodInvocationId.class, NormalMethodInvocationIdPers.readerInstance);
		diffTypeMapping.put(NormalMonitorId.class, NormalMonitorIdPers.readerInstance);
		diffTypeMapping.put(NormalNetworkAddress.class, NormalNetworkAddressPers.readerInstance);
		diffTypeMapping.put(NormalNetworkConnectionType.class, NormalNetworkConnectionTypePers.readerInstance);
		diffTypeMapping.put(NormalNetworkEndpointType.class, NormalNetworkEndpointTypePers.readerInstance);
		diffTypeMapping.put(NormalNetworkLatencyId.class, NormalNetworkLatencyIdPers.readerInstance);
		diffTypeMapping.put(NormalNetworkPort.class, NormalNetworkPortPers.readerInstance);
		diffTypeMapping.put(NormalPackage.class, NormalPackagePers.readerInstance);
		diffTypeMapping.put(NormalPackagePart.class, NormalPackagePartPers.readerInstance);
		diffTypeMapping.put(NormalParameterSpec.class, NormalParameterSpecPers.readerInstance);
		diffTypeMapping.put(NormalParameterValue.class, NormalParameterValuePers.readerInstance);
		diffTypeMapping.put(NormalReentrantLockId.class, NormalReentrantLockIdPers.readerInstance);
		diffTypeMapping.put(NormalSocketId.class, NormalSocketIdPers.readerInstance);
		diffTypeMapping.put(NormalString.class, NormalStringPers.readerInstance);
		diffTypeMapping.put(NormalSynchronizationEventId.class, NormalSynchronizationEventIdPers.readerInstance);
		diffTypeMapping.put(NormalThreadAnnotation.class, NormalThreadAnnotationPers.readerInstance);
		diffTypeMapping.put(NormalThreadId.class, NormalThreadIdPers.readerInstance);
		diffTypeMapping.put(NormalGcId.class, NormalGcId.readerInstance);
		diffTypeMapping.put(NormalGcEventId.class, NormalGcEventId.readerInstance);
		diffTypeMapping.put(GcCauseEntry.class, GcCauseEntry.readerInstance);
		diffTypeMapping.put(GcTypeEntry.class, GcTypeEntry.readerInstance);
		diffTypeMapping.put(FileDescriptor.class, FileDescriptor.readerInstance);
		diffTypeMapping.put(NormalClassType.class, NormalClassType.readerInstance);
		diffTypeMapping.put(NormalFileName.class, NormalFileName.readerInstance);
		diffTypeMapping.put(NormalThreadName.class, NormalThreadName.readerInstance);
	}

	/**
	 * Reads a difference entry belonging to the given base entry type from the reader.
	 *
	 * @param baseEntryType Type to extract the difference type form
	 * @param reader Resource to read the entry from
	 * @return Read entry
	 * @throws IOException
	 */
	public static PersistableProviderEntry read(Class<? extends ProviderEntry> baseEntryType,
			ResourceReader reader) throws IOException {
		// Delegates to the prototype from getDiffInstance, so the stream layout is whatever that
		// type's read expects.
		return getDiffInstance(baseEntryType).read(reader);
	}

	/**
	 * Lookup order is the explicit map first, then the static PROTOTYPE field of a BaseQuantity
	 * subclass. If neither applies, the failure is logged and null is returned.
	 */
	private static PersistableProviderEntry getDiffInstance(Class<? extends ProviderEntry> baseEntryType) {
		PersistableProviderEntry diffInstance = diffTypeMapping.get(baseEntryType);

		if (diffInstance != null)
			return diffInstance;

		if (BaseQuantity.class.isAssignableFrom(baseEntryType)) {
			try {
				// getDeclaredField only sees fields declared on baseEntryType itself, not
				// inherited ones. get is passed null, so the field must be static. Its value must
				// be a Difference, otherwise the cast fails and is logged.
				return  (Difference) baseEntryType.getDeclaredField("PROTOTYPE").get(null);
			} catch (IllegalArgumentException e) {
				// Each reflection failure is only logged; control falls through to the final error
				// and the null result.
				Trace.error("Prototype field not found", e);
			} catch (SecurityException e) {
				Trace.error("Prototype field not found", e);
			} catch (IllegalAccessException e) {
				Trace.error("Prototype field not found", e);
			} catch (NoSuchFieldException e) {
				Trace.error("Prototype field not found", e);
			} catch (ClassCastException e) {
				Trace.error("Diff type is wrong", e);
			}
		}

		Trace.error("No difference type for "+baseEntryType.getName());
		return null;
	}

	/**
	 * Obtain difference type for the given type.
	 *
	 * @param baseEntryType The column type
	 * @return The difference type.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends ProviderEntry> getDifferenceType(Class<? extends ProviderEntry> baseEntryType) {
		// The difference type is the concrete runtime class of the resolved prototype.
		return (Class<? extends ProviderEntry>) getDiffInstance(baseEntryType).getClass();
	}

	/**
	 * Obtain preferred sub column types for the given column types.
	 *
	 * @param baseEntryType The column type
	 * @return The preferred sub column types.
	 */
	public static Class<? extends ProviderEntry>[] getSubColumnTypes(Class<? extends ProviderEntry> baseEntryType) {
		// These sub-column queries need the resolved prototype to be a Difference.
		return ((Difference)getDiffInstance(baseEntryType)).getSubColumnTypes();
	}

	/**
	 * Obtain preferred sub column titles for the given column type.
	 *
	 * @param baseEntryType The column type
	 * @return The preferred sub column titles.
	 */
	public static String[] getSubColumnTitles(Class<? extends ProviderEntry> baseEntryType) {
		return ((Difference) getDiffInstance(baseEntryType)).getSubColumnTitles();
	}

	/**
	 * Obtain preferred number of standard sub columns for the given column type.
	 *
	 * @param baseEntryType The column type
	 * @return The preferred number of standard sub columns.
	 */
	public static int getNrOfStandardSubColumns(Class<? extends ProviderEntry> baseEntryType) {
		return ((Difference) getDiffInstance(baseEntryType)).getNrOfStandardSubColumns();
	}

	/**
	 * Calculates the difference between the given entries. <code>null</code> will be interpreted as zero, so this
	 * method can be used for e.g. diffing aggregations and single items, too.
	 *
	 * @param entry1 an arbitrary entry implementing Quantity
	 * @param entry2 another arbitrary entry implementing Quantity
	 * @return long representing <code>(entry1 or zero) - (entry2 or zero)</code>.
	 */
	public static long getDiffQuantity(Quantity entry1, Quantity entry2) {
		// A null entry counts as zero, so 5 against null gives 5, and null against 3 gives -3.
		long value1 = entry1 != null ? entry1.getQuantity() : 0;
		long value2 = entry2 != null ? entry2.getQuantity() : 0;
		return value1 - value2;
	}
}
