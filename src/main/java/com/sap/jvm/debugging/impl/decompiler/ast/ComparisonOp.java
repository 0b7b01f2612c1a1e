/*
 * Base for comparisons, holding two int targets and a negation flag that subclasses read to pick
 * the printed operator.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public abstract class ComparisonOp extends NodeOp {
	
	private final int[] targets;
	protected boolean isNegated;

	public ComparisonOp(final int target1, final int target2) {
		this.targets = new int[] {target1, target2};
	}
	
	public int[] getTargets() {
		return targets;
	}
	
	public void negate() {
		isNegated = !isNegated;
	}
}
