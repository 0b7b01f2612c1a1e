/*
 * Wizard page where the user picks which part of a traced method to capture: the this object, one
 * parameter, or the return value. The choice is stored in the MPTDefinition passed to the
 * constructor as a parameter index: 0 for this, 1 to n for parameters p1 to pn, and -2 for the
 * return value. createControl builds the fixed widgets. pageOpened rebuilds the parameter buttons
 * and the return-value visibility from the definition, then runs the selection listener with a
 * null event to sync the stored state. Each selection or return-type edit revalidates through the
 * wizard, which updates the error message and page completion, and redraws the method preview.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MethodParameterWizardParameterIndexPage extends MethodParameterWizardPage {

	private MethodParameterWizard.MPTDefinition mptDef;
	private MethodParameterWizardViewMethodInfo methodInfo;
	private MethodParameterWizardClassEditor returnClassEditor;
	private Button butReturnType;
	private Button butThisType;
	private Button[] butParameters;
	private Composite cmpParameters;
	private Composite cmpTypes;
	private Composite mainCmp;
	private ScrolledComposite scrollCmp;

	/**
	 * Handles both real button events and the null event from pageOpened. Deselection events are
	 * dropped, so each radio switch is processed once, for the newly selected button only.
	 */
	final SelectionListener selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			if (e != null && !((Button)e.widget).getSelection()) {
				return;
			}
			
			if (butReturnType.getSelection()) {
				returnClassEditor.setEnabled(true);
				
				mptDef.setFoundReturnType(returnClassEditor.getText());
				// -2 selects the return value
				mptDef.setParameterIndex(-2);
			} else {
				returnClassEditor.setEnabled(false);
			}

			// This check runs after the return-value branch, so if both radios were selected,
			// index -2 would be overwritten with 0.
			if (butThisType.getSelection()) {
				mptDef.setParameterIndex(0);
			}
			
			// Parameter buttons sit in their own composite, so SWT does not group them with this
			// and return value, and the loop clears the other radios by hand. Example: clicking p2
			// stores index 2 and deselects this, return value and every other parameter button.
			if (e != null && butParameters != null) {
				Button selectedBut = (Button) e.widget;
				for (int i = 0; i < butParameters.length; i++) {
					if (selectedBut == butParameters[i]) {
						mptDef.setParameterIndex(i + 1);
						butReturnType.setSelection(false);
						butThisType.setSelection(false);						
					} else {
						butParameters[i].setSelection(false);
					}
				}
			}
			
			MethodParameterWizard.ValidationState state = validatePageState();

			methodInfo.recreateMethodInfo(state);

			// Lays out the whole shell and all its descendants, because the rebuilt preview may
			// change size.
			getShell().layout(true, true);
		}

	};

	
	/**
	 * Clears the old error first, then checks the modifiers on the definition and the definition
	 * itself through the wizard. The page is complete only when both selection checks pass. When
	 * validateModifiers returns true, the preview is also redrawn here.
	 */
	private MethodParameterWizard.ValidationState validatePageState() {
		
		setErrorMessage(null);
		
		boolean invalidChainTail = mptDef.validateModifiers();

		MethodParameterWizard.ValidationState state = ((MethodParameterWizard)getWizard()).validateMptDefinition();
		setErrorMessage(state.getErrorMsg());
		setPageComplete(state.isValidMptSelection() && state.isValidMptSelectionForModifiers());
		
		if (invalidChainTail) {
			methodInfo.recreateMethodInfo(state);
		}
		
		return state;
	}
	
	protected MethodParameterWizardParameterIndexPage(MethodParameterWizard.MPTDefinition mptDef) {
		super(I18n._ts(I18n.TextType.XGRP, "Method Parameter Index Page"));
		
		this.mptDef = mptDef;
		
		setTitle(I18n._ts(I18n.TextType.XGRP, "Parameter Index"));
		setMessage(I18n._ts(I18n.TextType.YMSG, "Define the method to trace..."));
	}

	
	@Override
	public void pageOpened() {
		// Order matters here. createParameters clamps the stored index and sets the radios from
		// it. updateReturnType then moves a return-value selection to this for constructors.
		// Finally the null-event listener call stores the resulting choice and refreshes the
		// preview.
		createParameters();
		updateReturnType();
		selectionListener.widgetSelected(null);
		getShell().layout(true, true);

		// The 20 px extra keeps the last row from touching the scroll edge.
		int height = cmpTypes.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 20;
		scrollCmp.setMinHeight(height);
	}
	
	@Override
	public void createControl(Composite parent) {
		mainCmp = new Composite(parent, SWT.NONE);
		mainCmp.setLayout(new GridLayout());
		setControl(mainCmp);

		// method info
		Composite cmp = new Composite(mainCmp, 8390720);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cmp.setLayout(new FillLayout());
		methodInfo = new MethodParameterWizardViewMethodInfo(cmp);
		methodInfo.setMPTDefinition(mptDef);

		
		scrollCmp = new ScrolledComposite(mainCmp, 8391168);
		scrollCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrollCmp.setExpandHorizontal(true);
		scrollCmp.setExpandVertical(true);
		
		cmpTypes = new Composite(scrollCmp, SWT.NONE);
		cmpTypes.setLayout( new GridLayout(2, false));
		scrollCmp.setContent(cmpTypes);

		// context
		butThisType = new Button(cmpTypes, SWT.RADIO);
		butThisType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1)); // span over two columns
		butThisType.setText(I18n._tss(I18n.TextType.XRBL, "method trace part ...", "This"));
		MethodParameterWizard.setAccsessible(butThisType.getText() + ',' +  butThisType.getText(), butThisType);
		
		// The parameter column takes only the first cell of its grid row, so the two-column
		// return-value button below it wraps to a new row.
		cmpParameters = new Composite(cmpTypes, SWT.NONE);
		cmpParameters.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		final RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginLeft = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		cmpParameters.setLayout(layout);

		// return type
		butReturnType = new Button(cmpTypes, SWT.RADIO);
		butReturnType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1)); // span over two columns
		butReturnType.setText(I18n._tss(I18n.TextType.XRBL, "method trace part ...", "Return Value"));
		MethodParameterWizard.setAccsessible(butReturnType.getText(), butReturnType);
		
		// createParameters disposes any earlier buttons, so its later call in pageOpened replaces
		// the buttons created here.
		createParameters();

		Composite retClassCmp = new Composite(cmpTypes, SWT.NONE);
		retClassCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		returnClassEditor = new MethodParameterWizardClassEditor(retClassCmp, mptDef.getReturnClassDef());		
		// Every validation of the return-class text copies that text into the definition, whatever
		// isValid says, and then revalidates the page.
		returnClassEditor.setValidationListener(new MethodParameterWizardProposalsEditorController.ValidationListener() {
			@Override
			public void validated(boolean isValid) {
				mptDef.setFoundReturnType(returnClassEditor.getText());
				MethodParameterWizard.ValidationState state = validatePageState();
				methodInfo.recreateMethodInfo(state);
			}
		});

		// Overrides the selection that createParameters derived from the stored index; pageOpened
		// derives it again. The parameter buttons get the listener in createParameters, and the
		// two fixed radios get it here.
		butThisType.setSelection(true);
		butReturnType.setSelection(false);
		
		butThisType.addSelectionListener(selectionListener);
		butReturnType.addSelectionListener(selectionListener);
		
		getContainer().getShell().pack();
		
		// Uses the content's height after the shell is packed as the scroll minimum; pageOpened
		// later replaces it with a computed height plus padding.
		scrollCmp.setMinHeight(cmpTypes.getBounds().height);
	}
	
	private void updateReturnType() {
		// A constructor has no return value, so a return-value selection falls back to this and
		// the return widgets are hidden.
		if (mptDef.isConstructor()) {
			if (butReturnType.getSelection()) {
				butThisType.setSelection(true);
			}
			
			butReturnType.setVisible(false);
			returnClassEditor.setVisible(false);
		} else {
			butReturnType.setVisible(true);
			returnClassEditor.setVisible(true);
			returnClassEditor.setText(mptDef.getReturnClassDef());
		}		
	}
	
	/**
	 * Clamps the stored index before building buttons. With three parameters, an index of 5
	 * becomes 3; with no parameters, any positive index becomes 0. The values 0 and -2 pass
	 * through unchanged.
	 */
	private void createParameters() {
		for (Control c : cmpParameters.getChildren()) {
			c.dispose();
		}
		
		if (mptDef.anyParameters()) {
			String[] params = mptDef.getParameters();
			if (mptDef.getParameterIndex() > params.length) {
				mptDef.setParameterIndex(params.length);
			}
		} else {
			if (mptDef.getParameterIndex() > 0) {
				mptDef.setParameterIndex(0);
			}
		}		
		
		butThisType.setSelection(mptDef.getParameterIndex() == 0);
		butReturnType.setSelection(mptDef.getParameterIndex() == -2);
		
		if (mptDef.anyParameters()) {
			cmpParameters.setVisible(true);

			String[] params = mptDef.getParameters();
			butParameters = new Button[params.length];
			for (int i = 0; i < params.length; i++) {
				
				// parameters
				Button b = new Button(cmpParameters, SWT.RADIO);
				// Labels are one-based to match the stored index, so the second parameter reads p2
				// followed by its params entry in parentheses.
				b.setText("p" + (i + 1) + " (" + params[i] + ")"); 
				b.addSelectionListener(selectionListener);
				
				butParameters[i] = b;
				if (mptDef.getParameterIndex() == i + 1) {
					b.setSelection(true);
				}
			}
		} else {
			// Null marks that no parameter buttons exist, and the listener checks for it before
			// its loop.
			butParameters = null;
			cmpParameters.setVisible(false);
		}
	}
}
