package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.tracing.Trace;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;

/**
 * Holds one search state for whichever editor was searched last. Switching tabs resets it and
 * removes its highlights.
 */
public final class SearchHelper {
	private final SourceCodeManager.SourceCodeManagerInternal internal;
	
	//the search highlighter
	private final Highlighter.HighlightPainter painter;
	
	//the text we are currently looking for
	private String searchPattern = null;
	//the lines where the text has been found
	private int[] searchLines = null;
	//the offset in the found lines that corresponds to the current search offset
	private int currentSearchOffset = -1;
	
	private Highlighter lastHighlighter = null;
	private final List<Object> highlightTags = new ArrayList<Object>();
	
	public SearchHelper(final SourceCodeManager.SourceCodeManagerInternal internal, JTabbedPane tabView) {
		this.internal = internal;
		this.painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
		
		tabView.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				reset();
			}
		});
	}
	
	public void search(JEditorPane editor, String pattern) {
		if (editor == null) {
			return;
		}

		/*
		 * In the case the pattern is equal to the last search all that is needed
		 * is to just focus and scroll to the next occurrence of the pattern.
		 */
		if (searchPattern != null && searchPattern.length() > 0 && searchPattern.equals(pattern)) {
			focusSearchResult(editor, pattern, 1);
			return;
		}

		/* remove the old highlights from before */
		removeLastHighlights();
		
		// Old highlights are removed first, so even an empty pattern clears them.
		Highlighter highlighter = editor.getHighlighter();

		/*
		 * We do not search for the empty string; only the old highlights are removed.
		 */
		if (pattern == null || pattern.length() == 0) {
			return;
		}

		/* search for the new pattern */
		List<Integer> lines = new ArrayList<Integer>();
		
		Document document = editor.getDocument();
		Element root = document.getDefaultRootElement();
		try {
			String text = document.getText(0, document.getLength());
			// Matches do not overlap because the scan resumes after each one, so "aa" in "aaaa"
			// matches at 0 and 2. Each match adds one entry, so a line with two matches appears
			// twice in searchLines.
			for (int i = 0; (i = text.indexOf(pattern, i)) >= 0; i += pattern.length()) {
				// This is the 0-based index of the line where the match starts.
				lines.add(root.getElementIndex(i));
				highlightTags.add(highlighter.addHighlight(i, i + pattern.length(), painter));
			}
		} catch (BadLocationException e) {
			// On failure, the highlights and lines found so far are kept.
			Trace.warn("Exception while highlighting search result", e);
		}
		
		/* adopt the search state */
		searchPattern = pattern;
		searchLines = new int[lines.size()];
		for (int i = 0; i < searchLines.length; i++) {
			searchLines[i] = lines.get(i);
		}
		// Starts at -1 so the first step of +1 lands on the first match.
		currentSearchOffset = -1;
		lastHighlighter = highlighter;
		
		/* focus and scroll to the first occurrence of the pattern */
		focusSearchResult(editor, pattern, 1);
	}
	
	public void focusSearchResult(JEditorPane editor, String pattern, int offset) {
		if (searchLines == null) {
			search(editor, pattern);
			// search already stepped forward once, onto the first match
			if (offset > 0) {
				return;
			}
		}

		assert searchLines == null || searchLines.length == 0 || Math.abs(offset) <= searchLines.length;

		/* in the case there are lines with the pattern in the file, focus and scroll to the nth one */
		if (editor != null && searchLines != null && searchLines.length != 0) {

			/* calculate the offset in the found search lines */
			currentSearchOffset = (currentSearchOffset + offset + searchLines.length) % searchLines.length;
			// The sum above adds the length so it stays non-negative for offsets down to -length,
			// as the assertion requires. For example, with 5 matches, index 0 and offset -1 give
			// 4. With no matches, nothing is scrolled.
			assert currentSearchOffset >= 0 && currentSearchOffset < searchLines.length;

			/* scroll to the found line and start from there */
			internal.scrollToLine(editor, searchLines[currentSearchOffset]);
		}
	}
	
	/** resets the search state and removes the last highlights */
	public void reset() {
		searchPattern = null;
		searchLines = null;
		currentSearchOffset = -1;
		removeLastHighlights();
	}
	
	private void removeLastHighlights() {
		if (lastHighlighter == null) {
			return;
		}

		for (Object tag : highlightTags) {
			// Tags belong to the highlighter they were added to, which may not be the current
			// editor's.
			lastHighlighter.removeHighlight(tag);
		}
		
		lastHighlighter = null;
		highlightTags.clear();	
	}
}
