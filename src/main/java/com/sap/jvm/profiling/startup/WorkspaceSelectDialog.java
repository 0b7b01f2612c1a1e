/*
 * Asks the user for a profiler workspace directory in a modal Swing dialog and returns the chosen
 * path, or the proposed default if nothing was chosen. On most systems `show` builds the dialog in
 * this JVM. On Mac OS it starts a child JVM whose `main` runs the same dialog, passing data
 * through the child's standard streams. The first line sent is the proposal and each further line
 * is a history entry. The answer is the first line the child writes back. Both paths share the
 * static `selectedWSP`, which the Ok handler sets and the callers read after the modal dialog
 * returns.
 */
package com.sap.jvm.profiling.startup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WorkspaceSelectDialog extends JDialog {

	private static final long serialVersionUID = 4182444466246744580L;

	/**
	 * `setVisible(true)` on the modal dialog blocks, so this returns only after the dialog is
	 * disposed. The result is left in `selectedWSP`.
	 */
	private static void runDialog(String proposal, List<String> history) {
		WorkspaceSelectDialog wsd = new WorkspaceSelectDialog(proposal, history);
		wsd.setVisible(true);
	}

	/**
	 * Holds the text of the editor when Ok was pressed, or the line read back from the child
	 * process. It stays null if neither happened.
	 */
	public static String selectedWSP = null;

	/**
	 * Lets the user select the workspace location.
	 * 
	 * @param proposal
	 *            The given default workspace location.
	 */
	static String show(String proposal, List<String> history) {
		if (!JvmProfiler.theOS.isMacOs()) {
			runDialog(proposal, history);
		} else {
			/*
			 * On Mac OS the dialog is shown by a child JVM running this class. The proposal and the history are passed on its
			 * standard input, the selected location is read back from its standard output.
			 */
			try {
				// The child JVM runs this class's `main`. On a modularized JDK it resolves the
				// class through the tools module, otherwise through an explicit classpath jar.
				List<String> commandLine = new ArrayList<String>(4);
				commandLine.add(JvmProfiler.javaHome + (JvmProfiler.theOS.isWindows() ? "/bin/javaw" : "/bin/java"));
				if (JvmProfiler.isJDKModularized) {
					commandLine.add("--add-modules=sapjvm.profiling.tools");
				} else {
					commandLine.add("-cp");
					commandLine.add(JvmProfiler.javaHome + "/lib/jvmx_tools_impl.jar");
				}
				commandLine.add("com.sap.jvm.profiling.startup.WorkspaceSelectDialog");

				Process p = new ProcessBuilder(commandLine).start();
				BufferedWriter w = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
				// Writes the proposal first, then each history entry on its own line, matching the
				// order in which `main` reads them. Closing the writer sends end of input, which
				// ends the child's read loop.
				w.write(proposal);
				if (history != null) {
					for (String line : history) {
						w.write("\n" + line);
					}
				}
				w.close();
				BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
				// Only the first line of the child's output is used. If the child exits without
				// writing, for example through Cancel, `readLine` returns null and the proposal is
				// returned.
				selectedWSP = r.readLine();
				// Waits for the child to exit, retrying the wait after an interrupt.
				while (p.isAlive()) {
					try {
						p.waitFor();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				JvmProfiler.logError("Caught IOException when forking a new process to display a workspace selector.");
				JvmProfiler.logException(e);
				// In case of errors return the default proposal.
				selectedWSP = null;
			}
		}

		// A null selection falls back to the proposal, so callers always get a path string when
		// the proposal is non-null.
		return (selectedWSP == null) ? proposal : selectedWSP;
	}

	public static void main(String[] args) {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(System.out));
		try {
			// The first line is the proposal. Any following lines become the history, and the
			// history stays null when there are none.
			String proposal = in.readLine();
			List<String> history = null;
			String line = in.readLine();
			if (line != null) {
				history = new ArrayList<String>();
				while (line != null) {
					history.add(line);
					line = in.readLine();
				}
			}
			runDialog(proposal, history);
			// No line terminator is written. The parent's `readLine` still returns the text once
			// the stream closes.
			out.write(selectedWSP == null ? proposal : selectedWSP);
			out.close();
		} catch (IOException e) {
			System.err.println("Caught IOException in WorkspaceSelectDialog");
			e.printStackTrace(System.err);
		}
	}


	private JButton butOk;

	private WorkspaceSelectDialog(String proposal, List<String> history) {
		// Null owner, modal: setVisible(true) blocks until the Ok handler or the close button
		// disposes the dialog.
		super((Frame) null, "Workspace?", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());

		JPanel pnlHeader = new JPanel(new BorderLayout());
		add(pnlHeader, BorderLayout.NORTH);
		JTextField txtHeader = new JTextField("Select workspace location");
		txtHeader.setBorder(new EmptyBorder(10, 10, 1, 1));
		// The header is shown bold and one point larger than the default font. It is a
		// non-editable text field whose background is set below to match the description text.
		txtHeader.setFont(new Font(txtHeader.getFont().getName(), Font.BOLD, txtHeader.getFont().getSize() + 1));
		txtHeader.setEditable(false);
		pnlHeader.add(txtHeader, BorderLayout.NORTH);

		JTextArea txtHeaderText = new JTextArea(
				"The profiler workspace is used for persisting the session data and runtime configurations. Choose the folder for the workspace.");
		txtHeaderText.setLineWrap(true);
		txtHeaderText.setWrapStyleWord(true);
		txtHeaderText.setEditable(false);
		txtHeaderText.setBorder(new EmptyBorder(1, 21, 10, 1));
		txtHeaderText.setFont(new Font(txtHeaderText.getFont().getName(), Font.PLAIN, txtHeaderText.getFont().getSize() - 1));
		pnlHeader.add(txtHeaderText, BorderLayout.CENTER);
		txtHeader.setBackground(txtHeaderText.getBackground());
		pnlHeader.add(new JSeparator(), BorderLayout.SOUTH);

		JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		add(pnlButtons, BorderLayout.SOUTH);
		JPanel pnlB = new JPanel();
		pnlB.setLayout(new GridLayout(1, 2, 5, 5));
		butOk = new JButton("Ok");
		JButton butCancel = new JButton("Cancel");
		pnlButtons.setBorder(new EmptyBorder(15, 1, 1, 1));
		pnlB.add(butOk);
		pnlB.add(butCancel);
		pnlButtons.add(pnlB);

		butCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel ends the whole JVM with status 1 instead of returning to the caller. In
				// the child process this means the parent reads no line.
				System.exit(1);
			}
		});

		JPanel pnlMain = new JPanel();
		add(pnlMain, BorderLayout.CENTER);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		pnlMain.setLayout(gridbag);

		JLabel lblWp;
		lblWp = new JLabel("Workspace: ");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 4, 2, 4);
		gridbag.setConstraints(lblWp, gbc);
		pnlMain.add(lblWp);
		@SuppressWarnings("unchecked")
		final JComboBox<String> txtWp = history == null ? new JComboBox<String>() : new JComboBox<String>(history.toArray(new String[history.size()]));
		txtWp.setEditable(true);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(txtWp, gbc);
		pnlMain.add(txtWp);
		JButton butBrowse;
		butBrowse = new JButton("Browse");
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(butBrowse, gbc);
		pnlMain.add(butBrowse);

		// The editor's text field is the one place the chosen path is read from. The listener
		// re-checks it on every edit, keeping Ok enabled only for non-blank text.
		final JTextField txtInput = ((JTextField) txtWp.getEditor().getEditorComponent());
		txtInput.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkState(txtInput.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkState(txtInput.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				checkState(txtInput.getText());
			}
		});
		// The listener is registered before this call, so setting the proposal already runs
		// `checkState` on it.
		txtInput.setText(proposal);

		butOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				selectedWSP = txtInput.getText();
				// An existing path closes the dialog at once. A missing path is created only if
				// the user agrees. If the user declines, or `mkdirs` fails, the dialog stays open
				// for another try.
				if (!new File(selectedWSP).exists()) {
					if (JOptionPane.showConfirmDialog(WorkspaceSelectDialog.this, "The specified workspace location does not exist, would you like to create it?",
							"Create New Workspace Location?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						final File dir = new File(txtInput.getText());
						if (!dir.mkdirs()) {
							JOptionPane.showMessageDialog(WorkspaceSelectDialog.this,
									"The directory (" + txtInput.getText()
											+ ") could not be created! Supposedly you have wrong name specification or no permissions.",
									"Invalid Directory Specification!", JOptionPane.ERROR_MESSAGE);
						} else {
							setVisible(false);
							dispose();
						}
					}
				} else {
					setVisible(false);
					dispose();
				}
			}
		});

		butBrowse.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String path = (((JTextField) txtWp.getEditor().getEditorComponent()).getText());
				final File folder = new File(path);
				final JFileChooser files;
				// The chooser starts at the typed folder when it exists, otherwise at the current
				// working directory.
				if (folder.exists()) {
					files = new JFileChooser();
					files.setSelectedFile(folder);
				} else {
					files = new JFileChooser(new File("."));
				}
				files.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				files.setSelectedFile(folder);
				if (JFileChooser.APPROVE_OPTION == files.showOpenDialog(WorkspaceSelectDialog.this)) {
					// The chosen directory is inserted as the first item and selected, which
					// copies its absolute path into the editor text.
					txtWp.insertItemAt(files.getSelectedFile().getAbsolutePath(), 0);
					txtWp.setSelectedIndex(0);
				}
				checkState(txtInput.getText());
			}
		});

		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// This uses the packed size: centered horizontally, with the top edge one dialog height
		// above the screen's vertical middle. For example, on a 1080-pixel-high screen with a
		// 200-pixel dialog, y is 540 - 200 = 340.
		setLocation((screen.width / 2) - (getSize().width / 2), screen.height / 2 - getSize().height);
		pack();
		// The fixed 500 × 200 size replaces the size computed by `pack`.
		setSize(500, 200);
		setResizable(false);
	}

	private void checkState(String text) {
		// Whitespace-only text counts as empty. For example, "   " trims to length 0 and disables
		// Ok.
		if ((text == null) || text.trim().length() == 0) {
			butOk.setEnabled(false);
		} else {
			butOk.setEnabled(true);
		}
	}
}
