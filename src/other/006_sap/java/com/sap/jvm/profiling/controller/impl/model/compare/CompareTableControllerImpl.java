/*
 * Controller for a compare table resource whose resource name ends in a
 * CreateCompareTableController. It derives its model's name by appending a compare-table provider
 * and a typed-table-model creation element to its base name. It exposes the two source controllers
 * through that last element, labelling A as the new view and B as the old one.
 */
package com.sap.jvm.profiling.controller.impl.model.compare;

import com.sap.jvm.profiling.controller.CompareTableController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider;
import com.sap.jvm.profiling.presentation.typed.entries.DiffEntryUtils;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;

import java.io.IOException;

/**
 * Implementation of CompareTableController
 */

public class CompareTableControllerImpl extends AbstractTypedController<TypedTableModel> implements CompareTableController {

  public CompareTableControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  /**
   * Builds the name of a compare table model created from the table models of the
   * two controllers referenced by the last element of the resource name.
   * This is the model of the new resource.
   */
  @Override
  protected ResourceName getModelName() {
    ResourceNameElement lastElement = getResourceName().getLastElement();
    assert lastElement instanceof CreateCompareTableController;
    final CreateCompareTableController createElement = (CreateCompareTableController) lastElement;
    // The callbacks query the element each time the provider calls them, so the source models are
    // resolved then, not here; an unresolvable model yields a null name.
    CreateCompareTableProvider providerElement = new CreateCompareTableProvider(new CreateCompareTableProvider.SourceTableModelProvider() {

		@Override
		public ResourceName getTableModelNameA() {

			TypedTableModel model = createElement.getTableModelA();
			if (model == null) {
				return null;
			}
			return model.getResourceName();
		}

		@Override
		public ResourceName getTableModelNameB() {
			TypedTableModel model = createElement.getTableModelB();
			if (model == null) {
				return null;
			}
			return model.getResourceName();
		}

		@Override
		public String getTableModelUidB() {
			// The UID is built from the stored ids of B, e.g. "c1:7", so it is available even when
			// B cannot be resolved.
			return createElement.getTableModelUidB();
		}
    });
    // The provider element comes first, so the typed table model is created from the compare
    // provider's output.
    return getBaseName().addElement(providerElement).addElement(new Elements.CreateTypedTableModel());
  }

  public ResourceController getSourceControllerA() {
    ResourceNameElement lastElement = getResourceName().getLastElement();
    // The assertion only runs with assertions enabled; otherwise a wrong last element fails at the
    // cast with a ClassCastException.
    assert lastElement instanceof CreateCompareTableController;
    final CreateCompareTableController createElement = (CreateCompareTableController) lastElement;
	  return createElement.getTableResourceControllerA();
  }

  public ResourceController getSourceControllerB() {
    ResourceNameElement lastElement = getResourceName().getLastElement();
    assert lastElement instanceof CreateCompareTableController;
    final CreateCompareTableController createElement = (CreateCompareTableController) lastElement;
	  return createElement.getTableResourceControllerB();
  }

  @Override
  public String getSourceControllerALabel() {
    // A is marked as the new view and B as the old one, matching the [new]/[old] wording in the
    // compare tooltip.
    return DiffEntryUtils.NEW_VIEW_MARK_LABEL;
  }

  @Override
  public String getSourceControllerBLabel() {
    return DiffEntryUtils.OLD_VIEW_MARK_LABEL;
  }
}
