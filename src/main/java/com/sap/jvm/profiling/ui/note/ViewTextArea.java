/*
 * Shows a note in a StyledText where each {n} placeholder appears as a clickable link image.
 * setText swaps every {n} for the single BASE marker character and records n in indexList in text
 * order. getText turns each marker back into {n}. After every change, modifyText drops the indices
 * of deleted markers and rebuilds one hidden Label per marker, reserving glyph space through a
 * style range. paintObject then moves each label over its marker and shows it. Ruled lines can be
 * painted through setShowLines, and the vertical bar is shown only while the text overflows.
 */
package com.sap.jvm.profiling.ui.note;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ViewTextArea extends StyledText implements PaintObjectListener, ExtendedModifyListener {

	private static final Image IMG_LINK = new Image(Display.getDefault(), ViewContent.class.getResourceAsStream("link.png")); //$NON-NLS-1$
	private boolean showBar;
	private ViewLink[] links;
	/**
	 * The k-th marker in the text maps to the link index indexList.get(k), so this list must stay
	 * in step with the markers.
	 */
	private Vector<Integer> indexList = new Vector<Integer>();
	/**
	 * Holds one Item per marker present; it is emptied and refilled after every text change.
	 */
	private List<Item> items = new ArrayList<Item>();
	private PaintListener linesPainter; 

	public ViewTextArea(final Composite parent) {
		super(parent, 537133632);
		setBackground(parent.getBackground());
		addPaintObjectListener(this);
		addExtendedModifyListener(this);
		setLineSpacing(5);
		getVerticalBar().setVisible(showBar);
		
		linesPainter = new PaintListener() {
			public void paintControl(PaintEvent e) {
				
				// Lines begin half a line spacing above the first line and are drawn one line
				// height plus spacing apart. With the first line at y 0, spacing 5 and height 15,
				// the start is -2 and lines fall at 18, 38 and so on while they stay inside the
				// control.
				int lineOffset = getLocationAtOffset(0).y-getLineSpacing()/2;
				int lineHeight = getLineHeight()+getLineSpacing();
				Point size = getSize();

				// A thumb larger than 1 decides whether the bar should show. The visibility change
				// is posted to run after this paint rather than during it.
				if (showBar != (getVerticalBar().getThumb()>1)) {
					showBar = !showBar;
					e.display.asyncExec(new Runnable() {
						public void run() {
							getVerticalBar().setVisible(showBar);
						}
					});
				}
				
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_GRAY));
				e.gc.setBackground(parent.getBackground());
				while ((lineOffset += lineHeight) < size.y) {
					e.gc.drawLine(0, lineOffset, size.x, lineOffset);
				}
			}
			
		};
	}
	
	/**
	 * Enables/disables the displaying of lines.
	 * @param enable True to enable the lines, false otherwise.
	 */
	public void setShowLines(boolean enable) {
		if (enable)
			addPaintListener(linesPainter);
		else
			removePaintListener(linesPainter);
	}
	
	public String setText(String text, ViewLink[] links) {
		this.links = links;
		String result = indexPlaceHolder(text);
		// The modify notification from this call reaches modifyText, which builds the labels from
		// indexList, so indexPlaceHolder must fill the list first.
		super.setText(result);
		return result;
	}
	
	final static Pattern pattern = Pattern.compile("\\{[0-9]+\\}");
	/**
	 * Text that already contains this character would be read as a marker with no matching index.
	 */
	final static char BASE = 61440; // !never set this char as link place holder!
	final static Pattern pattern2 = Pattern.compile(BASE+"");
	
	private String indexPlaceHolder(String text) {
		indexList.clear();
		int offset = 0;
		// If nothing matches, the buffer stays empty and the text comes back unchanged. For
		// example, "see {2} here" becomes "see ", the marker, then " here", with indexList [2].
		int tail = text.length();
		StringBuffer buffer = new StringBuffer();
		Matcher m = pattern.matcher(text);
		while(m.find()) {
			buffer.append(text.substring(offset, m.start()));
			// A digit run too long for an int makes parseInt throw NumberFormatException.
			indexList.add(Integer.parseInt(text.substring(m.start()+1, m.end()-1)));
			buffer.append(BASE);
			offset = m.end();
			tail = m.end();
		}

		if (buffer.length() == 0)
			return text;

		if (tail<text.length())
			buffer.append(text.substring(tail));
		return buffer.toString();
	}
	
	@Override
	public String getText() {
		// This is the inverse of indexPlaceHolder: text "a", marker, "b" with indexList [3] reads
		// back as "a{3}b".
		String text = super.getText();
		StringBuffer buffer = new StringBuffer();
		Matcher m = pattern2.matcher(text);
		int offset = 0;
		int tail = text.length();
		int count = 0;
		while(m.find()) {
			buffer.append(text.substring(offset, m.start()));
			buffer.append('{');
			buffer.append(indexList.get(count++));
			buffer.append('}');
			offset = m.end();
			tail = m.end();
		}

		if (buffer.length() == 0)
			return text;

		if (tail<text.length())
			buffer.append(text.substring(tail));
		return buffer.toString();
	}
	
	
	/**
	 * Every label is disposed and recreated, and the k-th marker is paired with the k-th index.
	 */
	private void replacePlaceHolder(String text) {
		Matcher m = pattern2.matcher(text);
		for (Item i : items) {
			i.control.dispose();
		}
		items.clear();
		int count = 0;
		while(m.find()) {
			int idx = indexList.get(count++);
			addItem(idx, m.start());
		}
	}
	
	private void addItem(int linkIndex, int offset) {
		// The link index must lie inside links, or this throws.
		Item item = new Item(links[linkIndex], offset, this);
		item.offset = offset;
		StyleRange style = new StyleRange();
		style.start = offset;
		style.length = 1;
		// Packing sizes the label to its image. The glyph then reserves the label's width, with
		// two thirds of its height above the baseline, so a 20 by 16 label gets ascent 10, descent
		// 6 and width 20.
		item.control.pack();
		Rectangle rect = item.control.getBounds();
		int ascent = 2*rect.height/3;
		int descent = rect.height-ascent;
		style.metrics = new GlyphMetrics (ascent, descent, rect.width);
		setStyleRange(style);
		items.add(item);
	}

	/**
	 * Counts the markers left after the edit and how many start before the edit point. It then
	 * removes indices at that position until the list matches. Deleting the second of three
	 * markers with indexList [0,1,2] gives a count of 2 and before of 1, so the list becomes
	 * [0,2].
	 */
	public void modifyText(ExtendedModifyEvent event) {
		String text = super.getText();
		int count = 0;
		int before = 0;
		Matcher m = pattern2.matcher(text);
		while (m.find()) {
			count++;
			if (m.start() < event.start)
				before++;
		}
		// Markers removed by this edit sat right after the ones that precede it.
		while (indexList.size() > count)
			indexList.remove(before);
		replacePlaceHolder(text);
	}
	
	/**
	 * Labels start hidden. This places the label whose offset matches the painted range so that
	 * two thirds of its height sit above the baseline, matching the ascent from addItem. It moves
	 * the label up half the line spacing, then shows it.
	 */
	public void paintObject(PaintObjectEvent event) {
		StyleRange style = event.style;
		int start = style.start;
		for (Item i : items) {
			if (start != i.offset) continue;
			Point pt = i.control.getSize();
			int x = event.x;
			int y = event.y + event.ascent - 2*pt.y/3;
			i.control.setLocation(x,y-getLineSpacing()/2);
			i.control.setVisible(true);
			break;
		}
	}
	
	/**
	 * Pairs a marker's character offset with the label drawn over it.
	 */
	private static class Item {
		int offset;
		Link link;
		Control control;
		public Item(ViewLink link, int offset, Composite parent) {
			this.offset = offset;
			this.link = new Link(link, parent);
			control = this.link.lbl;
		}
	}
	
	private static class Link {

		Label lbl;
		Cursor waitCursor;

		/**
		 * Each label gets its own hand cursor, which is released when the label is disposed. A
		 * release inside the label runs the link action; the default image is used when the link
		 * returns none.
		 */
		Link(final ViewLink link, Composite parent) {
			lbl = new Label(parent, SWT.NONE);
			lbl.setBackground(parent.getBackground());
			Image linkImage = link.getImage();
			lbl.setImage(linkImage == null ? IMG_LINK : linkImage);
			lbl.setToolTipText(link.getToolTipText());
			lbl.setVisible(false);
			waitCursor = new Cursor(lbl.getDisplay(), SWT.CURSOR_HAND);
			lbl.setCursor(waitCursor);
			lbl.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					waitCursor.dispose();
				}
			});
			lbl.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					if (e.x > 0 && e.y > 0 && e.x < lbl.getSize().x && e.y < lbl.getSize().y)
						link.performLinkAction();
				}
			});
		}

	}

}
