/*
 * Declares four empty subclasses of GenericResourceNameElement, told apart only by the text in
 * each one's ResourceNameElementTag annotation; their behavior comes wholly from the superclass.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

public final class Elements {

	/**
	 * Renaming a nested class leaves its tag text unchanged, since the annotation value is
	 * separate from the name.
	 */
	@ResourceNameElementTag(value = "create typed value set model")
	public static final class CreateTypedValueSetModel extends GenericResourceNameElement {

	}

	@ResourceNameElementTag(value = "create typed table model")
	public static final class CreateTypedTableModel extends GenericResourceNameElement {

	}

	@ResourceNameElementTag(value = "create typed tree model")
	public static final class CreateTypedTreeModel extends GenericResourceNameElement {

	}

	@ResourceNameElementTag(value = "create typed time series model")
	public static final class CreateTypedTimeSeriesModel extends GenericResourceNameElement {

	}
}
