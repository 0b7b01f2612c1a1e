package com.sap.jvm.profiling.util.threaddump.parser.lines;

/**
 * Call parent.incGroupId once per emitted capturing group, left to right.
 */
interface ExpressionBase {
	/**
	 * Retrieve the regular expression for this ExpressionBase object
	 *
	 * @param parent
	 * 		the parent Expression which we use to assign groups.
	 * @return
	 * 		the regex as a String
	 */
	public String createRegex(Expression parent);
}
