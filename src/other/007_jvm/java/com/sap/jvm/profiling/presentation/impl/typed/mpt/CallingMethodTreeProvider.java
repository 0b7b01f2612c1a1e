/*
 * Shows a hierarchical tree of calling methods as table rows with invocation and time columns.
 * Column 0 holds the node's method, and every later column is read through ProviderUtils with its
 * index shifted down by one. Child creation is passed to the inherited tree, and the tree is found
 * from this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * PresentationProvider for hierarchical calling method trees.
 */
public final class CallingMethodTreeProvider extends
		MethodParameterTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, InvocationsAndTime>, CallingMethodTree> {

	/**
	 * Creates a new presentation provider with the specified resource name.
	 * @param name the resource name.
	 */
	public CallingMethodTreeProvider(final ResourceName name) {
		// The Method column is prepended to the invocation and time spec, so it becomes column 0
		// and pushes those columns one place right.
		super(
			name,
			I18n._t(TextType.XTBS, "Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png",
			ProviderUtils.getInvocationsAndTimeSpec(name).prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, CallingMethod.class, "method", true, true)
		);
	}

	@Override
	public void createChildren(final Object parent, final ProgressReporter progress) throws IOException {
		this.tree.createChildren(toNode(parent), progress);
	}

	@Override
	protected ResourceName getTreeName() {
		// Keeps the provider's name except its last element, which is replaced by a
		// calling-method-tree element.
		return getResourceName()
			.stripLastElement().addElement(new Elements.CreateCallingMethodTree());
	}

	@Override
	public ProviderEntry getEntry(final Object element, final int columnIndex) {
		if (columnIndex == 0) {
			return new CallingMethod(this.toNode(element).getKey());
		}
		// Undoes the shift made by the prepended column: for example, column 2 here is read as
		// ProviderUtils column 1.
		return ProviderUtils.getEntry(
			toNode(element),
			columnIndex - 1
		);
	}

	@Override
	public void createSubNodes(final Object parent, final ProgressReporter progress) throws IOException {
		this.tree.createSubNodes(toNode(parent), progress);
	}

}
