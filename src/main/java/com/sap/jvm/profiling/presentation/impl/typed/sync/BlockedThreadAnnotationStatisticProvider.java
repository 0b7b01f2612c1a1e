/*
 * Presents the blocked statistic keyed by thread annotation as a table: column 0 is the annotation
 * value and the rest are total-time and count columns, with tooltips built from the context's
 * active entity text. The constructor stores the annotation context, which getEntry uses to wrap
 * keys and getStatisticName uses to pick the annotation slot, so both depend on the constructor
 * having run.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked thread annotation statistic
 *
 */
public final class BlockedThreadAnnotationStatisticProvider extends SynchronizationTableProvider<BlockedThreadAnnotationStatistic>
{
	/**
	 * Set once in the constructor after super(), because no statement may precede the super call.
	 * Until then, the super arguments look the context up separately for each value.
	 */
	private ThreadAnnotationContext annotationContext;

	/**
	 * Standard constructor
	 * @param resourceName the resource name
	 */
	public BlockedThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// The active entity text is inserted as the {0} placeholder of both tooltips. The
		// annotation column is then prepended as column 0.
		super(
				resourceName,
				ThreadAnnotationUtil.getBlockedAnnotationTitle(resourceName),
				ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
				ProviderUtils.getBlockedTimeAndCountSpec(
						resourceName,
						I18n._t(
								TextType.XTOL,
								"The total time {0} was blocked",
								ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText()
						),
						I18n._t(
								TextType.XTOL,
								"The number of times {0} was blocked",
								ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText()
						)
				)
				.prepend(
						ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
						ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
						41,
						NormalThreadAnnotation.class,
						ThreadAnnotationUtil.getContext(resourceName).getKey()
				)
		);
		annotationContext = ThreadAnnotationUtil.getContext(resourceName);
	}

	@Override
	public ProviderEntry getEntry(int key, int column)
	{
		if (column == 0)
		{
			// Column 0 wraps the key's string form together with the stored context.
			return new NormalThreadAnnotation(statistic.getKey(key).toString(), annotationContext);
		}
		else
		{
			// Other columns are shifted down by one; for example, table column 2 reads value
			// column 1.
			return ProviderUtils.getEntry(key, column - 1, (ValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int col)
	{
		if (col == 0)
		{
			// Column 0 is the statistic's key column, and the other columns use the same offset as
			// getEntry.
			return statistic.getKeyColumn();
		}
		else
		{
			return ProviderUtils.getColumn(col - 1, (ValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// The slot comes from the stored context, not from the resource name. The last name
		// element is replaced by the creation element for that slot.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedThreadAnnotationStatistic(annotationContext.getSlot()));
	}

}
