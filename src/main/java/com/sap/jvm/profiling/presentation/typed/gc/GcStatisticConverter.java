/*
 * Turns raw long values from garbage-collection statistics into typed presentation entries. Every
 * converter answers the same four getValue overloads, for a whole-statistic element or a per-event
 * element, read either from a live GcStatistic or from aggregated value objects. Single-value
 * converters unwrap the boxed Long and wrap it through a prototype or a constructor.
 * MultipleElementConverter first gathers several helper element values, then passes them with the
 * column's own value to convert, while event-only converters reject the statistic-level overloads.
 * Ready-made converters are interface constants, each pairing a result type with column flags that
 * callers read through getType and getColumnFlags.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.Duration;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.LoadAverage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsage;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageBeforeAndAfter;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfFinalReferences;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfGcs;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfJniWeakReferences;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMajorPageFaults;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMinorPageFaults;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfPageFaults;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfPhantomReferences;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfPromotionFailures;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfSoftReferences;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfThreads;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfUnloadedArrayClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfUnloadedClasses;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWeakReferences;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;

/**
 * a utility class to make Gc statistic data available to the presentation layer 
 */
public interface GcStatisticConverter {

    /** converter for gc statistic elements, which are not gc aggregation specific. I.e. they can be
     *  read from {@link GcEventBase} elements in {@link GcEventStatisticValueElement}s or 
     *  directly from {@link GcStatistic} in {@link GcStatisticValueElement}s.
     */
    public abstract  class ConverterBase implements GcStatisticConverter {
        /**
         * Result class reported by getType; the constructor sets it and nothing here changes it
         * afterwards.
         */
        private Class<? extends ProviderEntry> type;

        public ConverterBase(Class<? extends ProviderEntry> type) {
            super();
            this.type = type;
        }
        /**
         * Subclass hook that builds the entry from the already unwrapped primitive value; all four
         * getValue overloads below reach it through getValue(Object).
         */
        abstract ProviderEntry getValue(long elementValue);
        /**
         * Only a boxed Long is accepted; any other object trips the assertion when assertions are
         * enabled, and otherwise yields null instead of an entry.
         */
        protected ProviderEntry getValue(Object elementValue) {
            if (elementValue instanceof Long) {
                return getValue(((Long) elementValue).longValue());
            }
            assert false;
            return null;
        }
        /**
         * The total argument is ignored here; ElapsedTimeTotalConverter overrides this overload to
         * read it as well.
         */
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue data, GcStatisticValue total) {
            Object value = data.getElementValue(element);
            return getValue(value);
        }
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic) {
            Object value = element.getValue(gcStatistic);
            return getValue(value);
        }
        /**
         * Reads the element for the event at the given position in the statistic, so eventIndex
         * must be a valid event index for gcStatistic.
         */
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventIndex) {
            Object value = element.getValue(gcStatistic, eventIndex);
            return getValue(value);
        }
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue data, GcEventStatisticValue total) {
            Object value = data.getElementValue(element);
            return getValue(value);
        }
        public Class<? extends ProviderEntry> getType() {
            return type;
        }
        public int getColumnFlags() {
            return 0;
        }
    }
    
    /**
     * Base for converters that only make sense for per-event attributes: both
     * GcStatisticValueElement overloads always throw UnsupportedOperationException, and subclasses
     * must supply the two GcEventStatisticValueElement overloads themselves.
     */
    public abstract  class EventConverterBase implements GcStatisticConverter {
        private Class<? extends ProviderEntry> type;

        public EventConverterBase(Class<? extends ProviderEntry> type) {
            super();
            this.type = type;
        }
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue data, GcStatisticValue total) {
            throw new UnsupportedOperationException("This converter is usable only for GC event attributes");
        }
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic) {
            throw new UnsupportedOperationException("This converter is usable only for GC event attributes");
        }
        public Class<? extends ProviderEntry> getType() {
            return type;
        }
        public int getColumnFlags() {
            return 0;
        }
    }

    /**
     * Combines the column's own value with the values of a fixed list of helper elements, read in
     * constructor order so that convert sees the value of elements[i] at values[i];
     * MemoryBeforeAndAfterConverter, for example, receives before, after and max at indices 0, 1
     * and 2.
     */
    public abstract  class MultipleElementConverter implements GcStatisticConverter {
        private StatisticValueElement[] elements;
        private Class<? extends ProviderEntry> type;

        public MultipleElementConverter(Class<? extends ProviderEntry> type, StatisticValueElement ... elements) {
            super();
            this.type = type;
            this.elements = elements;
        }
        /**
         * colValue is the value of the column element passed to getValue; values holds the helper
         * element values in the order given to the constructor.
         */
        abstract ProviderEntry convert(long colValue, long[] values);
        /**
         * For statistic-level columns every helper is cast to GcStatisticValueElement, so a
         * per-event helper reaching this path fails with ClassCastException.
         */
        public ProviderEntry getValue(GcStatisticValueElement columnElement, GcStatisticValue data, GcStatisticValue total) {
            long[] values = new long[elements.length];
            for (int i = 0; i < elements.length; i++) {
                GcStatisticValueElement element = (GcStatisticValueElement) elements[i];
                values[i] = data.getElementValue(element);
            }
            long colValue = data.getElementValue(columnElement);
            return convert(colValue, values);
        }
        public ProviderEntry getValue(GcStatisticValueElement columnElement, GcStatistic gcStatistic) {
            long[] values = new long[elements.length];
            for (int i = 0; i < elements.length; i++) {
                GcStatisticValueElement element = (GcStatisticValueElement) elements[i];
                values[i] = element.getValue(gcStatistic);
            }
            long colValue = columnElement.getValue(gcStatistic);
            return convert(colValue, values);
        }
        /**
         * Per-event columns may mix helpers: statistic-level helpers are read from the whole
         * statistic, per-event helpers from the event at eventIndex.
         */
        public ProviderEntry getValue(GcEventStatisticValueElement columnElement,  GcStatistic gcStatistic, int eventIndex) {
            long[] values = new long[elements.length];
            for (int i = 0; i < elements.length; i++) {
                if(elements[i] instanceof GcStatisticValueElement) {
                    values[i] = ((GcStatisticValueElement) elements[i]).getValue(gcStatistic);                    
                } else {                    
                    values[i] = ((GcEventStatisticValueElement) elements[i]).getValue(gcStatistic, eventIndex);
                }
            }
            long colValue = columnElement.getValue(gcStatistic, eventIndex);
            return convert(colValue, values);
        }
        /**
         * Aggregated form of the mixed read: statistic-level helpers come from the statistic data
         * held inside the event data, while per-event helpers and the column value must arrive as
         * boxed Long, which the assertions check and the unboxing relies on.
         */
        public ProviderEntry getValue(GcEventStatisticValueElement columnElement, GcEventStatisticValue data, GcEventStatisticValue total) {
            long[] values = new long[elements.length];
            for (int i = 0; i < elements.length; i++) {
                if(elements[i] instanceof GcStatisticValueElement) {
                    values[i] = data.getGcStatisticData().getElementValue((GcStatisticValueElement) elements[i]);                              
                } else {
                    Object result = data.getElementValue((GcEventStatisticValueElement) elements[i]);
                    assert result instanceof Long;
                    values[i] = (Long)result;
                }
            }
            Object result = data.getElementValue(columnElement);
            assert result instanceof Long;
            long colValue = ((Long) result).longValue();
            return convert(colValue, values);
        }
        public Class<? extends ProviderEntry> getType() {
            return type;
        }
        public int getColumnFlags() {
            return 0;
        }
    }

    /** generic converter, which reads a single value and wraps it into a prototype T:  T.PROTOTYPE.create(Long) */
    public class PrototypeConverter implements GcStatisticConverter {
        /**
         * Template whose create method builds each entry; its runtime class is also what getType
         * reports.
         */
        private final BaseQuantity prototype;
        /**
         * Returned unchanged by getColumnFlags, so each constant chooses its own flags.
         */
        private final int columnFlags;
        
        public PrototypeConverter(BaseQuantity prototype, int columnFlags) {
            this.prototype = prototype;
            this.columnFlags = columnFlags;
        }
        
        /**
         * Unwraps the Long, returns null for any value the skipValue hook rejects, and otherwise
         * returns prototype.create(value); a non-Long input trips the assertion and yields null.
         */
        protected ProviderEntry getValue(Object elementValue) {
            if (elementValue instanceof Long) {
                long val =  ((Long)elementValue).longValue();
                if (skipValue(val)) {
                    return null;
                }
                return prototype.create(val);
            }
            assert false;
            return null; 
        }
        
        /**
         * opportunity for subclasses to skip certain values
         */
        protected boolean skipValue(long val) {
            return false;
        }        
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue data, GcStatisticValue total) {
            return getValue(data.getElementValue(element));
        }        
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic) {
            return getValue(element.getValue(gcStatistic));
        }        
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventIndex) {
            return getValue(element.getValue(gcStatistic, eventIndex));
        }        
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue data, GcEventStatisticValue total) {
            return getValue(data.getElementValue(element));
        }        
        public Class<? extends ProviderEntry> getType() {
            // Reports the concrete class of the prototype instance rather than BaseQuantity, so
            // each constant built on this class has its own entry type.
            return prototype.getClass();
        }        
        public int getColumnFlags() {
            return columnFlags;
        }
    }

    /**
     * Builds a MemoryUsage in which the column value is the used amount, the first helper the
     * maximum and the optional second helper the committed amount.
     */
    class MemoryUsageConverter extends MultipleElementConverter {
        public MemoryUsageConverter(StatisticValueElement maxElement, StatisticValueElement comittedElement) {
            super(MemoryUsage.class, maxElement, comittedElement);
        }
        MemoryUsageConverter(StatisticValueElement maxElement) {
            super(MemoryUsage.class, maxElement);
        }
        ProviderEntry convert(long usedVal, long[] values) {
            // -1 marks a figure that is not available; it stays when fewer helpers were
            // configured.
            long committedVal = -1;
            long maxVal = -1;
            if (values.length > 0) {
                maxVal = values[0];
                if (values.length > 1) {
                    committedVal = values[1];
                }
            }
            // A committed value below the used value is replaced by -1: used 100 with committed 80
            // gives -1, while committed 120 is kept; with only a max helper, committedVal is still
            // -1 here and the result is -1 too.
            long committed = committedVal < usedVal ? -1 : committedVal;
            return new MemoryUsage(usedVal, maxVal, committed);
        }
    }

    class MemoryBeforeAndAfterConverter extends MultipleElementConverter {
        MemoryBeforeAndAfterConverter(StatisticValueElement before, StatisticValueElement after, StatisticValueElement max) {
            super(MemoryUsageBeforeAndAfter.class, before, after, max);
        }
        /**
         * Ignores the column value and reads exactly three helpers, matching the three the
         * constructor passes.
         */
        ProviderEntry convert(long colValue, long[] values) {
            return new MemoryUsageBeforeAndAfter(values[0], values[1], values[2]);
        }
    }

    class MemoryDiffConverter extends MultipleElementConverter {
        MemoryDiffConverter(StatisticValueElement before, StatisticValueElement after) {
            super(NrOfBytes.class, before, after);
        }
        ProviderEntry convert(long colValue, long[] values) {
            // After minus before, so a shrinking region gives a negative count: before 300 and
            // after 120 yield -180.
            long diff = values[1]- values[0];
            return NrOfBytes.PROTOTYPE.create(diff);
        }
        public int getColumnFlags() {
            return 14340;
        }
    }


    /**
     * Reads an element from aggregated statistic data; total is a second aggregate that only some
     * converters read.
     */
    ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue data, GcStatisticValue total);
    ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic);
    ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventIndex);
    ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue data, GcEventStatisticValue total);
    Class<? extends ProviderEntry> getType();
    int getColumnFlags();


    /**
     * Any non-zero value counts as true, so 1 and 2 both give a yes entry and only 0 gives no.
     */
    GcStatisticConverter BooleanTypeConverter = new ConverterBase(BooleanType.class) {
        ProviderEntry getValue(long  elementValue) {
            return new BooleanType(elementValue != 0l, BooleanType.Type.YES_NO);
        }
        @Override
        public int getColumnFlags() {
            return 16384;
        }
    };

    /**
     * Same non-zero test as BooleanTypeConverter, but built with the YOUNG_MIXED boolean type.
     */
    GcStatisticConverter YoungMixedConverter = new ConverterBase(BooleanType.class) {
        ProviderEntry getValue(long  elementValue) {
            return new BooleanType(elementValue != 0l, BooleanType.Type.YOUNG_MIXED);
        }
        @Override
        public int getColumnFlags() {
            return 16384;
        }
    };

    GcStatisticConverter NrOfPromotionFailuresConverter = new PrototypeConverter(NrOfPromotionFailures.PROTOTYPE, 14340);
    GcStatisticConverter CpuTimeConverter = new PrototypeConverter(CpuTime.PROTOTYPE, 14340);
    GcStatisticConverter DurationConverter = new PrototypeConverter(Duration.PROTOTYPE, 14340);
    GcStatisticConverter ElapsedTimeConverter = new PrototypeConverter(ElapsedTime.PROTOTYPE, 14340);
    /**
     * Negative inputs give null instead of an entry: -1 yields null, while 0 still yields an
     * elapsed time of 0.
     */
    GcStatisticConverter PositiveElapsedTimeConverter = new PrototypeConverter(ElapsedTime.PROTOTYPE, 14340) {
        protected boolean skipValue(long val) {
            return val < 0;
        }
    };
    /**
     * Only the aggregated statistic overload passes both the element's value in data and its value
     * in total to the factory; the other three overloads go through the single-value
     * getValue(long).
     */
    GcStatisticConverter ElapsedTimeTotalConverter = new ConverterBase(ElapsedTime.class) {
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue data, GcStatisticValue total) {
            return ElapsedTime.PROTOTYPE.create(data.getElementValue(element), total.getElementValue(element));
        }
        ProviderEntry getValue(long elementValue) {
            return ElapsedTime.PROTOTYPE.create(elementValue);
        }
        public int getColumnFlags() {
            return 12292;
        }
    };
    GcStatisticConverter ElapsedTimeMaxConverter = new ConverterBase(ElapsedTime.class) {
        ProviderEntry getValue(long elementValue) {
            // Every read path uses this two-argument factory call with true as the second
            // argument.
            return ElapsedTime.PROTOTYPE.create(elementValue, true);
        }
        public int getColumnFlags() {
            return 12292;
        }        
    };
    GcStatisticConverter GcCauseEntryConverter = new ConverterBase(GcCauseEntry.class) {
        ProviderEntry getValue(long elementValue) {
            // Uses the value as an ordinal into GcCause.values(); the int cast keeps the low 32
            // bits, and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
            return new GcCauseEntry(GcCause.values()[(int)elementValue]);
        }
        public int getColumnFlags() {
            return 16384;
        }        
    };
    GcStatisticConverter GcTypeEntryConverter = new ConverterBase(GcTypeEntry.class) {
        ProviderEntry getValue(long elementValue) {
            // Narrowing to byte keeps only the low 8 bits, so 257 becomes 1.
            return new GcTypeEntry((byte)elementValue);
        }
        public int getColumnFlags() {
            return 16384;
        }        
    };
    GcStatisticConverter NormalGcIdConverter = new ConverterBase(NormalGcId.class) {
        ProviderEntry getValue(long elementValue) {
            return new NormalGcId(elementValue);
        }
        public int getColumnFlags() {
            return 8192;
        }        
    };

    GcStatisticConverter NrOfBytesConverter = new PrototypeConverter(NrOfBytes.PROTOTYPE, 14340);
    /**
     * Same type and flags as NrOfBytesConverter, but negative byte counts yield null instead of an
     * entry.
     */
    GcStatisticConverter PositiveNrOfBytesConverter = new PrototypeConverter(NrOfBytes.PROTOTYPE, 14340) {
        protected boolean skipValue(long val) {
            return val < 0;
        }
    }; 
    GcStatisticConverter NrOfObjectsConverter = new PrototypeConverter(NrOfObjects.PROTOTYPE, 14340);
    GcStatisticConverter NrOfClassesConverter = new PrototypeConverter(NrOfClasses.PROTOTYPE, 14340);
    GcStatisticConverter NrOfUnloadedClassesConverter = new PrototypeConverter(NrOfUnloadedClasses.PROTOTYPE, 47108);
    GcStatisticConverter NrOfUnloadedArrayClassesConverter = new PrototypeConverter(NrOfUnloadedArrayClasses.PROTOTYPE, 47108);
    GcStatisticConverter NrOfThreadsConverter = new PrototypeConverter(NrOfThreads.PROTOTYPE, 14336);
    GcStatisticConverter NrOfSoftRefsConverter = new PrototypeConverter(NrOfSoftReferences.PROTOTYPE, 14340);
    GcStatisticConverter NrOfFinalRefsConverter = new PrototypeConverter(NrOfFinalReferences.PROTOTYPE, 14340);
    GcStatisticConverter NrOfPhantomRefsConverter = new PrototypeConverter(NrOfPhantomReferences.PROTOTYPE, 14340);
    GcStatisticConverter NrOfWeakRefsConverter = new PrototypeConverter(NrOfWeakReferences.PROTOTYPE, 14340);
    GcStatisticConverter NrOfJniWeakRefsConverter = new PrototypeConverter(NrOfJniWeakReferences.PROTOTYPE, 14340);
    GcStatisticConverter NrOfGcsConverter = new PrototypeConverter(NrOfGcs.PROTOTYPE, 14340);
    GcStatisticConverter NrOfPageFaultsConverter = new PrototypeConverter(NrOfPageFaults.PROTOTYPE, 47108);
    GcStatisticConverter NrOfMinorPageFaultsConverter = new PrototypeConverter(NrOfMinorPageFaults.PROTOTYPE, 47108);
    GcStatisticConverter NrOfMajorPageFaultsConverter = new PrototypeConverter(NrOfMajorPageFaults.PROTOTYPE, 47108);

    GcStatisticConverter TimestampConverter = new ConverterBase(Timestamp.class) {
        public int getColumnFlags() {
            return 8192;
        }
        ProviderEntry getValue(long  elementValue) {
            return new Timestamp(elementValue);
        }
    };

    /**
     * Per-event only: the statistic-level overloads throw, as inherited from EventConverterBase.
     */
    GcStatisticConverter LoadConverter = new EventConverterBase(LoadAverage.class) {
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventIndex) {
            // Picks the event by position; an index outside the events array throws
            // ArrayIndexOutOfBoundsException.
            GcEventBase event = gcStatistic.getEvents()[eventIndex];
            // element type 3 holds an array of load values
            if(element.getType()==GcEventStatisticValueElement.TYPE_LONG_ARRAY) {
                long[] load = element.getArrayValue(event);
                return new LoadAverage(load);
            } 
            // A scalar element is wrapped in a one-element array, so LoadAverage always receives
            // an array.
            long load = element.getValue(event);
            return new LoadAverage(new long[]{load});
        }
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue data, GcEventStatisticValue total) {
            // The aggregated data returns an array value as a plain Object, hence the cast; scalar
            // values arrive as a boxed Long and are unboxed below.
            if(element.getType()==GcEventStatisticValueElement.TYPE_LONG_ARRAY) {
                long[] load = (long[]) data.getElementValue(element);
                return new LoadAverage(load);
            }
            return new LoadAverage(new long[]{((Long)data.getElementValue(element)).longValue()});
        }
    }; 
}
