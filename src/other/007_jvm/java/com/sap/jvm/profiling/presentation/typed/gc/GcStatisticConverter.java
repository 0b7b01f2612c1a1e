/*
 * Turns raw values read from GC statistic snapshot elements into typed ProviderEntry objects for
 * display, and reports through getType which entry class each converter yields. ConverterBase
 * routes all four lookups to a single long-to-entry hook. EventConverterBase rejects the two
 * non-event lookups, so its subclasses handle only per-event attributes. MultipleElementConverter
 * reads a fixed list of extra elements next to the column element and passes all the numbers to
 * convert. The shared constants and the nested converter classes build on these three bases, and
 * each holds no state besides its entry type and element list.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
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
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;

/**
 * Converts values exported by snapshot objects into regular {@link ProviderEntry} objects.
 * 
 */
public interface GcStatisticConverter {
    
    /**
     * Returns the element value for a {@link GcStatistic} object
     */
    ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic);
    
    /**
     * Returns the element value for a {@link GcStatisticValue} objects
     */
    ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue value, GcStatisticValue total);
        
    /**
     * Returns the element value for a {@link GcStatistic} and event id
     */
    ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId);
    /**
     * Returns the element value for a {@link GcEventStatisticValue} objects
     */
    ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total);

    /**
     * The type of ProviderEntry
     */
    Class<? extends ProviderEntry> getType();
    
    
    /**
     * Each lookup reads exactly one value for the requested element and wraps it through the
     * getValue(long) hook, so a subclass only decides how one number becomes an entry; the total
     * argument is ignored unless a subclass overrides the aggregated overload.
     */
    static abstract class ConverterBase implements GcStatisticConverter {
        
        private Class<? extends ProviderEntry> type;
        
        public ConverterBase(Class<? extends ProviderEntry> type) {
            this.type = type;
        }
        
        /**
         * Hook each concrete converter implements to wrap a single numeric element value in its
         * entry type.
         */
        abstract ProviderEntry getValue(long elementValue);
        
        /**
         * Event element values arrive typed as Object; only a Long is unwrapped, and anything else
         * trips the assertion when assertions are enabled and otherwise returns null.
         */
        protected ProviderEntry getValue(Object elementValue) {
            if (elementValue instanceof Long) {
                return getValue(((Long) elementValue).longValue());
            } else {
                assert(false);
                return null;
            }
        }
        
        /**
         * Only the row's own value is read here; total is ignored, which ElapsedTimeTotalConverter
         * overrides.
         */
        public ProviderEntry getValue(GcStatisticValueElement element, 
                GcStatisticValue value, GcStatisticValue total) {
            return getValue(value.getElementValue(element));
        }
        
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic) {
            return getValue(element.getValue(gcStatistic));
        }
        
        /**
         * eventId picks which event of the statistic the element is read from.
         */
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
            return getValue(element.getValue(gcStatistic, eventId));
        }

        public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
            return getValue(value.getElementValue(element));
        }

        @Override
        public Class<? extends ProviderEntry> getType() {
            return type;
        }
    }
    
    /**
     * For attributes that exist only per GC event: the two whole-statistic lookups throw
     * UnsupportedOperationException, leaving the two event lookups to each subclass.
     */
    static abstract class EventConverterBase implements GcStatisticConverter {
        
        private Class<? extends ProviderEntry> type;
        
        public EventConverterBase(Class<? extends ProviderEntry> type) {
            this.type = type;
        }
              
        public ProviderEntry getValue(GcStatisticValueElement element, 
                GcStatisticValue value, GcStatisticValue total) {
            throw new UnsupportedOperationException("This converter is usable only for GC event attributes");
        }
        
        public ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic) {
            throw new UnsupportedOperationException("This converter is usable only for GC event attributes");
        }
        
        @Override
        public Class<? extends ProviderEntry> getType() {
            return type;
        }
    }
    
    
    /**
     * Combines several elements into one entry: the extra elements are kept in constructor order,
     * each lookup reads them into a long array with the same indices, then reads the column
     * element and calls convert(colValue, values). The order given to the constructor is the order
     * convert sees.
     */
    static abstract class MultipleElementConverter implements GcStatisticConverter {
        private StatisticValueElement[] elements;
        private Class<? extends ProviderEntry> type;
        
        public MultipleElementConverter(Class<? extends ProviderEntry> type, StatisticValueElement... elements) {
            this.type = type;
            this.elements = elements;
        }
        
        abstract ProviderEntry convert(long colValue, long[] values);
        
        public ProviderEntry getValue(GcStatisticValueElement columnElement, GcStatisticValue value,
                                      GcStatisticValue total) {
            long[] values = new long[elements.length];
            for (int i=0; i<elements.length; ++i) {
                // The non-event lookups cast every extra element to GcStatisticValueElement, so a
                // converter built with event elements fails here with ClassCastException.
                GcStatisticValueElement element = (GcStatisticValueElement) elements[i];
                values[i] = value.getElementValue(element);
            }
            
            long colValue = value.getElementValue(columnElement);
            return convert(colValue, values);
        }
        
        public ProviderEntry getValue(GcStatisticValueElement columnElement, GcStatistic gcStatistic) {
            long[] values = new long[elements.length];
            for (int i=0; i<elements.length; ++i) {
                GcStatisticValueElement element = (GcStatisticValueElement) elements[i];
                values[i] = element.getValue(gcStatistic);
            }
            
            long colValue = columnElement.getValue(gcStatistic);
            return convert(colValue, values);
        }
        
        public ProviderEntry getValue(GcEventStatisticValueElement columnElement, GcStatistic gcStatistic, int eventId) {
            long[] values = new long[elements.length];
            for (int i=0; i<elements.length; ++i) {
                // Event lookups accept a mix: statistic-wide elements are read from the whole
                // statistic, event elements from the event selected by eventId.
                if (elements[i] instanceof GcStatisticValueElement) {
                    values[i] = ((GcStatisticValueElement) elements[i]).getValue(gcStatistic);
                } else {
                    values[i] = ((GcEventStatisticValueElement) elements[i]).getValue(gcStatistic, eventId);
                }
            }
            
            long colValue = columnElement.getValue(gcStatistic, eventId);
            return convert(colValue, values);
        }
        
        public ProviderEntry getValue(GcEventStatisticValueElement columnElement, GcEventStatisticValue value, 
                                      GcEventStatisticValue total) {
            long[] values = new long[elements.length];
            for (int i=0; i<elements.length; ++i) {
                if (elements[i] instanceof GcStatisticValueElement) {
                    // A statistic-wide element is read from the statistic data that the event
                    // value carries.
                    values[i] = value.getGcStatisticData().getElementValue((GcStatisticValueElement) elements[i]);
                } else {
                    Object result = value.getElementValue((GcEventStatisticValueElement)elements[i]);
                    // Event element values come back as Object and must be a Long; the cast then
                    // unboxes it.
                    assert result instanceof Long;
                    values[i] = (Long)result;
                }
            }
            
            Object result = value.getElementValue(columnElement);
            assert result instanceof Long;
            long colValue = (Long)result;
            return convert(colValue, values);
            
        }
        
        @Override
        public Class<? extends ProviderEntry> getType() {
            return type;
        }
    }
    
    /**
     * A converter converting reading a {@link BooleanType} from a Booloean statistic value element.
     */
    public final static GcStatisticConverter BooleanTypeConverter = new ConverterBase(BooleanType.class) {
        // Any nonzero value counts as true, e.g. 0 gives false and 1 or 5 give true; the entry is
        // shown in yes/no form.
        ProviderEntry getValue(long elementValue) {
            return new BooleanType(elementValue != 0, BooleanType.Type.YES_NO);
        };
    };
    
    /**
     * A converter converting reading a {@link BooleanType} from a YoungMixedBoolean statistic value element.
     */
    public final static GcStatisticConverter YoungMixedConverter = new ConverterBase(BooleanType.class) {
        // Same nonzero test as the previous converter, but shown in young/mixed form.
        ProviderEntry getValue(long elementValue) {
            return new BooleanType(elementValue != 0, BooleanType.Type.YOUNG_MIXED);
        };
    };
    
    /**
     * A converter converting reading a {@link CpuTime} from a CpuTime value element
     */
    public final static GcStatisticConverter CpuTimeConverter = new ConverterBase(CpuTime.class) {
        ProviderEntry getValue(long elementValue) {
            return new CpuTime(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link Duration} from a Duration value element
     */
    public final static GcStatisticConverter DurationConverter = new ConverterBase(Duration.class) {
        ProviderEntry getValue(long elementValue) {
            return new Duration(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link ElapsedTime} from a ElapsedTime value element
     */
    public final static GcStatisticConverter ElapsedTimeTotalConverter = new ConverterBase(ElapsedTime.class) {
        
        // Only the aggregated lookup pairs the row value with the total for the same element; the
        // other three lookups fall back to the single-argument ElapsedTime below.
        @Override
        public ProviderEntry getValue(GcStatisticValueElement element, 
                GcStatisticValue value, GcStatisticValue total) {
            return new ElapsedTime(value.getElementValue(element), total.getElementValue(element));
        }
        
        ProviderEntry getValue(long elementValue) {
            return new ElapsedTime(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link ElapsedTime} from a ElapsedTime value element, flagged as a
     * maximum value.
     */
    public final static GcStatisticConverter ElapsedTimeMaxConverter = new ConverterBase(ElapsedTime.class) {
        ProviderEntry getValue(long elementValue) {
            // The extra true marks the value as a maximum rather than a plain elapsed time.
            return new ElapsedTime(elementValue, true);
        };
    };
    
    /**
     * A converter converting reading a {@link ElapsedTime} from a ElapsedTime value element.
     */
    public final static GcStatisticConverter ElapsedTimeConverter = new ConverterBase(ElapsedTime.class) {
        ProviderEntry getValue(long elementValue) {
            return new ElapsedTime(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link GcCauseEntry} from a {@link GcCause} element
     */
    public final static GcStatisticConverter GcCauseEntryConverter = new ConverterBase(GcCauseEntry.class) {
        ProviderEntry getValue(long elementValue) {
            // The value is used as an ordinal index into GcCause.values(), so 0 maps to the first
            // constant; a negative or too-large value throws ArrayIndexOutOfBoundsException.
            return new GcCauseEntry(GcCause.values()[(int)elementValue]);
        };
    };
    
    /**
     * A converter converting reading a {@link GcTypeEntry} from a GC type element
     */
    public final static GcStatisticConverter GcTypeEntryConverter = new ConverterBase(GcTypeEntry.class) {
        ProviderEntry getValue(long elementValue) {
            // Narrowing to byte keeps only the low 8 bits, so 257 becomes 1 and 200 becomes -56.
            return new GcTypeEntry((byte)elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link NormalGcId} from a statistic value element
     */
    public final static GcStatisticConverter NormalGcIdConverter = new ConverterBase(NormalGcId.class) {
        ProviderEntry getValue(long elementValue) {
            return new NormalGcId(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link NrOfBytes} from a statistic value element
     */
    public final static GcStatisticConverter NrOfBytesConverter = new ConverterBase(NrOfBytes.class) {
        ProviderEntry getValue(long elementValue) {
            return new NrOfBytes(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link NrOfObjects} from a statistic value element
     */
    public final static GcStatisticConverter NrOfObjectsConverter = new ConverterBase(NrOfObjects.class) {
        ProviderEntry getValue(long elementValue) {
            return new NrOfObjects(elementValue);
        };
    };
    
    /**
     * A converter converting reading a {@link Timestamp} from a statistic value element
     */
    public final static GcStatisticConverter TimestampConverter = new ConverterBase(Timestamp.class) {
        ProviderEntry getValue(long elementValue) {
            return new Timestamp(elementValue);
        };
    };
    
    /**
     * Reads an array of load values per event instead of a single long, so it overrides both event
     * lookups and bypasses the single-value path; each asserts the element reports type 3.
     */
    public final static GcStatisticConverter LoadConverter = new EventConverterBase(LoadAverage.class) {
        
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int i) {
            assert element.getType() == 3;
            // i indexes the statistic's event array directly and must lie within it, or
            // ArrayIndexOutOfBoundsException is thrown.
            GcEventBase event = gcStatistic.getEvents()[i];
            long[] load = element.getArrayValue(event);
            return new LoadAverage(load);
            
        }
        
        public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
            assert element.getType() == 3;
            // The event value returns the load array as an Object, which is cast back to long[].
            long[] load = (long[])value.getElementValue(element);
            return new LoadAverage(load);
        }
        
    };
    
    /**
     * The column element supplies the used value; the extra elements supply the maximum and, if
     * given, the committed value, in that order.
     */
    public static class MemoryUsageConverter extends MultipleElementConverter {
        /**
         * With only a maximum element, convert sees one extra value, so committed stays -1.
         */
        MemoryUsageConverter(StatisticValueElement maxElement) {
            super(MemoryUsage.class, maxElement);
        }
        
        public MemoryUsageConverter(StatisticValueElement maxElement, StatisticValueElement comittedElement) {
            super(MemoryUsage.class, maxElement, comittedElement);
        }
                
        @Override
        ProviderEntry convert(long usedVal, long[] values) {
            // -1 stands for a value that was not supplied. Example: used 100 with values {500, 80}
            // gives MemoryUsage(100, 500, -1), and with {500, 300} gives MemoryUsage(100, 500,
            // 300).
            long committedVal = -1;
            long maxVal = -1;
            if (values.length > 0) {
                maxVal = values[0];
                if (values.length > 1) {
                    committedVal = values[1];
                }
            }
            // A committed value below the used value is replaced by -1
            long committed = committedVal < usedVal ? -1 : committedVal;
            return new MemoryUsage(usedVal, maxVal, committed);
        }   
    }
    
    /**
     * The column value is ignored; the three elements are read in the order before, after and max,
     * and convert uses them by those indices.
     */
    public static class MemoryBeforeAndAfterConverter extends MultipleElementConverter {
        MemoryBeforeAndAfterConverter(StatisticValueElement before, StatisticValueElement after, StatisticValueElement max) {
            super(MemoryUsageBeforeAndAfter.class, before, after, max);
        }
        
        @Override
        ProviderEntry convert(long colValue, long[] values) {
            return new MemoryUsageBeforeAndAfter(values[0], values[1], values[2]);
        }
    }
    
    public static class MemoryDiffConverter extends MultipleElementConverter {     
        MemoryDiffConverter(StatisticValueElement before, StatisticValueElement after) {
            super(NrOfBytes.class, before, after);
        }
        
        @Override
        ProviderEntry convert(long colValue, long[] values) {
            // After minus before, so a collection that shrinks the heap gives a negative count,
            // e.g. before 300 and after 120 give -180.
            long diff = values[1] - values[0];
            return new NrOfBytes(diff);
        }
    }

}
