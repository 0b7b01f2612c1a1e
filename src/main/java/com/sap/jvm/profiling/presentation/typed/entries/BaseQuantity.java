/*
 * Subclasses supply create() as a blank instance. Every set overload resets all fields, with -1
 * marking an absent total, displayed or parent reference, and each create overload is a fresh
 * instance plus the matching set. In diff mode, quantity holds the difference and totalQuantity
 * holds the old value, so old and new values are rebuilt on demand, and read and write persist
 * exactly this pair. Nested classes carry tag and tooltip texts and the unit tables (names,
 * factors, scale steps) for bytes and durations.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.NrOfBytesFormat;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Entry type that sums up sample values and represents their percentage of the total sum.
 */
public abstract class BaseQuantity<T extends BaseQuantity<T>> implements Quantity, Diffable, Difference {
	
	/**
	 * The sample value, or the difference when isDiff is true.
	 */
	private long quantity;
	/**
	 * Reference for the total percentage, with -1 for none. In diff mode it holds the old value
	 * instead.
	 */
	private long totalQuantity;
	private long displayedQuantity;
	private long parentQuantity;
	private boolean showSign;
	private boolean asPercentageOfMax;
	private boolean isDiff;
	
	/**
	 * Must return a new, blank instance of the concrete type; every create overload calls set on
	 * it.
	 */
	protected abstract T create();
	
	/**
	 * Resets every field, so no reference or flag survives from an earlier use of a reused
	 * instance.
	 */
	public void set(long quantity) {
		this.quantity = quantity;
		this.totalQuantity = -1;
		this.displayedQuantity = -1;
		this.parentQuantity = -1;
		this.showSign = false;
		this.asPercentageOfMax = false;
		this.isDiff = false;
	}
	
	public T create(long quantity) {
		T result = create();
		result.set(quantity);
		return result;
	}

	/**
	 * For example, an old value of 100 and a diff of 20 store quantity 20 and totalQuantity 100,
	 * so the new value is 120.
	 */
	public void setDiff(long oldValue, long diff) {
		this.quantity = diff;
		this.totalQuantity = oldValue;
		this.displayedQuantity = -1;
		this.parentQuantity = -1;
		this.showSign = false;
		this.asPercentageOfMax = false;
		this.isDiff = true;
	}

	public T createDiff(long oldValue, long diff) {
		T result = create();
		result.setDiff(oldValue, diff);
		return result;
	}

	public void set(long quantity, boolean asPercentageOfMax) {
		this.quantity = quantity;
		this.totalQuantity = -1;
		this.displayedQuantity = -1;
		this.parentQuantity = -1;
		this.showSign = false;
		this.asPercentageOfMax = asPercentageOfMax;
		this.isDiff = false;
	}
	
	public T create(long quantity, boolean asPercentageOfMax) {
		T result = create();
		result.set(quantity, asPercentageOfMax);
		return result;
	}
	
	public void set(long quantity, long totalQuantity) {
		this.quantity = quantity;
		this.totalQuantity = totalQuantity;
		this.displayedQuantity = -1;
		this.parentQuantity = -1;
		this.showSign = false;
		this.asPercentageOfMax = false;
		this.isDiff = false;
	}
	
	public T create(long quantity, long totalQuantity) {
		T result = create();
		result.set(quantity, totalQuantity);
		return result;
	}
	
	public void set(long quantity, long totalQuantity, boolean showSign) {
		this.quantity = quantity;
		this.totalQuantity = totalQuantity;
		this.displayedQuantity = -1;
		this.parentQuantity = -1;
		this.showSign = showSign;
		this.asPercentageOfMax = false;
		this.isDiff = false;
	}

	public T create(long quantity, long totalQuantity, boolean showSign) {
		T result = create();
		result.set(quantity, totalQuantity, showSign);
		return result;
	}

	public void set(long quantity, long totalQuantity, long displayedQuantity) {
		this.quantity = quantity;
		this.totalQuantity = totalQuantity;
		this.displayedQuantity = displayedQuantity;
		this.parentQuantity = -1;
		this.showSign = false;
		this.asPercentageOfMax = false;
		this.isDiff = false;
	}

	public T create(long quantity, long totalQuantity, long displayedQuantity) {
		T result = create();
		result.set(quantity, totalQuantity, displayedQuantity);
		return result;
	}

	public void set(long quantity, long totalQuantity, long displayedQuantity, long parentQuantity) {
		this.quantity = quantity;
		this.totalQuantity = totalQuantity;
		this.displayedQuantity = displayedQuantity;
		this.parentQuantity = parentQuantity;
		this.showSign = false;
		this.asPercentageOfMax = false;
		this.isDiff = false;
	}

	public T create(long quantity, long totalQuantity, long displayedQuantity, long parentQuantity) {
		T result = create();
		result.set(quantity, totalQuantity, displayedQuantity, parentQuantity);
		return result;
	}

	public long getQuantity() {
		return quantity;
	}
	
	public long getTotalQuantity() {
		return totalQuantity;
	}

	public long getDisplayedQuantity() {
		return displayedQuantity;
	}

	public long getParentQuantity() {
		return parentQuantity;
	}

	public boolean asPercentageOfMax() {
		return asPercentageOfMax;
	}
	
	/**
	 * A reference of zero still counts as present; the percentage methods then return 0.
	 */
	public boolean hasTotalPercentage() {
		return totalQuantity >= 0;
	}
	
	public boolean hasDisplayedPercentage() {
		return displayedQuantity >= 0;
	}
	
	public boolean hasParentPercentage() {
		return parentQuantity >= 0;
	}

	/**
	 * Uses the same test as hasTotalPercentage.
	 */
	public synchronized boolean hasPercentage() {
		return totalQuantity >= 0;
	}

	/**
	 * The parent reference wins over the displayed reference, which wins over the total. For
	 * example, quantity 10 with parent 50 and displayed 200 gives 0.2.
	 */
	public double getPercentage() {
		return parentQuantity >= 0 ? getParentPercentage() :
			   displayedQuantity >= 0 ? getDisplayedPercentage() : getTotalPercentage();
	}

	/**
	 * The absolute quantity is used, so a negative diff gives a positive fraction; for example,
	 * -30 of 120 gives 0.25. A zero reference returns 0 rather than dividing by zero.
	 */
	public double getTotalPercentage() {
		if (totalQuantity == 0) {
			return 0d;
		}
		return (double)Math.abs(quantity) / (double)totalQuantity;
	}

	public double getDisplayedPercentage() {
		if (displayedQuantity == 0) {
			return 0d;
		}
		return (double)Math.abs(quantity) / (double)displayedQuantity;
	}

	public double getParentPercentage() {
		if (parentQuantity == 0) {
			return 0d;
		}
		return (double)Math.abs(quantity) / (double)parentQuantity;
	}

	public boolean showSign() {
		return showSign;
	}
	
	public boolean isDiff() {
		return isDiff;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		BaseQuantity<?> otherQuantity = (BaseQuantity<?>) other;
		// Compares the signed raw quantity with explicit tests, so the long values are never
		// subtracted.
		return quantity < otherQuantity.quantity ? -1 : (quantity > otherQuantity.quantity ? 1 : 0);
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		long diff = reader.readInt64();
		long old = reader.readInt64();
		return createDiff(old, diff);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(quantity);
		writer.writeInt64(totalQuantity);
	}

	/**
	 * The order matches the indexes of getSubColumnEntry: 0 is the difference, 1 the old value and
	 * 2 the new value.
	 */
	private static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
		DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		// All three sub-columns report the concrete runtime class of this entry.
		Class<?> type = getClass();
		return new Class[] { 
				type, type, type 
			};
	}

	@Override
	public String[] getSubColumnTitles() {
		return subColumnTitles;
	}
	
	@Override
	public int getNrOfStandardSubColumns() {
		// Only the first sub-column, the difference, counts as standard.
		return 1;
	}

	@Override
	public ProviderEntry getSubColumnEntry(int subColId) {
		if(subColId == 0)
			return this;
		if(subColId == 1)
			return getOldValue();
		if(subColId == 2)
			return getNewValue();
		
		throw new IllegalArgumentException("subColId must be in range 0..2");
	}
	
	@Override
	public boolean isNull() {
		// A zero quantity counts as null, so a diff of zero does too.
		return quantity==0;
	}
	
	@Override
	public ProviderEntry getOldValue() {
		// The assert is checked only when assertions are enabled. The old value is rebuilt from
		// totalQuantity as a plain entry.
		assert this.isDiff;
		return create(totalQuantity);
	}
	
	public long getDiffValue() {
		assert this.isDiff;
		return quantity;
	}

	@Override
	public ProviderEntry getNewValue() {
		assert this.isDiff;
		// The new value is old plus diff; for example, 100 + 20 gives 120.
		return create(quantity + totalQuantity);
	}

	@Override
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		// A missing old entry counts as 0. The diff itself comes from
		// DiffEntryUtils.getDiffQuantity, which is handed the possibly null old entry.
		long old = oldEntry==null ? 0 : ((BaseQuantity<?>)oldEntry).quantity;
		long diff = DiffEntryUtils.getDiffQuantity((BaseQuantity<?>)newEntry, (BaseQuantity<?>)oldEntry);
		
		return createDiff(old, diff);
	}

	@Override
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		
		// Adds only the raw quantities and returns a plain entry with no reference or diff flag.
		// An empty array gives 0.
		long sum = 0;
		
		for(ProviderEntry entry: entries) {
			
			BaseQuantity<?> qty = (BaseQuantity<?>) entry;
			sum += qty.quantity;
		}
		
		return create(sum);
	}

	public static class Tag {

		public final String tag;

		public Tag(String tag) {
			this.tag = tag;
		}

	}

	public static class DiffToolTip {
		public final String text;
		
		public DiffToolTip(String text) {
			this.text = text;
		}
	}
	
	public static class AxisToolTip {
		public final String text;
		
		public AxisToolTip(String text) {
			this.text = text;
		}
	}
	
	public static class SingleToolTip {
		public final String text;
		
		public SingleToolTip(String text) {
			this.text = text;
		}
	}
	
	public static class SnapshotToolTip {
		public final String text;
		
		public SnapshotToolTip(String text) {
			this.text = text;
		}
	}
	
	public static class ViewToolTip {
		public final String text;
		
		public ViewToolTip(String text) {
			this.text = text;
		}
	}
	
	public static class ParentToolTip {
		public final String text;
		
		public ParentToolTip(String text) {
			this.text = text;
		}
	}

	/**
	 * units[i] names a unit that is factors[i] base units. scales gives the step multipliers,
	 * either one row per unit or a single shared row.
	 */
	public static class Units {
		
		public final String[] units;
		public final long[] factors;
		public final long[][] scales;
		
		public final static long[] defaultScales;
		static { 
			// Steps of 1, 2 and 5 over 15 decades, giving 45 values from 1 up to 5*10^14.
			int max = 15;
			defaultScales = new long[max*3];
			
			long fac = 1;
			for(int i=0; i<max; i++)
			{
				defaultScales[i*3 + 0] = fac*1;
				defaultScales[i*3 + 1] = fac*2;
				defaultScales[i*3 + 2] = fac*5;
				fac *= 10;
			}
		};
		
		public Units(String unit) {
			this(new String[] {unit}, new long[] {1});
		}
		
		public Units(String[] units, long[] factors) {
			this(units, factors, defaultScales);
		}
		
		/**
		 * A single scale list is wrapped as a one-row matrix.
		 */
		public Units(String[] units, long[] factors, long[] scales) {
			this.units = units;
			this.factors = factors;
			this.scales = new long[][] { scales };
		}
			
		public Units(String[] units, long[] factors, long[][] scales) {
			this.units = units;
			this.factors = factors;
			this.scales = scales;
		}

		/**
		 * @param theme
		 * @return Format used to render the given units expression. The depends on the selected global unit format.
		 * See {@link NrOfBytesFormat} for possible values.
		 */
		public int getDefaultFormat(RendererThemeSpec theme) {
			// The base class returns 0, the same code that convertByteFormat gives for NO_UNIT.
			return 0;
		}		
	}

	public static class ByteUnits extends Units {

		/**
		 * Steps within one unit before moving to the next multiple of 1024.
		 */
		private final static long[] defaultFactors = new long[] { 1, 2, 5, 10, 20, 50, 100, 200, 500 };
		
		private final static long k = 1024; 
		private final static long M = k*k; 
		private final static long G = k*k*k; 
		private final static long T = k*k*k*k; 
		private final static long P = k*k*k*k*k; 
		
		public final static long[][] defaultByteScales = new long[][] {
			defaultFactors, 
			defaultFactors, 
			defaultFactors, 
			defaultFactors, 
			defaultFactors, 
			defaultFactors
		};
		
		/**
		 * Factor i is 1024^i, index-aligned with defaultByteUnitNames and with the rows of
		 * defaultByteScales.
		 */
		public static final long[] defaultByteFactors = { 1, k, M, G, T, P };
		
		public static final String[] defaultByteUnitNames = { 
            I18n.__("Unit|bytes", "B"), 
            I18n.__("Unit|kilo bytes", "KB"), 
            I18n.__("Unit|mega bytes", "MB"), 
            I18n.__("Unit|giga bytes", "GB"), 
            I18n.__("Unit|tera bytes", "TB"), 
            I18n.__("Unit|peta bytes", "PB") 
            };
		
		public ByteUnits() {
			this(defaultByteUnitNames);
		}
		
		public ByteUnits(String... units) {
			super(units, defaultByteFactors, defaultByteScales);
		}

		public int getDefaultFormat(RendererThemeSpec theme) {
			return convertByteFormat(theme.getNrOfBytesFormat());
		}
		
		/**
		 * Fixed formats map to an index into the factors (KB=1 through PB=5), NO_UNIT maps to 0,
		 * and the best-unit modes map to -1 and -2. A null format makes the enum switch throw
		 * NullPointerException.
		 */
		public static int convertByteFormat(NrOfBytesFormat format) {
			switch(format) {
			case ALWAYS_GB:
				return 3;
			case ALWAYS_KB:
				return 1;
			case ALWAYS_MB:
				return 2;
			case ALWAYS_PB:
				return 5;
			case ALWAYS_TB:
				return 4;
			case BEST_GLOBAL_UNIT:
				return -2;
			case BEST_UNIT:
				return -1;
			case NO_UNIT:
				return 0;
			}
			
			// BEST_UNIT
			return -1;
		}
	}
	
	public static class DurationUnits extends Units {

		/**
		 * Every factor is in nanoseconds. Values from a minute upward need long arithmetic; a
		 * second (10^9) still fits in an int.
		 */
		private final static long ns = 1; 
		private final static long us = 1000; 
		private final static long ms = 1000*1000; 
		private final static long s = 1000*1000*1000; 
		private final static long m = 60*1000*1000*1000L; 
		private final static long h = 60L*60*1000*1000*1000; 
		private final static long d = 24L*60*60*1000*1000*1000; 
		private final static long y = 365L*24*60*60*1000*1000*1000; 
		
		private final static long[] factorsDec = new long[] { 1, 2, 5, 10, 20, 50, 100, 200, 500 };
		/**
		 * Shorter step list, ending at 20, used where 60 of a unit make the next one.
		 */
		private final static long[] factorsSix = new long[] { 1, 2, 5, 10, 20 };
		
		/**
		 * Row i applies to unit i in defaultDurationFactors, so seconds (index 3) and minutes
		 * (index 4) use factorsSix.
		 */
		public final static long[][] defaultDurationScales = new long[][] {
			factorsDec, 
			factorsDec, 
			factorsDec, 
			factorsSix, 
			factorsSix, 
			factorsDec, 
			factorsDec,
			factorsDec
		};

		public static final long[] defaultDurationFactors = { ns, us, ms, s, m, h, d, y };

		public static final String[] defaultDurationUnitNames = { 
            I18n.__("Unit|nanoseconds", "ns"), 
            I18n.__("Unit|microseconds", "\u00b5s"),
            I18n.__("Unit|milliseonds", "ms"), 
            I18n.__("Unit|seconds", "s"), 
            I18n.__("Unit|minutes", "m"), 
            I18n.__("Unit|hours", "h"), 
            I18n.__("Unit|days", "d"), 
            I18n.__("Unit|years", "y")
            };
		
		public DurationUnits() {
			this(defaultDurationUnitNames);
		}
		
		public DurationUnits(String... units) {
			super(units, defaultDurationFactors, defaultDurationScales);
		}
		
		@Override
		public int getDefaultFormat(RendererThemeSpec theme) {
			// Always -1, the code that convertByteFormat gives for BEST_UNIT.
			return -1;
		}
	}
}
