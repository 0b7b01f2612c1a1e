/*
 * A filter dialog page that edits method parameter and method definition entries through an
 * embedded MethodParameterWizardView, which createContents places into the given parent. Connected
 * entries are shown in the view. Parameters can be displayed with their name and description while
 * the page is disabled, and getViewState reads the edited values back from the view.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.FilterEditArea;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MethodParameterConfigurationPage extends FilterEditArea.AbstractFilterDialogPage
{
	private MethodParameterWizardView mptView;

	public MethodParameterConfigurationPage(Composite parent, FilterDialog dlg)
	{
		super(parent, SWT.NONE, dlg);
		cmpleteUIContents(false);
	}

	/**
	 * Builds the page without a filter dialog.
	 */
	public MethodParameterConfigurationPage(Composite parent)
	{
		this(parent, null);
	}

	@Override
	protected void createContents(Composite parent)
	{
		parent.setLayout(new FillLayout());
		mptView = new MethodParameterWizardView(parent, SWT.NONE);
	}

	@Override
	public void connectToEntry(final ProfilingFilterStoreEntry entry)
	{
		super.connectToEntry(entry);

		// Checked only when assertions are on; with them off, other entry kinds reach the view
		// unchecked.
		assert entry.isMethodParameter() || entry.isMethodDefinition();
		mptView.showParameterStoreEntry(entry);
	}

	public void viewParameter(RequestedMethodParameter parameter)
	{
		mptView.showParameter(parameter);
		setNameDescription(parameter.getName(), parameter.getDescription());
		super.setEnabled(false);
	}

	/**
	 * Shows the parameter, fills in name and description and disables the page, just as
	 * viewParameter does.
	 */
	public void viewReadOnlyParameter(RequestedMethodParameter parameter)
	{
		mptView.showParameter(parameter);
		setNameDescription(parameter.getName(), parameter.getDescription());
		super.setEnabled(false);
	}

	public RequestedMethodParameter getViewState()
	{
		return mptView.getAsRequestedParameter();
	}
}
