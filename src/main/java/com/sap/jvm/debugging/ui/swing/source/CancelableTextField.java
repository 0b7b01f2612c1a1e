/*
 * After normal painting, paintComponent draws the hint over a field that is empty and unfocused;
 * cancel clears the text, and getRealText returns it unchanged.
 */
package com.sap.jvm.debugging.ui.swing.source;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * Text field that shows a grey hint while it is empty and can be cancelled (emptied), e.g. by
 * Escape. The hint is only painted, never part of the text.
 */
final class CancelableTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private final String hint;

	CancelableTextField(final int columns, final String hint) {
		super(columns);
		this.hint = hint;
	}

	/**
	 * The text the user entered, without the hint.
	 */
	String getRealText() {
		return getText();
	}

	/**
	 * Empties the field, so that the hint shows again.
	 */
	void cancel() {
		setText("");
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// The hint is hidden while the field has focus, so the user types into a field that looks
		// empty.
		if (getText().isEmpty() && !isFocusOwner()) {
			final Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			// Placing the baseline at the top inset plus the ascent puts the text's top at the
			// inner edge; the 2 pixels keep it off the left border.
			g.drawString(hint, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
