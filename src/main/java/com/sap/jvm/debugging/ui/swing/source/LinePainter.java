/*
 * Fills a full-width band behind the current line of a JEditorPane, drawn on every repaint of the
 * pane through a zero-length highlight. lastView, shared by paint and resetHighlight, records the
 * band last painted. update() and mouse presses or drags queue resetHighlight, which repaints the
 * old band's area once the current line has moved to another y. Nothing is drawn while the pane is
 * not the current editor.
 */
package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.tracing.Trace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public final class LinePainter implements Highlighter.HighlightPainter, MouseListener, MouseMotionListener
{
	private final SourceCodeManager.SourceCodeManagerInternal internal;
	private final JEditorPane pane;
	private final Color color;
	//the rectangle of the last painted current line
	private Rectangle lastView;
	
	public LinePainter(final SourceCodeManager.SourceCodeManagerInternal internal, JEditorPane pane)
	{
		this.internal = internal;
		this.pane = pane;
		// Two brighter() steps lighten the selection color.
		color = pane.getSelectionColor().brighter().brighter();
		
		pane.addMouseListener(this);
		pane.addMouseMotionListener(this);

		try
		{
			//Registering this painter as a highlight makes the pane call paint on every repaint.
			pane.getHighlighter().addHighlight(0, 0, this);
		}
		catch (BadLocationException e)
		{
			//ignored
		}
	}
	
	/**
	 * On the event queue: when the current line's rectangle has a different y than lastView, the
	 * old strip across the full pane width is repainted and lastView follows. With no valid line,
	 * the old strip is repainted and lastView cleared. A null lastView triggers nothing here.
	 */
	private void resetHighlight() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Element root = pane.getDocument().getDefaultRootElement();
				int currentLine = internal.getCurrentLine(pane);
				if (currentLine > 0 && currentLine < root.getElementCount()) {
					int offset = root.getElement(currentLine - 1).getStartOffset();

					try {
						Rectangle currentView = pane.modelToView(offset);
						if (lastView != null && currentView.y != lastView.y)	{
							pane.repaint(0, lastView.y, pane.getWidth(),lastView.height);
							lastView = currentView;
						}
					} catch (BadLocationException e) {
						Trace.warn("Bad location", e);
					}
				} else {
					if (lastView != null) {
						pane.repaint(0, lastView.y, pane.getWidth(),lastView.height);
						lastView = null;
					}
				}
			}
		});
	}
	
	public void update() {
		resetHighlight();
	}

	/**
	 * The given offsets and bounds are ignored, and the band is rebuilt from the current line each
	 * time. lastView is set only when empty, so it keeps the rectangle resetHighlight last stored.
	 */
	public void paint(Graphics g, int startOffset, int endOffset, Shape bounds, JTextComponent c) {
		if (! internal.isCurrentEditor((JEditorPane) c)) {
			lastView = null;
			return;
		}

		Element root = c.getDocument().getDefaultRootElement();
		int currentLine = internal.getCurrentLine((JEditorPane) c);
		if (currentLine > 0 && currentLine < root.getElementCount())  {
			int offset = root.getElement(currentLine - 1).getStartOffset();

			try {
				Rectangle r = c.modelToView(offset);
				g.setColor(color);
				g.fillRect(0, r.y, c.getWidth(), r.height);
				if (lastView == null) {
					lastView = r;
				}
			} catch (BadLocationException e) {
				Trace.warn("Bad location", e);
			}
		} else {
			lastView = null;
		}
	}

	/**
	 * Presses and drags are the only mouse events that queue resetHighlight; the rest do nothing.
	 */
	public void mousePressed(MouseEvent e) {
		resetHighlight();
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseDragged(MouseEvent e) {
		resetHighlight();
	}

	public void mouseMoved(MouseEvent e) {

	}
}
