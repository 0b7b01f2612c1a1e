/*
 * Read-only text editor that shows a disassembled class, either as byte code or in the other form,
 * depending on a flag fixed at construction. The text comes from a DisassembledClassPacket wrapped
 * by setContentData. Until then getContent returns a placeholder. Debugger notifications (step,
 * breakpoint hit, frame selection, page activation) all go through updateContent, which records
 * the current frame. Unless the call is silent, updateContent also reloads the input on the
 * display thread, reveals the step position and rebuilds the annotations. Rebuilding clears the
 * annotation model, adds an instruction pointer for a live frame, then adds one marker per
 * matching breakpoint. A double click on the ruler toggles a line breakpoint through
 * BreakpointToggleAdapter.
 */
package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint;
import com.sap.jvm.debugging.ui.model.BreakpointToggleAdapter;
import com.sap.jvm.debugging.ui.model.ByteCodeBreakpoint;
import com.sap.jvm.debugging.ui.model.DecompiledCodeBreakpoint;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.debug.internal.ui.InstructionPointerAnnotation;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

public class DisassembleSourceEditor extends AbstractDecoratedTextEditor {
	
	/**
	 * Chooses the colouring rules, the placeholder text and which breakpoint class is annotated;
	 * it never changes after construction.
	 */
	private boolean asByteCode;
	/**
	 * Null until setContentData is called. While it is null, updateContent drops the frame and
	 * both annotation methods return without touching the model.
	 */
	private DisassembleEditorInputData contentData;

	public DisassembleSourceEditor(boolean asByteCode) {
		this.asByteCode = asByteCode;
		setSourceViewerConfiguration(new ByteCodeViewerConfiguration(asByteCode));
		setDocumentProvider(new DisassembleDocumentProvider(this));
		// Registered under the ruler double-click action id, so double-clicking the vertical ruler
		// toggles a breakpoint on the clicked line instead of running the default ruler action.
		setAction("RulerDoubleClick", new Action() {

			@Override
			public void runWithEvent(Event event) {
				try {
					IDocument doc = getDocumentProvider().getDocument(getEditorInput());
					// The ruler gives a line index, which becomes the offset of that line's start
					// as a zero-length selection, the form the toggle adapter expects.
					int line = getVerticalRuler().getLineOfLastMouseButtonActivity();
					final int offset = doc.getLineOffset(line);
					final TextSelection selection = new TextSelection(doc, offset, 0);
					final BreakpointToggleAdapter adapter = new BreakpointToggleAdapter();
					// Lines the adapter refuses are ignored without any message.
					final boolean canBreak = adapter.canToggleLineBreakpoints(DisassembleSourceEditor.this, selection);
					if (canBreak) {
						adapter.toggleLineBreakpoints(DisassembleSourceEditor.this, selection);
					}
				} catch (BadLocationException | CoreException e) {
					// An out-of-range line or a failed toggle is only traced; the user sees
					// nothing.
					Trace.error(e.getMessage(), e);
				}
			}});
	}

	/**
	 * Package-visible wrapper that returns getAdapter's result typed as the requested class.
	 */
	@SuppressWarnings("unchecked")
	<T> T getAdapter2(Class<T> adapter) {
		return getAdapter(adapter);
	}
	
	public void setContentData (DisassembledClassPacket data) {
		// Wraps the packet with this editor's mode. It does not refresh the view; the next
		// non-silent updateContent or annotation rebuild shows the new data.
		this.contentData = new DisassembleEditorInputData(data, this.asByteCode);
	}
	
	public DisassembleEditorInputData getContentData () {
		return contentData;
	}
	
	public String getContent () {
		// With no data yet, an input that reports isRestored gets a banner saying no content
		// exists; any other input gets "Loading ...". The cast assumes the input is always a
		// DisassembleEditorInput.
		if (this.contentData == null)
		{
			final DisassembleEditorInput input = (DisassembleEditorInput)this.getEditorInput();
			
			if (input.isRestored())
			{
				if (this.asByteCode)
				{					
					return "// ***************************************************************\n"
								+ "// *             There is no byte code content available          *\n"
								+ "// ***************************************************************\n";
				}
				else 
				{
					return "// ***************************************************************\n"
							+ "// *             There is no decompiled code content available    *\n"
							+ "// ***************************************************************\n";
				}
			}
			else
			{
				return "Loading ...";
			}
		}
		else 
		{
			return this.contentData.getContent();
		}
	}
	
	public boolean isByteCodeEditor () {
		return this.asByteCode;
	}
	
	@Override
	public boolean isEditable() {
		return false;
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}
	
	public void updateContent (IStackFrameImpl frame, boolean silent) {
		// Nothing to update before an input has been set.
		final DisassembleEditorInput input = getInput();
		if (input == null)
		{
			return;
		}
		
		if (this.contentData != null)
		{
			this.contentData.setFrame(frame);
			// A silent call only stores the frame, so the view and the annotations stay stale
			// until a later non-silent update or breakpoint notification.
			if (silent == false)
			{
				// syncExec runs the refresh on the display thread and blocks the caller until it
				// is done. Setting the input comes first, so the document already holds the new
				// text when the step position is revealed and annotation positions are computed
				// against it.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						DisassembleSourceEditor.super.setInput(input);
						selectAndReveal(contentData.getStepOffset(), 0);
						initDocumentAnnotations();
					}
				});
			}
		}
	}
	
	/**
	 * The breakpoint and state are ignored; any breakpoint change triggers a full rebuild.
	 */
	public void notifyBreakpointAction (IBreakpoint bp, int state) {
		initDocumentAnnotations();
	}
	
	/**
	 * A rebuild after the session closes drops the instruction pointer, because the target then
	 * reports disconnected or terminated.
	 */
	public void notifyDebugginSessionClosed () {
		initDocumentAnnotations();
	}
	
	public void notifyDebuggingStepped (IStackFrameImpl frame, boolean silent) {
		updateContent(frame, silent);
	}
	
	public void notifyBreakpointEncountered (IStackFrameImpl frame, boolean silent) {
		updateContent(frame, silent);
	}
	
	public void notifyFrameSelected (IStackFrameImpl frame) {
		// Frame selection and page activation always refresh the view, unlike steps and breakpoint
		// hits, which pass the caller's silent flag through.
		updateContent(frame, false);
	}
	
	public void notifyPageActivated (IStackFrameImpl frame) {
		updateContent(frame, false);
	}
	
	public DisassembleEditorInput getInput () {
		return (DisassembleEditorInput)getEditorInput();
	}
	
	/**
	 * Clears every annotation without rebuilding. Unlike initDocumentAnnotations, it also returns
	 * quietly when there is no document provider.
	 */
	void resetAnnotations ()
	{
		final DisassembleEditorInput input = (DisassembleEditorInput)getEditorInput();
		if (input == null)
		{
			return;
		}
		if (this.contentData == null)
		{
			return;
		}
		if (this.getDocumentProvider() == null)
		{
			return;
		}
		// Assumes the provider's annotation model is an AnnotationModel; any other type would
		// throw here.
		final AnnotationModel model = (AnnotationModel) this.getDocumentProvider().getAnnotationModel(input);
		model.removeAllAnnotations();
		// Notifies the provider so the viewer redraws without the removed markers.
		this.getDocumentProvider().changed(input);
	}
	
	private void initDocumentAnnotations ()
	{
		final DisassembleEditorInput input = (DisassembleEditorInput)getEditorInput();
		if (input == null)
		{
			return;
		}
		if (this.contentData == null)
		{
			return;
		}
		
		final AnnotationModel model = (AnnotationModel) this.getDocumentProvider().getAnnotationModel(input);
		// Clearing first keeps repeated rebuilds from stacking duplicate markers.
		model.removeAllAnnotations();

		final IStackFrameImpl frame = this.contentData.getFrame();
		// The instruction pointer is drawn only for a frame whose target is still connected and
		// not terminated.
		if (frame != null && frame.getSapJvmDebugTarget().isDisconnected() == false && frame.getSapJvmDebugTarget().isTerminated() == false)
		{
			try {
				InstructionPointerAnnotation instructionPointer;
				// This is an identity comparison: only the thread's top frame gets the primary
				// pointer image, and any other selected frame gets the secondary one.
				if (frame.getThread().getTopStackFrame() == frame) {
					instructionPointer = new InstructionPointerAnnotation(frame, "org.eclipse.debug.ui.currentIP", DebugUIMessages.InstructionPointerAnnotation_1, DebugUITools.getImage("IMG_OBJS_INSTRUCTION_POINTER_TOP"));
				} else {
					instructionPointer = new InstructionPointerAnnotation(frame, "org.eclipse.debug.ui.secondaryIP", DebugUIMessages.InstructionPointerAnnotation_1 , DebugUITools.getImage("IMG_OBJS_INSTRUCTION_POINTER"));
				}
				// The marker covers the step range that contentData computes for the recorded
				// frame.
				model.addAnnotation(instructionPointer, new Position(this.contentData.getStepOffset(), this.contentData.getStepLength()));
			} catch (DebugException e) {
				Trace.error(e.getMessage(), e);
			}
		}

		// Only breakpoints registered under this debug model id are considered; other models'
		// breakpoints never appear here.
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.sap.jvm.debugging.ui.RemoteDebuggingPresentation")) //$NON-NLS-1$
		{
			if (bp instanceof AbstractSapJvmBreakpoint) {
				AbstractSapJvmBreakpoint bcBreak = (AbstractSapJvmBreakpoint)bp;
				if (isBreakpointDefinedForDisassembly(this.contentData.getPacket(), bcBreak)) {
					try {
						// getOffset returns a pair, {offset, length}, for the breakpoint's line in
						// the current text.
						final int[] offset = contentData.getOffset(bcBreak.getLineNumber()); 
						model.addAnnotation(new SapJvmBreakpointAnnotation(bcBreak), new Position(offset[0], offset[1]));
					} catch (CoreException e) {
						Trace.error(e.getMessage(), e);
					}
				}
			}
		}
		
		// Triggers the redraw after all markers have been added.
		this.getDocumentProvider().changed(input);
	}
	
	/**
	 * Accepts a breakpoint only if three checks pass: its class matches this editor's mode, its
	 * class name equals the packet's, and the method found at its line in this packet is its own
	 * method. Any CoreException counts as no match.
	 */
	private boolean isBreakpointDefinedForDisassembly (final DisassembledClassPacket data, final AbstractSapJvmBreakpoint bp) {
		if (isByteCodeEditor()) {
			if (bp instanceof ByteCodeBreakpoint == false) {
				return false;
			}
		} else {
			if (bp instanceof DecompiledCodeBreakpoint == false) {
				return false;
			}
		}
		if (bp.getClassName().equals(data.getClassName()) == false) {
			return false;
		}
		try {
			// This rejects a breakpoint whose class name matches but whose line maps to a
			// different method in this packet's text.
			DisassembledClassPacket.MethodByteCodeIndex methodIndex = bp.getMethodByteCodeIndex(data, bp.getLineNumber());
			if (methodIndex.getMethod().equals(bp.getMethod()) == false) {
				return false;
			}
		} catch (CoreException e) {
			return false;
		}
		return true;
	}
	
	private static class ByteCodeViewerConfiguration extends SourceViewerConfiguration {

		private boolean asByteCode;
		
		public ByteCodeViewerConfiguration (boolean asByteCode) {
			this.asByteCode = asByteCode;
		}
		
		
		@Override
		public IPresentationReconciler getPresentationReconciler(final ISourceViewer sourceViewer) {
			// Starts from the inherited reconciler and replaces only the default content type's
			// damager and repairer; the cast assumes the inherited one is a
			// PresentationReconciler.
			PresentationReconciler reconciler = (PresentationReconciler)super.getPresentationReconciler(sourceViewer);

			final IColorManager clMgr = JDIDebugUIPlugin.getDefault().getJavaTextTools().getColorManager();
			final ChainedPreferenceStore store = new ChainedPreferenceStore(new IPreferenceStore[] {PreferenceConstants.getPreferenceStore(), EditorsUI.getPreferenceStore()});

			RuleBasedScanner byteCodeScanner = new RuleBasedScanner();
			IToken string = createItalicToken(clMgr.getColor("java_string")); //$NON-NLS-1$
			IToken comment = createItalicToken(clMgr.getColor("java_single_line_comment")); //$NON-NLS-1$
			IToken normal = createToken (new Color(Display.getDefault(), 70, 70, 70));
			IToken instructions = createBoldToken (new Color(Display.getDefault(), 230, 130, 15));
			IToken bci = createToken(new Color(Display.getDefault(), 160, 160, 160));
			IToken numbers = createToken(new Color(Display.getDefault(), 27, 59, 255));
			IToken control = createItalicToken(new Color(Display.getDefault(), 76, 76, 195));
			IToken headers = createBoldToken(new Color(Display.getDefault(), 0, 0, 0));
			final List<IRule> rules = new ArrayList<IRule>();
			
			rules.add(new ByteCodeIndexRule (bci));
			rules.add(new NumberRule (numbers));
			rules.add(new SingleLineRule("\"", "\"", string, '\\'));
			rules.add(new SingleLineRule("'", "'", string, '\\'));
			rules.add(new EndOfLineRule("//", comment, '\\')); //$NON-NLS-1$
			
			// Extra rules for byte code mode only: "Code...:" and "Exception...:" spans,
			// "from...type" spans, and whole instruction mnemonics.
			if (asByteCode) {
				rules.add(new SingleLineRule("Code", ":", control, '\\'));
				rules.add(new SingleLineRule("Exception", ":", control, '\\'));
				rules.add(new SingleLineRule("from", "type", headers, '\\'));
				rules.add(new KeywordRule(instructions, DisassembleConstants.JAVA_BYTE_CODE_INSTRUCTIONS));
			}
			
			// The Java rules come last, so every rule above takes precedence over them.
			final IRule[] javaRules = JavaCodeScannerUtills.getJavaCodeRules(clMgr, store);
			for (int i = 0; i < javaRules.length; ++i) {
				rules.add(javaRules[i]);
			}
			
			byteCodeScanner.setRules(rules.toArray(new IRule[rules.size()]));
			// Text that no rule matches gets the dark grey default.
			byteCodeScanner.setDefaultReturnToken(normal);
			DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(byteCodeScanner);
			// The whole document is treated as one default partition, so this single scanner
			// colours everything.
			reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}
		
		private IToken createToken (org.eclipse.swt.graphics.Color color) {
			return new Token(new TextAttribute(color));
		}

		private IToken createBoldToken(org.eclipse.swt.graphics.Color color) {
			return new Token(new TextAttribute(color, null, org.eclipse.swt.SWT.BOLD));
		}
		
		private IToken createItalicToken(org.eclipse.swt.graphics.Color color) {
			return new Token(new TextAttribute(color, null, org.eclipse.swt.SWT.ITALIC));
		}
	}
	
	/**
	 * Matches a byte code index: a run of digits followed by a colon.
	 */
	private static class ByteCodeIndexRule implements IRule {

		private IToken token;
		
		public ByteCodeIndexRule (IToken token) {
			this.token = token;
		}
		
		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			// Example: for "7x", the rule reads '7', then 'x' (reads = 1), which is not ':'. The
			// loop unreads once and the final unread restores '7', leaving the scanner where it
			// started. At end of input, read gives EOF, which never passes the digit or colon
			// tests.
			int c = scanner.read();
			if (Character.isDigit((char)c)) 
			{
				// This counts every character read after the first digit, including the
				// terminator; together with the final unread it restores the whole lookahead on
				// failure.
				int reads = 0;
				do {
					c = scanner.read();
					reads++;
				} while (Character.isDigit((char)c));
				// The colon has already been read, so on success the token covers the digits and
				// the colon.
				if ((char)c == ':') {
					return token;
				}
				for (int i = 0; i < reads; ++i)
				{
					scanner.unread();
				}
			}
			scanner.unread();
			return Token.UNDEFINED;
		}
		
	}
	
	/**
	 * Matches a whole word, delimited by the characters in isSpecialChar, that exactly equals one
	 * entry of the given list.
	 */
	private static class KeywordRule implements IRule {
		
		private final IToken keywordToken;
		private final String[] keywords;

		public KeywordRule (final IToken keywordToken, final String[] keywords) {
			this.keywordToken = keywordToken;
			this.keywords = keywords;
		}
		
		/**
		 * These are the word delimiters. EOF is one of them so the word loop always ends.
		 * Punctuation such as ',' or ':' is not, so "aload_0," reads as one word and does not
		 * match "aload_0".
		 */
		private static boolean isSpecialChar (final int c) {
			switch (c) 
			{
			case ICharacterScanner.EOF:
			case '|':
			case ' ':
			case '\n':
			case '\r':
			case '(':
			case ')':
			case '\t':
			case '&':
			case '!':
				return true;
			default:
				return false;
			}
		}
		
		@Override
		public IToken evaluate(final ICharacterScanner scanner) {
			int c = scanner.read();
			// No word starts at a delimiter; the read is undone.
			if (isSpecialChar(c)) {
				scanner.unread();
				return Token.UNDEFINED;
			}
			
			final StringBuilder textBuilder = new StringBuilder();
			do {
				textBuilder.append((char)c);
				c = scanner.read();
			} while (isSpecialChar(c) == false);
			// Gives back the delimiter or EOF so it is not part of the token.
			scanner.unread();
			
			final String text = textBuilder.toString();
			// Example: "invokevirtual #2" reads "invokevirtual", stops at the space, and returns
			// the keyword token if that word is in the list.
			for (int i = 0; i < this.keywords.length; ++i) {
				if (text.equals(this.keywords[i])) {
					return this.keywordToken;
				}
			}
			
			// On no match, the word's characters are unread one by one, so the next rule starts at
			// the same position.
			for (int i = 0; i < text.length(); ++i) {
				scanner.unread();
			}
			return Token.UNDEFINED;
		}
		
	}
}
