/*
 * Edits a static method specification with search-driven proposals, using a static-method
 * validator in the proposals controller. As the user types, SearchControllerImpl validates the
 * text, picks the changed part and searches packages, types or methods; content assist at the
 * caret goes through AssistSearchControllerImpl instead. Each search stores a new SearchListener
 * in propsSearchHandler. That listener collects matches and, on selection, splices the chosen
 * proposal into the editor text, also copying a method's return type into an optional return-class
 * editor. Method proposals are limited to static methods with a non-empty, comma-free signature
 * that a static-method validator finds complete.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterValidatorFactory;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchJob;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor;
import com.sap.jvm.profiling.ui.text.TextProposalsController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MethodParameterWizardStaticMethodEditor extends MethodParameterWizardProposalsEditorController {
	/**
	 * Recognized parts, errors and completeness all come from the last process call on this
	 * validator.
	 */
	private InputValidator methodDefValidator = MethodParameterValidatorFactory.getStaticMethodWhithoutReturnClassValidator();
	/**
	 * The same editor object that initUI stores in the superclass, kept here because that field is
	 * private.
	 */
	private ProfilingSearchProposalsTextEditor editor;
	private MethodParameterWizardClassEditor returnClassEditor;
	/**
	 * Listener of the most recent search; selections are applied through it, so a proposal can
	 * only be handled after a search has set it.
	 */
	private SearchListener propsSearchHandler;
	
	public MethodParameterWizardStaticMethodEditor(Composite parent) {
		// Zero margins and a single-column grid let the editor span the parent's full width.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		editor = new ProfilingSearchProposalsTextEditor(parent, 8390660);
		// The editor grows horizontally but keeps its preferred height.
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		initUI(editor, new SearchControllerImpl());
	}
	
	public void setReturnClassEditor(MethodParameterWizardClassEditor returnClassEditor) {
		this.returnClassEditor = returnClassEditor;
	}
	
	public InputValidator.InputPart[] getParts() {
		return methodDefValidator.getRecognizedParts();
	}

	@Override
	protected InputValidator getValidator() {
		return methodDefValidator;
	}

	@Override
	protected String proposalSelected(String text, Object itemObject) {
		// The return type is copied only for method proposals and only when a return-class editor
		// was set.
		if (returnClassEditor != null && itemObject instanceof ProfilingTypesProvider.Method) {
			returnClassEditor.setText(((ProfilingTypesProvider.Method)itemObject).getReturnType());
		}
		propsSearchHandler.replace(itemObject, true);
		// Returning null keeps the superclass from overwriting the text that replace has just
		// written.
		return null;
	}

	@Override
	protected void proposalsDialogClosed() {
		// Clears the modification marks set by replace, and any error mark along with them.
		editor.resetMarks();
	}

	@Override
	protected ProfilingSearchProposalsTextEditor.SearchController provideAssistSearchController(
			InputValidator.InputPart part, InputValidator.InputPart[] parts) {
		// A controller is always supplied here, so the superclass fallback controller is never
		// used for this editor.
		return new AssistSearchControllerImpl(part, parts);
	}

	@Override
	public String getErrorMessage() {
		String error = super.getErrorMessage();
		// Input that passes validation but is incomplete still yields a message, so an error shows
		// until the whole specification is typed.
		if (error == null && !getValidator().isInputComplete()) {
			return "Incomplete method definition!"; 
		}
		return error;
	}
	
	private class AssistSearchControllerImpl implements ProfilingSearchProposalsTextEditor.SearchController {
		private InputValidator.InputPart[] parts;
		private InputValidator.InputPart part;
		
		public AssistSearchControllerImpl(InputValidator.InputPart part, InputValidator.InputPart[] parts) {
			this.part = part;
			this.parts = parts;
		}

		@Override
		public void searchFor(ProfilingTypeSearchJob searchJob, String searchPattern,
				TextProposalsController propsDialog) {
			InputValidator.InputPart pattern = null;
			
			if (part.getContentType() == InputValidator.ContentType.METHOD_NAME) {
				// The span runs from the start of parts[0] to the end of parts[1]; e.g. "a.B" at 0
				// and "m" at 4 with length 1 give "a.B.m", start 0, length 5.
				pattern = new InputValidator.InputPart(parts[0].getContent() +
														'.' + parts[1].getContent(), 
														parts[0].getStart(), 
														parts[1].getStart()+parts[1].getLength()-parts[0].getStart());
				propsSearchHandler = new SearchListener(editor.getText(), pattern, propsDialog);
				// The search text is the class part, a dot and the typed prefix, while the span
				// above tells replace which range to overwrite.
				searchJob.searchForMethods(parts[0].getContent()+'.' + searchPattern, propsSearchHandler);
			}
			else if (part.getContentType() == InputValidator.ContentType.METHOD_CLASS || 
					 part.getContentType() == InputValidator.ContentType.RETURN_CLASS || 
					 part.getContentType() == InputValidator.ContentType.PARAM_CLASS) {
					// idx is the part's last dot, and a prefix no longer than idx ends in the
					// package portion; e.g. for "java.util.List" idx is 9, so prefix "java.ut" (7)
					// searches packages over length 9 while "java.util.Li" (12) searches types
					// over the whole part. Without a dot idx is -1, so types are always searched.
					int idx = part.getContent().lastIndexOf('.');
					if (searchPattern.length() <= idx) {
						pattern = new InputValidator.InputPart(searchPattern, part.getStart(), idx);
						propsSearchHandler = new SearchListener(editor.getText(), pattern, propsDialog);
						searchJob.searchForPackages(searchPattern, propsSearchHandler);
					}
					else {
						pattern = new InputValidator.InputPart(searchPattern, part.getStart(), part.getLength());
						propsSearchHandler = new SearchListener(editor.getText(), pattern, propsDialog);
						searchJob.searchForTypes(searchPattern, propsSearchHandler);
					}
			}
		}
	}
	
	private class SearchControllerImpl implements ProfilingSearchProposalsTextEditor.SearchController {

		@Override
		public void searchFor(ProfilingTypeSearchJob searchJob, String searchPattern,
				TextProposalsController propsDialog) {
			validateModifierSpecUI(searchPattern);
			InputValidator.InputPart changedPart = findChangedMethodSpecPart();
			
			if (changedPart != null) {
				// The listener captures the editor text at this moment as the base for a later
				// replacement.
				propsSearchHandler = new SearchListener(editor.getText(), changedPart, propsDialog);
				
				if (changedPart.getContentType() == InputValidator.ContentType.CLASS_DEF) {
					int packidx = changedPart.getContent().lastIndexOf('.');
					int curret = editor.getTextControl().getCaretOffset();
					// offset is the caret position inside the part; a caret beyond the part's
					// content ends the search without results.
					int offset = curret - changedPart.getStart();
					if (offset >  changedPart.getContent().length())
						return;
					String searchP = changedPart.getContent().substring(0,offset).trim();
					// The same package-or-type split as in content assist, applied to the trimmed
					// prefix before the caret.
					if (searchP.length() <= packidx) {
						changedPart = new InputValidator.InputPart(searchP, changedPart.getStart(), packidx);
						propsSearchHandler = new SearchListener(editor.getText(), changedPart, propsDialog);
						searchJob.searchForPackages(searchP, propsSearchHandler);
					}
					else {
						changedPart = new InputValidator.InputPart(searchP, changedPart.getStart(), changedPart.getLength());
						propsSearchHandler = new SearchListener(editor.getText(), changedPart, propsDialog);
						searchJob.searchForTypes(searchP, propsSearchHandler);
					}
				}
				else if (changedPart.getContentType() == InputValidator.ContentType.NAME_DEF) {
					// A combined class-and-method name may match either, so both searches report
					// into one listener.
					searchJob.searchForTypes(changedPart.getContent(), propsSearchHandler);
					searchJob.searchForMethods(changedPart.getContent(), propsSearchHandler);
				}
				else {
					searchJob.searchForMethods(changedPart.getContent(), propsSearchHandler);
				} 
			}
		}

		/**
		 * Repeats the superclass validation, which is private there: clears marks, marks the error
		 * range, notifies the listener and returns validity.
		 */
		private boolean validateModifierSpecUI(String spec) {
			InputValidator methodValidator = getValidator();
			methodValidator.process(spec);
			editor.resetMarks();
			if (!methodValidator.isValidInput()) {
				editor.markError(methodValidator.getErrStart(), methodValidator.getErrLength());
			}
			notifyValidationListener(methodValidator.isValidInput());
			return methodValidator.isValidInput();
		}
		
		/**
		 * Reads parts[1] and parts[2] whenever any part is recognized, so it expects at least
		 * three parts then; the first changed part in the order checked below wins.
		 */
		private InputValidator.InputPart findChangedMethodSpecPart() {
			InputValidator.InputPart[] parts = getValidator().getRecognizedParts();
			if(parts != null && parts.length > 0) {
				InputValidator.InputPart result = new InputValidator.InputPart();
				// When the whole input equals the second part, a change in either of the first two
				// parts is reported as parts[0] with CLASS_DEF.
				if (getValidator().getInput().equals(parts[1].getContent())) {
					//Method().return
					if (parts[0].hasChanged()) {
						result.update(parts[0], InputValidator.ContentType.CLASS_DEF);
						return result;
					}
					else if (parts[1].hasChanged()) {
						result.update(parts[0], InputValidator.ContentType.CLASS_DEF);
						return result;
					}
				}
				else {
					//com().return
					if (parts[1].hasChanged()) {
						// Joins class and name with a dot and spans both plus the separator; e.g.
						// lengths 3 and 1 give length 5.
						result.update(parts[0].getContent()+'.'+parts[1].getContent(), parts[0].getStart(), parts[0].getLength() + 1 + parts[1].getLength(), InputValidator.ContentType.NAME_DEF);
						return result;
					}
					else if (parts[0].hasChanged()) {
						result.update(parts[0], InputValidator.ContentType.CLASS_DEF);
						return result;
					}
				}
				// parts[2] is checked only when neither of the first two parts changed, and is
				// reported as CLASS_DEF.
				if (parts[2].hasChanged()) {
					result.update(parts[2], InputValidator.ContentType.CLASS_DEF);
					return result;
				}
			}
			// Null when no parts are recognized or none changed, and the caller then starts no
			// search.
			return null;
		}
	}
	
	/**
	 * Collects the search results as proposals and writes the selected
	 * proposal back into the editor text.
	 */
	private class SearchListener extends ProfilingTypeSearchListener {
		/**
		 * Caret offset after the last applied replacement.
		 */
		int carretPos = 0;
		/**
		 * Editor text when the search started; each applied replacement becomes the new base.
		 */
		String textToChange;
		InputValidator.InputPart part;
		boolean packageChanged;
		TextProposalsController controller;
		
		private SearchListener(String text, InputValidator.InputPart part, TextProposalsController controller) {
			this.textToChange = text;
			this.part = part;
			this.controller = controller;
		}
		
		/**
		 * Computes the new text for a selected proposal and writes it and moves the caret only
		 * when change is true; marks are set either way, and the result is always 0.
		 */
		public int replace(Object selectedItem, boolean change) {
			String paste = textToChange;
			int replacedCarret = 0;
			if (selectedItem instanceof ProfilingTypesProvider.Method) {
				ProfilingTypesProvider.Method method = (ProfilingTypesProvider.Method)selectedItem;
				paste = method.getFullQualifiedName();
				// A method proposal replaces the whole text, with the caret at its end.
				replacedCarret = paste.length();
				editor.markModifyPart(0, textToChange.length(), ProfilingSearchProposalsTextEditor.MarkType.METHOD);
			}
			else if (selectedItem instanceof ProfilingTypesProvider.Type) {
				paste = ((ProfilingTypesProvider.Type)selectedItem).getFullQualifiedName();
				replacedCarret = paste.length();
				// If the text is no longer than the part, the name replaces everything; otherwise
				// it goes over the part's range. E.g. text "a.Li.m()", part at 0 with length 4 and
				// type "a.List" give "a.List.m()" with caret 6.
				if (textToChange.length() > part.getLength()) {
					StringBuilder txt = new StringBuilder(textToChange.substring(0, part.getStart()));
					txt.append(paste);
					replacedCarret = txt.length();
					txt.append(textToChange.substring(part.getStart() + part.getLength()));
					paste = txt.toString();
				}
				editor.markModifyPart(part.getStart(), part.getLength(), ProfilingSearchProposalsTextEditor.MarkType.CLASS);
			}
			else if (selectedItem instanceof ProfilingTypesProvider.Package) {
				paste = ((ProfilingTypesProvider.Package)selectedItem).getPackageName();
				replacedCarret = paste.length();
				if (textToChange.length() > part.getLength()) {
					StringBuilder txt = new StringBuilder((part.getStart() > 0) ? textToChange.substring(0, part.getStart()) : "");
					txt.append(paste);
					replacedCarret = txt.length();
					// With packageChanged false the rest of the text resumes after the part; when
					// true it resumes at the part's last dot, keeping the name that follows.
					int sub = packageChanged ? part.getStart() + part.getContent().lastIndexOf('.') : part.getStart() + part.getLength();
					txt.append(textToChange.substring(sub));
					paste = txt.toString();
				}
				editor.markModifyPart(part.getStart(), part.getLength(), ProfilingSearchProposalsTextEditor.MarkType.PACKAGE);
			}
			if (change) {
				textToChange = paste;
				carretPos = replacedCarret;
				editor.setText(textToChange);
				editor.getTextControl().setCaretOffset(carretPos);
			}
			return 0;
		}
		 
		@Override
		protected TextProposalsController getPropsDialog() {
			return controller;
		}

		@Override
		public void encounteredMethod(ProfilingTypesProvider.Method m) {
			if (isStaticModifierMethod(m)) {
				// The label is the qualified name directly followed by the return type; duplicate
				// labels are skipped.
				StringBuilder methodTxt = new StringBuilder(m.getFullQualifiedName());
				methodTxt.append(m.getReturnType());
				String label = methodTxt.toString();
				if (!isLabelIn(label)) {
					addResult(new SearchResult(label, ProfilingIconsPlugin.getComposedImage("types/method_body.gif", "decorators/dec_static.gif"), m));
				}
			}
		}

		@Override
		public void encounteredPackage(ProfilingTypesProvider.Package pack) {
			final String label = pack.getPackageName();
			// An entry equal to what is already typed is not offered, and neither is a duplicate.
			if (!label.equals(part.getContent()) && !isLabelIn(label)) {
				addResult(new SearchResult(label, ProfilingIconsPlugin.getImage("types/package.gif"), pack));
			}
		}

		@Override
		public void encounteredType(ProfilingTypesProvider.Type type) {
			final String label = type.getFullQualifiedName();
			if (!label.equals(part.getContent()) && !isLabelIn(label)) {
				addResult(new SearchResult(label, ProfilingIconsPlugin.getImage("types/class.gif"), type));
			}
		}
	}
	
	/**
	 * Shared by all instances; each check processes its spec and reads completeness right after.
	 */
	private static InputValidator modStaticValidator = MethodParameterValidatorFactory.getStaticMethodValidator(); 
	
	static boolean isStaticModifierMethod (ProfilingTypesProvider.Method m) {
		// Accepts only static methods whose signature is non-empty and contains no comma.
		if (m.isStatic() && m.getSignature() != null && m.getSignature().trim().length() > 0 && m.getSignature().indexOf(',') == -1) {
			// Rebuilds the spec as the qualified name, the signature in parentheses and then the
			// return type, e.g. "a.B.m(int)" plus the return type. The method is accepted only if
			// the validator finds that spec complete.
			StringBuilder methodSpec = new StringBuilder(m.getFullQualifiedMethodName());
			methodSpec.append('(');
			methodSpec.append(m.getSignature());
			methodSpec.append(')');
			if (m.getReturnType() != null)
				methodSpec.append(m.getReturnType());
			
			modStaticValidator.process(methodSpec.toString());
			
			if (modStaticValidator.isInputComplete())
				return true;
		}
		return false;
	}	
}
