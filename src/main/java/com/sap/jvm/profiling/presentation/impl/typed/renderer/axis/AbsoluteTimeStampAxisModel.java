package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An implementation of {@link AxisModel} that assigns meaningful labels to major ticks that denote absolute points in 
 * time.
 * 
 */
public class AbsoluteTimeStampAxisModel extends AbstractAxisModel {

	/**
	 * constant value of 1 microsecond.
	 */
    private static final long MICRO = 1;
    /**
	 * constant value of 1 millisecond in micro seconds.
	 */
    private static final long MILLI = 1000;
    /**
	 * constant value of 1 second in micro seconds.
	 */
    private static final long SECOND = 1_000_000;
    /**
	 * constant value of 1 minute in micro seconds.
	 */
    private static final long MINUTE = 60_000_000;
    /**
	 * constant value of 1 hour in micro seconds.
	 */
    private static final long HOUR = 3_600_000_000l;
    /**
	 * constant value of 1 day in micro seconds.
	 */
    private static final long DAY = 86_400_000_000l;    
    private long originTimeStamp;
    private long rasterOrigin;
    private final ProfilingSession session;

    /**
     * Creates a new {@link AbsoluteTimeStampAxisModel} with an origin that is interpreted as a time stamp in 
     * milliseconds.
     * 
     * @param session
     *            The session which holds data of the axis.
     * @param originTimeStamp
     *            The origin of the timestamps on the axis. All timestamps are interpreted as delta to this origin.
     */
    public AbsoluteTimeStampAxisModel(ProfilingSession session, long originTimeStamp) {        
        // originTimeStamp is in milliseconds. All tick values handed to this model are microsecond
        // deltas from it.
        this.session = session;
        this.originTimeStamp = originTimeStamp;
        
        // The no-argument calendar works in the JVM default time zone, so the truncation below
        // finds local midnight in that zone, not in the session's time zone.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(originTimeStamp);        
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Milliseconds elapsed since that midnight. For an origin at 10:30:00.000 this is
        // 37,800,000.
        long originOffset = originTimeStamp - cal.getTimeInMillis();
        // Midnight expressed as a microsecond delta from the origin, so it is zero or negative.
        // For 10:30 it is -37,800,000,000.
        this.rasterOrigin = -originOffset * MILLI;
    }    

	@Override
	protected long[] getPossibleTickSizes() {
		// All sizes are in microseconds. getMajorTickSize scans this list from the front and takes
		// the first entry that fits, so the order decides the pick.
		return new long[] {
				MICRO,
				2*MICRO,
				5*MICRO,
				10*MICRO,
				20*MICRO,
				25*MICRO,
				50*MICRO,
				
				100*MICRO,
				200*MICRO,
				250*MICRO,
				500*MICRO,
				
				MILLI,
				2*MILLI,
				5*MILLI,
				10*MILLI,
				20*MILLI,
				25*MILLI,
				50*MILLI,
				
				100*MILLI,
				200*MILLI,
				250*MILLI,
				500*MILLI,
				
				SECOND,
				2*SECOND,
				5*SECOND,
				10*SECOND,
				15*SECOND,
				20*SECOND,
				30*SECOND,
				
				MINUTE,
				2*MINUTE,
				5*MINUTE,
				10*MINUTE,
				15*MINUTE,
				20*MINUTE,
				30*MINUTE,
				
				HOUR,
				2*HOUR,
				6*HOUR,
				12*HOUR,
				
				DAY,
				2*DAY,
				5*DAY,
				10*DAY,
				20*DAY,
				25*DAY,
				50*DAY,
				100*DAY,
				200*DAY,
				500*DAY,
				1000*DAY,
				2000*DAY,
				5000*DAY,
				10000*DAY,
				20000*DAY,
				50000*DAY,
				100000*DAY,
				200000*DAY,
				500000*DAY,
				
				100000*DAY,
		};
	}    
	
	/**
	 * Get a string label of the specified timeStamp, if it lies on a tick of the given tickSize.
	 * 
	 * @param timeStamp the absolute time stamp of a tick, measured in milliseconds
	 * @param tickSize the size of the tick, needed to format the timeStamp appropriately
	 * @return A human-readable label for the given timeStamp.
	 */
	private String getTickLabel(long timeStamp, long tickSize) {
        // The label gets coarser as the tick size grows. Day-sized ticks show only the date, hour
        // ticks the full time stamp, minute ticks omit seconds, and sub-second ticks use the
        // detailed form.
        if (tickSize >= DAY) {
            return DataFormatter.getTimeStampDate(timeStamp, this.session.getTimeZone());
        } else if (tickSize >= HOUR) {
            return DataFormatter.getTimeStamp(timeStamp, this.session.getTimeZone());
        } else if (tickSize >= MINUTE) {
            return DataFormatter.getTimeStampTimeNoSeconds(timeStamp, this.session.getTimeZone());
        } else if(tickSize >= SECOND){
            return DataFormatter.getTimeStampTime(timeStamp, this.session.getTimeZone());
        } else {
            return DataFormatter.getTimeStampTimeDetailed(timeStamp, this.session.getTimeZone());
        }
    }
	
	@Override
	public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
		return 5; 
	}

	@Override
	public String getTickLabel(long tickValue, long tickSize, long min, long max) {
	    // Converts the microsecond delta to an absolute millisecond time stamp, truncating toward
	    // zero. With an origin of 1,000,000 ms and a tick of 2,500,000 µs, this gives 1,002,500
	    // ms.
	    long timeStamp = this.originTimeStamp + tickValue / MILLI;
		return getTickLabel(timeStamp, tickSize);
	}
	
	/**
	 * Microsecond offset of local midnight before the origin, on the same scale as the tick
	 * values.
	 */
	public double getRasterOrigin() {
	    return this.rasterOrigin;
	}
	
	@Override
	public String getExportUnit() {
		return I18n.___2("seconds");
	} 
	
	@Override
	public double getScale() {
		// Turns microsecond tick values into the seconds named by getExportUnit.
		return 1e-6;
	}
}
