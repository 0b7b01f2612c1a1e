/*
 * An input field for a class or package name. It checks entries with the class-definition
 * validator and offers type-search proposals. Search results are filtered so only types and
 * packages other than the exact typed text remain, then added to the proposal dialog on the UI
 * thread. A chosen proposal becomes either the type's full name or the package name with a
 * trailing dot.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterValidatorFactory;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor;
import com.sap.jvm.profiling.ui.text.TextProposalsController;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MethodParameterWizardClassEditor extends MethodParameterWizardProposalsEditorController {

	private InputValidator classDefValidator = MethodParameterValidatorFactory.getClassDefValidator();

	@Override
	protected InputValidator getValidator() {
		return classDefValidator;
	}

	/**
	 * Replaces the parent's layout with a margin-less GridLayout and fills it with one single-line
	 * editor set to the given text before initUI wires it up.
	 */
	public MethodParameterWizardClassEditor(Composite parent, String defText) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		ProfilingSearchProposalsTextEditor editor = new ProfilingSearchProposalsTextEditor(parent, SWT.SINGLE | SWT.BORDER | SWT.FLAT);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		editor.setText(defText);
		initUI(editor);
	}

	@Override
	protected boolean searchForTypes() {
		return true;
	}

	@Override
	protected boolean foundSearchResults(final List<ProfilingTypeSearchListener.SearchResult> results, final String searchPatter, final TextProposalsController controller) {
		for (Iterator<ProfilingTypeSearchListener.SearchResult> it = results.iterator(); it.hasNext();) {
			ProfilingTypeSearchListener.SearchResult _item = it.next();
			if (_item.getData() instanceof ProfilingTypesProvider.Type) {
				ProfilingTypesProvider.Type type = (ProfilingTypesProvider.Type) _item.getData();
				if (type.getFullQualifiedName().equals(searchPatter)) {
					it.remove();
				}
			} else if (_item.getData() instanceof ProfilingTypesProvider.Package) {
				ProfilingTypesProvider.Package pack = (ProfilingTypesProvider.Package) _item.getData();
				if (pack.getPackageName().equals(searchPatter)) {
					it.remove();
				}
			} else {
				it.remove();
			}
		}

		// Adding items must happen on the display thread, so it is posted asynchronously, and the
		// dialog is opened first if needed.
		if (!results.isEmpty()) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (!controller.isDialogOpened()) {
						controller.openDialog();
					}
					for (ProfilingTypeSearchListener.SearchResult result : results) {
						controller.addItem(result.getLabel(), result.getImage(), result.getData());
					}
				}
			});
		}

		return false;
	}

	@Override
	protected String proposalSelected(String text, Object data) {
		if (data instanceof ProfilingTypesProvider.Type) {
			ProfilingTypesProvider.Type type = (ProfilingTypesProvider.Type) data;
			return type.getFullQualifiedName();
		} else if (data instanceof ProfilingTypesProvider.Package) {
			ProfilingTypesProvider.Package pack = (ProfilingTypesProvider.Package) data;
			// The trailing dot lets the user go on typing a class name inside the chosen package.
			return pack.getPackageName() + ".";
		}
		// Data that is neither a type nor a package gives an empty string.
		return "";
	}
}
