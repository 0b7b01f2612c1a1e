/*
 * Asks the user in a modal dialog for breakpoint text plus a set of checkbox options supplied by
 * the caller, and lets a subclass turn that input into a breakpoint string. The constructor
 * creates the buttons and an empty dialog. show then builds the layout, fills the text field and
 * waits in setVisible until actionPerformed hides the dialog. Ok, Cancel and an Escape binding all
 * share that one handler. Only Ok with non-blank text calls getBreakpoint and stores its return
 * value in breakpointResult, which show clears beforehand and tests for null afterwards. Callers
 * read the string through getBreakpointResult.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public abstract class CheckboxBreakpointDialog implements ActionListener {

	/**
	 * Key that links the Escape keystroke in the root pane's input map to its action in the action
	 * map.
	 */
	private static final String HIDE_ON_ESCAPE = "hide-on-escape";

	private final JButton okButton;
	private final JButton cancelButton;
	private final JCheckBox[] checkboxButtons;
	private final JTextField textField = new JTextField(30);
	private final JDialog dialog;

	/**
	 * Cleared at the start of each show and set only by a confirmed Ok, so a value from an earlier
	 * call is never reported.
	 */
	private String breakpointResult = null;

	protected CheckboxBreakpointDialog(JFrame frame,
			String title, JCheckBox ... checkboxButtons) {
		this.okButton = new JButton("Ok");
		this.okButton.addActionListener(this);
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.addActionListener(this);
		// The varargs array is stored as passed; its length sets the number of option rows and the
		// size of the boolean array given to getBreakpoint.
		this.checkboxButtons = checkboxButtons;
		// Modal, so the setVisible(true) call in show waits until actionPerformed or the close
		// control hides the dialog.
		this.dialog = new JDialog(frame, title, true);
	}

	protected boolean show(String fieldLabel, String message, String defaultInput) {
		// main content pane
		JPanel main = new JPanel(new BorderLayout(5, 5));

		// label for simple message
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		main.add(label, BorderLayout.PAGE_START);

		// text field for input with label
		JPanel labels = new JPanel(new GridLayout(1, 1));
		JLabel textLabel = new JLabel(fieldLabel);
		textLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		labels.add(textLabel);
		JPanel fields = new JPanel(new GridLayout(1, 1));
		fields.add(textField);
		JPanel textLine = new JPanel(new BorderLayout());
		textLine.add(labels, BorderLayout.LINE_START);
		textLine.add(fields, BorderLayout.CENTER);
		main.add(textLine, BorderLayout.CENTER);

		// some checkboxes
		JPanel options = new JPanel(new GridLayout(checkboxButtons.length, 1));
		for (int i = 0; i < checkboxButtons.length; i++) {
			options.add(checkboxButtons[i]);
		}
		main.add(options, BorderLayout.PAGE_END);

		// cancel and ok buttons
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		// question icon
		JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
		icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// combine icon and main panel
		JPanel horizontalPane = new JPanel(new BorderLayout(5, 5));
		horizontalPane.add(icon, BorderLayout.LINE_START);
		horizontalPane.add(main, BorderLayout.CENTER);
		horizontalPane.add(new JLabel(""), BorderLayout.LINE_END);

		this.dialog.getContentPane().setLayout(new BorderLayout(5, 5));
		this.dialog.getContentPane().add(horizontalPane, BorderLayout.PAGE_START);
		this.dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);

		// Moves the focus in a fixed order (text field, each checkbox, Ok, Cancel), wraps around
		// at both ends and skips disabled components.
		this.dialog.getContentPane().setFocusTraversalPolicy(new FocusTraversalPolicy() {
			// contains list of focusable fields in order of traversal
			private final List<Component> inputFields = new ArrayList<>();
			{
				// The instance initializer builds the traversal order once, when the policy is
				// created.
				inputFields.add(CheckboxBreakpointDialog.this.textField);
				for (int i = 0; i < checkboxButtons.length; i++) {
					inputFields.add(CheckboxBreakpointDialog.this.checkboxButtons[i]);
				}
				inputFields.add(CheckboxBreakpointDialog.this.okButton);
				inputFields.add(CheckboxBreakpointDialog.this.cancelButton);
			}
			@Override
			public Component getLastComponent(Container aContainer) {
				return inputFields.get(inputFields.size() - 1);
			}

			@Override
			public Component getFirstComponent(Container aContainer) {
				return inputFields.get(0);
			}

			@Override
			public Component getDefaultComponent(Container aContainer) {
				return getFirstComponent(aContainer);
			}

			@Override
			public Component getComponentBefore(Container aContainer, Component aComponent) {
				Component previous = aComponent;
				do {
					// Adding the size before the modulo keeps the index non-negative; with two
					// checkboxes the size is 5, so from the text field at index 0, (0 - 1 + 5) % 5
					// = 4 gives Cancel.
					int index = (inputFields.indexOf(previous) - 1 + inputFields.size())
							% inputFields.size();
					previous = inputFields.get(index);
				} while (!previous.isEnabled());
				return previous;
			}

			@Override
			public Component getComponentAfter(Container aContainer, Component aComponent) {
				Component next = aComponent;
				do {
					// Wraps past the end: with a size of 5, from Cancel at index 4, (4 + 1) % 5 =
					// 0 gives the text field.
					int index = (inputFields.indexOf(next) + 1) % inputFields.size();
					next = inputFields.get(index);
				} while (!next.isEnabled());
				return next;
			}
		});
		// Makes the content pane supply the policy above instead of the dialog's default policy.
		this.dialog.getContentPane().setFocusTraversalPolicyProvider(true);
		// Enter triggers Ok, so it goes through the same blank-text check as a click on Ok.
		this.dialog.getRootPane().setDefaultButton(okButton);
		
		// Escape pressed anywhere inside the root pane runs the shared handler with the root pane
		// as the event source, so it takes the cancel path.
		this.dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
		this.dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				CheckboxBreakpointDialog.this.actionPerformed(e);
			}
		});

		this.dialog.pack();
		this.textField.setText(defaultInput);
		// Selecting the whole default text lets the user replace it by typing straight away.
		this.textField.selectAll();
		this.dialog.setLocationRelativeTo(this.dialog.getOwner());
		// Cleared before the wait so that a result from an earlier call cannot be reported as this
		// one's.
		breakpointResult = null;
		this.dialog.setVisible(true);
		// Reached once the dialog is hidden, either by actionPerformed or by the window's close
		// control, which leaves the result null; dispose then frees the window.
		this.dialog.dispose();
		// This is true only if OK with non-empty text stored a non-null result; Cancel and Escape
		// leave the result null.
		return breakpointResult != null;
	}

	public String getBreakpointResult() {
		return breakpointResult;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton) {
			// Blank input, including whitespace only, shows an error and returns without hiding,
			// so the dialog stays open for correction or cancel.
			if (this.textField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this.dialog, "Please enter a non-empty value.",
						"Data Missing", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The options are passed in checkbox order, so options[i] is the selected state of
			// checkbox i.
			boolean[] options = new boolean[this.checkboxButtons.length];
			for (int i = 0; i < this.checkboxButtons.length; i++) {
				options[i] = this.checkboxButtons[i].isSelected();
			}
			// If getBreakpoint returns null, show reports false just as for a cancel.
			breakpointResult = getBreakpoint(this.textField.getText(), options);
		} else {
			// Cancel and Escape store nothing, so the result stays null.
			assert e.getSource() == this.cancelButton
					|| e.getSource() == this.dialog.getRootPane();
		}
		// Hiding rather than disposing ends the modal wait in show, and show then disposes the
		// dialog.
		this.dialog.setVisible(false);
	}

	/**
	 * @param text
	 *            the plain text the user entered
	 * @param options
	 *            whether the user has enabled certain options
	 * @return the string representation of the breakpoint; should not be
	 *         <code>null</code> due to handling of <code>null</code> in
	 *         {@link #show(String, String, String)} method.
	 */
	protected abstract String getBreakpoint(String text, boolean ... options);

}
