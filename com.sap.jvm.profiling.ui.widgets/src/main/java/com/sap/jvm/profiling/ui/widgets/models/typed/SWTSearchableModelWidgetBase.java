/*
 * Adds incremental pattern search over the rows of a column model, driven by a toolbar search box
 * whose callbacks go to searchChanged and continueSearch. Rows are walked with forward or backward
 * iterators supplied by the subclass, and a row matches when any of the column spec's search
 * columns renders to a string matching the Glob pattern. The flags startNewSearch and patternFound
 * carry state between keystrokes and button presses, and patternFound is reported back to the
 * search box. setHighlightSpec(HighlightSpec) must run before the search text changes, because
 * searchChanged copies its colours into each new highlight.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.presentation.typed.HighlightSpec;
import com.sap.jvm.profiling.ui.viewer.models.SWTHighlightSpec;
import com.sap.jvm.profiling.ui.widgets.common.SearchBox;
import com.sap.jvm.profiling.util.Glob;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class SWTSearchableModelWidgetBase extends SWTColumnModelWidgetBase {

	/**
	 * True when the next search should scan from the iterator's position instead of from the
	 * selected row; set when the box is created, after the text is cleared, and after
	 * continueSearch ends a pass.
	 */
	private boolean startNewSearch;
	private boolean patternFound;
	private SWTHighlightSpec highlightSpec;

	/**
	 * Previous always forces a step past the selected row on the backward iterator, while next
	 * forces it only when asked.
	 */
	private SearchBox searchBox = new SearchBox(new SearchBox.Searchable() {
		public void searchPrev(String text) {
			continueSearch(new Glob(text), true, getBackwardIterator());
		}
		public void searchNext(String text, boolean forceNext) {
			continueSearch(new Glob(text), forceNext, getForwardIterator());
		}
		public void searchTextChanged(String text) {
			searchChanged(text);
		}
		public boolean isPatternFound() {
			return SWTSearchableModelWidgetBase.this.patternFound;
		}		
		public Control getControl() {
			return SWTSearchableModelWidgetBase.this.getControl();
		}
	});

	public SWTSearchableModelWidgetBase(Composite parent, int style) {
		super(parent, style);
	}
	

	@Override
	public void dispose() {
		// highlightSpec stays null until setHighlightSpec(HighlightSpec) has been called.
		if (highlightSpec != null) {
			highlightSpec.dispose();
		}
		searchBox.dispose();
		super.dispose();
	}


	protected abstract TypedModelIterator getForwardIterator();
	
	protected abstract TypedModelIterator getBackwardIterator();
	
	protected abstract boolean handleSearchTextChange(String text);
	
	protected abstract void setHighlightSpec(SWTHighlightSpec spec);

	@Override
	protected void addToToolBarStart(ToolBarManager toolBarMgr) {
		// The search box only appears when the column spec defines search columns.
		if (getColumnSpec().getSearchColumns() != null) {
			createSearchBox(toolBarMgr);
		}
		super.addToToolBarStart(toolBarMgr);
	}
	
	protected void createSearchBox(ToolBarManager toolBarMgr) {
		startNewSearch = true;
		searchBox.createSearchBox(toolBarMgr);
	}
	
	protected void addSearchBoxActions(ToolBarManager toolBarMgr) {
		searchBox.addSearchBoxActions(toolBarMgr);
		toolBarMgr.add(new Separator());
	}
	
	private void searchChanged(String text) {
		// A subclass may consume the text change, in which case it counts as found and no
		// highlighting or search happens.
		if (handleSearchTextChange(text)) {
			patternFound = true;
			return;
		}
		boolean isEmpty = text.length() == 0;
		Glob pattern = new Glob(text);
		setHighlightSpec(new SWTHighlightSpec(
				pattern, 
				getColumnSpec().getSearchColumns(),
				highlightSpec.getBackgroundColor(), 
				highlightSpec.getFontColor(), 
				highlightSpec.getLineColor()));
		// For example, typing "a" in a fresh box scans forward and clears startNewSearch; typing
		// "ab" next continues from the selected row without forcing a step, so that row stays
		// selected if it still matches, and clearing the text sets startNewSearch again.
		if (startNewSearch && !isEmpty) {
			startForwardSearch(pattern);
		} else {
			continueSearch(pattern, false, getForwardIterator());
		}
		startNewSearch = isEmpty;
	}
	
	/**
	 * Selects the first row, from the iterator's current position, where any search column
	 * matches.
	 */
	private void startSearch(Glob pattern, TypedModelIterator it) {
		startNewSearch = false;
		int[] searchColumns = getColumnSpec().getSearchColumns();
		while (it.isValid()) {
			for (int column : searchColumns) { 
				RendererNode node = it.getEntry(column);
				if (node != null && pattern.isMatch(node.asString())) {
					it.select();
					patternFound = true;
					return;
				}
			}
			it.advance();
		}
		patternFound = false;
	}
	
	private void continueSearch(Glob pattern, boolean forceAdvance, TypedModelIterator it) {
		if (startNewSearch) {
			startSearch(pattern, it);
			return;
		}
		// Moves the iterator to the selected row; with no selection it resets and scans from the
		// start.
		while (it.isValid() && !it.isSelected()) {
			it.advance();
		}
		if (!it.isValid()) {
			it.reset();
			startSearch(pattern, it);
			return;
		}
		// Forcing a step skips the selected row itself so that next and previous actually move.
		if (forceAdvance) {
			it.advance();
		}
		patternFound = true;
		int[] searchColumns = getColumnSpec().getSearchColumns();
		while (it.isValid()) {
			for (int column : searchColumns) { 
				RendererNode node = it.getEntry(column);
				if (node != null && pattern.isMatch(node.asString())) {
					it.select();
					return;
				}
			}
			it.advance();
		}
		// Without a forced step the search wraps by rescanning from the reset position; with one
		// it only clears the selection.
		if (!forceAdvance) {
			it.reset();
			startSearch(pattern, it);
		} else {
			it.unselect();
		}
		startNewSearch = true;
	}
	
	protected final void setHighlightSpec(HighlightSpec spec) {
		// The base spec holds only the theme colours, with an empty pattern and column 0.
		highlightSpec = new SWTHighlightSpec(new Glob(""), new int[] {0}, 
				getColor(spec.getBackgroundColor()),
				getColor(spec.getForeroundColor()), 
				getColor(spec.getLineColor()));
	}
	
	private final Color getColor(int value) {
		// The int packs RGB in its low 24 bits; 0x336699 gives red 51, green 102, blue 153.
		return new Color(getDisplay(), (value >> 16) & 0xFF, (value >> 8) & 0xFF, (value) & 0xFF);
	}
	
	private void startForwardSearch(Glob pattern) {
		startSearch(pattern, getForwardIterator());
	}
	
	protected final boolean searchBoxHasFocus() {
		return searchBox.searchBoxHasFocus();
	}
	
	protected final void selectAllInSearchBox() {
		searchBox.selectAllInSearchBox();
	}
	
	protected final void copyTextInSearchBox() {
		searchBox.copyTextInSearchBox();
	}
}
