/*
 * Presents calling methods as a tree of method locations with self-and-total values. Column 0
 * shows the node's method as a CallingMethod entry, and later columns are passed, shifted by one,
 * to ProviderUtils with the node and the whole tree. Child and sub-node creation is handed
 * straight to the backing CallingMethodTree. Both creation methods pass along the caller's
 * progress reporter and let any IOException propagate. getTreeName names the backing tree from
 * this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class CallingMethodTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation,TimeAndDist>, CallingMethodTree> {

    public CallingMethodTreeProvider(ResourceName resourceName) {
        super(resourceName,
              I18n._t(TextType.XTBS, "Calling Methods (Hierarchical)"),
              "views/method_tree_calling.png",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false)
                           .prepend(I18n._t(TextType.XCOL,"Method"),
                                    I18n._t(TextType.XTOL,"The method name"),
                                    1,
                                    true,
                                    CallingMethod.class,
                                    "method",
                                    true,
                                    true));
    }

    @Override
    public void createChildren(Object node, ProgressReporter progressReporter) throws IOException {
        ((CallingMethodTree)this.tree).createChildren((SelfAndTotalValueTreeNode)toNode(node), progressReporter);
    }

    @Override
    protected ResourceName getTreeName() {
         // Replaces the last name element with the element that creates the calling-method tree.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
    }

    @Override
    public ProviderEntry getEntry(final Object node, final int column) {
        if (column == 0) {
            // Column 0 wraps the node's key, a method location, as a calling-method entry.
            return new CallingMethod(toNode(node).getKey());
        } else {
            // Value columns shift down by one and are computed from this node within the whole
            // tree.
            return ProviderUtils.getEntry((SelfAndTotalValueTreeNode)toNode(node), column - 1, (ValueTreeBase)this.tree, this);
        }
    }

    @Override
    public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
        ((CallingMethodTree)this.tree).createSubNodes((SelfAndTotalValueTreeNode)toNode(node), reporter);
    }
}
