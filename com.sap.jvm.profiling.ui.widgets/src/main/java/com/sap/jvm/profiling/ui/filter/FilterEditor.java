package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.AbstractFilterParser;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.text.SourceViewerProposalsAsisistant;
import com.sap.jvm.profiling.ui.text.SourceViewerProposalsAsisistantProcessor;
import com.sap.jvm.profiling.ui.text.StyledTextProposalsController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * A simple source editor for editing filter patterns. It uses a rule based
 * scanner to highlight keywords and comments.
 * 
 */
public class FilterEditor extends Composite {
	/**
	 * Key shared by the annotation and the painter's type, color and squiggle registrations; all
	 * four must use the same string or no error marks are drawn.
	 */
	private final String ERROR_ANNOTATION_TYPE = "Error";
	/**
	 * The internally used source viewer.
	 */
	private final SourceViewer viewer;
	/**
	 * The document where to store the filter string.
	 */
	private final Document document;
	/**
	 * The undo manager of the source viewer.
	 */
	private final TextViewerUndoManager undoManager;
	/**
	 * Undo.
	 */
	private final Action undoAction;
	/**
	 * Redo.
	 */
	private final Action redoAction;
	/**
	 * Content assistance.
	 */
	private final Action contentAssistAction;
	/**
	 * Copy.
	 */
	private final Action copyAction;
	/**
	 * Paste.
	 */
	private final Action pasteAction;
	/**
	 * Cut.
	 */
	private final Action cutAction;
	/**
	 * Select all.
	 */
	private final Action selectAllAction;
	/**
	 * The filter pattern parser.
	 */
	private final AbstractFilterParser parser;
	/**
	 * Used by the scanner for representing normal text.
	 */
	private final Token normalToken;
	/**
	 * Keyword token.
	 */
	private final Token keywordToken;
	/**
	 * Comment token.
	 */
	private final Token commentToken;
	/**
	 * Carries the single error annotation that setErrorRange and clearErrorRange move around.
	 */
	private final AnnotationModel annotationModel;
	/**
	 * One reused annotation, so at most one error range is marked at any time.
	 */
	private final Annotation annotation;
	/**
	 * Used for giving content completion assistance.
	 */
	private FilterCompletionProvider completionProvider;

	/**
	 * Creates a new method filter editor instance.
	 * 
	 * @param parent
	 *            the parent the source viewer is added to
	 * @param parser
	 *            the parser to use to parse the pattern
	 * @param completionProvider
	 *            the completion provider that is used to find new proposals
	 * @param style
	 *            the widget style of this composite
	 * @param isSingleLine
	 *            whether the number of allowed lines is restricted to 1.
	 */
	public FilterEditor(Composite parent, AbstractFilterParser parser,
			FilterCompletionProvider completionProvider, int style,
			boolean isSingleLine) {
		super(parent, style);
		this.parser = parser;
		this.completionProvider = completionProvider;
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		/*
		 * Setup tokens
		 */
		final Display display = parent.getDisplay();
		TextAttribute normalAttribute = new TextAttribute(null, null, 0);
		normalToken = new Token(normalAttribute);
		TextAttribute keywordAttribute = new TextAttribute(
				display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null, SWT.BOLD);
		keywordToken = new Token(keywordAttribute);
		TextAttribute commentAttribute = new TextAttribute(
				display.getSystemColor(SWT.COLOR_DARK_GREEN));
		commentToken = new Token(commentAttribute);
		/*
		 * Setup internal source viewer
		 */
		document = new Document();
		// A single-line editor drops the scroll bars and MULTI entirely instead of adding SINGLE
		// to them.
		int flags = SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI;
		if (isSingleLine) {
			flags = SWT.SINGLE;
		}
		// Only the multi-line editor gets a vertical ruler.
		viewer = new SourceViewer(this, isSingleLine ? null
				: new CompositeRuler(), flags);
		viewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.getTextWidget().setDoubleClickEnabled(true);
		// Keeps up to 1000 undo steps.
		undoManager = new TextViewerUndoManager(1000);
		viewer.setUndoManager(undoManager);
		// The manager is connected after being set on the viewer, so its history starts from this
		// point.
		undoManager.connect(viewer);
		/*
		 * Copy
		 */
		copyAction = new Action(I18n._ts(I18n.TextType.XMIT, "&Copy")) {
			@Override
			public void run() {
				viewer.getTextWidget().copy();
			}
		};
		// The definition ID binds the action to the standard workbench command and its key
		// binding; the other actions follow the same pattern.
		copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
		/*
		 * Cut
		 */
		cutAction = new Action(I18n._ts(I18n.TextType.XMIT, "C&ut")) {
			@Override
			public void run() {
				viewer.getTextWidget().cut();
			}
		};
		cutAction.setActionDefinitionId("org.eclipse.ui.edit.cut");
		/*
		 * Paste
		 */
		pasteAction = new Action(I18n._ts(I18n.TextType.XMIT, "&Paste")) {
			@Override
			public void run() {
				viewer.getTextWidget().paste();
			}
		};
		pasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
		/*
		 * Select All
		 */
		selectAllAction = new Action(I18n._ts(I18n.TextType.XMIT, "Select &All")) {
			@Override
			public void run() {
				viewer.getTextWidget().selectAll();
			}
		};
		selectAllAction
				.setActionDefinitionId("org.eclipse.ui.edit.selectAll");
		/*
		 * Undo
		 */
		undoAction = new Action(I18n._ts(I18n.TextType.XMIT, "Undo"),
				ProfilingIconsPlugin
						.getImageDescriptor("navigation/undo.gif")) {
			@Override
			public void run() {
				// Guarded so that a key binding with an empty history does nothing.
				if (undoManager.undoable()) {
					undoManager.undo();
				}
			}
		};
		undoAction.setActionDefinitionId("org.eclipse.ui.edit.undo");
		/*
		 * Redo
		 */
		redoAction = new Action(I18n._ts(I18n.TextType.XMIT, "Redo"),
				ProfilingIconsPlugin
						.getImageDescriptor("navigation/redo.gif")) {
			@Override
			public void run() {
				if (undoManager.redoable()) {
					undoManager.redo();
				}
			}
		};
		redoAction.setActionDefinitionId("org.eclipse.ui.edit.redo");
		/*
		 * Create pop-up menu
		 */
		MenuManager menuManager = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and rebuilt in the listener below; without this
		// the items would be added again every time.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				undoAction.setEnabled(undoManager.undoable());
				redoAction.setEnabled(undoManager.redoable());
				cutAction.setEnabled(viewer.getTextWidget()
						.getSelectionCount() != 0);
				copyAction.setEnabled(viewer.getTextWidget()
						.getSelectionCount() != 0);
				// A new clipboard is opened per showing and disposed right after, because it holds
				// native resources. Paste is enabled only when the clipboard holds text.
				Clipboard clipboard = new Clipboard(viewer.getTextWidget()
						.getDisplay());
				pasteAction.setEnabled(clipboard.getContents(TextTransfer
						.getInstance(), DND.CLIPBOARD) != null);
				clipboard.dispose();
				manager.add(undoAction);
				manager.add(redoAction);
				manager.add(new Separator());
				manager.add(cutAction);
				manager.add(copyAction);
				manager.add(pasteAction);
				manager.add(new Separator());
				manager.add(selectAllAction);
			}
		});
		Menu menu = menuManager.createContextMenu(viewer.getTextWidget());
		viewer.getTextWidget().setMenu(menu);
		/*
		 * The source viewer's presentation reconciler
		 */
		PresentationReconciler reconciler = new PresentationReconciler();
		// One damager/repairer serves the default content type, so the whole document is scanned
		// with the same rules.
		DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(
				getScanner(display));
		reconciler.setDamager(damagerRepairer,
				IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(damagerRepairer,
				IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.install(viewer);
		/*
		 * The element to match for parenthesis
		 */
		MatchingCharacterPainter matchPainter = new MatchingCharacterPainter(
				viewer, new ParenthesisMatcher());
		matchPainter.setColor(display.getSystemColor(SWT.COLOR_GRAY));
		viewer.addPainter(matchPainter);
		/*
		 * Setup annotation model
		 */
		annotationModel = new AnnotationModel();
		// The model is connected to the document before the viewer receives both in setDocument.
		annotationModel.connect(document);
		AnnotationPainter annotationPainter = new AnnotationPainter(viewer,
				new IAnnotationAccess() {

					public Object getType(Annotation annotation) {
						return annotation.getType();
					}

					public boolean isMultiLine(Annotation annotation) {
						// Every annotation is treated as possibly spanning several lines.
						return true;
					}

					public boolean isTemporary(Annotation annotation) {
						return !annotation.isPersistent();
					}
				});
		annotationPainter.addAnnotationType(ERROR_ANNOTATION_TYPE,
				ERROR_ANNOTATION_TYPE);
		annotationPainter.setAnnotationTypeColor(ERROR_ANNOTATION_TYPE,
				getDisplay().getSystemColor(SWT.COLOR_RED));
		annotationPainter.addDrawingStrategy(ERROR_ANNOTATION_TYPE,
				new AnnotationPainter.SquigglesStrategy());
		annotationModel.addAnnotationModelListener(annotationPainter);
		// Persistent, so isTemporary above reports it as not temporary.
		annotation = new Annotation(ERROR_ANNOTATION_TYPE, true, "test");
		viewer.addPainter(annotationPainter);
		/*
		 * Content assist action
		 */
		contentAssistAction = new Action() {
			@Override
			public void run() {
				// nothing to run
			}
		};
		contentAssistAction
				.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");
		/*
		 * And its content
		 */
		if (!isSingleLine) {
			// The text font is applied only in multi-line mode; single-line editors keep the
			// widget default.
			viewer.getTextWidget().setFont(JFaceResources.getTextFont());
		}
		viewer.setDocument(document, annotationModel);
		/*
		 * Setup content assist for the filter editor
		 */
		new SourceViewerProposalsAsisistant(viewer, new ContentAssistProcessor());
	}

	/**
	 * @see Composite#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only toggles editability; the composite itself and its children stay enabled, and super
		// is never called.
		viewer.setEditable(enabled);
	}

	/**
	 * @return access to the internally used styled text widget.
	 */
	public StyledText getStyledTextControl() {
		return viewer.getTextWidget();
	}

	/**
	 * @return access to the internally used widget.
	 */
	public Control getControl() {
		return viewer.getControl();
	}

	/**
	 * @return the current filter pattern string.
	 */
	public String getFilter() {
		return document.get();
	}

	/**
	 * Sets the new filter pattern.
	 * 
	 * @param filter
	 *            the new filter pattern.
	 */
	public void setFilter(String filter) {
		document.set(filter);
		// Clears the history so that the programmatic replacement cannot be undone.
		undoManager.reset();
	}

	/**
	 * Sets the selection and give the editor the input focus.
	 * 
	 * @param from
	 *            the start of the selected range
	 * @param to
	 *            the end of the selected range
	 */
	public void setSelection(int from, int to) {
		// The length is to - from, so to must not be before from for a forward selection.
		viewer.setSelectedRange(from, to - from);
		viewer.getTextWidget().setFocus();
	}

	/**
	 * Marks a text range with an error annotation.
	 * 
	 * @param start
	 *            the start of the range
	 * @param end
	 *            the end of the range
	 */
	public void setErrorRange(int start, int end) {
		// if position is an empty range choose the character before or after
		int realStart = start;
		int realEnd = end;
		// An empty range is widened to one character on each side, e.g. 5..5 in a 10-character
		// document becomes 4..6, 0..0 becomes 0..1, and an empty document gives 0..0.
		if (start == end) {
			realStart = Math.max(0, start - 1);
			realEnd = Math.min(end + 1, viewer.getDocument().getLength());
		} else if (end >= viewer.getDocument().getLength()) {
			realStart = start;
			realEnd = viewer.getDocument().getLength();
		}
		annotationModel.modifyAnnotationPosition(annotation, new Position(
				realStart, realEnd - realStart));
	}

	/**
	 * Removes any error range annotations.
	 */
	public void clearErrorRange() {
		// Clearing moves the annotation to an empty range at 0 instead of removing it from the
		// model.
		annotationModel.modifyAnnotationPosition(annotation, new Position(0, 0));
	}

	/**
	 * @param display
	 *            the underlying widget display
	 * @return the rule base scanner instance
	 */
	private ITokenScanner getScanner(Display display) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		// At each offset the rules are tried in this order; the first one returning a token other
		// than UNDEFINED wins.
		IRule[] rules = new IRule[] {
				new KeywordRule(normalToken, keywordToken, parser.getKeywords()),
				new EndOfLineRule("//", commentToken) };
		scanner.setRules(rules);
		return scanner;
	}

	/**
	 * A simple special keyword scanner.
	 * 
	 */
	private static class KeywordRule implements IRule {
		/**
		 * Normal text token.
		 */
		private final IToken normalToken;
		/**
		 * Keyword token.
		 */
		private final IToken keywordToken;
		/**
		 * Keywords to check for.
		 */
		private final String[] keywords;

		/**
		 * Constructs a new keyword rule.
		 * 
		 * @param normalToken
		 *            token to use for normal text
		 * @param keywordToken
		 *            token to use for keywords
		 * @param keywords
		 *            keywords to check for
		 */
		public KeywordRule(Token normalToken, Token keywordToken,
				String[] keywords) {
			this.normalToken = normalToken;
			this.keywordToken = keywordToken;
			this.keywords = keywords;
		}

		/**
		 * @param c
		 *            the char code to check
		 * @return <i>true</i> if <i>c</i> is a special char and not a regular
		 *         char, <i>false</i> otherwise
		 */
		private static boolean isSpecialChar(int c) {
			// These characters end a word. EOF is included so that the read loop in evaluate stops
			// at the end of the document.
			switch (c) {
			case ICharacterScanner.EOF:
			case '|':
			case ' ':
			case '(':
			case ')':
			case '!':
			case '&':
			case '\r':
			case '\n':
			case '\t':
				return true;
			}
			return false;
		}

		/**
		 * @see IRule#evaluate(ICharacterScanner)
		 */
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			// The scanner position is restored so the next rule starts at the same character.
			if (isSpecialChar(c)) {
				scanner.unread();
				return Token.UNDEFINED;
			}
			StringBuilder textBuilder = new StringBuilder();
			do {
				textBuilder.append((char) c);
				c = scanner.read();
			} while (!isSpecialChar(c));
			// The delimiter that ended the word is pushed back, so it is not taken into the token.
			scanner.unread();
			String text = textBuilder.toString();
			// Matching is exact and case-sensitive; every other word becomes normal text, so this
			// rule consumes any run of non-delimiter characters.
			for (int i = 0; i < keywords.length; i++) {
				if (text.equals(keywords[i])) {
					return keywordToken;
				}
			}
			return normalToken;
		}
	}

	/**
	 * The ICharacterPairMatcher implementation used to mark parenthesis in the
	 * filter text.
	 * 
	 */
	private final class ParenthesisMatcher implements ICharacterPairMatcher {
		/**
		 * Match anchor (left or right of parenthesis depending on the movement
		 * direction of the caret.)
		 */
		private int anchor;

		/**
		 * @see ICharacterPairMatcher#clear()
		 */
		public void clear() {
			// nothing to clear
		}

		/**
		 * @see ICharacterPairMatcher#dispose()
		 */
		public void dispose() {
			// nothing to dispose
		}

		/**
		 * @see ICharacterPairMatcher#getAnchor()
		 */
		public int getAnchor() {
			return anchor;
		}

		/**
		 * @see ICharacterPairMatcher#match(IDocument, int)
		 */
		@SuppressWarnings("synthetic-access")
		public IRegion match(IDocument dummy, int offset) {
			if (offset < 0) {
				return null;
			}
			int other = parser.getCorrespondingParenthesis(document.get(), offset);
			// -1 means the parser found no partner for the character at offset.
			if (other == -1) {
				return null;
			}
			// The region always runs from the lower offset to the higher, e.g. offset 2 and
			// partner 7 give Region(2, 5). The anchor records which end the caret is on.
			if (offset < other) {
				anchor = ICharacterPairMatcher.LEFT;
				return new Region(offset, other - offset);
			} else {
				anchor = ICharacterPairMatcher.RIGHT;
				return new Region(other, offset - other);
			}
		}
	}

	/**
	 * The content assistance processor implementation which handles the
	 * completion assistance for the source viewer.
	 * 
	 */
	private final class ContentAssistProcessor implements
			SourceViewerProposalsAsisistantProcessor {
		/**
		 * Token offset.
		 */
		private int tokenOffset;
		/**
		 * Token length.
		 */
		private int tokenLength;

		/**
		 * @see SourceViewerProposalsAsisistantProcessor#acceptProposal(String,
		 *      Object)
		 */
		@SuppressWarnings("synthetic-access")
		public void acceptProposal(String textToInsert,
				@SuppressWarnings("unused") Object data) {
			if (textToInsert != null) {
				try {
					// Replaces the typed token before the caret and puts the caret after the
					// inserted text. A failure, for example when the document changed after the
					// proposals were computed, is swallowed and the text stays unchanged.
					document.replace(tokenOffset, tokenLength, textToInsert);
					viewer.getTextWidget().setCaretOffset(
							tokenOffset + textToInsert.length());
				} catch (Exception e) {
					// ignore failed insertion
				}
			}
		}

		/**
		 * @see SourceViewerProposalsAsisistantProcessor#provideProposals(int,
		 *      StyledTextProposalsController)
		 */
		@SuppressWarnings("synthetic-access")
		public void provideProposals(int offset, StyledTextProposalsController controller) {
			final String pattern = document.get();
			// No proposals are offered inside comments.
			if (parser.isInComment(pattern, offset)) {
				// we are in a comment - do not disturb
				return;
			}
			AbstractFilterParser.Token token = parser.getTokenAt(pattern, offset);
			// The token is taken as the text directly before the caret, e.g. offset 12 and token
			// "java.la" give tokenOffset 5 and tokenLength 7.
			tokenOffset = offset - token.getString().length();
			tokenLength = offset - tokenOffset;
			if (token.isParameter()) {
				completionProvider.findParameterProposals(token.getKeyword(),
						token.getString(), controller);
			} else if (token.getPossibleKeywords().length > 0) {
				String[] keys = token.getPossibleKeywords();
				if (keys != null && keys.length > 0) {
					controller.openDialog();
					for (int i = 0; i < keys.length; ++i) {
						// Keyword proposals carry a trailing space so that typing can continue
						// directly after the inserted keyword.
						controller.addItem(keys[i] + ' ', keys[i] + ' ');
					}
				}
			} else {
				completionProvider.findPatternProposals(token.getString(), controller);
			}
		}
	}

	/**
	 * @return the redo action
	 */
	public Action getRedoAction() {
		return redoAction;
	}

	/**
	 * @return the undo action
	 */
	public Action getUndoAction() {
		return undoAction;
	}

	/**
	 * @return the content assist action.
	 */
	public Action getContentAssistAction() {
		return contentAssistAction;
	}

	/**
	 * Adds a document listener to be notified when the document string content
	 * gets changed.
	 * 
	 * @param documentListener
	 *            the listener to add
	 */
	public void addDocumentListener(IDocumentListener documentListener) {
		document.addDocumentListener(documentListener);
	}

	/**
	 * @param documentListener
	 *            the document listener to be removed.
	 */
	public void removeDocumentListener(IDocumentListener documentListener) {
		document.removeDocumentListener(documentListener);
	}
}
