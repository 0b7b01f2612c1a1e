/*
 * Turns one GcStatistic record into a fixed set of named long values, one enum constant per value,
 * so callers can handle every GC measurement the same way. Each constant holds a Getter and an
 * applicability test. A caller checks isApplicable with the session and GC type, then calls
 * getValue, which passes the statistic to that constant's anonymous getter. Most getters read one
 * accessor, but some branch on the GC type and cast to a collector-specific statistic, sum over
 * the statistic's events, subtract before from after, or scale by a fixed factor. getType tells
 * whether the long came from a boolean, and getColumnTag derives the value's name from the
 * constant name.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcG1CollectionSet;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.function.BiPredicate;

/** Elements of value part of GC statistic */
public enum GcStatisticValueElement implements StatisticValueElement {
	
    /**
     * Each constant pairs a getter, which reads one value out of a GcStatistic as a long, with an
     * optional applicability test. The constant's name becomes its column tag through
     * getColumnTag, so renaming a constant renames the column.
     */
    GC_NR(
    	new LongGetter()
    	{
			// Returns the statistic's GC number unchanged, with no scaling and no type check.
			// Because no predicate is given, it applies to every GC type.
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getGcNr();
			}    		
    	}
    ),

    /**
     * Built without a predicate, so this code is reported for every session and GC type. The
     * getter returns only 1, 2 or 3.
     */
    GC_TYPE(
        	new LongGetter()
        	{
    			// Example trace: a CMS statistic with isFullGc false and isConcurrent true fails
    			// the first check, matches the CMS branch and returns 3. The same statistic with
    			// isConcurrent false fails both type checks and returns 2.
    			public long getLong(GcStatistic gcStatistic) 
    			{
                    // The full-GC check runs first, so a full collection reports 1 even when the
                    // statistic also says it is concurrent.
                    if (gcStatistic.isFullGc()) {
                        return 1; // full GC
                    }
                    // The cast is only reached when the type is CONC_MARK_SWEEP_GC. It relies on
                    // statistics of that type being GcStatisticConcMarkSweepGc; any other class
                    // here throws ClassCastException.
                    if (   gcStatistic.getGcType()==GcType.CONC_MARK_SWEEP_GC 
                        && ((GcStatisticConcMarkSweepGc)gcStatistic).isConcurrent()) {
                        return 3; // concurrent GC
                    }
                    // Same pattern for G1: the cast to GcStatisticG1Gc is guarded by the
                    // GARBAGE_FIRST_GC type check.
                    if (   gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC 
                        && ((GcStatisticG1Gc)gcStatistic).isConcurrent()) {
                        return 3; // concurrent GC
                    }
                    else {
                        // Codes are 1 for full, 3 for concurrent and 2 for everything else.
                        // Readers of this column depend on these exact numbers.
                        return 2; // any other GC
                    }
    			}    		
        	}
        ),
    
    /**
     * Applicable only when the GC type is G1. The predicate ignores its session argument.
     */
    COLLECTION_SET(
   	    	new LongGetter()
	    	{
				public long getLong(GcStatistic gcStatistic) 	
				{
				    // The type check comes before the cast, so GcStatisticG1Gc methods are only
				    // called on statistics whose type is GARBAGE_FIRST_GC.
				    if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
				        // The stored value is the enum ordinal, so reordering the
				        // GcG1CollectionSet constants changes the meaning of values already
				        // written.
				        return ((GcStatisticG1Gc)gcStatistic).getCollectionSet().ordinal();
				    }
				    
				    // Non-G1 statistics still get a value, the NOT_APPLICABLE ordinal, so getValue
				    // is safe to call for any GC type. The predicate below still limits the column
				    // to G1.
				    return GcG1CollectionSet.NOT_APPLICABLE.ordinal();
				}
	    	},
		    (s,t) -> t==GcType.GARBAGE_FIRST_GC
		),

    /**
     * Reports the longest stop-the-world pause in the statistic, not the sum of pauses. It applies
     * to every GC type.
     */
    MAX_PAUSE_TIME(
	    new LongGetter() 
	    {
			// Declared with package access rather than public. It still overrides
			// LongGetter.getLong, because that abstract method is package-private too.
			long getLong(GcStatistic gcStatistic) 
			{
				// Scaled by 1000 from the getter's unit. For example, a getter value of 12 is
				// stored as 12000. DURATION and CPU_TIME use the same factor.
				return gcStatistic.getMaxStopTheWorldDuration()*1000;
			}    		
	    }
    ),
    
    /**
     * Scaled by the same factor of 1000 as CUMULATIVE_DURATION and CUMULATIVE_CPU_TIME further
     * down, so a duration of 3 is stored as 3000.
     */
    DURATION(
        new LongGetter() 
        {
			public long getLong(GcStatistic gcStatistic) 
			{
				// The product uses plain long arithmetic and wraps silently if the getter returns
				// more than Long.MAX_VALUE / 1000.
				return gcStatistic.getDuration() * 1000;
			}
        }
    ),

    CPU_TIME(
        new LongGetter()
        {
			@Override
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getCpuTime()*1000;
			} 
        }
	),
   
   GC_CAUSE(
       new LongGetter()
       {
			@Override
			public long getLong(GcStatistic gcStatistic) 
			{
				// Ordinal of the cause enum. Reordering that enum shifts every stored cause code.
				return gcStatistic.getCause().ordinal();
			} 
       }
   ),
   
   /**
    * Unlike the duration elements, the timestamp is returned as read, with no factor of 1000, so
    * it keeps the getter's own unit.
    */
   TIME_STAMP(
       new LongGetter()
       {
			@Override
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getTimestamp();
			} 
       }
   ),
   
   /**
    * Built without a predicate, so isApplicable is true for every session and GC type even though
    * the value never changes.
    */
   CONCURRENCY_GROUP(
           new LongGetter()
           {
    			@Override
    			public long getLong(GcStatistic gcStatistic) 
    			{
    				// Always 0 for every statistic.
    				return 0;
    			} 
           }
       ),

   /**
    * Together with GC_TYPE, this identifies the collector that produced the statistic. GC_TYPE
    * alone only tells full, concurrent or other.
    */
   GC_ALGORITHM(
       new LongGetter()
       {
			@Override
			public long getLong(GcStatistic gcStatistic) 
			{
				// Ordinal of GcType. Reordering GcType changes the stored algorithm codes.
				return gcStatistic.getGcType().ordinal();
			} 
       }
   ),
   
   /**
    * Counts failed promotions, not failure events, because each GcEventYoungGenPromotionFailure
    * adds its own count. Two such events with counts 3 and 4 give 7.
    */
   PROMOTION_FAILURES(
	       new LongGetter()
	       {
			@Override
			public long getLong(GcStatistic gcStatistic) 
			{
				// Starts at 0, so a statistic with no promotion-failure events reports 0 rather
				// than a marker value.
				long promotionFailures = 0;
				// Walks every event in the statistic. An empty event list leaves the result at 0.
				for(GcEventBase event : gcStatistic.getEvents())
				{
					// Other event classes are ignored. The cast only follows a matching instanceof
					// test, so it cannot throw.
					if (event instanceof GcEventYoungGenPromotionFailure)
						promotionFailures+=((GcEventYoungGenPromotionFailure)event).getFailedPromotionsCount();
				}
				return promotionFailures;
			} 
	       }
   ),

   /**
    * One of three boolean elements, together with IS_CONCURRENT and IS_COMPACTING_OLD. getType
    * reports TYPE_BOOLEAN for it, and its value is 1 or 0.
    */
   FORCED_SOFT_REF_CLEAR(
    	new BooleanGetter()
    	{
			public boolean getBool(GcStatistic gcStatistic) 
			{
				return gcStatistic.isForcedSoftRefClear();
			}
    	}
    ),

  /**
   * Derived from the same four per-kind counts that the next four elements report one by one, so
   * it always agrees with them.
   */
  NR_OF_UNLOADED_CLASSES(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				// Total classes before minus total after, counting both array and non-array
				// classes. For example, (480 + 20) before and (470 + 20) after gives 10. The
				// result is negative if more classes exist after the GC.
				return   (gcStatistic.getNrOfNonArrayClassesBeforeGc() + gcStatistic.getNrOfArrayClassesBeforeGc())
				       - (gcStatistic.getNrOfNonArrayClassesAfterGc()  + gcStatistic.getNrOfArrayClassesAfterGc()); 				
			}
      }
  ),

  NR_OF_ARRAY_CLASSES_BEFORE_GC(
	      new LongGetter()
	      {
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getNrOfArrayClassesBeforeGc(); 				
				}
	      }
	  ),

  NR_OF_ARRAY_CLASSES_AFTER_GC(
	      new LongGetter()
	      {
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getNrOfArrayClassesAfterGc(); 				
				}
	      }
	  ),

  NR_OF_NON_ARRAY_CLASSES_BEFORE_GC(
	      new LongGetter()
	      {
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getNrOfNonArrayClassesBeforeGc(); 				
				}
	      }
	  ),

  NR_OF_NON_ARRAY_CLASSES_AFTER_GC(
	      new LongGetter()
	      {
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getNrOfNonArrayClassesAfterGc(); 				
				}
	      }
	  ),

  ALLOCATION_GOAL(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getAllocationGoal();
			}
      }
  ),

  /**
   * Page-fault counts are passed through unscaled. The major and minor counts are read separately,
   * and nothing here relates them to the total.
   */
  PAGE_FAULTS(
		    new LongGetter()
		    {
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getPageFaults();
				}
		    }
	),

	  MAJOR_PAGE_FAULTS(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getMajorPageFaults();
					}
			    }
		),

	MINOR_PAGE_FAULTS(
			new LongGetter()
			{
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getMinorPageFaults();
				}
			}
	),


  /**
   * The young, to, from, eden, old, non-perm, perm and class-space groups share one layout: used
   * bytes before and after, a signed after-minus-before delta, and committed bytes before and
   * after.
   */
  BYTES_IN_YOUNG_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInYoungBeforeGc();
		}
    }
  ), 

  BYTES_IN_YOUNG_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInYoungAfterGc();
			}
      }
  ),

  /**
   * Uses the same expression as BYTES_IN_YOUNG_DIFFERENCE below, so for a given statistic both
   * constants give one number under two different column tags.
   */
  BYTES_IN_YOUNG_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc();
			}
      }
  ), 

  BYTES_IN_YOUNG_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				// Sign convention is after minus before. A GC that shrinks young from 100 to 30
				// yields -70. The other DIFFERENCE and BEFORE_AND_AFTER elements use the same
				// order.
				return gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc();
			}
      }
  ), 

  /**
   * Committed bytes are read as given. This enum has no delta element for committed space, only
   * for used bytes.
   */
  COMMITTED_BYTES_IN_YOUNG_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInYoungBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_YOUNG_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInYoungAfterGc();
		}
    }
  ), 

  BYTES_IN_TO_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInToBeforeGc();
		}
    }
  ), 

  BYTES_IN_TO_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInToAfterGc();
			}
      }
  ),

  BYTES_IN_TO_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc();
			}
      }
  ),

  BYTES_IN_TO_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc();
			}
      }
  ),

  COMMITTED_BYTES_IN_TO_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInToBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_TO_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInToAfterGc();
		}
    }
  ), 

  BYTES_IN_FROM_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInFromBeforeGc();
		}
    }
  ), 

  BYTES_IN_FROM_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInFromAfterGc();
			}
      }
  ),

  BYTES_IN_FROM_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc();
			}
      }
  ),
  
  BYTES_IN_FROM_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc();
			}
      }
  ),
  
  COMMITTED_BYTES_IN_FROM_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInFromBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_FROM_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInFromAfterGc();
		}
    }
  ), 

  BYTES_IN_EDEN_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInEdenBeforeGc();
		}
    }
  ), 

  BYTES_IN_EDEN_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInEdenAfterGc();
			}
      }
  ),

  BYTES_IN_EDEN_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc();
			}
      }
  ),
  
  BYTES_IN_EDEN_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc();
			}
      }
  ),

  COMMITTED_BYTES_IN_EDEN_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInEdenBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_EDEN_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInEdenAfterGc();
		}
    }
  ), 

  /**
   * TLAB waste is read only as a before-GC value, and there is no matching after-GC element.
   */
  BYTES_WASTED_BY_TLABS_BEFORE_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesWastedByTLABsBeforeGc();
			}
      }
  ),

  BYTES_IN_OLD_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInOldBeforeGc();
		}
    }
  ), 

  BYTES_IN_OLD_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInOldAfterGc();
			}
      }
  ),

  BYTES_IN_OLD_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc();
			}
      }
  ),
  
  BYTES_IN_OLD_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc();
			}
      }
  ),
  
  /**
   * Computed from the events, not from the statistic's own old-generation before and after values.
   * It can therefore differ from BYTES_IN_OLD_DIFFERENCE, for instance when G1 events are clamped.
   */
  PROMOTIONS_TO_OLD(
      new LongGetter()
      {
		public long getLong(GcStatistic gcStatistic) 
		{
			// Sums old-generation growth across all young-collection events in this statistic.
			// Event types not listed below contribute nothing.
			long result = 0; 
			// An empty event list returns 0, the same result as a list whose deltas cancel out.
			for(GcEventBase event : gcStatistic.getEvents())
			{
				// The cast below relies on all three of these event classes being
				// GcEventGenerational subtypes.
				if ( event instanceof GcEventParallelGcScavenge || 
					 event instanceof GcEventParallelNewGc || 
					 event instanceof GcEventSerialNewGc )
				{
					// For serial, ParNew and parallel scavenge events, the signed delta is added
					// as is. An event where old shrank from 100 to 80 therefore subtracts 20.
					GcEventGenerational ev = (GcEventGenerational)event;
					// Events where old goes from 100 to 150 and then from 150 to 140 add 50 and
					// then -10, leaving 40.
					result += ev.getBytesInOldAfter() - ev.getBytesInOldBefore();
				}
				else if ( event instanceof GcEventG1IncrementalGc )
				{
					// G1 incremental events are clamped at 0 per event. The same 100 to 80 event
					// adds 0, while 80 to 100 adds 20.
					GcEventGenerational ev = (GcEventGenerational)event;
					result += Math.max( 0, ev.getBytesInOldAfter() - ev.getBytesInOldBefore() );
				}
			}
			return result;
		}
      }
  ),


  /**
   * Adds up the per-age sizes of every young collection in the statistic, taken from serial,
   * ParNew, parallel scavenge and G1 incremental events.
   */
  SURVIVING_YOUNG(
      new LongGetter()
      {
		public long getLong(GcStatistic gcStatistic) 
		{
			int[] ageSizes;
			// -1 means no event in this statistic carried age sizes. This lets callers tell "no
			// data" apart from a real total of 0.
			long survivingYoung = -1;
			for(GcEventBase event : gcStatistic.getEvents())
			{
				// Reset on every iteration so that an event of another type cannot reuse the
				// previous event's array.
				ageSizes = null;

				// Each branch casts only after its own instanceof test, and the first branch that
				// matches supplies the array.
				if ( event instanceof GcEventParallelGcScavenge )
					ageSizes = ((GcEventParallelGcScavenge)event).getAgeSizes();
				else if ( event instanceof GcEventParallelNewGc )
					ageSizes = ((GcEventParallelNewGc)event).getAgeSizes();
				else if ( event instanceof GcEventSerialNewGc )
					ageSizes = ((GcEventSerialNewGc)event).getAgeSizes();
				else if ( event instanceof GcEventG1IncrementalGc ) 
					ageSizes = ((GcEventG1IncrementalGc)event).getAgeSizes();
				
				// A null array from a matching event is skipped just like an unrelated event.
				if ( ageSizes != null )
				{
					// Switches from the -1 marker to 0 on the first event with an array, even if
					// that array is empty. Events with {10, 20} and {5} give 35.
					if (survivingYoung == -1)
						survivingYoung = 0;
					
					// Entries are ints but the sum is kept in a long, so adding many large ages
					// does not wrap at int range.
					for(int i = 0; i < ageSizes.length; i++)
						survivingYoung += ageSizes[i];
				}
			}
			// The result stays -1 when the event list is empty or when no matching event had an
			// array.
			return survivingYoung;
		}
      }
  ),

  COMMITTED_BYTES_IN_OLD_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInOldBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_OLD_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInOldAfterGc();
		}
    }
  ), 

  BYTES_IN_NON_PERM_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInNonPermBeforeGc();
		}
    }
  ), 

  BYTES_IN_NON_PERM_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInNonPermAfterGc();
			}
      }
  ),

  BYTES_IN_NON_PERM_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc();
			}
      }
  ),
  
  BYTES_IN_NON_PERM_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc();
			}
      }
  ),

  /**
   * This constant and the next one are the inputs of BYTES_DECOMMITTED_IN_JAVA_HEAP further down.
   */
  COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInNonPermBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_NON_PERM_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInNonPermAfterGc();
		}
    }
  ),


  /**
   * The perm group is split around the class-space group. Declaration order affects only ordinal()
   * and values(), not getValue.
   */
  BYTES_IN_PERM_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInPermBeforeGc();
		}
    }
  ), 

  BYTES_IN_PERM_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInPermAfterGc();
			}
      }
  ),
  
  /**
   * Applicable only when the session's system info reports class-space data. The GC type argument
   * is ignored, so the answer is the same for every collector. The getter still runs normally if a
   * caller skips isApplicable.
   */
  BYTES_IN_CLASS_SPACE_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getBytesInClassSpaceBeforeGc();
		}
    },
    (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ), 

  BYTES_IN_CLASS_SPACE_AFTER_GC(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInClassSpaceAfterGc();
			}
      },
	    (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ),
  
  COMMITTED_BYTES_IN_CLASS_SPACE_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInClassSpaceBeforeGc();
		}
    },
	    (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ), 

  COMMITTED_BYTES_IN_CLASS_SPACE_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInClassSpaceAfterGc();
		}
    },
	    (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ), 

  BYTES_IN_CLASS_SPACE_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInClassSpaceAfterGc() - gcStatistic.getBytesInClassSpaceBeforeGc();
			}
      },
	  (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ),
    
  BYTES_IN_CLASS_SPACE_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInClassSpaceAfterGc() - gcStatistic.getBytesInClassSpaceBeforeGc();
			}
      },
	    (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ),
    
  /**
   * Uses the same class-space predicate as the before and after readings, even though it reads a
   * limit.
   */
  MAX_CLASS_SPACE_SIZE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getMaxClassSpaceSize();
			}
      },
	    (s,t) -> s.getSystemInfo().gcStatisticHasClassSpaceData()
  ),
  
  BYTES_IN_PERM_BEFORE_AND_AFTER(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc();
			}
      }
  ),
  
  BYTES_IN_PERM_DIFFERENCE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc();
			}
      }
  ),

  COMMITTED_BYTES_IN_PERM_BEFORE_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInPermBeforeGc();
		}
    }
  ), 

  COMMITTED_BYTES_IN_PERM_AFTER_GC(
    new LongGetter()
    {
		public long getLong(GcStatistic gcStatistic) 
		{
			return gcStatistic.getCommittedBytesInPermAfterGc();
		}
    }
  ), 
  

  BYTES_DECOMMITTED_IN_JAVA_HEAP(
      new LongGetter()
      {
		public long getLong(GcStatistic gcStatistic) 
		{
			// Before minus after, the opposite order to the DIFFERENCE elements. Committed
			// non-perm shrinking from 64 MB to 48 MB gives a positive 16 MB.
			return gcStatistic.getCommittedBytesInNonPermBeforeGc() - gcStatistic.getCommittedBytesInNonPermAfterGc();
		}
      }
  ),

  /**
   * The max-size elements pass limits through unscaled and apply to every session.
   * MAX_CLASS_SPACE_SIZE, by contrast, is gated on class-space data.
   */
  MAX_OLD_GEN_SIZE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getMaxOldGenSize();
			}
      }
  ),

  MAX_PERM_GEN_SIZE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getMaxPermGenSize();
			}
      }
  ),
  
  MAX_NON_PERM_GEN_SIZE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getMaxNonPermGenSize();
			}
      }
  ),

  MAX_YOUNG_GEN_SIZE(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getMaxYoungGenSize();
			}
      }
  ),

  /**
   * Read from the statistic itself, while GC_TYPE reports whether this particular GC was a full
   * one.
   */
  NR_OF_FULL_GCS(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getNrOfFullGcs();
			}
      }
  ),

  TENURING_THRESHOLD(
      new LongGetter()
      {
			public long getLong(GcStatistic gcStatistic) 
			{
				return gcStatistic.getTenuringThreshold();
			}
      }
  ),

  /**
   * Scaled like the per-GC DURATION, so a cumulative duration of 40 is stored as 40000.
   */
  CUMULATIVE_DURATION(
	      new LongGetter()
	      {
				public long getLong(GcStatistic gcStatistic) 
				{
					return gcStatistic.getCumulativeDuration()*1000;
				}
	      }
	  ),
	  CUMULATIVE_CPU_TIME(
		      new LongGetter()
		      {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeCpuTime()*1000;
					}
		      }
		  ),
	  /**
	   * Cumulative page-fault counts are not scaled, just like the per-GC counts.
	   */
	  CUMULATIVE_PAGE_FAULTS(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativePageFaults();
					}
			    }
		),
	  CUMULATIVE_MAJOR_PAGE_FAULTS(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeMajorPageFaults();
					}
			    }
		),
	  CUMULATIVE_MINOR_PAGE_FAULTS(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeMinorPageFaults();
					}
			    }
		),
		/**
		 * Unloaded-class totals come straight from the statistic's cumulative accessors, not from
		 * summing NR_OF_UNLOADED_CLASSES over earlier statistics.
		 */
		CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeNrOfUnloadedNonArrayClasses();
					}
			    }
		),
		CUMULATIVE_UNLOADED_ARRAY_CLASSES(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeNrOfUnloadedArrayClasses();
					}
			    }
		),
		/**
		 * Its column tag is GC_CUMULATIV_BYTES_ALLOCATED_IN_PERM, spelled exactly like the
		 * constant.
		 */
		CUMULATIV_BYTES_ALLOCATED_IN_PERM(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeBytesAllocatedInPerm();
					}
			    }
		),
		CUMULATIV_BYTES_FREED_IN_PERM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeBytesFreedInPerm();
					}
			    }
		),
		CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM(
			    new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeBytesAllocatedInNonPerm();
					}
			    }
		),
		CUMULATIV_BYTES_FREED_IN_NON_PERM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getCumulativeBytesFreedInNonPerm();
					}
			    }
		),

		/**
		 * Soft and weak references get both cleared and enqueued sums, while final and phantom
		 * references get only enqueued sums here.
		 */
		CLEARED_SOFT_REFS_SUM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getClearedSoftRefsSum();
					}
			    }
		),
		ENQUEUED_SOFT_REFS_SUM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getEnqueuedSoftRefsSum();
					}
			    }
		),
		
		CLEARED_WEAK_REFS_SUM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getClearedWeakRefsSum();
					}
			    }
		),
		ENQUEUED_WEAK_REFS_SUM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getEnqueuedWeakRefsSum();
					}
			    }
		),
		
		
		ENQUEUED_FINAL_REFS_SUM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getEnqueuedFinalRefsSum();
					}
			    }
		),
		
		ENQUEUED_PHANTOM_REFS_SUM(
				new LongGetter()
			    {
					public long getLong(GcStatistic gcStatistic) 
					{
						return gcStatistic.getEnqueuedPhantomRefsSum();
					}
			    }
		),

		
	  /**
	   * Reads the same flag as the concurrent branches of GC_TYPE. A full GC that is also flagged
	   * concurrent reports 1 here, while GC_TYPE reports it as full.
	   */
	  IS_CONCURRENT( 
		        new BooleanGetter()
		        {
			        public boolean getBool(GcStatistic gcStatistic) 
			        {
			        	// Only CMS and G1 statistics carry a concurrent flag. All other GC types
			        	// report false, which BooleanGetter maps to 0.
			        	if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
			                return ((GcStatisticConcMarkSweepGc)gcStatistic).isConcurrent();
			        	else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
			        		return ((GcStatisticG1Gc)gcStatistic).isConcurrent();
			        	else
			        		return false;
			        }
		        }
	  ),
	  
	  IS_COMPACTING_OLD(
		        new BooleanGetter()
		        {
			        public boolean getBool(GcStatistic gcStatistic) 
			        {
			        	// Only CMS statistics can report old-generation compaction. Every other
			        	// type reports false.
			        	if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
			        		return ((GcStatisticConcMarkSweepGc)gcStatistic).isCompactingOld();
			        	else
			        		return false;
			        }
		        }
	  ),
	  
	  /**
	   * Reads the CMS thread count only. The scavenge and compact thread elements further down
	   * cover the parallel and G1 statistics.
	   */
	  NR_OF_THREADS(
              new LongGetter()
              {
	              public long getLong(GcStatistic gcStatistic) 
	              {
		              // Thread count is only read from CMS statistics. Other types report 0 rather
		              // than failing.
		              if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
		            	  return ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfThreads();
	        	  
		              return 0;
	              }
			}
	  ),
	  
	  /**
	   * A CMS-only value with no predicate, so isApplicable stays true for other collectors, which
	   * get 0.
	   */
	  BYTES_FREED_CONCURRENTLY_IN_OLD(
              new LongGetter()
              {
	              public long getLong(GcStatistic gcStatistic) 
	              {
		              if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
		            	  return ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInOld();
	        	  
		              return 0;
	              }
			}
	  ),
	  
	  /**
	   * Applicable only when the session has no metaspace. The GC type is not checked, so non-CMS
	   * sessions without metaspace still get this element, with value 0.
	   */
	  BYTES_FREED_CONCURRENTLY_IN_PERM(
              new LongGetter()
              {
	              public long getLong(GcStatistic gcStatistic) 
	              {
		              if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
		            	  return ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInPerm();
	        	  
		              return 0;
	              }
			},
		    (s,t) -> !s.getSystemInfo().hasMetaspace()
	  ),
	  
	  /**
	   * Only G1 statistics are read here, and every other GC type gets 0. There is no predicate,
	   * so it applies to all types.
	   */
	  BYTES_FREED_CONCURRENTLY(
              new LongGetter()
              {
	              public long getLong(GcStatistic gcStatistic) 
	              {
		              if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
		            	return ((GcStatisticG1Gc)gcStatistic).getBytesFreedConcurrently();
	        	  
		              return 0;
	              }
			}
	  ),
	  
	  /**
	   * The predicate is true for CMS at any statistic version, and for any GC type once
	   * gcStatisticVersion exceeds 0. For example, G1 at version 0 is not applicable, while a
	   * parallel collector at version 1 is applicable but always reads 0.
	   */
	  NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(
	              new LongGetter()
	              {
		              public long getLong(GcStatistic gcStatistic) 
		              {
			              if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
			            	  return ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently();
		        	  
			              else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
			            	  return ((GcStatisticG1Gc)gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently();
				
			              else
			            	  return 0;
		              }
				},
				(s,t) -> t == GcType.CONC_MARK_SWEEP_GC || s.getSystemInfo().gcStatisticVersion() > 0
		),
	  	  
	  NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(
              new LongGetter()
              {
	              public long getLong(GcStatistic gcStatistic) 
	              {
		              if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC)
		            	  return ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently();
	        	  
		              else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
		            	  return ((GcStatisticG1Gc)gcStatistic).getNrOfArrayClassesUnloadedConcurrently();
			
		              else
		            	  return 0;
	              }
			},
			(s,t) -> t == GcType.CONC_MARK_SWEEP_GC || s.getSystemInfo().gcStatisticVersion() > 0
	  ),

	  HUMONGOUS_REGIONS_BEFORE_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				// All G1 region counts below follow this pattern: 0 for non-G1 statistics,
        				// and applicable only for G1 when the system info reports G1-specific
        				// details.
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getHumongousRegionsBeforeGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      /**
       * Gated the same way as HUMONGOUS_REGIONS_BEFORE_GC. The before and after counts are read
       * separately, and any difference between them is left to the caller.
       */
      HUMONGOUS_REGIONS_AFTER_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getHumongousRegionsAfterGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      HUMONGOUS_START_REGIONS_BEFORE_GC(
          new LongGetter()
          {
                public long getLong(GcStatistic gcStatistic)
                {
    				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
    					return ((GcStatisticG1Gc)gcStatistic).getHumongousStartRegionsBeforeGc();
    				return 0;
                }
          },
          (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
      ),
      HUMONGOUS_START_REGIONS_AFTER_GC(
          new LongGetter()
          {
                public long getLong(GcStatistic gcStatistic)
                {
    				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
    					return ((GcStatisticG1Gc)gcStatistic).getHumongousStartRegionsAfterGc();
    				return 0;
                }
          },
          (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
      ),
      FREE_REGIONS_BEFORE_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getFreeRegionsBeforeGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      FREE_REGIONS_AFTER_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getFreeRegionsAfterGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
	   
	   YOUNG_REGIONS_BEFORE_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getYoungRegionsBeforeGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
        
      YOUNG_REGIONS_AFTER_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getYoungRegionsAfterGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      SURVIVOR_REGIONS_BEFORE_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getSurvivorRegionsBeforeGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      SURVIVOR_REGIONS_AFTER_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getSurvivorRegionsAfterGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      YOUNG_LIST_TARGET_REGIONS_BEFORE_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getYoungListTargetRegionsBeforeGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      YOUNG_LIST_TARGET_REGIONS_AFTER_GC(
            new LongGetter()
            {
                  public long getLong(GcStatistic gcStatistic)
                  {
      				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
      					return ((GcStatisticG1Gc)gcStatistic).getYoungListTargetRegionsAfterGc();
      				return 0;
                  }
            },
            (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
        ),
      YOUNG_LIST_MAXIMUM_REGIONS_BEFORE_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getYoungListMaximumRegionsBeforeGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      YOUNG_LIST_MAXIMUM_REGIONS_AFTER_GC(
              new LongGetter()
              {
                    public long getLong(GcStatistic gcStatistic)
                    {
        				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
        					return ((GcStatisticG1Gc)gcStatistic).getYoungListMaximumRegionsAfterGc();
        				return 0;
                    }
              },
              (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
          ),
      /**
       * Passed through unscaled, like the other G1 region elements, and gated on G1 plus
       * G1-specific details.
       */
      COMMITTED_REGIONS_BEFORE_GC(
                new LongGetter()
                {
                      public long getLong(GcStatistic gcStatistic)
                      {
          				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
          					return ((GcStatisticG1Gc)gcStatistic).getCommittedRegionsBeforeGc();
          				return 0;
                      }
                },
                (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
            ),
        COMMITTED_REGIONS_AFTER_GC(
                new LongGetter()
                {
                      public long getLong(GcStatistic gcStatistic)
                      {
          				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
          					return ((GcStatisticG1Gc)gcStatistic).getCommittedRegionsAfterGc();
          				return 0;
                      }
                },
                (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
            ),
        /**
         * Stored as the ordinal of the reason enum, so its codes depend on that enum's declaration
         * order. A non-G1 statistic returns 0, which is also the first constant's ordinal, so the
         * value alone cannot tell the two cases apart.
         */
        YOUNG_LIST_TARGET_SEL_REASON(
                new LongGetter()
                {
                      public long getLong(GcStatistic gcStatistic)
                      {
          				if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC)
          					return ((GcStatisticG1Gc)gcStatistic).getYoungListTargetSelReason().ordinal();
          				return 0;
                      }
                },
                (s,t) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()
            ),
    	/**
    	 * Has no predicate, so the element applies to every collector. Statistics matching none of
    	 * the four classes checked below get 0.
    	 */
    	NR_OF_SCAVENGE_THREADS(
      	      new LongGetter()
      	      {
    			public long getLong(GcStatistic gcStatistic) 
    			{
    				// Checks the runtime class rather than getGcType, and the first matching check
    				// wins. Statistics of any other class report 0.
    				if (gcStatistic instanceof GcStatisticParallelGc)
    					return ((GcStatisticParallelGc)gcStatistic).getNrOfScavengeThreads();
    				if (gcStatistic instanceof GcStatisticParallelOldGc)
    					return ((GcStatisticParallelOldGc)gcStatistic).getNrOfScavengeThreads();
    				if (gcStatistic instanceof GcStatisticG1Gc)
    					return ((GcStatisticG1Gc)gcStatistic).getNrOfScavengeThreads();
    				if (gcStatistic instanceof GcStatisticParallelNewGc)
    					return ((GcStatisticParallelNewGc)gcStatistic).getNrOfScavengeThreads();
    				return 0;
    				
    			}  
      	      }
        ),
        /**
         * Only PARALLEL_OLD_GC statistics report compact threads. Every other type returns 0
         * without reaching the cast.
         */
        NR_OF_COMPACT_THREADS(
        	      new LongGetter()
        	      {
        			public long getLong(GcStatistic gcStatistic) 
        			{
        				// Guarded by the GC type, not by instanceof. It relies on PARALLEL_OLD_GC
        				// statistics being GcStatisticParallelOldGc; anything else throws
        				// ClassCastException.
        				if (gcStatistic.getGcType() == GcType.PARALLEL_OLD_GC)
        					return ((GcStatisticParallelOldGc)gcStatistic).getNrOfCompactThreads();
        				return 0;
        			}  
        	      }
          ),
      /**
       * Uses a factor of 1,000,000 instead of the 1000 used by DURATION and the other time
       * elements.
       */
      TIME_SINCE_LAST_CONC_GC(
        	      new LongGetter()
        	      {
        			public long getLong(GcStatistic gcStatistic) 
        			{
        				// Read once into a local variable, so the -1 check and the scaling use the
        				// same value.
        				long millis = gcStatistic.getMillisSinceLastConcGC();
          		        // -1 is passed through unchanged as the "none yet" marker. Any other value
          		        // is multiplied by 1,000,000, so 5 becomes 5,000,000.
          		        return (millis==-1) ? -1 : millis*1000000;
        			}  
        	      }
          ),
      /**
       * Ends the constant list. Declaration order fixes each constant's ordinal and the order
       * values() returns, so constants appended here leave existing ordinals unchanged.
       */
      ;         
	
    /**
     * Returned by getType so callers can tell boolean columns, stored as 1 or 0, from plain long
     * columns.
     */
    public static final int TYPE_BOOLEAN = 0;
    /**
     * Returned by LongGetter, while TYPE_BOOLEAN is returned by BooleanGetter. These are the only
     * two Getter classes, so getType returns only 0 or 1.
     */
    public static final int TYPE_LONG = 1;
   
    /**
     * Prefixed to the constant name, so GC_NR gets the tag "GC_GC_NR".
     */
    public static final String TAG_PREFIX = "GC_";
    
    /**
     * Every element yields a long, whatever its type. getType tells how that long is to be read.
     */
    private interface Getter
    {
    	/**
    	 * Called through the enum's getValue, which does not consult the predicate first, so
    	 * implementations must return a value for any statistic they receive.
    	 */
    	public long getValue(GcStatistic gcStatistic);
    	public int getType();
    }

    /**
     * Shared default predicate for elements that apply to every session and GC type.
     */
    private static class Predicates {
      /**
       * Kept in a nested class because an enum constructor may not read a non-constant static
       * field of its own enum. The nested class is initialized on first use, so the constructor
       * can read this field while the constants are being built. The lambda ignores both
       * arguments.
       */
      public final static BiPredicate<ProfilingSession, GcType> TRUE = (s,t) -> true;
    }
    
	/**
	 * Subclasses implement only getBool. The conversion to long and the type code are fixed here.
	 */
	private static abstract class BooleanGetter implements Getter
	{
		abstract boolean getBool(GcStatistic gcStatistic);
		
	    public int getType() 
	    {
	    	return TYPE_BOOLEAN;
	    }
	    
	    public long getValue(GcStatistic gcStatistic)
	    {
	    	// True maps to 1 and false to 0, so boolean elements fit the same long value path as
	    	// the others.
	    	return getBool(gcStatistic) ? 1 : 0;
	    }
	}
	
	/**
	 * Subclasses implement only getLong, whose result is passed on unchanged.
	 */
	private static abstract class LongGetter implements Getter
	{
		abstract long getLong(GcStatistic gcStatistic);
		
	    public int getType() 
	    {
	    	return TYPE_LONG;
	    }
	    
	    public long getValue(GcStatistic gcStatistic)
	    {
	    	return getLong(gcStatistic);
	    }
	}
	/**
	 * Assigned only in the constructors and never reassigned elsewhere in this enum.
	 */
	private Getter getter;
	/**
	 * Takes the session and the GC type. Some predicates use only one of the two.
	 */
	private BiPredicate<ProfilingSession, GcType> isApplicablePredicate;
	
	/**
	 * Used by elements whose applicability depends on the session or the GC type.
	 */
	private GcStatisticValueElement(Getter getter, BiPredicate<ProfilingSession, GcType> isApplicablePredicate) {
		this.getter = getter;
		this.isApplicablePredicate = isApplicablePredicate;
	}

	/**
	 * Elements built without a predicate are applicable everywhere.
	 */
	private GcStatisticValueElement(Getter getter) {
		this.getter = getter;
		this.isApplicablePredicate = Predicates.TRUE;
	}

	/**
	 * Tells a caller how to read the long from getValue. For TYPE_BOOLEAN the value is always 0 or
	 * 1.
	 */
	public int getType()
	{
		return getter.getType();
	}
	
	/**
	 * Delegates to the element's getter. Elements that do not apply to a GC type still return a
	 * value, usually 0, rather than throwing.
	 */
	public long getValue(GcStatistic gcStatistic)
	{
		return getter.getValue(gcStatistic);
	}

	@Override
	public String getColumnTag() {
		// For example, CUMULATIV_BYTES_FREED_IN_PERM gives GC_CUMULATIV_BYTES_FREED_IN_PERM.
		// name() is final on enums, so the tag always matches the declared constant name.
		return TAG_PREFIX + name(); 
	}

	@Override
	public boolean isApplicable(ProfilingSession ps, GcType gcType) {
	  // Evaluates the stored predicate on every call, so answers based on the session's system
	  // info reflect it at call time. A null session throws NullPointerException in predicates
	  // that call getSystemInfo, while predicates that test only the GC type ignore the session.
	  return isApplicablePredicate.test(ps, gcType);
	}
	
}
