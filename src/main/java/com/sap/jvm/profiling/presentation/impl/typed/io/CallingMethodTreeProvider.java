/*
 * Presents IO values as a calling-method tree. Column 0 holds a node's method key, and the
 * remaining columns are the 28 interleaved self/total columns from
 * ProviderUtils.getSelfAndTotalSpec. Expanding a node is delegated to the inherited tree after
 * toNode converts the caller's node object. getEntry shifts the column index by one, which keeps
 * the prepended Method column and the spec's own order aligned.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

/**
 * Hierarchical calling-method view. It passes false and SUM_SELF_AND_TOTAL to the spec, whereas
 * the flat I/O providers here pass SUM_NONE.
 */
public final class CallingMethodTreeProvider extends IOValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, IOOperations>, CallingMethodTree> {

	/**
	 * Because asc is false, bit 256 lands on Total Read Bytes rather than Self Read Bytes.
	 * SUM_SELF_AND_TOTAL gives both the self and the total counter columns the 4100 variant, so
	 * bit 4 is set.
	 */
	public CallingMethodTreeProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(TextType.XTBS, "Calling Methods (Hierarchical)"), "views/method_tree_calling.png",
                ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_SELF_AND_TOTAL,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method")).prepend(
                I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The calling method"), 269, CallingMethod.class, "method"));
	}
	
	@Override
	public void createChildren(Object node, ProgressReporter progress) throws IOException {
		tree.createChildren(toNode(node), progress);
	}

	@Override
	protected ResourceName getTreeName() {
        // The tree resource shares this provider's parent name, with the last element swapped for
        // a CreateCallingMethodTree element.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
	}

    @Override
    public ProviderEntry getEntry(Object node, int column) {
        // Column 0 is the calling method. Value columns are shifted by one.
        if (column == 0) {
			return new CallingMethod(toNode(node).getKey());
		} else {
			// For example, column 6 becomes index 5, which is odd, so the node's total read bytes
			// is shown against the whole tree's total.
			return ProviderUtils.getEntry(toNode(node), column - 1, (ValueTreeBase)tree, this);
		}
    }

	@Override
	public void createSubNodes(Object node, ProgressReporter progress) throws IOException {
		// Sub-node creation goes through the same toNode conversion as createChildren.
		tree.createSubNodes(toNode(node), progress);
	}
}
