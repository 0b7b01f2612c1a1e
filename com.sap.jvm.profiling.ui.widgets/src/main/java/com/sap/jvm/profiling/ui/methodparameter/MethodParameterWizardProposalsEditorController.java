/*
 * Drives a proposals text editor for a method-parameter wizard field. Subclasses supply the
 * validator and hooks, and this class wires the editor's focus, traversal, search and selection
 * events to them. Every search re-validates the text, marks the error range and reports validity
 * to one optional listener. It then runs type or method searches whose results pass through
 * foundSearchResults. While the text control has focus, the workbench content-assist command is
 * bound to a handler that offers proposals for the input part under the caret. initUI must run
 * before any other method, since it stores the editor that all of them use.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchJob;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor;
import com.sap.jvm.profiling.ui.text.TextProposalsController;

import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public abstract class MethodParameterWizardProposalsEditorController {
	/**
	 * Set only by initUI; every public method dereferences it.
	 */
	private ProfilingSearchProposalsTextEditor editor;
	
	/**
	 * Created on the first focus gain and reused afterwards; running it shows proposals for the
	 * part under the caret.
	 */
	private IAction contentAssistAction;
	/**
	 * Activation from the latest focus gain, deactivated again when focus is lost.
	 */
	private IHandlerActivation contentAssistHandlerActivation;
	
	/**
	 * Single receiver of validation results; setValidationListener replaces it, and null turns
	 * notification off.
	 */
	private ValidationListener vListener;
	
	public static interface ValidationListener {
		void validated(boolean state);
	}
	
	/**
	 * Validates the full editor text apart from any search and returns whether the validator
	 * accepted it.
	 */
	public boolean processConnent() {
		getValidator().process(editor.getText());
		return getValidator().isValidInput();
	}
	
	/**
	 * Uses the whole-input search controller, so typing validates the text and searches according
	 * to the type and method hooks.
	 */
	protected void initUI(ProfilingSearchProposalsTextEditor editor) {
		initUI(editor, new EditorInputSearchController());
	}
	
	protected void initUI(final ProfilingSearchProposalsTextEditor e, ProfilingSearchProposalsTextEditor.SearchController defaultCtrl) {
		this.editor = e;
		// The content-assist handler is bound only while the text control has focus, so the
		// command acts on this field alone.
		editor.getTextControl().addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent e) {
				disableContentAssist();
			}
			@Override
			public void focusGained(FocusEvent e) {
				activateContentAssist();
			}
		});
		
		editor.getTextControl().addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Setting doit lets Tab and Shift+Tab move focus out of the text control instead
				// of being consumed by it.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		});
		
		
		editor.setSearchController(defaultCtrl, new ContentProposalsDialogListener() {
			
			public void itemSelected(String text, Object itemObject) {
				// A null result leaves the text as it is; any other value, including the default
				// empty string, replaces the whole text and puts the caret at its end.
				String newTxt = proposalSelected(text, itemObject);
				if (newTxt != null) {
					editor.setText(newTxt);
					editor.getTextControl().setCaretOffset(newTxt.length());
				}
			}

			@Override
			public void itemSelectionChanged(String text, Object itemObject) {
			}

			@Override
			public void dialogOpened() {
				proposalsDialogOpened();
			}

			@Override
			public void dialogClosed() {
				proposalsDialogClosed();
			}
		});
	}
	
	protected abstract InputValidator getValidator();
	protected boolean searchForMethods() {return false;}
	protected boolean searchForTypes() {return false;}
	
	private class EditorInputSearchController implements ProfilingSearchProposalsTextEditor.SearchController {

		@Override
		public void searchFor(ProfilingTypeSearchJob searchJob, String searchPattern,
				TextProposalsController props) {
			// Validation runs on the raw pattern before getSearchPatter rewrites it, so error
			// marks refer to the editor text.
			validateUI(searchPattern);
			String newPattern = getSearchPatter(searchPattern).trim();
			// Both hooks may return true, in which case two searches run, each with its own
			// listener feeding the same proposals controller.
			if (searchForTypes()) {
				searchJob.searchForTypes(newPattern, new SearchListener(props, newPattern));
			}
			if (searchForMethods()) {
				searchJob.searchForMethods(newPattern, new SearchListener(props, newPattern));
			}
		}
		
	}
	
	private class OffsetContentAssistSearchController implements ProfilingSearchProposalsTextEditor.SearchController {
		private InputValidator.InputPart[] parts;
		private InputValidator.InputPart part;
		
		public OffsetContentAssistSearchController(InputValidator.InputPart part, InputValidator.InputPart[] parts) {
			this.part = part;
			this.parts = parts;
		}

		@Override
		public void searchFor(ProfilingTypeSearchJob searchJob, String searchPattern,
				TextProposalsController props) {
			String pattern = getSearchPatter(searchPattern).trim();
			
			if (part.getContentType() == InputValidator.ContentType.CLASS_DEF) {
				SearchListener propsSearchHandler = new SearchListener(props, pattern);
				searchJob.searchForTypes(pattern, propsSearchHandler);
			} 
			else if (part.getContentType() == InputValidator.ContentType.METHOD_NAME) {
				SearchListener propsSearchHandler = new SearchListener(props, pattern);
				// The method search puts the first recognized part and a dot before the raw,
				// untrimmed pattern; e.g. class part "a.B" and typed "ge" search "a.B.ge".
				searchJob.searchForMethods(parts[0].getContent()+'.' + searchPattern, propsSearchHandler);
			}
		}
	}
	
	protected boolean searchForFields() {
		return false;
	}
	
	protected String getSearchPatter(String editorInput) {
		return editorInput;
	}
	
	/**
	 * Adapts search callbacks to the overridable foundSearchResults and carries the pattern the
	 * search ran with.
	 */
	private class SearchListener extends ProfilingTypeSearchListener {
		private TextProposalsController controller;
		private String pattern;
		
		private SearchListener(TextProposalsController controller, String pattern) {
			this.controller = controller;
			this.pattern = pattern;
		}

		@Override
		protected TextProposalsController getPropsDialog() {
			return controller;
		}

		@Override
		protected boolean foundResults(List<SearchResult> results) {
			return foundSearchResults(results, pattern, controller);
		}
	}
	
	/**
	 * The default returns true for every batch of results and ignores the pattern and controller.
	 */
	protected boolean foundSearchResults(List<ProfilingTypeSearchListener.SearchResult> results, String seachPatter,TextProposalsController controller) {
		return true;
	}
	
	protected void proposalsDialogOpened() {
		//do nothing on default
	}

	protected void proposalsDialogClosed() {
		//do nothing on default
	}

	protected String proposalSelected (String text, Object itemObject) {
		return "";
	}
	
	public void forceFocus() {
		editor.forceFocus();
	}
	
	public void addMouseListener(MouseListener mListen) {
		editor.addMouseListener(mListen);
	}

	public void setEnabled(boolean enable) {
		editor.setEnabled(enable);
	}
	
	public String getText() {
		return editor.getText();
	}
	
	public String getErrorMessage() {
		String msg = getValidator().getErrorMessage();
		// A message made only of whitespace counts as no error, so callers need to test for null
		// only.
		if (msg != null && msg.trim().length() != 0) {
			return msg;	
		}
		else
			return null;
	}

	public void setVisible(boolean visible) {
		editor.setVisible(visible);
	}

	public void setText(String text) {
		editor.setText(text);
	}
	
	private boolean validateUI(String spec) {
		InputValidator validator = getValidator();
		validator.process(spec);
		// Marks are cleared first so that an earlier error range does not remain on input that is
		// now valid.
		editor.resetMarks();
		if (!validator.isValidInput()) {
			editor.markError(validator.getErrStart(), validator.getErrLength());
		}
		boolean state = validator.isValidInput();
		notifyValidationListener(state);
		return state;
	}
	
	protected void notifyValidationListener(boolean state) {
		if (vListener != null) {
			vListener.validated(state);
		}
	}
	
	public void setValidationListener(ValidationListener l) {
		this.vListener = l;
	}
	
	// ---------------------------------- CONTENT ASSIST SUPPORT
	
	private void activateContentAssist() {
		// Nothing is bound unless the workbench is running, since the handler service is looked up
		// through it.
		if (PlatformUI.isWorkbenchRunning()) {
			if (contentAssistAction == null) {
				contentAssistAction = new Action() {
					public void run() {
						showCurretOffsetContentAssist();
					}
				};
			}
			String commandId = "org.eclipse.ui.edit.text.contentAssist.proposals";
			IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);

			IHandler proposalsHandler = new ActionHandler(contentAssistAction);
			// ActiveShellExpression limits the handler to times when the editor's shell is active;
			// each focus gain creates a new handler and activation.
			contentAssistHandlerActivation= service.activateHandler(commandId, proposalsHandler, new ActiveShellExpression(editor.getShell()));
		}
	}
	
	protected ProfilingSearchProposalsTextEditor.SearchController provideAssistSearchController(InputValidator.InputPart part, InputValidator.InputPart[] parts) {
		return null;
	}
	
	private void showCurretOffsetContentAssist() {
		// Validating first refreshes the recognized parts so their offsets match the current text.
		validateUI (this.editor.getText());
		InputValidator.InputPart[] parts = getValidator().getRecognizedParts();
		int curret = editor.getTextControl().getCaretOffset();
		for(InputValidator.InputPart part: parts) {
			// A part matches when start <= caret <= start + length, so a caret right after a part
			// still counts; e.g. a part at 5 with length 4 matches carets 5 to 9, and caret 7 uses
			// its first two characters as the prefix. Only the first matching part is used, and if
			// none matches no proposals appear.
			if (part.getStart() <= curret && curret - part.getStart() <= part.getLength()) {
				ProfilingSearchProposalsTextEditor.SearchController assist = provideAssistSearchController(part, parts);
				editor.provideProposals(part.getContent().substring(0,curret - part.getStart()), assist != null? assist:new OffsetContentAssistSearchController(part, parts));
				return;
			}
		}
	}
	
	private void disableContentAssist() {
		// Skipped when no activation was made yet; the stored activation is kept after it is
		// deactivated.
		if (PlatformUI.isWorkbenchRunning() && contentAssistHandlerActivation != null) {
			IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
			service.deactivateHandler(contentAssistHandlerActivation);
		}
	}
}
