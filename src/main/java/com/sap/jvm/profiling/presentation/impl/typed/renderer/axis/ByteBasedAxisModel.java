package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;

/**
 * An implementation of the {@link AxisModel} for formatting large amounts of bytes. It formats numbers using an 
 * individual suffix for powers of 1024 starting with the base case.
 */
public class ByteBasedAxisModel extends AbstractAxisModel {

	/**
	 * constant value of 1024.
	 */
    private static final long k = 1024;
    /**
	 * constant value of 1024 x 1024 = 1048576.
	 */
    private static final long M = 1048576;
    /**
	 * constant value of 1024 x 1024 x 1024 = 1073741824.
	 */
    private static final long G = 1024*1024*1024;
    /**
	 * constant value of 1024^4.
	 */
    private static final long T = 1024l*1024*1024*1024;
    /**
	 * constant value of 1024^5.
	 */
    private static final long P = 1024l*1024*1024*1024*1024;
    /**
	 * constant value of 1024^6.
	 */
    private static final long E = 1024l*1024*1024*1024*1024*1024;
    
    /**
     * Indexed by power of 1024, from 0 (no scaling) to 6 (exa). The constructor argument order
     * fixes this order.
     */
    private final String[] suffices;
    
	/**
	 * Creates a new {@link ByteBasedAxisModel}.
	 * 
	 * @param singleSuffix
	 *            The suffix to use if the number to be formatted does not need any scaling. This is generally an empty
	 *            string.
	 * @param kiloSuffix
	 *            The suffix to use for numbers between 1024 and 1048575.
	 * @param megaSuffix
	 *            The suffix to use for numbers between 1048576 and 1073741823.
	 * @param gigaSuffix
	 *            The suffix to use for numbers between 1073741824 and 1099511627775.
	 * @param teraSuffix
	 *            The suffix to use for numbers between 1099511627776 and 1125899906842623.
	 * @param petaSuffix
	 *            The suffix to use for numbers between 1125899906842624 and 1152921504606846975.
	 * @param exaSuffix
	 *            The suffix to use for numbers of 1152921504606846976 and above.
	 */
	public ByteBasedAxisModel(String singleSuffix, String kiloSuffix, String megaSuffix, String gigaSuffix, String teraSuffix, String petaSuffix, String exaSuffix) {
		this.suffices = new String[] {singleSuffix, kiloSuffix, megaSuffix, gigaSuffix, teraSuffix, petaSuffix, exaSuffix};
	}

	@Override
	protected long[] getPossibleTickSizes() {
		return new long[] {
			      1,        2,        5,       10,       20,       25,       50,
			    100,      200,      250,      500,
			      k,      2*k,      5*k,     10*k,     20*k,     25*k,     50*k,
			  100*k,    200*k,    250*k,    500*k,
			      M,      2*M,      5*M,     10*M,     20*M,     25*M,     50*M,
			  100*M,    200*M,    250*M,    500*M,
			      G,      2*G,      5*G,     10*G,     20*G,     25*G,     50*G,
			  100*G,    200*G,    250*G,    500*G,
			      T,      2*T,      5*T,     10*T,     20*T,     25*T,     50*T,
			  100*T,    200*T,    250*T,    500*T,
			      P,      2*P,      5*P,     10*P,     20*P,     25*P,     50*P,
			  100*P,    200*P,    250*P,    500*P,
			      E,      2*E,      5*E,     10*E,     20*E,     25*E,     50*E,  /* from 10*E on these overflow */
			  100*E,    200*E,    250*E,    500*E
		};
	}

	/**
	 * Returns the power p of 1024 with p < tickSize ≤ 1024·p, capped at E so that scale·k cannot
	 * overflow. A tick of 1024 stays in bytes, and a tick of 2048 gives 1024.
	 */
	private long getScaleForTickSize(long tickSize) {
		long scale = 1;
		while (scale * k < tickSize && scale < E){
			scale *= k;
		}
		return scale;
	}
	
	/**
	 * Counts how many times 1024 fits into the scale to find the suffix index. The cap at E keeps
	 * the index at 6 or below, inside the suffices array.
	 */
	private String withSuffix(long scaledValue, long scale) {
		long s = 1;
		int i = 0;
		while (s * k <= scale && s < E) {
			s = s * k;
			i++;
		}
		return DataFormatter.getUnitText(scaledValue, suffices[i]);
	}

	@Override
	public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
		return 5; 
	}

	@Override
	public String getTickLabel(long tickValue, long tickSize, long min, long max) {
		long scale = getScaleForTickSize(tickSize);
		// Integer division truncates. 5·M + 512·k at scale M is labelled 5.
		long scaled = tickValue / scale;
		return withSuffix(scaled, scale);
	}
	
	@Override
    public String getExportUnit() {
    	return I18n.___2("Bytes");
    }	
}
