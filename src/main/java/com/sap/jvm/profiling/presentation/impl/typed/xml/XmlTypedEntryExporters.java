/*
 * Maps profiling entry types to the exporters that write them as XML, through one shared instance
 * that is created lazily. The constructor fills a map keyed by exact entry class, in which most
 * entry types and their Pers counterparts each get their own exporter object. It also sets up
 * three shared exporters for types that have no map entry. The static getExporter looks up the
 * exact class first. On a miss it picks the quantity exporter for Quantity subtypes, the
 * difference exporter for Difference subtypes when differences are allowed, and the fallback
 * exporter otherwise, so it never returns null for a non-null type.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.ArrayLengthRangeExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.BooleanTypeExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.DifferenceExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.EntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.FallBackExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.GcCauseEntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.GcTypeEntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.IgnoreExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.LoadAverageExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.MemoryUsageBeforeAndAfterExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.MethodExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalArrayLengthExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalClassExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalClassLoaderExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalFileNameExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalFilterEntityExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalFilterEntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalGcEventIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalGcIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalMethodInvocationIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalMonitorIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalNetworkAddressExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalNetworkConnectionTypeExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalNetworkEndpointTypeExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalNetworkLatencyIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalNetworkPortExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalParameterSpecExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalParameterValueExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalReentrantLockIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalSocketIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalStringExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalSynchronizationEventIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalThreadAnnotationExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalThreadIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalThreadNameExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.PackageExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.QuantityExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.TimeDistributionExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.UniqueFileIdExporter;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRange;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRangePers;
import com.sap.jvm.profiling.presentation.typed.entries.BasicTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.DetailedTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.LoadAverage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageBeforeAndAfter;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLengthPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoaderPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntityPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntryPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddressPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionTypePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointTypePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPortPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePartPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpecPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValuePers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NormalStringPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotationPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

import java.util.HashMap;

/**
 * Holds no state besides its exporter objects, which are built once in the constructor and
 * afterwards only read by getExporter.
 */
public class XmlTypedEntryExporters {
	/**
	 * Keyed by exact Class, so a lookup hits only for the registered class itself. A subclass of a
	 * registered type misses here and goes to the supertype checks in getExporter.
	 */
	private final HashMap<Class, EntryExporter> exporters = new HashMap<Class, EntryExporter>();
	/**
	 * Used only when the map has no entry for a type. These are assigned at the end of
	 * addExporters, so they are set before the constructor returns and instance is assigned.
	 */
	private QuantityExporter quantityExporter;
	private DifferenceExporter differenceExporter;
	private FallBackExporter fallBackExporter;
	/**
	 * Created on the first getExporter call and reused by every later call; each static lookup
	 * goes through it.
	 */
	private static XmlTypedEntryExporters instance;

	/**
	 * Private, so instances come only from getExporter. All tables are filled here and are not
	 * changed afterwards.
	 */
	private XmlTypedEntryExporters() {
		addExporters();
	}

	/**
	 * Same as getExporter(entryType, true): Difference subtypes without their own map entry get
	 * the difference exporter.
	 */
	public static EntryExporter getExporter(Class entryType) {
		return getExporter(entryType, true);
	}

	/**
	 * Returns the exporter for entryType; allowDiff matters only for unregistered Difference
	 * subtypes. For example, NormalString.class hits the map and yields its NormalStringExporter.
	 * An unregistered class implementing Difference yields differenceExporter with allowDiff true
	 * and fallBackExporter with false. A null entryType misses the map and then makes
	 * isAssignableFrom throw NullPointerException.
	 */
	public static EntryExporter getExporter(Class entryType, boolean allowDiff) {
		// Lazy creation on first use, so the exporter objects are built only when some entry is
		// first exported.
		if (instance == null) {
			instance = new XmlTypedEntryExporters();
		}

		// Exact-class lookup comes first, so a registered type always gets its own exporter even
		// if it is also a Quantity or Difference.
		EntryExporter exporter = instance.exporters.get(entryType);
		if (exporter == null) {
			// no exporter for the exact type: choose by supertype
			if (Quantity.class.isAssignableFrom(entryType)) {
				// Quantity is tested before Difference, so an unregistered type that is both gets
				// the quantity exporter whatever allowDiff says.
				exporter = instance.quantityExporter;
			} else if (allowDiff && Difference.class.isAssignableFrom(entryType)) {
				// Reached only when allowDiff is true. With false, an unregistered Difference
				// subtype that is not a Quantity drops to the fallback.
				exporter = instance.differenceExporter;
			} else {
				// Catch-all for every other unregistered type, so callers get an exporter object
				// instead of null.
				exporter = instance.fallBackExporter;
			}
		}

		return exporter;
	}

	/**
	 * Registers one exporter per entry class. Most classes appear in plain and Pers form, each of
	 * the pair mapped to a separate instance of the same exporter class. A few, such as
	 * NormalFileName, NormalThreadName and NormalMethodInvocationId, have only one key here, so
	 * related unregistered types take the supertype path in getExporter.
	 */
	private void addExporters() {
		// HashMap keeps one value per key, so registering the same class twice would silently
		// replace the earlier exporter.
		exporters.put(ArrayLengthRange.class, new ArrayLengthRangeExporter());
		exporters.put(ArrayLengthRangePers.class, new ArrayLengthRangeExporter());
		// Both time distribution entry kinds use the TimeDistributionExporter class, each with its
		// own instance.
		exporters.put(BasicTimeDistributionEntry.class, new TimeDistributionExporter());
		// CalledMethod, CallingMethod, NormalMethod and NormalMethodPers all map to
		// MethodExporter.
		exporters.put(CalledMethod.class, new MethodExporter());
		exporters.put(CallingMethod.class, new MethodExporter());
		exporters.put(DetailedTimeDistributionEntry.class, new TimeDistributionExporter());
		exporters.put(LoadAverage.class, new LoadAverageExporter());
		exporters.put(NormalArrayLength.class, new NormalArrayLengthExporter());
		exporters.put(NormalArrayLengthPers.class, new NormalArrayLengthExporter());
		exporters.put(NormalClass.class, new NormalClassExporter());
		exporters.put(NormalClassPers.class, new NormalClassExporter());
		exporters.put(NormalClassLoader.class, new NormalClassLoaderExporter());
		exporters.put(NormalClassLoaderPers.class, new NormalClassLoaderExporter());
		// NormalClassType gets IgnoreExporter, not the NormalClassExporter used for NormalClass
		// and NormalClassPers.
		exporters.put(NormalClassType.class, new IgnoreExporter());
		exporters.put(NormalFileName.class, new NormalFileNameExporter());
		exporters.put(NormalFilterEntity.class, new NormalFilterEntityExporter());
		exporters.put(NormalFilterEntityPers.class, new NormalFilterEntityExporter());
		exporters.put(NormalFilterEntry.class, new NormalFilterEntryExporter());
		exporters.put(NormalFilterEntryPers.class, new NormalFilterEntryExporter());
		exporters.put(NormalMethod.class, new MethodExporter());
		exporters.put(NormalMethodPers.class, new MethodExporter());
		exporters.put(NormalMethodInvocationId.class, new NormalMethodInvocationIdExporter());
		exporters.put(NormalPackage.class, new PackageExporter());
		exporters.put(NormalPackagePers.class, new PackageExporter());
		// Package parts share PackageExporter with whole packages, so four keys map to that one
		// exporter class.
		exporters.put(NormalPackagePart.class, new PackageExporter());
		exporters.put(NormalPackagePartPers.class, new PackageExporter());
		exporters.put(NormalParameterSpec.class, new NormalParameterSpecExporter());
		exporters.put(NormalParameterSpecPers.class, new NormalParameterSpecExporter());
		exporters.put(NormalParameterValue.class, new NormalParameterValueExporter());
		exporters.put(NormalParameterValuePers.class, new NormalParameterValueExporter());
		exporters.put(NormalString.class, new NormalStringExporter());
		exporters.put(NormalStringPers.class, new NormalStringExporter());
		exporters.put(NormalThreadAnnotation.class, new NormalThreadAnnotationExporter());
		exporters.put(NormalThreadAnnotationPers.class, new NormalThreadAnnotationExporter());
		exporters.put(NormalThreadName.class, new NormalThreadNameExporter());
		exporters.put(NormalThreadId.class, new NormalThreadIdExporter());
		exporters.put(NormalThreadIdPers.class, new NormalThreadIdExporter());
		exporters.put(NormalFileId.class, new UniqueFileIdExporter());
		exporters.put(NormalFileIdPers.class, new UniqueFileIdExporter());
		exporters.put(NormalMonitorId.class, new NormalMonitorIdExporter());
		exporters.put(NormalMonitorIdPers.class, new NormalMonitorIdExporter());
		exporters.put(NormalReentrantLockId.class, new NormalReentrantLockIdExporter());
		exporters.put(NormalReentrantLockIdPers.class, new NormalReentrantLockIdExporter());
		exporters.put(NormalSynchronizationEventId.class, new NormalSynchronizationEventIdExporter());
		exporters.put(NormalSynchronizationEventIdPers.class, new NormalSynchronizationEventIdExporter());
		exporters.put(NormalSocketId.class, new NormalSocketIdExporter());
		exporters.put(NormalSocketIdPers.class, new NormalSocketIdExporter());
		exporters.put(NormalNetworkAddress.class, new NormalNetworkAddressExporter());
		exporters.put(NormalNetworkAddressPers.class, new NormalNetworkAddressExporter());
		exporters.put(NormalNetworkConnectionType.class, new NormalNetworkConnectionTypeExporter());
		exporters.put(NormalNetworkConnectionTypePers.class, new NormalNetworkConnectionTypeExporter());
		exporters.put(NormalNetworkEndpointType.class, new NormalNetworkEndpointTypeExporter());
		exporters.put(NormalNetworkEndpointTypePers.class, new NormalNetworkEndpointTypeExporter());
		exporters.put(NormalNetworkLatencyId.class, new NormalNetworkLatencyIdExporter());
		exporters.put(NormalNetworkLatencyIdPers.class, new NormalNetworkLatencyIdExporter());
		exporters.put(NormalNetworkPort.class, new NormalNetworkPortExporter());
		exporters.put(NormalNetworkPortPers.class, new NormalNetworkPortExporter());
		exporters.put(NormalGcId.class, new NormalGcIdExporter());
		exporters.put(NormalGcEventId.class, new NormalGcEventIdExporter());
		exporters.put(GcCauseEntry.class, new GcCauseEntryExporter());
		exporters.put(GcTypeEntry.class, new GcTypeEntryExporter());
		exporters.put(BooleanType.class, new BooleanTypeExporter());
		exporters.put(MemoryUsageBeforeAndAfter.class, new MemoryUsageBeforeAndAfterExporter());
		// Set after the map is filled; these three are the only exporters handed out for types
		// with no map entry.
		quantityExporter = new QuantityExporter();
		differenceExporter = new DifferenceExporter();
		fallBackExporter = new FallBackExporter();
	}
}
