/*
 * Builds a modal about box that stacks an icon, a bold name, a version line and optional
 * multi-line text down a white panel, with a Close button below a separator. The static show
 * method fills the box with fixed strings. Because the dialog is modal, its setVisible call
 * returns only after the box is closed. Both the Close button and the Escape key dispose the
 * dialog.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.Resources;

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
	
	private static final long serialVersionUID = 7424051581402571979L;
	
	public static void show(Frame owner) {
		AboutDialog ad = new AboutDialog(
			owner,
			Resources.getText("About SAP JVM Monitoring Tool"),
			JvmMonGui.title,
			"Version: 2.4.10",
			"Copyright \u00a9 SAP SE 2018.  All rights reserved."
		);
		// Blocks here until the dialog is disposed, because the constructor passes true for
		// modality.
		ad.setVisible(true);
	}
	
	
	
	public AboutDialog(Frame owner, String title, String name, String version, String text) {
		super(owner,title,true);
		JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		ImageIcon image = IconManager.DocIcon;
		JLabel imageLabel = new JLabel(image);
		imageLabel.setAlignmentX(0.5f);
		contentPanel.add(imageLabel);
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		JLabel v = new JLabel(name);
		Font font = v.getFont();
		int size = font.getSize();
		v.setAlignmentX(0.5f);
		// Scales the label's default font by one and a half and makes it bold, so a 12-point font
		// becomes 18-point bold.
		v.setFont(font.deriveFont(Font.BOLD,size*1.5f));
		contentPanel.add(v);
		v = new JLabel(version);
		v.setAlignmentX(0.5f);
		contentPanel.add(v);
		
		if (text != null) {
			contentPanel.add(Box.createRigidArea(new Dimension(0, 20)));
			// The pattern is an escaped newline, so each line of the text gets its own centred
			// label, and a text without newlines yields a single label.
			String[] lines = text.split("\\\n");
			for (String line: lines) {
				v = new JLabel(line);
				v.setAlignmentX(0.5f);
				contentPanel.add(v);
			}
		}
		
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		Box b = Box.createVerticalBox();
		b.add(new JSeparator());
		b.add(Box.createRigidArea(new Dimension(0, 5)));
		JButton close = new JButton("Close");
		
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				AboutDialog.this.dispose();
			}
		});

		close.setAlignmentX(0.5f);
		b.add(close);
		b.add(Box.createRigidArea(new Dimension(0, 5)));
		getContentPane().add(b,BorderLayout.SOUTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Pads the preferred size by 50 pixels each way before centring on the owner, so 300 by
		// 200 becomes 350 by 250.
		Dimension size2 = getPreferredSize();
		size2.height += 50;
		size2.width  += 50;
		setSize(size2);
		setLocationRelativeTo(owner);
	}

	@Override
	protected JRootPane createRootPane() {
		JRootPane rPane = super.createRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		rPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rPane;
	}
}
