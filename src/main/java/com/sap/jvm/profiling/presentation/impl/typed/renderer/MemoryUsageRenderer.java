/*
 * Turns memory-usage entries into right-aligned renderer nodes and tooltip text: a formatted byte
 * count and, when the entry carries percentages, a percentage bar beside it. One number node and
 * one bar node are built once and shared by six prebuilt root trees. The roots differ only in
 * theme tag (unsigned, positive, negative) and in whether the bar is present. Each render call
 * writes the current values into the shared nodes and returns one of those roots, so a returned
 * node reflects only the latest call. Every byte count goes through getNrOfBytesText, which picks
 * a unit from the theme's NrOfBytesFormat or from the size of the value.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.ByteBasedAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.NrOfBytesFormat;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class MemoryUsageRenderer extends QuantityRendererBase {
	/**
	 * Tags handed to theme.decorate to pick styling: NUMBER_TAG for unsigned values,
	 * POS_NUMBER_TAG and NEG_NUMBER_TAG for signed positive and negative ones, PERCENTAGE_BAR_TAG
	 * for the bar.
	 */
	public static final String NUMBER_TAG = "nrOfBytes.number";
	public static final String NEG_NUMBER_TAG = "nrOfBytes.neg-number";
	public static final String POS_NUMBER_TAG = "nrOfBytes.pos-number";
	public static final String PERCENTAGE_TAG = "nrOfBytes.percentage";
	public static final String PERCENTAGE_BAR_TAG = "nrOfBytes.percentage-bar";
	
	private final NumberFormat integerFormat;
	private final NumberFormat percentageFormat;
	/**
	 * Fixed two-decimal and one-decimal formats for the best-unit ranges below 10 and below 100 of
	 * a unit, giving for example 4.88 kB and 48.8 kB.
	 */
	private final NumberFormat memoryFormat1;
	private final NumberFormat memoryFormat2;
	
	private final NumberNode numberNode;
	private final PercentageBarNode percentageNode;
	
	/**
	 * All six roots are right-aligned and wrap the same numberNode; the three withPercentage roots
	 * add a 10-wide space and the shared percentageNode after it.
	 */
	private final RendererNode withoutPercentageRoot;
	private final RendererNode withoutPercentagePositiveRoot;
	private final RendererNode withoutPercentageNegativeRoot;
	private final RendererNode withPercentageRoot;
	private final RendererNode withPercentagePositiveRoot;
	private final RendererNode withPercentageNegativeRoot;
	private final NrOfBytesFormat defaultFormat;
	
	public MemoryUsageRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener typedModelListener) {
		// Localized short unit names from bytes up to exabytes, in ascending order, go to the
		// byte-based axis model.
		super(typedModelListener, new ByteBasedAxisModel(theme.getNumberLocale(),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|bytes", "B"),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|kilo bytes", "KB"),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|mega bytes", "MB"),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|giga bytes", "GB"),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|tera bytes", "TB"),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|peta bytes", "PB"),
			I18n.__t(I18n.TextType.XFLD, "Unit|short|exa bytes", "EB")));

		// The theme's byte format controls the unit choice for every call of the two-argument
		// getNrOfBytesText.
		this.defaultFormat = theme.getSpec().getNrOfBytesFormat();
		
		this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
		this.percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
		// Percent format with exactly two decimals, so a fraction of 0.25 is printed with the
		// value 25.00.
		this.percentageFormat.setMinimumFractionDigits(2);
		this.percentageFormat.setMaximumFractionDigits(2);
		this.memoryFormat1 = NumberFormat.getInstance(theme.getNumberLocale());
		this.memoryFormat1.setMinimumFractionDigits(2);
		this.memoryFormat1.setMaximumFractionDigits(2);
		this.memoryFormat2 = NumberFormat.getInstance(theme.getNumberLocale());
		this.memoryFormat2.setMinimumFractionDigits(1);
		this.memoryFormat2.setMaximumFractionDigits(1);
		
		this.numberNode = viewer.newNumberNode();
		this.percentageNode = viewer.newPercentageBarNode();
		
		this.withoutPercentageRoot = viewer.newAlignNode(RendererNode.RIGHT,
			theme.decorate(NUMBER_TAG, viewer, numberNode));
		
		this.withoutPercentagePositiveRoot = viewer.newAlignNode(RendererNode.RIGHT,
			theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
		
		this.withoutPercentageNegativeRoot = viewer.newAlignNode(RendererNode.RIGHT,
			theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
		
		this.withPercentageRoot = viewer.newAlignNode(RendererNode.RIGHT,
			viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
				theme.decorate(NUMBER_TAG, viewer, numberNode),
				viewer.newSpaceNode(10),
				theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
			}));

		this.withPercentagePositiveRoot = viewer.newAlignNode(RendererNode.RIGHT,
			viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
				theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
				viewer.newSpaceNode(10),
				theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
			}));

		this.withPercentageNegativeRoot = viewer.newAlignNode(RendererNode.RIGHT,
			viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
				theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
				viewer.newSpaceNode(10),
				theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
			}));
	}

	public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext) {
		// Diff entries take their own path; any other entry must be a MemoryUsage, or the cast
		// throws ClassCastException.
		if (entry instanceof MemoryUsageDiff) {
			return getDiffRenderer((MemoryUsageDiff) entry, entryContext);
		}
		MemoryUsage bytes = (MemoryUsage) entry;
		boolean showSign = bytes.showSign();
		long nrOfBytes = bytes.getUsedBytes();
		// A "+ " prefix is added only for positive values when the entry asks for a sign; negative
		// values get their minus from the formatter. Without a context the value serves as its own
		// scale, which matters only for BEST_GLOBAL_UNIT.
		numberNode.setNumber(nrOfBytes, ((showSign && (nrOfBytes > 0)) ? "+ " : "") +
			getNrOfBytesText(nrOfBytes, (entryContext == null) ? nrOfBytes : entryContext.getMaxMemoryUsage()));
		
		if (bytes.hasPercentage()) {
			// If used exceeds committed, only used is drawn; otherwise committed goes first and
			// used second. With used 0.3 and committed 0.6 the bar gets (0.6, 0.3, 0); with used
			// 0.7 and committed 0.6 it gets (0.7, 0, 0).
			if (bytes.hasCommittedPercentage() && bytes.hasUsedPercentage()) {
				if (bytes.getUsedPercentage() > bytes.getCommittedPercentage()) {
					percentageNode.setPercentage(bytes.getUsedPercentage(), 0, 0);
				} else {
					percentageNode.setPercentage(bytes.getCommittedPercentage(), bytes.getUsedPercentage(), 0);
				}
				
			} else if (bytes.hasCommittedPercentage()) {
				percentageNode.setPercentage(bytes.getCommittedPercentage(), 0, 0);
			} else {
				percentageNode.setPercentage(bytes.getUsedPercentage(), 0, 0);
			}
			
			// Zero or unsigned values use the neutral root; signed values pick positive or
			// negative styling.
			return (showSign && (nrOfBytes != 0)) ?
				((nrOfBytes > 0) ? withPercentagePositiveRoot : withPercentageNegativeRoot) :
				withPercentageRoot;
		} else {
			return (showSign && (nrOfBytes != 0)) ?
				((nrOfBytes > 0) ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) :
				withoutPercentageRoot;
		}
	}

	private RendererNode getDiffRenderer(MemoryUsageDiff bytes, EntryContext entryContext) {
		// Diff values are signed whatever the entry says: "+ " for growth, positive or negative
		// styling by sign, neutral for zero, never a bar. entryContext must not be null here.
		long nrOfBytes = bytes.getUsedBytes();
		numberNode.setNumber(nrOfBytes, ((nrOfBytes > 0) ? "+ " : "") +
			getNrOfBytesText(nrOfBytes, entryContext.getMaxMemoryUsage()));
		return (nrOfBytes == 0) ? withoutPercentageRoot :
			(nrOfBytes > 0) ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot;
	}

	public RendererNode getMaximumVersion(EntryContext entryContext) {
		// The context's largest value is padded with three leading spaces; getMinimumVersion
		// formats the same value without padding, so this text is three characters wider.
		numberNode.setNumber(entryContext.getMaxMemoryUsage(), "   " + getNrOfBytesText(
			entryContext.getMaxMemoryUsage(), entryContext.getMaxMemoryUsage()));
		return withPercentageRoot;
	}

	public RendererNode getMinimumVersion(EntryContext entryContext) {
		numberNode.setNumber(entryContext.getMaxMemoryUsage(),
			getNrOfBytesText(entryContext.getMaxMemoryUsage(), entryContext.getMaxMemoryUsage()));
		return withPercentageRoot;
	}
	
	/**
	 * Sums used bytes but keeps the largest committed and maximum values: children (100 used, 400
	 * committed) and (50, 300) combine to 150 used and 400 committed. Each element must be a
	 * MemoryUsage, and an empty array yields all zeros.
	 */
	private MemoryUsage getCombinedBytes(final Object[] otherChildren) {
		long usedBytes = 0;
		long committedBytes = 0;
		long maximumBytes = 0;
		
		for (Object otherChild : otherChildren) {
			MemoryUsage child = (MemoryUsage) otherChild;
			usedBytes += child.getUsedBytes();
			committedBytes = Math.max(committedBytes, child.getCommittedBytes());
			maximumBytes = Math.max(maximumBytes, child.getMaximumBytes());
		}
		// The constructor takes used, maximum and committed in that order.
		return new MemoryUsage(usedBytes, maximumBytes, committedBytes);
	}
	
	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		// Same layout as getRenderer on the combined entry, except that committed and used go to
		// the bar without being compared.
		MemoryUsage bytes = getCombinedBytes(entries);
		boolean showSign = bytes.showSign();
		long nrOfBytes = bytes.getUsedBytes();
		numberNode.setNumber(nrOfBytes, ((showSign && (nrOfBytes > 0)) ? "+ " : "") +
			getNrOfBytesText(nrOfBytes, context.getMaxMemoryUsage()));
		
		if (bytes.hasPercentage()) {
			if (bytes.hasCommittedPercentage() && bytes.hasUsedPercentage()) {
				percentageNode.setPercentage(bytes.getCommittedPercentage(), bytes.getUsedPercentage(), 0);
			} else if (bytes.hasCommittedPercentage()) {
				percentageNode.setPercentage(bytes.getCommittedPercentage(), 0, 0);
			} else {
				percentageNode.setPercentage(bytes.getUsedPercentage(), 0, 0);
			}
			
			return (showSign && (nrOfBytes != 0)) ?
				((nrOfBytes > 0) ? withPercentagePositiveRoot : withPercentageNegativeRoot) :
				withPercentageRoot;
		} else {
			return (showSign && (nrOfBytes != 0)) ?
				((nrOfBytes > 0) ? withoutPercentageRoot : withoutPercentageRoot) :
				withoutPercentageRoot;
		}
	}

	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		return getRendererForOtherChildren(entries, context);
	}

	@Override
	public String getToolTip(ProviderEntry entry, EntryContext entryContext) {
		if (entry instanceof MemoryUsageDiff) {
			return getDiffToolTip((MemoryUsageDiff) entry, entryContext);
		}
		MemoryUsage bytes = (MemoryUsage) entry;
		long nrOfBytes = bytes.getUsedBytes();
		long maxNrOfBytes = (entryContext != null) ? entryContext.getMaxMemoryUsage() : nrOfBytes;
		StringBuilder result = new StringBuilder();
		
		// The first line shows used bytes, adds the exact count in parentheses above 1024 bytes
		// and appends the used percentage when it is known; otherwise getToolTipNrOfBytesText
		// supplies the line.
		if (bytes.hasUsedPercentage()) {
			if (nrOfBytes > 1024) {
				result.append(I18n.___3("{0} ({1} bytes) used ({2})",
					getNrOfBytesText(nrOfBytes, maxNrOfBytes, NrOfBytesFormat.BEST_UNIT),
					integerFormat.format(nrOfBytes),
					percentageFormat.format(bytes.getUsedPercentage()))
				);
			} else {
				result.append(I18n.___3("{0} bytes used ({1})",
					getNrOfBytesText(nrOfBytes, maxNrOfBytes, NrOfBytesFormat.BEST_UNIT),
					percentageFormat.format(bytes.getUsedPercentage()))
				);
			}
		} else {
			result.append(getToolTipNrOfBytesText(nrOfBytes, entryContext));
		}
		
		// A committed line follows only when a committed percentage exists, with the same
		// 1024-byte split; under BEST_UNIT the maximum passed as scale does not change the text.
		if (bytes.hasCommittedPercentage()) {
			long committed = bytes.getCommittedBytes();
			long maximum = bytes.getMaximumBytes();
			
			if (committed > 1024) {
				result.append("\n");
				result.append(I18n.___3("{0} ({1} bytes) committed ({2})",
					getNrOfBytesText(committed, maximum, NrOfBytesFormat.BEST_UNIT),
					integerFormat.format(committed),
					percentageFormat.format(bytes.getCommittedPercentage()))
				);
			} else {
				result.append("\n");
				result.append(I18n.___3("{0} bytes committed ({1})",
					getNrOfBytesText(committed, maximum, NrOfBytesFormat.BEST_UNIT),
					percentageFormat.format(bytes.getCommittedPercentage()))
				);
			}
		}
		return result.toString();
	}

	private String getDiffToolTip(MemoryUsageDiff bytes, EntryContext entryContext) {
		StringBuilder result = new StringBuilder(getToolTipNrOfBytesText(bytes.getUsedBytes(), entryContext));
		if (bytes.hasPercentage()) {
			long otherNrOfBytes = bytes.getOldValue().getUsedBytes();
			// Ratio of the absolute change to the other view's used bytes, or 0 when that is zero:
			// a change of -200 against 800 gives 0.25, printed as 25.00.
			double percentage = (otherNrOfBytes == 0) ?
				0 : (double) Math.abs(bytes.getUsedBytes()) / otherNrOfBytes;
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the other view's bytes", percentageFormat.format(percentage)));
			result.append("\n");
			result.append(I18n.___3("{0} in the other view", getToolTipNrOfBytesText(otherNrOfBytes, entryContext)));
		}
		return result.toString();
	}

	private String getToolTipNrOfBytesText(long nrOfBytes, EntryContext entryContext) {
		String result = null;
		// Best-unit text of used bytes, plus the exact count above 1024 bytes; without a context
		// the value is its own scale.
		long maxNrOfBytes = (entryContext != null) ? entryContext.getMaxMemoryUsage() : nrOfBytes;
		if (nrOfBytes > 1024) {
			result = I18n.___3("{0} ({1} bytes) used",
				getNrOfBytesText(nrOfBytes, maxNrOfBytes, NrOfBytesFormat.BEST_UNIT),
				integerFormat.format(nrOfBytes));
		} else {
			result = I18n.___3("{0} bytes used",
				getNrOfBytesText(nrOfBytes, maxNrOfBytes, NrOfBytesFormat.BEST_UNIT));
		}
		return result;
	}

	public String getPercentageText(double value) {
		return percentageFormat.format(value);
	}

	public String getNrOfBytesText(long nrOfBytes, long maxNrOfBytes) {
		return getNrOfBytesText(nrOfBytes, maxNrOfBytes, defaultFormat);
	}

	private String getNrOfBytesText(long nrOfBytes, long maxNrOfBytes,
		final NrOfBytesFormat defaultFormat) {
		// The fixed-unit formats divide and truncate toward zero, so 1500 bytes in ALWAYS_KB gives
		// 1 kB; the best-unit path chooses unit and decimals from absNrOfBytes.
		final int relevantDigits1 = 10;
		final int relevantDigits2 = 100;
		final int kb = 1024;
		final int mb = kb * kb;
		final int gb = mb * kb;
		
		// For BEST_GLOBAL_UNIT with a positive maximum, the unit follows the maximum, so 500 bytes
		// against a 5,000,000 maximum prints 0.00 MB. Math.abs lets negative diffs pick the same
		// unit as positive ones.
		long absNrOfBytes = Math.abs(
			(defaultFormat == NrOfBytesFormat.BEST_GLOBAL_UNIT) && (maxNrOfBytes > 0) ?
				maxNrOfBytes : nrOfBytes);
		
		if (defaultFormat == NrOfBytesFormat.NO_UNIT) {
			return integerFormat.format(nrOfBytes);

		} else if (defaultFormat == NrOfBytesFormat.ALWAYS_KB) {
			return integerFormat.format((long) (nrOfBytes / ((double) kb))) + " kB";

		} else if (defaultFormat == NrOfBytesFormat.ALWAYS_MB) {
			return integerFormat.format((long) (nrOfBytes / ((double) mb))) + " MB";

		} else if (defaultFormat == NrOfBytesFormat.ALWAYS_GB) {
			return integerFormat.format((long) (nrOfBytes / ((double) gb))) + " GB";
		}
		
		// Best unit (also used for any other or missing format)
		if (absNrOfBytes < kb) {
			return Integer.toString((int) nrOfBytes);

		} else if (absNrOfBytes < kb * relevantDigits1) {
			return memoryFormat1.format(((double) nrOfBytes) / kb) + " kB";
			
		} else if (absNrOfBytes < kb * relevantDigits2) {
			return memoryFormat2.format(((double) nrOfBytes) / kb) + " kB";
			
		} else if (absNrOfBytes < mb) {
			// Integer division truncates, so 1,000,000 bytes gives 976 kB.
			return integerFormat.format(nrOfBytes / kb) + " kB";
			
		} else if (absNrOfBytes < mb * relevantDigits1) {
			return memoryFormat1.format(((double) nrOfBytes) / mb) + " MB";
			
		} else if (absNrOfBytes < mb * relevantDigits2) {
			return memoryFormat2.format(((double) nrOfBytes) / mb) + " MB";
			
		} else if (absNrOfBytes < gb) {
			return integerFormat.format(nrOfBytes / mb) + " MB";
			
		} else if (absNrOfBytes < (long) gb * relevantDigits1) {
			return memoryFormat1.format(((double) nrOfBytes) / gb) + " GB";
			
		} else if (absNrOfBytes < (long) gb * relevantDigits2) {
			return memoryFormat2.format(((double) nrOfBytes) / gb) + " GB";
			
		} else {
			// From 100 GB upward the unit stays GB with no decimals.
			return integerFormat.format(nrOfBytes / gb) + " GB";
		}
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] otherChildren, EntryContext entryContext) {
		// Combines the entries as getCombinedBytes does and reuses the single-entry tooltip.
		return getToolTip(getCombinedBytes(otherChildren), entryContext);
	}

	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		return getToolTipForOtherChildren(entries, context);
	}
}
