/*
 * Describes the GC timeline graph: which areas, lines and event markers it shows and which areas
 * are visible at first. The layout depends on the resource name: if the element before its last
 * one is a SelectTimeSeriesElement, one area per selected group is built from that selection;
 * otherwise a fixed default layout is used. Both paths register under the time-series collection
 * name from getCollectionName, which strips any selection elements first. After the chosen layout,
 * the constructor adds a markers tag, three global event kinds and the general series. The
 * annotation overrides turn GcTimeSeriesAnnotation data into a message and an icon key.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesMetaData;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.List;

/** Implements the model element for the GCs statistic timeline. */
public final class GcTimeSeriesProvider extends TypedTimeSeriesProvider {
	public GcTimeSeriesProvider(ResourceName name) {
		// The default visibility is computed by a static helper because instance methods cannot be
		// used while the superclass constructor arguments are evaluated.
		super(
			name,
			/*title:String*/I18n._t(I18n.TextType.XTBS, "GCs (Graphical)"), //$NON-NLS-1$
			/*iconURI:String*/"views/graph.gif", //$NON-NLS-1$
			/*defaultVisibleTags:String*/GcTimeSeriesProvider.getDefaultVisibility(name));

		// A null selection from the resource name means the default layout; any selection, even
		// one with no groups, takes the selection path.
		if (isDefaultSelection(name)) {
			addDefaultTimeSeries();
		} else {
			addSelectedTimeSeries(getAttributesSelection(name));
		}

		this.setCurrentTag("gc/markers", I18n.___2("Markers"), //$NON-NLS-1$ //$NON-NLS-2$
				I18n.___2("Shows indications for important GC events in all graphs")); //$NON-NLS-1$

		// Each global event kind takes its color from the border color of a throwaway
		// LineGraphAnnotation of the matching severity (info, warning, error), so the markers
		// match the annotation colors.
		this.addGlobalEvents(
				/*labelId:int*/593,
				/*color:Color*/new LineGraphAnnotation(
				LineGraphAnnotation.Severity.INFO,
				null, 0.0).getBorderColor(),
				/*iconKey:String*/"decorators/info_small.gif"); //$NON-NLS-1$
		this.addGlobalEvents(
				/*labelId:int*/594,
				/*color:Color*/new LineGraphAnnotation(
				LineGraphAnnotation.Severity.WARNING,
				null, 0.0).getBorderColor(),
				/*iconKey:String*/"decorators/warning.gif"); //$NON-NLS-1$
		this.addGlobalEvents(
				/*labelId:int*/595,
				/*color:Color*/new LineGraphAnnotation(
				LineGraphAnnotation.Severity.ERROR,
				null, 0.0).getBorderColor(),
				/*iconKey:String*/"navigation/delete_small.gif"); //$NON-NLS-1$

		// Added last, after the GC-specific areas and events.
		addGeneralTimeSeries();
	}

	/**
	 * Builds one area per selection group, tagged gc/group_<index> so the tags match those
	 * produced by getDefaultVisibility; the group title serves as both title and description.
	 */
	private void addSelectedTimeSeries(GcTimeSeriesSelection terminationAttributes) {
		final ColorPool colPool = ColorPool.getPool();
		colPool.setDefinedStart(0x03,0x0F);

		this.setCurrent(getCollectionName(), 608);
		this.addGroup("gc", I18n.___2("GC Attributes")); //$NON-NLS-1$ //$NON-NLS-2$
		List<GcTimeSeriesSelection.Group> attributeGroups = terminationAttributes.getGroups();
		for (int groupIdx=0; groupIdx<attributeGroups.size(); groupIdx++) {
			GcTimeSeriesSelection.Group group = attributeGroups.get(groupIdx);
			addArea(group.getTitle(), getAreaTagForGroupIdx(groupIdx), group.getTitle());
			// The color pool is reset for every group, so each group's lines take colors in the
			// same order, and the first line of every group gets the same color.
			colPool.setDefinedStart(0x03,0x0F, 0x02, 7, 0x1B, 0x0B, 0x0A);
			int[] series = group.getTimeSeries();
			for (int idx : series) {
				// The series index is used directly in both metadata arrays, so an index outside
				// their range throws ArrayIndexOutOfBoundsException.
				Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[idx];
					addLine(idx, 0, 3, GcTimeSeriesMetaData.DESCRIPTION_FOR_TIMESERIES[idx],
							colPool.getNext().getString(), attribute.getType());
			}
		}
	}

	/**
	 * Builds the fixed default layout from five areas: durations, heap, bytes promoted, page
	 * faults and system load. Each addLine follows the addArea it is listed under, so reordering
	 * the calls moves lines between areas. Colors come either from fixed ProfilingColors or from
	 * the shared pool, whose getNext calls depend on the earlier pool calls.
	 */
	private void addDefaultTimeSeries() {
		final ColorPool colPool = ColorPool.getPool();

			colPool.setDefinedStart(0x03,0x0F);
		this.setCurrent(getCollectionName(), 608);

			this.addGroup("gc", I18n.___2("GC Attributes")); //$NON-NLS-1$ //$NON-NLS-2$

			this.addArea(
				/*title:String*/I18n._t(I18n.TextType.XTBS, "Durations"), //$NON-NLS-1$
				/*tag:String*/"gc/durations", //$NON-NLS-1$
				/*description:String*/I18n.___2("Shows duration related GC statistic attributes")); //$NON-NLS-1$
				this.addLine(
					GcStatisticAttribute.MAX_PAUSE_TIME.getTimeSeriesIndex(),
					0,
					0,
					GcStatisticAttribute.MAX_PAUSE_TIME.getShortDescription(),
					ProfilingColors.GC_VALUE_COLOR.getString(),
					GcStatisticAttribute.MAX_PAUSE_TIME.getType());
				this.addLine(
					GcStatisticAttribute.CPU_TIME.getTimeSeriesIndex(),
					0,
					0,
					GcStatisticAttribute.CPU_TIME.getShortDescription(),
					colPool.getColor(0x04,0x02).getString(),
					GcStatisticAttribute.CPU_TIME.getType());

			// Concurrent-GC events are added right after the durations lines, using the
			// info-severity border color.
			this.addEvents(
				/*labelId:int*/596,
				/*color:Color*/new LineGraphAnnotation(
					LineGraphAnnotation.Severity.INFO,
					null, 0.0).getBorderColor(),
				/*iconKey:String*/"decorators/annotation_concurrent_gc.png"); //$NON-NLS-1$

			this.addArea(
				/*title:String*/I18n._t(I18n.TextType.XTBS, "Heap"), //$NON-NLS-1$
				/*tag:String*/"gc/heap", //$NON-NLS-1$
				/*description:String*/I18n.___2("Shows heap memory usage information")); //$NON-NLS-1$
			this.addLine(
					GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC.getTimeSeriesIndex(),
					0,
					0,
					GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC.getShortDescription(),
					colPool.getColor(0,0x1B).getString(),
					GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC.getType());
			// Old-generation bytes go through addLineSecondary while young-generation bytes use
			// addLine.
			this.addLineSecondary(
					GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC.getTimeSeriesIndex(),
					0,
					0,
					GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC.getShortDescription(),
					ProfilingColors.MEMORY_USAGE_COLOR.getString(),
					GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC.getType());

			this.addArea(
					/*title:String*/I18n._t(I18n.TextType.XTBS, "Bytes Promoted"), //$NON-NLS-1$
					/*tag:String*/"gc/promotions", //$NON-NLS-1$
					/*description:String*/I18n.___2("Shows the amounts of memory that survived young GCs and got promoted to old generation")); //$NON-NLS-1$
					// These two promotion lines use fixed numeric ids instead of attribute indexes
					// and are typed as byte counts.
					this.addLine(
						598,
						0,
						3,
						I18n.___2("Bytes surviving young GCs"), //$NON-NLS-1$
						colPool.getColor(0,0x1B).getString(),
							NrOfBytes.class);
					this.addLine(
						597,
						0,
						3,
						I18n.___2("Bytes promoted to 'old'"), //$NON-NLS-1$
						ProfilingColors.MEMORY_USAGE_COLOR.getString(),
							NrOfBytes.class);

			this.addArea(
				/*title:String*/I18n._t(I18n.TextType.XTBS, "Page faults"), //$NON-NLS-1$
				/*tag:String*/"gc/pagefaults", //$NON-NLS-1$
				/*description:String*/I18n.___2("Shows page fault information")); //$NON-NLS-1$
				// The two page-fault lines take consecutive colors from the pool via getNext.
				this.addLine(
					GcStatisticAttribute.MAJOR_PAGE_FAULTS.getTimeSeriesIndex(),
					0,
					0,
					GcStatisticAttribute.MAJOR_PAGE_FAULTS.getShortDescription(),
					colPool.getNext().getString(),
					GcStatisticAttribute.MAJOR_PAGE_FAULTS.getType());
				this.addLine(
					GcStatisticAttribute.MINOR_PAGE_FAULTS.getTimeSeriesIndex(),
					0,
					0,
					GcStatisticAttribute.MINOR_PAGE_FAULTS.getShortDescription(),
					colPool.getNext().getString(),
					GcStatisticAttribute.MINOR_PAGE_FAULTS.getType());

			this.addArea(
				/*title:String*/I18n._t(I18n.TextType.XTBS, "System Load"), //$NON-NLS-1$
				/*tag:String*/"gc/load", //$NON-NLS-1$
				/*description:String*/I18n.___2("Shows the system load average before the GC events ")); //$NON-NLS-1$
				// Both system-load lines use fixed ids and NrOfObjects as their value type.
				this.addLine(
					599,
					0,
					0,
					I18n.___2("System Load"), //$NON-NLS-1$
					colPool.getColor(5,0x0B).getString(),
					NrOfObjects.class);
				this.addLine(
					600,
					0,
					0,
					GcEventAttribute.VIRTUAL_CPU_UTILIZATION.getShortDescription(),
					colPool.getColor(3,0x01).getString(),
						NrOfObjects.class);
	}

	/**
	 * Returns the '|'-joined area tags visible at first: for the default layout only durations,
	 * heap and promotions, so page faults and system load start hidden. With a selection every
	 * group is visible; three groups give "gc/group_0|gc/group_1|gc/group_2", and zero groups give
	 * an empty string.
	 */
	private static String getDefaultVisibility(ResourceName name) {
		if (isDefaultSelection(name)) {
			return "gc/durations|gc/heap|gc/promotions"; //$NON-NLS-1$
		} else {
			StringBuilder result = new StringBuilder();
			int numGroups = getAttributesSelection(name).getGroups().size();
			for (int i=0; i<numGroups; i++) {
				if (i!=0) result.append('|');
				result.append(getAreaTagForGroupIdx(i));
			}
			return result.toString();
		}
	}

	private static String getAreaTagForGroupIdx(int idx) {
		return "gc/group_"+idx; //$NON-NLS-1$
	}
	private static boolean isDefaultSelection(ResourceName name) {
		GcTimeSeriesSelection selectedAttributes = getAttributesSelection(name);
		return selectedAttributes==null;
	}
	/**
	 * Looks at the element just before the last one of the name and returns its selection when it
	 * is a SelectTimeSeriesElement, otherwise null.
	 */
	private static GcTimeSeriesSelection getAttributesSelection(ResourceName name) {
		ResourceNameElement element = name.stripLastElement().getLastElement();
		if (element instanceof SelectTimeSeriesElement) {
			SelectTimeSeriesElement selectElement = (SelectTimeSeriesElement)element;
			return selectElement.getSelection();
		} else {
			return null;
		}
	}

	@Override
	protected ResourceName getCollectionName() {
		// Strips the last element and then every trailing SelectTimeSeriesElement, so names with
		// or without selections map to the same collection name, with CreateTimeSeriesCollection
		// appended.
		ResourceName baseName = getResourceName().stripLastElement();
		while (baseName.getLastElement() instanceof SelectTimeSeriesElement) {
			baseName = baseName.stripLastElement();
		}

		return baseName.addElement(new Elements.CreateTimeSeriesCollection());
	}

	@Override
	protected String getAnnotationMessage(Object data) {
		if (data instanceof GcTimeSeriesAnnotation) {
			return ((GcTimeSeriesAnnotation)data).getText();
		} else {
			return super.getAnnotationMessage(data);
		}
	}

	/**
	 * Maps a GcTimeSeriesAnnotation icon key to an icon path: 0 gives null (no icon), 1 to 3 give
	 * fixed paths. Any other key fails the assertion when assertions are enabled and otherwise
	 * falls through to the superclass; other data objects go straight to the superclass.
	 */
	@Override protected String getAnnotationIconKey(Object obj) {
		if (obj instanceof GcTimeSeriesAnnotation) {
			GcTimeSeriesAnnotation data = (GcTimeSeriesAnnotation)obj;
			int iconKey = data.getIconKey();
			if (iconKey==0) {
				return null;
			} else if (iconKey==1) {
				return "decorators/annotation_full_gc.gif"; //$NON-NLS-1$
			} else if (iconKey==2) {
				return "decorators/annotation_gc_locker.png"; //$NON-NLS-1$
			} else if (iconKey==3) {
				return "decorators/annotation_gc_concmode_failure.png"; //$NON-NLS-1$
			} else {
				assert(false);
			}
		}
		return super.getAnnotationIconKey(obj);
	}
}
