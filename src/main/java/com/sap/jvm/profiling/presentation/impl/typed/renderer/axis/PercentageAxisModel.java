/*
 * Labels axis values stored in units of 1/100000, passing value * 1e-5 to
 * DataFormatter.getPercentage. DecimalAxisModel supplies the 1-2-5 tick sizes.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;

/**
 * An implementation of the {@link AxisModel} for percentage numbers in units of 1/100000.
 * 
 */
public class PercentageAxisModel extends DecimalAxisModel {
	
	@Override
	public String getTickLabel(long tickValue, long tickSize, long min, long max) {
		// Finer ticks get more decimals: tick size 50 gives 2, tick size 5 gives 3.
		int numberOfDecimals = 3;
		if (tickSize >= 1000) {
			numberOfDecimals = 0;
		} else if (tickSize >= 100) {
			numberOfDecimals = 1;
		} else if (tickSize >= 10) {
			numberOfDecimals = 2;
		}
		return DataFormatter.getPercentage(1e-5 * tickValue, numberOfDecimals);
	}

	@Override
	public double getScale() {
		return 1e-3;
	}

	@Override
	public String getExportUnit() {
		return I18n.___2("percent"); 
	}
}
