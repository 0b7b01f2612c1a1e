package com.sap.jvm.debugging.ui.swing.source;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Small "x" button in a source tab header that closes the tab's editor.
 */
final class TabCloseButton extends JButton implements ActionListener {
	private static final long serialVersionUID = 1L;

	private final SourceCodeManager.SourceCodeManagerInternal internal;
	private final Component component;

	TabCloseButton(final SourceCodeManager.SourceCodeManagerInternal internal, final Component component) {
		this.internal = internal;
		this.component = component;

		setPreferredSize(new Dimension(16, 16));
		setToolTipText("Close this tab");
		setContentAreaFilled(false);
		setFocusable(false);
		setBorder(BorderFactory.createEtchedBorder());
		setBorderPainted(false);
		// the border shows only while the mouse is over the button
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(final MouseEvent e) {
				setBorderPainted(true);
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				setBorderPainted(false);
			}
		});
		setRolloverEnabled(true);
		addActionListener(this);
	}

	public void actionPerformed(final ActionEvent e) {
		internal.removeTab(component);
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g.create();
		if (getModel().isPressed()) {
			g2.translate(1, 1);
		}
		g2.setStroke(new BasicStroke(2));
		g2.setColor(getModel().isRollover() ? Color.MAGENTA : Color.BLACK);
		final int delta = 6;
		g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
		g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
		g2.dispose();
	}
}
