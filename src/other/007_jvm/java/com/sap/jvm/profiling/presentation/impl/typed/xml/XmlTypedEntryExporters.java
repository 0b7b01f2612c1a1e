/*
 * Maps typed table entry classes to the exporters that write them as XML, through one lazily
 * created shared instance. A lookup first tries the exact class in a table filled at construction.
 * If the class is not in the table, it falls back by type: a Difference subtype gets the
 * difference exporter when diffs are allowed, any Quantity subtype gets the quantity exporter, and
 * anything else gets the fallback exporter. getExporter therefore never returns null for a class
 * that is not in the table. The table viewer calls this once per column to build its exporter
 * array.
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
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.MethodExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalArrayLengthExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalClassExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalClassLoaderExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalFileNameExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalFilterEntityExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalFilterEntryExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalGcIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalMethodInvocationIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalMonitorIdExporter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.exporter.NormalNetworkAddressExporter;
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
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLengthPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntityPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntryPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorIdPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddressPers;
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

public class XmlTypedEntryExporters {
	/**
	 * Keyed by exact Class objects, so a subclass or implementation of a registered type misses
	 * here and goes through the Difference, Quantity and fallback chain instead.
	 */
	private final HashMap<Class, EntryExporter> exporters = new HashMap<Class, EntryExporter>();
	/**
	 * These three exporters serve whole families of types and are kept out of the map, because
	 * they are chosen by assignability rather than by exact class.
	 */
	private QuantityExporter             quantityExporter;
	private DifferenceExporter           differenceExporter;
	private FallBackExporter             fallBackExporter;
	/**
	 * Created on the first getExporter call; the constructor is private, so this is the only
	 * instance the static methods use.
	 */
	private static XmlTypedEntryExporters instance;
	/**
	 * Fills the table and the three family exporters up front, so no field read by getExporter is
	 * null once the instance exists.
	 */
	private XmlTypedEntryExporters() {addExporters();}
	/**
	 * Returns the Exporter which can export the given entry type
	 * @param entryType Type of Entry
	 * @return The corresponding Exporter
	 */
	public static EntryExporter getExporter(Class entryType) {
		// Passing true lets Difference types take the difference exporter before the Quantity
		// check is tried.
		return getExporter(entryType, true);
	}	
	public static EntryExporter getExporter(Class entryType, boolean allowDiff) {
		// Lazy creation means the first lookup pays for building every exporter in addExporters.
		if (instance == null) instance = new XmlTypedEntryExporters();
		EntryExporter exporter = instance.exporters.get(entryType);
		// An exact match wins over the family checks below, so a registered class keeps its own
		// exporter even if it is also a Difference or Quantity.
		if (exporter == null) {
			// Difference is tested before Quantity, so a type that is both gets the difference
			// exporter when allowDiff is true and the quantity exporter when it is false.
			if (allowDiff && Difference.class.isAssignableFrom(entryType)) {
				exporter = instance.differenceExporter;
			} else
			if (Quantity.class.isAssignableFrom(entryType)) {
				exporter = instance.quantityExporter;
			} else {
				// Any class matching neither interface ends here, so callers always get a usable
				// exporter.
				exporter = instance.fallBackExporter;
			}
		}
		return exporter;
	}
	private void addExporters() {
		// Each entry type and its Pers counterpart are registered as two separate keys, each with
		// its own exporter object, because exact-class lookup would not carry one key over to the
		// other.
		exporters.put(ArrayLengthRange.class,                new ArrayLengthRangeExporter());
		exporters.put(ArrayLengthRangePers.class,            new ArrayLengthRangeExporter());
		// Basic and detailed time distribution entries share one exporter type but get separate
		// instances.
		exporters.put(BasicTimeDistributionEntry.class,      new TimeDistributionExporter());
		// Called, calling and normal method entries, together with the Pers form, all map to
		// MethodExporter, four keys in total.
		exporters.put(CalledMethod.class,                    new MethodExporter());
		exporters.put(CallingMethod.class,                   new MethodExporter());
		exporters.put(DetailedTimeDistributionEntry.class,   new TimeDistributionExporter());
		exporters.put(NormalArrayLength.class,               new NormalArrayLengthExporter());
		exporters.put(NormalArrayLengthPers.class,           new NormalArrayLengthExporter());
		exporters.put(NormalClass.class,                     new NormalClassExporter());
		exporters.put(NormalClassPers.class,                 new NormalClassExporter());
		// NormalClassLoader has no Pers key here, so a Pers variant would fall through to the
		// type-based chain.
		exporters.put(NormalClassLoader.class,               new NormalClassLoaderExporter());
		// The table viewer tests for IgnoreExporter and leaves such columns out of the header
		// section.
		exporters.put(NormalClassType.class,                 new IgnoreExporter());
		// NormalFileName is registered without a Pers counterpart.
		exporters.put(NormalFileName.class,                  new NormalFileNameExporter());
		exporters.put(NormalFilterEntity.class,              new NormalFilterEntityExporter());
		exporters.put(NormalFilterEntityPers.class,          new NormalFilterEntityExporter());
		exporters.put(NormalFilterEntry.class,               new NormalFilterEntryExporter());
		exporters.put(NormalFilterEntryPers.class,           new NormalFilterEntryExporter());
		exporters.put(NormalMethod.class,                    new MethodExporter());
		exporters.put(NormalMethodPers.class,                new MethodExporter());
		exporters.put(NormalMethodInvocationId.class,        new NormalMethodInvocationIdExporter());
		// Package and package-part entries, each in plain and Pers form, share the PackageExporter
		// type across four keys.
		exporters.put(NormalPackage.class,				     new PackageExporter());
		exporters.put(NormalPackagePers.class,               new PackageExporter());
		exporters.put(NormalPackagePart.class,               new PackageExporter());
		exporters.put(NormalPackagePartPers.class,           new PackageExporter());
		exporters.put(NormalParameterSpec.class,             new NormalParameterSpecExporter());
		exporters.put(NormalParameterSpecPers.class,         new NormalParameterSpecExporter());
		exporters.put(NormalParameterValue.class,            new NormalParameterValueExporter());
		exporters.put(NormalParameterValuePers.class,        new NormalParameterValueExporter());
		exporters.put(NormalString.class,                    new NormalStringExporter());
		exporters.put(NormalStringPers.class,                new NormalStringExporter());
		// Thread annotation and thread id come in plain and Pers pairs, while NormalThreadName is
		// registered alone.
		exporters.put(NormalThreadAnnotation.class,          new NormalThreadAnnotationExporter());		
		exporters.put(NormalThreadAnnotationPers.class,      new NormalThreadAnnotationExporter());
		exporters.put(NormalThreadName.class,                new NormalThreadNameExporter());		
		exporters.put(NormalThreadId.class,                  new NormalThreadIdExporter());
		exporters.put(NormalThreadIdPers.class,              new NormalThreadIdExporter());		
		// File id entries are mapped to UniqueFileIdExporter rather than to an exporter named
		// after the entry class.
		exporters.put(NormalFileId.class,                    new UniqueFileIdExporter());
		exporters.put(NormalFileIdPers.class,                new UniqueFileIdExporter());		
		// Monitor, reentrant lock and synchronization event ids follow the same pattern of one
		// plain and one Pers key each.
		exporters.put(NormalMonitorId.class,                 new NormalMonitorIdExporter());
		exporters.put(NormalMonitorIdPers.class,             new NormalMonitorIdExporter());		
		exporters.put(NormalReentrantLockId.class,           new NormalReentrantLockIdExporter());
		exporters.put(NormalReentrantLockIdPers.class,       new NormalReentrantLockIdExporter());
		
		exporters.put(NormalSynchronizationEventId.class,      new NormalSynchronizationEventIdExporter());
		exporters.put(NormalSynchronizationEventIdPers.class,  new NormalSynchronizationEventIdExporter());
		
		// Socket, network address, network latency id and network port entries each register a
		// plain and a Pers key, eight keys in this group.
		exporters.put(NormalSocketId.class,                  new NormalSocketIdExporter());
		exporters.put(NormalSocketIdPers.class,              new NormalSocketIdExporter());		
		exporters.put(NormalNetworkAddress.class,            new NormalNetworkAddressExporter());
		exporters.put(NormalNetworkAddressPers.class,        new NormalNetworkAddressExporter());		
		exporters.put(NormalNetworkLatencyId.class,          new NormalNetworkLatencyIdExporter());
		exporters.put(NormalNetworkLatencyIdPers.class,      new NormalNetworkLatencyIdExporter());		
		exporters.put(NormalNetworkPort.class,               new NormalNetworkPortExporter());
		exporters.put(NormalNetworkPortPers.class,           new NormalNetworkPortExporter());
		
		// Only the GC id has a Pers key; GC cause, GC type and boolean entries are registered once
		// each.
		exporters.put(NormalGcId.class,                      new NormalGcIdExporter());
		exporters.put(NormalGcIdPers.class,                  new NormalGcIdExporter());
		exporters.put(GcCauseEntry.class,                    new GcCauseEntryExporter());
		exporters.put(GcTypeEntry.class,                     new GcTypeEntryExporter());
		exporters.put(BooleanType.class,                     new BooleanTypeExporter());
		// These are set last, but they are still assigned before the constructor returns, so
		// getExporter can rely on them.
		quantityExporter   = new QuantityExporter();
		differenceExporter = new DifferenceExporter();
		fallBackExporter   = new FallBackExporter();
	}
}
