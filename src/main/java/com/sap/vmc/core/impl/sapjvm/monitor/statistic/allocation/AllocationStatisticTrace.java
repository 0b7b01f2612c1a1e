package com.sap.vmc.core.impl.sapjvm.monitor.statistic.allocation;

import com.sap.jvm.impl.monitor.statistic.allocation.AllocationStatisticTraceImpl;
import com.sap.jvm.monitor.statistic.allocation.AllocationStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * Allocation statistic measurement API implementation.
 */
@Deprecated
public final class AllocationStatisticTrace extends com.sap.vmc.core.monitor.statistic.allocation.AllocationStatisticTrace {
	
	/**
     * Class implements the allocation statistic trace delegate interface to delegate all
     * calls to the sapjvm implementation.
     */
	@Deprecated
	public final static class AllocationStatisticTraceDelegateImpl implements AllocationStatisticTraceDelegate {
		
		/**
		 * Converts the allocation statistics returned by the allocation tracing mechanism to the
		 * format of this API.
		 * @param stats the allocation statistics
		 * @return the conversion result
		 */
		private Map<Short, AllocationStatistic> convert(long[] stats) {
			
			Map<Short, AllocationStatistic> resultStats = new HashMap<Short, AllocationStatistic>();
			
			// internal representation of allocation statistics required four slots per
			// allocation tag
			for (int i = 0; i < stats.length; i += 4) {
				
				// entry is skipped if no allocations were tracked for the corresponding
				// allocation tag id
				if (stats[i] > 0) {
					// The stats length must be a multiple of four. A trailing partial group makes
					// the reads at i + 1 to i + 3 throw ArrayIndexOutOfBoundsException.
					AllocationStatistic entry = new AllocationStatistic(stats[i], stats[i + 1], stats[i + 2], stats[i + 3]);
					// The tag id is the group index, so slots 8 to 11 belong to tag 2. The cast to
					// short wraps ids above 32767.
					resultStats.put((short) (i / 4), entry);
				}
			}
			return resultStats;
		}

        @Override
        public boolean start() {
            return AllocationStatisticTraceImpl.start();
        }

		@Override
		public Map<Short, AllocationStatistic> get() {
			long[] stats = AllocationStatisticTraceImpl.getRaw();
			if(stats == null) {
				// A null raw result is passed on as null, not as an empty map. An empty map means
				// no tag recorded any allocation.
				return null;
			} else {
				return convert(stats);
			}
		}

        @Override
        public Map<Short, AllocationStatistic> stop() {
            long[] stats = AllocationStatisticTraceImpl.stopRaw();
            if(stats == null) {
                return null;
            } else {
                return convert(stats);
            }
        }
	}
}
