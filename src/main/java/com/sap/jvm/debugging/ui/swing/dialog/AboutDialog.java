/*
 * Builds a modal about box with two regions on the content pane. The white center panel stacks,
 * top to bottom, an optional image, a bold name, a version line and optional extra text lines. The
 * bottom region holds a separator and a Close button. The static show helper fills the dialog with
 * the debugger's title and version and waits until it closes. The Close button, the window's close
 * control and Escape each dispose the dialog; Escape is bound in createRootPane, which JDialog
 * calls during construction.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import com.sap.jvm.debugging.ui.swing.JvmDebugger;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class AboutDialog extends JDialog {

	/**
	 * Shows the about box of JvmDebugger; it is modal, so this returns when it is closed.
	 */
	public static void show(Frame owner) {
		// A null text argument means no extra info section is added below the version.
		AboutDialog ad = new AboutDialog(owner, "About " + JvmDebugger.TITLE, "resources/debugger.png", JvmDebugger.TITLE,
				"Version: " + JvmDebugger.VERSION, null);
		ad.setVisible(true);
	}
	
	public AboutDialog(Frame owner, String title, String titleImage, String name, String version, String text) {
		// Passing true makes the dialog modal, which is what makes show wait for the dialog to
		// close.
		super(owner, title, true);
		
		// use BoxLayout only for the inner panel in order to keep the default border layout on the content pane
		JPanel contentPanel = new JPanel();
        contentPanel.setBackground(Color.WHITE);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		// image at top with some space
		if (titleImage != null) {
			contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
			ImageIcon image = ImageRepository.getImage(titleImage, "title image");
			JLabel imageLabel = new JLabel(image);
			// An X alignment of 0.5 centers a child horizontally in the Y-axis BoxLayout; every
			// label and the button use the same value so they line up.
			imageLabel.setAlignmentX(0.5f);
			contentPanel.add(imageLabel);
		}
		
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		JLabel nameLabel = new JLabel(name);
		Font defaultFont = nameLabel.getFont();
		int fontSize = defaultFont.getSize();
		nameLabel.setAlignmentX(0.5f);
		// Scales the look-and-feel default label font by one and a half and makes it bold; for
		// example, a 12-point default gives 18 points.
		nameLabel.setFont(defaultFont.deriveFont(Font.BOLD, fontSize * 1.5f));
		contentPanel.add(nameLabel);
		
		JLabel versionLabel = new JLabel(version);
		versionLabel.setAlignmentX(0.5f);
		contentPanel.add(versionLabel);
		
		// additional info text
		if (text != null) {
			contentPanel.add(Box.createRigidArea(new Dimension(0, 20)));
			// The pattern matches an escaped line feed, so each newline-separated line gets its
			// own centered label; trailing empty lines are dropped by split, and an empty text
			// still yields one empty label.
			String[] lines = text.split("\\\n");
			for (String line : lines) {
				JLabel label = new JLabel(line);
				label.setAlignmentX(0.5f);
				contentPanel.add(label);
			}
		}
		
		// bottom panel with separator and close button
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		Box b = Box.createVerticalBox();
		b.add(new JSeparator());
		b.add(Box.createRigidArea(new Dimension(0, 5)));
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
		close.setAlignmentX(0.5f);
		b.add(close);
		b.add(Box.createRigidArea(new Dimension(0, 5)));
		
		getContentPane().add(b, BorderLayout.SOUTH);
		
		// Makes the title-bar close button dispose the dialog, just like the Close button.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		// size with some extra space
		Dimension size = getPreferredSize();
		size.height += 50;
		size.width += 50;
		setSize(size);
		
		setLocationRelativeTo(owner);
	}

	@Override
	protected JRootPane createRootPane() {
		// Registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape disposes the dialog
		// whichever child has the focus.
		JRootPane rPane = super.createRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rPane.registerKeyboardAction(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		return rPane;
	}
}
