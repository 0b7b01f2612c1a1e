/*
 * Serves a table with one row per GC event. Column 0 holds the event id, the next columns hold one
 * value per GcStatisticValueElement constant, and the last columns hold one value per element of
 * valueElements. getEntry and getColumn split a column index the same way, so each cell matches
 * its column's metadata. The title comes from the last FilterByGcEventType element in the resource
 * name, or else a fixed translated text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcEventType;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatisticUtil;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.util.column.Column;

import java.util.List;

/**
 * Shows statistic values for each gc event
 */
public final class GcEventValueStatisticProvider extends GcEventTableProvider<GcEventValueStatistic>
{
	/**
	 * Extra per-event value elements that fill the columns after the fixed statistic columns, in
	 * list order.
	 */
	private final List<GcEventStatisticValueElement> valueElements;

	public GcEventValueStatisticProvider(ResourceName name)
	{
		this(name, GcEventValueStatisticUtil.getValueElements(name), GcEventValueStatisticUtil.getDefaultVisibleColumnTags(name));
	}

	public GcEventValueStatisticProvider(ResourceName name, List<GcEventStatisticValueElement> valueElements, List<String> defaultColumns)
	{
		// The "GC Event" id column is prepended to the value spec, so spec column 0 is the event
		// and the value columns start at 1.
		super(name, getTypeName(name), "profiling/gc_event_statistic.png", ProviderUtils.getGcEventValueSpec(name, valueElements, defaultColumns).prepend(I18n._t(I18n.TextType.XCOL, "GC Event"),
				I18n._t(I18n.TextType.XTOL, "The GC event"), 269, NormalGcEventId.class, "gc_event"));
		this.valueElements = valueElements;
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if(column==0)
		{
			return new NormalGcEventId(statistic.getKey(entryId));
		}
		// With N GcStatisticValueElement constants, column c from 1 to N maps to constant c-1.
		// Column N+1 maps to valueElements.get(0).
		int elementId=column-1;
		GcStatisticValueElement[] statisticElements=GcStatisticValueElement.values();
		if(elementId<statisticElements.length)
		{
			return ProviderUtils.getEntry(entryId, statisticElements[elementId], statistic, this);
		}
		elementId-=statisticElements.length;
		return ProviderUtils.getEntry(entryId, valueElements.get(elementId), statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if(columnIndex==0)
		{
			return statistic.getKeyColumn();
		}
		// The cast assumes the statistic's value column is a GcEventStatisticValuesColumn. Its
		// fixed statistic columns come first, then the columns for valueElements.
		GcEventStatisticValuesColumn valueColumn=(GcEventStatisticValuesColumn)statistic.getValueColumn();
		
		int elementId=columnIndex-1;
		GcStatisticValueElement[] statisticElements=GcStatisticValueElement.values();
		if(elementId<statisticElements.length)
		{
			return valueColumn.getStatisticValuesColumn().getColumn(elementId);
		}
		elementId-=statisticElements.length;
		return valueColumn.getColumn(elementId);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Replaces this provider's own create element with the element that creates the event
		// value statistic on the same base name.
		return getResourceName().stripLastElement().addElement(new Elements.CreateGcEventValueStatistic());
	}
	
	private static String getTypeName(ResourceName name)
	{
		FilterByGcEventType filterElement=null;
		ResourceNameElement[] elements=name.getElements();
		// Scans from the end so that the filter nearest the end of the name wins. Index 0 is not
		// examined.
		for(int i=elements.length-1;i>0;i--)
		{
			if(elements[i] instanceof FilterByGcEventType)
			{
				filterElement=(FilterByGcEventType)elements[i];
				break;
			}
		}
		if(filterElement!=null)
		{
			return filterElement.getName();
		}
		return I18n._t(I18n.TextType.XTBS, "GC Events");
	}
}
