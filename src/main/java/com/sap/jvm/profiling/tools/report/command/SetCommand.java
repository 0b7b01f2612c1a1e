/*
 * Applies one parsed "set" command by writing a single option into the shared
 * ReportExecutionContext and returning that same context. The key selects which option is changed,
 * and the value must be one of the accepted spellings for that key. Any other key or value throws
 * JvmProfReportException, and the context is left unchanged.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.ui.graph.renderer.Font;

import java.util.Arrays;

/**
 * Command to set the various supported variables.
 */
public class SetCommand implements ReportCommand {

	/**
	 * Taken as given from SetCommandFactory, which does no trimming, so a stray space in the key
	 * makes it unknown here.
	 */
	private final String key;

	private final String value;

	public SetCommand(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		// Matching is exact and case-sensitive. For example, "point" is rejected for
		// decimal_point.
		if (key.equals("decimal_point")) {
			if (value.equals("POINT"))
				context.setDecimalPoint('.');
			else if (value.equals("COMMA"))
				context.setDecimalPoint(',');
			else
				throw new JvmProfReportException("Decimal point can only be set to 'POINT' or 'COMMA' and not '"
						+ value + "'");
		} else if (key.equals("csv_separator")) {
			if (value.equals("SPACE"))
				context.setComma(" ");
			else if (value.equals("TAB"))
				context.setComma("\t");
			else if (value.equals("COMMA"))
				context.setComma(",");
			else if (value.equals("SEMICOLON"))
				context.setComma(";");
			else
				throw new JvmProfReportException(
						"CSV separator can only be set to 'SPACE', 'TAB', 'COMMA' or 'SEMICOLON' and not '" + value
								+ "'");
		} else if (key.equals("overwrite")) {
			if (value.equals("true"))
				context.setOverwrite(true);
			else if (value.equals("false"))
				context.setOverwrite(false);
			else
				throw new JvmProfReportException("overwrite can only be set to true or false");
		} else if (key.equals("column_titles")) {
			if (value.equals("true"))
				context.setIncludeColumnTitles(true);
			else if (value.equals("false"))
				context.setIncludeColumnTitles(false);
			else
				throw new JvmProfReportException("column_titles can only be set to true or false");
		} else if (key.equals("font")) {
			// The font value has the form name:size. For example, "Arial:12" gives the font Arial
			// at size 12.
			if (!value.contains(":"))
				throw new JvmProfReportException("missing font size. Format is <name>:<size>.");
			String name = value.substring(0, value.indexOf(':'));
			// The name is taken up to the first colon and the size after the last one, so "a:b:12"
			// gives name "a" and size 12.
			String sizeStr = value.substring(value.lastIndexOf(':') + 1);
			int size;
			try {
				size = Integer.parseInt(sizeStr);
			} catch (NumberFormatException e) {
				throw new JvmProfReportException("Could not parse font size: " + e.getMessage());
			}
			// The size is checked before the name, so ":0" still throws.
			if (size <= 0)
				throw new JvmProfReportException("Illegale font size " + size);
			// An empty name, as in ":12", sets the font to null instead of building a Font.
			if (name.length() == 0)
				context.setFont(null);
			else
				context.setFont(new Font(name, size, Font.Style.NORMAL));
		} else {
			// The list of allowed keys comes from SetCommandFactory.KEYS and must match the
			// branches above.
			throw new JvmProfReportException("Can not set '" + key + "'. Only allowed parameters: "
					+ Arrays.toString(SetCommandFactory.KEYS));
		}
		return context;
	}

}
