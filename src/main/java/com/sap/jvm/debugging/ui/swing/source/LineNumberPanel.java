/*
 * Draws a gutter beside a JEditorPane with right-aligned line numbers, the current line's number
 * in red, and icons for enabled or disabled breakpoints. The panel listens to the pane's document.
 * Each edit is deferred through documentChanged, which resizes the gutter through
 * setPreferredWidth when the digit count of the line total changes. Callers use update() and
 * updateBreakpoints() to refresh the current line and the sorted breakpoint list. paintComponent
 * then walks the visible rows of the pane, mapping each row's start offset to a line number and to
 * a baseline that lines up with the pane's text.
 */
package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;

public final class LineNumberPanel extends JPanel implements DocumentListener {
	private final SourceCodeManager.SourceCodeManagerInternal internal;
	private final JEditorPane pane;
	private final Color currentLineColor;
	private final ImageIcon enabledBreakpointIcon;
	private final ImageIcon disabledBreakpointIcon;
	
	/**
	 * Starts at 0 and changes only when documentChanged sees a new preferred height.
	 */
	private int lastHeight; //the preferred pixel height of the text pane when last checked
	/**
	 * Starts at 0, so the constructor's first call to setPreferredWidth always sets a size.
	 */
	private int lastDigits; //the number of line number digits we want to show
	/**
	 * Holds the start offset of the current line's element, or -1 when none is marked, so update()
	 * can repaint only when that offset changes.
	 */
	private int lastLine;   //the last shown current line (for the repaint)
	
	/**
	 * Lower bound on reserved digits: with 3, a 57-line file still gets room for three digits.
	 */
	private int minDisplayedDigits;
	
	//the font metrics of code styled text, keyed by font family and size
	private Map<String, FontMetrics> fonts = new HashMap<String, FontMetrics>();
	
	//the lines where breakpoints are located (exactly)
	private int[] lineBreakpoints = new int[0];
	//the enabled state of the breakpoints, keyed by line
	private final Map<Integer, Boolean> breakpointStates = new HashMap<Integer, Boolean>();
	
	/**
	 * Used as the height of every preferred size set in setPreferredWidth, so only the width
	 * follows the content.
	 */
	private final static int PREFERRED_HEIGHT = 2146483647; 
	
	public LineNumberPanel(final SourceCodeManager.SourceCodeManagerInternal internal, JEditorPane pane) {
		this.internal = internal;
		this.pane = pane;
		
		currentLineColor = Color.RED;
		
		// setPreferredWidth measures with this panel's font while paintComponent measures with the
		// pane's font, so copying it keeps the two in step.
		setFont(pane.getFont());
		// The 5-pixel left and right insets count toward the preferred width and keep the numbers
		// off the right edge.
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		lastDigits = 0;
		minDisplayedDigits = 3;
		
		enabledBreakpointIcon = ImageRepository.getImage("resources/breakpoint.gif", "enabled breakpoint");
		disabledBreakpointIcon = ImageRepository.getImage("resources/ignore_breakpoint.gif", "disabled breakpoint");
		
		setPreferredWidth();

		pane.getDocument().addDocumentListener(this);
	}

	public void insertUpdate(DocumentEvent e) {
		documentChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		documentChanged();
	}

	public void changedUpdate(DocumentEvent e) {
		documentChanged();
	}
	
	/**
	 * When this pane is not the current editor, or its 1-based current line is out of range, the
	 * state becomes -1. Otherwise the start offset of that line is compared with lastLine, and the
	 * whole panel repaints only on a change.
	 */
	public void update() {
		if (! internal.isCurrentEditor(pane)) {
			if (lastLine != -1) {
				repaint();
				lastLine = -1;
			}
			return;
		}

		Element root = pane.getDocument().getDefaultRootElement();
		int currentLine = internal.getCurrentLine(pane);
		if (currentLine > 0 && currentLine < root.getElementCount()) {
			int offset = root.getElement(currentLine - 1).getStartOffset();
			if (offset != lastLine) {
				repaint();
				lastLine = offset;
			}
		} else {
			if (lastLine != -1) {
				repaint();
				lastLine = -1;
			}
		}
	}

	/**
	 * Both arrays must have the same length, pairing each line with its flag. The copy is sorted
	 * so paintComponent can match breakpoints to ascending rows in one pass. If a line appears
	 * twice, the later flag wins in the map, while both entries stay in the array and the icon is
	 * drawn twice.
	 */
	public void updateBreakpoints(int[] breakpoints, boolean[] enablement) {
		assert breakpoints.length == enablement.length;
		lineBreakpoints = breakpoints.clone();
		breakpointStates.clear();
		for (int i = 0; i < lineBreakpoints.length; i++) {
			breakpointStates.put(breakpoints[i], enablement[i]);
		}
		Arrays.sort(lineBreakpoints);
		repaint();
	}
	
	private boolean isBreakpointEnabled(int line) {
		// The reference comparison works because autoboxing stores the shared Boolean constants. A
		// line with no entry gives null and counts as disabled.
		return breakpointStates.get(line) == Boolean.TRUE;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		FontMetrics metrics = pane.getFontMetrics(pane.getFont());
		Insets insets = getInsets();
		int availableWidth = getSize().width - insets.left - insets.right;

		Rectangle clip = g.getClipBounds();
		// Turns the top and bottom of the clip into document offsets, so only rows inside the
		// repaint region are drawn.
		int rowStartOffset = pane.viewToModel(new Point(0, clip.y));
		int endOffset = pane.viewToModel(new Point(0, clip.y + clip.height));
		
		int breakpointIndex = 0;

		try {
			while (rowStartOffset <= endOffset) {
				if (isCurrentLine(rowStartOffset)) {
					g.setColor(currentLineColor);
				} else {
					g.setColor(getForeground());
				}

				// Rows that continue a wrapped line get -1 and draw an empty label.
				int lineNumber = getTextLineNumber(rowStartOffset);
				String lineNumberString = lineNumber >= 0 ? String.valueOf(lineNumber) : "";
				int stringWidth = metrics.stringWidth(lineNumberString);
				int x = getOffsetX(availableWidth, stringWidth) + insets.left;
				int y = getOffsetY(rowStartOffset, metrics);
				
				g.drawString(lineNumberString, x, y);
				
				/* draw the breakpoint icons of this line */
				while (breakpointIndex < lineBreakpoints.length && lineNumber > lineBreakpoints[breakpointIndex]) {
					breakpointIndex++; /* skip breakpoints of previous lines */
				}
				
				while (breakpointIndex < lineBreakpoints.length && lineNumber == lineBreakpoints[breakpointIndex]) {
					breakpointIndex++;

					ImageIcon breakpointIcon = isBreakpointEnabled(lineNumber) ? enabledBreakpointIcon : disabledBreakpointIcon;
					// Places the icon's bottom 4 pixels below the baseline: with a baseline of 30
					// and a 16-pixel icon, the top is at 18. The icon is drawn at x 0, in the
					// space setPreferredWidth reserves for the wider icon.
					int yOffset = y - breakpointIcon.getIconHeight() + 4;
					g.drawImage(breakpointIcon.getImage(), 0, yOffset, null);
				}
				
				// Moves to the first offset after this visual row, so a wrapped line takes one
				// iteration per row.
				rowStartOffset = Utilities.getRowEnd(pane, rowStartOffset) + 1;
			}
		} catch (BadLocationException e) {
			Trace.warn("Bad location", e);
		}
	}
	
	/**
	 * Runs later on the event queue and acts only when the pane's preferred height differs from
	 * lastHeight, so edits that keep the layout height cause no resize or repaint.
	 */
	private void documentChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int height = pane.getPreferredSize().height;
				
				if (height != lastHeight) {
					setPreferredWidth();
					repaint();
					lastHeight = height;
				}
			}
		});
	}
	
	private void setPreferredWidth() {
		Element root = pane.getDocument().getDefaultRootElement();
		int lines = root.getElementCount();
		// For example, 1234 lines give 4 digits, and 57 lines give 3 through the floor.
		int digits = Math.max(String.valueOf(lines).length(), minDisplayedDigits);

		//Update sizes when number of digits in the line number changes
		if (digits != lastDigits) {
			lastDigits = digits;
			FontMetrics fontMetrics = getFontMetrics(getFont());
			int width = fontMetrics.charWidth('0') * digits;
			Insets insets = getInsets();
			
			// For example, insets of 5+5, a 7-pixel '0', 4 digits and a 16-pixel icon give 10 + 28
			// + 16 = 54.
			int preferredWidth = insets.left + insets.right + width + Math.max(enabledBreakpointIcon.getIconWidth(),
				disabledBreakpointIcon.getIconWidth());

			Dimension d = getPreferredSize();
			d.setSize(preferredWidth, PREFERRED_HEIGHT);
			setPreferredSize(d);
			setSize(d);
		}
	}
	
	/**
	 * Same 1-based check as update(): the offset is current when it falls in the same element as
	 * the start of the current line.
	 */
	private boolean isCurrentLine(int offset) {
		if (! internal.isCurrentEditor(pane)) {
			return false;
		}

		Element root = pane.getDocument().getDefaultRootElement();
		int currentLine = internal.getCurrentLine(pane);
		if (currentLine > 0 && currentLine < root.getElementCount()) {
			int position = root.getElement(currentLine - 1).getStartOffset();
			return root.getElementIndex(offset) == root.getElementIndex(position);
		}

		return false;
	}

	/**
	 * Returns the 1-based number of the line whose element starts exactly at the offset, and -1
	 * for any offset inside a line.
	 */
	private int getTextLineNumber(int offset) {
		Element root = pane.getDocument().getDefaultRootElement();
		int index = root.getElementIndex(offset);
		Element line = root.getElement(index);
		if (line.getStartOffset() == offset) {
			return index + 1;
		} else {
			return -1;
		}
	}
	
	/*
	 * We use the following strategy to align the line number:
	 * - right justification
	 */
	
	private int getOffsetX(int availableWidth, int stringWidth) {
		// For example, a 14-pixel label in 40 available pixels starts at 26, before insets.left is
		// added.
		return availableWidth - stringWidth;
	}
	
	/**
	 * The baseline is the bottom of the row's view rectangle minus a descent, so digits sit on the
	 * same baseline as the code beside them.
	 */
	private int getOffsetY(int offset, FontMetrics metrics) throws BadLocationException {

		//get coordinates of each line
		Rectangle r = pane.modelToView(offset);

		int lineHeight = metrics.getHeight();

		//use bottom alignment to align normal lines
		int y = r.y + r.height;
		int descent = 0;

		//if line is only one line high and not styled, use descent of this font to align it
		//with the line
		if (r.height == lineHeight) {
			descent = metrics.getDescent();
		} else {
			//otherwise go through all the elements in the row and determine max descent

			//first get the line we are currently in
			Element root = pane.getDocument().getDefaultRootElement();
			int index = root.getElementIndex(offset);
			Element line = root.getElement(index);

			//go through all elements of the line
			for (int i = 0; i < line.getElementCount(); i++) {
				Element child = line.getElement(i);
				AttributeSet as = child.getAttributes();
				String family = (String) as.getAttribute(StyleConstants.FontFamily);
				Integer fontSize = (Integer) as.getAttribute(StyleConstants.FontSize);

				if (fontSize != null) {
					String key = family + fontSize;
					FontMetrics fm = fonts.get(key);

					if (fm == null) {
						Font font = new Font(family, Font.PLAIN, fontSize);
						fm = pane.getFontMetrics(font);
						fonts.put(key, fm);
					}

					descent = Math.max(descent, fm.getDescent());
				}
			}
		}

		return (y - descent);
	}
}
