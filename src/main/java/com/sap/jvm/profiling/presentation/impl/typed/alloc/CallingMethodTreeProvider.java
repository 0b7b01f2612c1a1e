/*
 * Presents allocations as a tree of calling methods, with each node keyed by a method location and
 * holding bytes-and-objects values. Besides rendering, this provider forwards node creation:
 * createChildren and createSubNodes convert the object to a node and pass it with a progress
 * reporter to the inherited tree. getEntry renders column 0 as a CallingMethod and forwards the
 * other columns, shifted down by one, to ProviderUtils. Its spec uses SUM_SELF_AND_TOTAL, where
 * the flat providers here use SUM_NONE.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CallingMethodTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>, CallingMethodTree> {
  public CallingMethodTreeProvider(final ResourceName resourceProviderId) {
    // Both spec flags are false and the sum behavior is SUM_SELF_AND_TOTAL; the method column is
    // prepended at index 0.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Calling Methods (Hierarchical)"), "views/method_tree_calling.png",
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"),
                                            false, 
                                            false, 
                                            SumBehavior.SUM_SELF_AND_TOTAL).prepend(I18n._t(TextType.XCOL, "Method"),
                                                                                    I18n._t(TextType.XTOL, "The method name"), 
                                                                                    269, 
                                                                                    CallingMethod.class, 
                                                                                    "method"));
  }

  @Override
  public void createChildren(final Object obj, final ProgressReporter reporter) throws IOException {
    // Child creation for the converted node is left entirely to the tree; the reporter and any
    // IOException pass through unchanged.
    tree.createChildren(toNode(obj), reporter);
  }

  @Override
  protected ResourceName getTreeName() {
    // Replaces the last element of the provider's name with the element that creates the
    // calling-method tree.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
  }

  @Override
  public ProviderEntry getEntry(final Object obj, final int columnIndex) {
    if (columnIndex == 0) {
      // Column 0 wraps the node's method location; column 2 becomes value column 1 in the call
      // below.
      return new CallingMethod(toNode(obj).getKey());
    }
    
    return ProviderUtils.getEntry(toNode(obj), columnIndex - 1, tree, this);
  }

  @Override
  public void createSubNodes(final Object obj, final ProgressReporter reporter) throws IOException {
    // Works like createChildren, but delegates to the tree's createSubNodes.
    tree.createSubNodes(toNode(obj), reporter);
  }
}
