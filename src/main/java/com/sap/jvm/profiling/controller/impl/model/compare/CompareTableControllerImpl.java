/*
 * Controller whose model compares two source tables; its own resource name must end with a
 * CreateCompareTableController element. getModelName builds the model's resource name from the
 * base name by appending a CreateCompareTableProvider and then a CreateTypedTableModel element.
 * The provider reads the source table names and B's uid from that last element. The source
 * controllers are also resolved through that element, with A labelled as the new view and B as the
 * old one.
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
 * {@link CompareTableController} which computes a {@link TypedTableModel} comparing two source tables.
 * 
 *
 */
public class CompareTableControllerImpl extends AbstractTypedController<TypedTableModel> implements CompareTableController {

	/**
	 * Create a new ControllerImpl
	 * @param name of the controller
	 * @param reporter to report the construction state
	 * @throws IOException
	 */
	public CompareTableControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getModelName() {
        // The last name element carries the comparison sources. The assert only runs with
        // assertions enabled; otherwise a wrong element type fails at the cast below.
        ResourceNameElement lastElement = getResourceName().getLastElement();
        assert lastElement instanceof CreateCompareTableController;
        final CreateCompareTableController createElement = (CreateCompareTableController) lastElement;

		return 
                this.getBaseName().
                addElement(new CreateCompareTableProvider(new CreateCompareTableProvider.SourceTableModelProvider() {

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
                        // Combines B's controller id and resource id with a colon; for example,
                        // controller id x and resource id 7 give "x:7".
                        return createElement.getTableModelUidB();
                    }
                })).
                addElement(new Elements.CreateTypedTableModel());
	}
	@Override
	public ResourceController<?> getSourceControllerA() {
        // Uses the same last-element lookup as getModelName. The result is null when controller A
        // cannot be loaded.
        ResourceNameElement lastElement = getResourceName().getLastElement();
        assert lastElement instanceof CreateCompareTableController;
        final CreateCompareTableController createElement = (CreateCompareTableController) lastElement;
        return createElement.getTableResourceControllerA();
    }

    @Override
    public ResourceController<?> getSourceControllerB() {
        // When both stored controller ids are equal, the element resolves B through A's current
        // controller id; it returns null if A or B cannot be loaded.
        ResourceNameElement lastElement = getResourceName().getLastElement();
        assert lastElement instanceof CreateCompareTableController;
        final CreateCompareTableController createElement = (CreateCompareTableController) lastElement;
        return createElement.getTableResourceControllerB();
    }
    
    @Override
    public String getSourceControllerALabel() {
        // A is marked as the new view and B as the old one, matching the [new] and [old] wording
        // of the explorer tooltip.
        return DiffEntryUtils.NEW_VIEW_MARK_LABEL;
    }
    
    @Override
    public String getSourceControllerBLabel() {
        return DiffEntryUtils.OLD_VIEW_MARK_LABEL;
    }
	
}
