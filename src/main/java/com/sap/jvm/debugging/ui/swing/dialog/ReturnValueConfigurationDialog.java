/*
 * Builds a modal Swing dialog that edits the debugger's return-value settings, which live in the
 * shared Properties object obtained from the context. The constructor reads those properties into
 * checkbox states and three collections: a map from entry name to method regex, a set of checked
 * names, and a list giving the table row order. The inner table model reads and writes these same
 * collections. show lays out the components and writes everything back through updateProperties
 * only when OK is pressed, while actionPerformed handles Add, Edit and Remove in between. Static
 * helpers let other code read or change the same keys without opening the dialog.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import com.sap.jvm.debugging.ui.swing.Main;
import com.sap.jvm.tracing.Trace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Registered as the action listener of its own Add, Edit and Remove buttons, so actionPerformed
 * tells them apart by the event source.
 */
public final class ReturnValueConfigurationDialog implements ActionListener {
	
	private static final String RETURN_VALUES_ENABLED_KEY = "return_values_enabled";
	private static final String IGNORE_RETURN_VALUES_STORED_IN_LOCALS_KEY = "ignore_return_values_stored_in_locals";
	private static final String IGNORE_RETURN_VALUES_USED_AS_PARAMETERS_KEY = "ignore_return_values_used_as_parameters";
	private static final String IGNORE_RETURN_VALUES_USED_AS_RECEIVER_KEY = "ignore_return_values_used_as_receiver";
	/**
	 * Count key for the list of checked entries only; each entry is stored as a name and value
	 * pair under the two prefixes below, with indexes 0 to count minus one.
	 */
	private static final String IGNORED_RETURN_VALUES_METHODS_KEY = "ignored_return_values_methods";
	private static final String IGNORED_RETURN_VALUES_METHODS_NAME_PREFIX = "ignored_return_values_method_name_";
	private static final String IGNORED_RETURN_VALUES_METHODS_VALUE_PREFIX = "ignored_return_values_method_value_";
	/**
	 * Count key for the list of every entry, checked or not, using the same indexed pair layout as
	 * the checked list.
	 */
	private static final String RETURN_VALUES_METHODS_KEY = "return_values_methods";
	private static final String RETURN_VALUES_METHODS_NAME_PREFIX = "return_values_method_name_";
	private static final String RETURN_VALUES_METHODS_VALUE_PREFIX = "return_values_method_value_";

	private final JCheckBox enabledButton;
	private final JCheckBox ignoreLocalsButton;
	private final JCheckBox ignoreParametersButton;
	private final JCheckBox ignoreReceiverButton;
	private final JButton addButton;
	private final JButton removeButton;
	private final JButton editButton;

	/**
	 * Entry name to regular expression for every row, checked or unchecked; names are unique
	 * because add and rename reject an existing name.
	 */
	private final Map<String, String> ignoredMethods = new LinkedHashMap<String, String>();

	/**
	 * Names of checked rows, kept a subset of the map's keys; its iteration order is the order in
	 * which names were checked, not the row order, and updateProperties writes the checked list in
	 * that order.
	 */
	private final Set<String> enabledIgnoredMethods = new LinkedHashSet<String>();

	/**
	 * Row index to name, which the table model and the buttons use to map rows to entries; it must
	 * change in step with the map, with a fire call on the model after each change.
	 */
	private final List<String> ignoredMethodOrder = new ArrayList<String>();
	
	private final Main.SwingDebugger context;
	private final JFrame frame;
	private final JTable ignoredMethodsTable;
	private final IgnoredMethodModel tableModel;

	public ReturnValueConfigurationDialog(JFrame frame, Main.SwingDebugger context) {
		this.context = context;
		this.frame = frame;
		
		this.enabledButton = new JCheckBox("Show Return Values");
		this.enabledButton.setToolTipText("If checked the SAP JVM debugger will shown return values when stepping.");
		this.ignoreLocalsButton = new JCheckBox("Ignore return values directly stored in local variables");
		this.ignoreLocalsButton.setToolTipText("If checked no return values will be shown, if the return value is\n" + 
				"directly stored in a local variable, so it can be accessed by that\n" +
				"variable.");
		this.ignoreParametersButton = new JCheckBox("Ignore return values directly used as a parameter of another method");
		this.ignoreParametersButton.setToolTipText("If checked no return values will be shown, if the return value is\n" + 
				"directly used in another method call.");
		this.ignoreReceiverButton = new JCheckBox("Ignore return values directly used as the receiver of a method call");
		this.ignoreReceiverButton.setToolTipText("If checked no return values will be shown, if the return value is\n" + 
				"directly used as the receiver another method call (meaning a method\n" +
				"is directy called on the return value).");
		
		this.addButton = new JButton("Add...");
		this.addButton.addActionListener(this);
		this.removeButton = new JButton("Remove");
		this.removeButton.addActionListener(this);
		// Remove and Edit start disabled because no row is selected yet; the selection listener
		// added in show turns them on.
		this.removeButton.setEnabled(false);
		this.editButton = new JButton("Edit...");
		this.editButton.addActionListener(this);
		this.editButton.setEnabled(false);
		
		this.ignoredMethodsTable = new JTable();
		this.tableModel = new IgnoredMethodModel();
		
		// Runs last because it sets the selection of the checkboxes created above and fills the
		// collections that tableModel reads.
		loadProperties();
	}

	public boolean show() {
		Box main = Box.createVerticalBox();
		JLabel title = new JLabel("Specify if return values should be shown in the variables view when stepping in the debugger.");
		main.add(title);
		main.add(Box.createVerticalStrut(5));
		main.add(new JSeparator(JSeparator.HORIZONTAL));
		main.add(Box.createVerticalStrut(5));
		main.add(this.enabledButton);
		main.add(this.ignoreLocalsButton);
		main.add(this.ignoreParametersButton);
		main.add(this.ignoreReceiverButton);
	
		main.add(Box.createVerticalStrut(20));
		
		JLabel listTitle = new JLabel("Methods for which not to report the return values");
		main.add(listTitle);
		
		Box listBox = Box.createHorizontalBox();
		
		this.ignoredMethodsTable.setModel(this.tableModel);
		// Without a header the table shows only the checkbox and name cells.
		this.ignoredMethodsTable.setTableHeader(null);
		// Column 0 has class Boolean, so the renderer for cell (0,0) is the checkbox renderer; its
		// preferred width plus 5 pixels caps the first column and leaves the rest to the names.
		// prepareRenderer reads the value of row 0 through the model.
		final TableCellRenderer renderer = this.ignoredMethodsTable.getCellRenderer(0, 0);
		Component rendererComponent = this.ignoredMethodsTable.prepareRenderer(renderer, 0, 0);
		this.ignoredMethodsTable.getColumnModel().getColumn(0).setMaxWidth(rendererComponent.getPreferredSize().width + 5);
		
		this.ignoredMethodsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Edit works on one entry, so it needs exactly one selected row; Remove handles
				// any number above zero.
				ReturnValueConfigurationDialog.this.editButton.setEnabled(ReturnValueConfigurationDialog.this.ignoredMethodsTable.getSelectedRowCount() == 1);
				ReturnValueConfigurationDialog.this.removeButton.setEnabled(ReturnValueConfigurationDialog.this.ignoredMethodsTable.getSelectedRowCount() > 0);
			}
		});
		
		JScrollPane scrollPane = new JScrollPane(this.ignoredMethodsTable);
		// Sizes the scroll pane to the table's own preferred size.
		scrollPane.setPreferredSize(this.ignoredMethodsTable.getPreferredSize());
		listBox.add(scrollPane);
		
		listBox.add(Box.createHorizontalStrut(5));
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(this.addButton);
		buttonBox.add(this.removeButton);
		buttonBox.add(this.editButton);
		listBox.add(buttonBox);
		
		listBox.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		main.add(listBox);
		
		// Blocks until the user closes the option pane; closing the window returns CLOSED_OPTION,
		// which counts like Cancel.
		final boolean okPressed = JOptionPane.showConfirmDialog(this.frame, main, "Return Value Configuration",
		        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
		    
		// Cancel writes nothing to the Properties, but adds, edits and removals already made stay
		// in this instance's collections.
		if (okPressed) {
			updateProperties();
		}
		
		return okPressed;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		// Add and Edit share one input dialog; for Add the fields start empty, for Edit they start
		// with the selected row's name and expression.
		if (e.getSource() == this.addButton || e.getSource() == this.editButton) {
			final boolean isEdit = e.getSource() == this.editButton;
			
			String key = "";
			String value = "";
			if (isEdit) {
				// The Edit button is enabled only with exactly one selected row, so getSelectedRow
				// names that row.
				key = this.ignoredMethodOrder.get(this.ignoredMethodsTable.getSelectedRow());
				value = this.ignoredMethods.get(key);
			}
			
			final Box dialogBox = Box.createVerticalBox();
			dialogBox.add(new JLabel("Specify a name and a regular expression to match methods for which no return values should be reported."));
			dialogBox.add(Box.createVerticalStrut(5));
			dialogBox.add(new JSeparator(JSeparator.HORIZONTAL));
			dialogBox.add(Box.createVerticalStrut(5));
			dialogBox.add(new JLabel("Name:"));
			final JTextField nameField = new JTextField();
			nameField.setText(key);
			dialogBox.add(nameField);
			dialogBox.add(Box.createVerticalStrut(20));
			dialogBox.add(new JLabel("Regular expression (must match a method including the signature and return type):"));
			final JTextField expressionField = new JTextField();
			expressionField.setText(value);
			dialogBox.add(expressionField);
			
			// Moves focus to the name field when the box is first placed in a window. invokeLater
			// lets the option pane finish its own focus handling first. The listener then removes
			// itself, so redisplays after an error do not move focus again.
			dialogBox.addAncestorListener(new AncestorListener() {
				@Override
				public void ancestorRemoved(AncestorEvent event) { }
				
				@Override
				public void ancestorMoved(AncestorEvent event) { }
				
				@Override
				public void ancestorAdded(AncestorEvent event) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							nameField.requestFocusInWindow();
						}
					});
					dialogBox.removeAncestorListener(this);
				}
			});
			
			// Shows the same dialogBox again after each validation error, so the typed text is
			// kept; only OK with valid input, or any other result, ends the loop.
			while (true) {
				int result = JOptionPane.showOptionDialog(this.frame, dialogBox, "Specify a name and regular expression",
		        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
		        null, null, null);
				
				if (result == JOptionPane.OK_OPTION) {
					final String newKey = nameField.getText();
					final String newValue = expressionField.getText();
					
					// Blank or whitespace-only input is rejected, but accepted input is stored
					// untrimmed; the expression is not compiled or checked here.
					if ("".equals(newKey.trim()) || "".equals(newValue.trim())) {
						JOptionPane.showMessageDialog(this.frame, "No empty values allowed. Please fill the text fields.", "No empty values allowed",
							    JOptionPane.ERROR_MESSAGE);
						continue;
					}
					
					if (!isEdit) {
						// Names are the map keys, so a duplicate would overwrite another row's
						// entry; the loop asks again instead.
						if (this.ignoredMethods.containsKey(newKey)) {
							JOptionPane.showMessageDialog(this.frame, "Name '" + newKey + "' already " +
									"exists. Please choose a different name.", "Name already exists",
								    JOptionPane.ERROR_MESSAGE);
							continue;
						}
						
						// A new entry is appended to the row order, checked by default, and
						// announced as one inserted row at the new last index, for example index 2
						// when the list grows from 2 to 3.
						this.ignoredMethodOrder.add(newKey);
						this.ignoredMethods.put(newKey, newValue);
						this.enabledIgnoredMethods.add(newKey);
						
						int index = this.ignoredMethodOrder.size() - 1;
						this.tableModel.fireTableRowsInserted(index, index);
						break;
					} else {
						// Row of the entry being edited, used both to replace its name in the row
						// order and to repaint that row.
						final int index = this.ignoredMethodsTable.getSelectedRow();
						
						if (key.equals(newKey)) {
							// name stays the same, only change the value
							this.ignoredMethods.put(key, newValue);
						} else {
							if (this.ignoredMethods.containsKey(newKey)) {
								JOptionPane.showMessageDialog(this.frame, "Name '" + newKey + "' already " +
										"exists. Please choose a different name.", "Name already exists",
									    JOptionPane.ERROR_MESSAGE);
								continue;	
							}
							
							// A rename keeps the row's place and checked state: the old name
							// leaves the map and the set, and the new one enters the set only if
							// the old one was checked. In the map the new name goes to the end, so
							// after the next save and load the renamed row appears last.
							this.ignoredMethods.remove(key);
							if (this.enabledIgnoredMethods.remove(key)) {
								this.enabledIgnoredMethods.add(newKey);
							}
							this.ignoredMethods.put(newKey, newValue);
							
							this.ignoredMethodOrder.set(index, newKey);
						}
						
						this.tableModel.fireTableRowsUpdated(index, index);
						break;
					}
				} else {
					break;
				}
			}
		} else if (e.getSource() == this.removeButton) {
			final int[] selectedRows = this.ignoredMethodsTable.getSelectedRows();
			Arrays.sort(selectedRows);
			
			// Walks the sorted rows from the highest index down, so each removal leaves the
			// indexes still to be removed unchanged; for rows 1 and 3, row 3 goes first, then row
			// 1.
			for (int i = selectedRows.length - 1; i >= 0; i--) {
				final int index = selectedRows[i];
				
				final String key = this.ignoredMethodOrder.remove(index);
				this.ignoredMethods.remove(key);
				this.enabledIgnoredMethods.remove(key);
				
				// One deleted event per row, fired after the collections shrink, so the table's
				// row count matches getRowCount at each event.
				this.tableModel.fireTableRowsDeleted(index, index);
			}
		}
    }
	
	/**
	 * Reads the full list first as unchecked entries, then the checked list, which adds its names
	 * to the set and overwrites the values of names already read. A name already in the map keeps
	 * its first position, so rows follow the full list, with checked-only names after it.
	 */
	private void loadProperties() {
		final Properties properties = context.getProperties();
		
		// Defaults match the static accessors below: values are shown by default and no ignore
		// option is set.
		this.enabledButton.setSelected(Boolean.parseBoolean(properties.getProperty(RETURN_VALUES_ENABLED_KEY, "true")));
		this.ignoreLocalsButton.setSelected(Boolean.parseBoolean(properties.getProperty(IGNORE_RETURN_VALUES_STORED_IN_LOCALS_KEY, "false")));
		this.ignoreParametersButton.setSelected(Boolean.parseBoolean(properties.getProperty(IGNORE_RETURN_VALUES_USED_AS_PARAMETERS_KEY, "false")));
		this.ignoreReceiverButton.setSelected(Boolean.parseBoolean(properties.getProperty(IGNORE_RETURN_VALUES_USED_AS_RECEIVER_KEY, "false")));
		
		String methodsNumber = properties.getProperty(RETURN_VALUES_METHODS_KEY, "0");
		int methods = 0;
		// An unparsable count is logged and treated as 0, so that list is skipped rather than
		// failing the dialog.
		try {
			methods = Integer.parseInt(methodsNumber);
		} catch (NumberFormatException e) {
			Trace.warn("Error while parsing the number of return value methods", e);
		}
		
		for (int i = 0; i < methods; i++) {
			final String name = properties.getProperty(RETURN_VALUES_METHODS_NAME_PREFIX + i);
			final String value = properties.getProperty(RETURN_VALUES_METHODS_VALUE_PREFIX + i);
			
			// A pair missing either part is skipped, and later indexes are still read.
			if (name != null && value != null) {
				this.ignoredMethods.put(name, value);
			}
		}
		
		methodsNumber = properties.getProperty(IGNORED_RETURN_VALUES_METHODS_KEY, "0");
		methods = 0;
		try {
			methods = Integer.parseInt(methodsNumber);
		} catch (NumberFormatException e) {
			Trace.warn("Error while parsing the number of ignored return value methods", e);
		}
		
		for (int i = 0; i < methods; i++) {
			final String name = properties.getProperty(IGNORED_RETURN_VALUES_METHODS_NAME_PREFIX + i);
			final String value = properties.getProperty(IGNORED_RETURN_VALUES_METHODS_VALUE_PREFIX + i);
			
			if (name != null && value != null) {
				this.ignoredMethods.put(name, value);
				this.enabledIgnoredMethods.add(name);
			}
		}
		
		// When neither list yields an entry, for example when both were saved with a count of 0,
		// these two defaults are added as checked rows.
		if (this.ignoredMethods.isEmpty()) {
			// add `StringBuffer`/`StringBuilder` entry and synthetic accessors
			String name = "StringBuffer/StringBuilder append operations";
			String value = "java[.]lang[.]String(Builder|Buffer)[.]append[(].*";
			this.ignoredMethods.put(name, value);
			this.enabledIgnoredMethods.add(name);
			
			name = "Synthetic access methods for private fields";
			value = ".*access[$][0-9]+[(][)].*";
			this.ignoredMethods.put(name, value);
			this.enabledIgnoredMethods.add(name);
		}
		
		// Row order is taken from the map's insertion order, so table rows appear in load order.
		this.ignoredMethodOrder.clear();
		this.ignoredMethodOrder.addAll(this.ignoredMethods.keySet());
	}

	/**
	 * Writes both lists in full. Indexed pairs beyond the new counts stay in the Properties but
	 * are not read, because loadProperties and the static ignoredMethods stop at the count.
	 */
	private void updateProperties() {
		final Properties properties = context.getProperties();
		
		properties.setProperty(RETURN_VALUES_ENABLED_KEY, Boolean.toString(this.enabledButton.isSelected()));
		properties.setProperty(IGNORE_RETURN_VALUES_STORED_IN_LOCALS_KEY, Boolean.toString(this.ignoreLocalsButton.isSelected()));
		properties.setProperty(IGNORE_RETURN_VALUES_USED_AS_PARAMETERS_KEY, Boolean.toString(this.ignoreParametersButton.isSelected()));
		properties.setProperty(IGNORE_RETURN_VALUES_USED_AS_RECEIVER_KEY, Boolean.toString(this.ignoreReceiverButton.isSelected()));
		
		// Every checked name is a key of the map, so each iteration writes a pair and i ends equal
		// to the count written here.
		properties.setProperty(IGNORED_RETURN_VALUES_METHODS_KEY, Integer.toString(this.enabledIgnoredMethods.size()));
		int i = 0;
		for (final String key : this.enabledIgnoredMethods) {
			final String value = this.ignoredMethods.get(key);
			
			if (value != null) {
				properties.setProperty(IGNORED_RETURN_VALUES_METHODS_NAME_PREFIX + i, key);
				properties.setProperty(IGNORED_RETURN_VALUES_METHODS_VALUE_PREFIX + i, value);
				i++;
			}
		}
		
		// The full list is written in map order, which fixes the row order of the next load.
		properties.setProperty(RETURN_VALUES_METHODS_KEY, Integer.toString(this.ignoredMethods.size()));
		i = 0;
		for (final Map.Entry<String, String> entry : this.ignoredMethods.entrySet()) {
			properties.setProperty(RETURN_VALUES_METHODS_NAME_PREFIX + i, entry.getKey());
			properties.setProperty(RETURN_VALUES_METHODS_VALUE_PREFIX + i, entry.getValue());
			i++;
		}
	}

	/**
	 * Removing the counts makes readers fall back to 0, so the numbered pairs no longer load; the
	 * next dialog then starts with the default entries, and the accessors report their defaults.
	 */
	public static void clearProperties(Main.SwingDebugger context) {
		final Properties properties = context.getProperties();
		
		properties.remove(RETURN_VALUES_ENABLED_KEY);
		properties.remove(IGNORE_RETURN_VALUES_STORED_IN_LOCALS_KEY);
		properties.remove(IGNORE_RETURN_VALUES_USED_AS_PARAMETERS_KEY);
		properties.remove(IGNORE_RETURN_VALUES_USED_AS_RECEIVER_KEY);
		
		properties.remove(RETURN_VALUES_METHODS_KEY);
		
		// the numbered name and value entries are not removed, only the counts
		properties.remove(IGNORED_RETURN_VALUES_METHODS_KEY);
	}
	
	/**
	 * Same key and default as the Show Return Values checkbox, so a missing value means true.
	 */
	public static boolean showReturnValues(Main.SwingDebugger context) {
		return Boolean.parseBoolean(context.getProperties().getProperty(RETURN_VALUES_ENABLED_KEY, "true"));
	}
	
	/**
	 * Writes the same key the checkbox uses, so a dialog built afterwards shows the new state.
	 */
	public static void setShowReturnValues(Main.SwingDebugger context, boolean showReturnValues) {
		context.getProperties().setProperty(RETURN_VALUES_ENABLED_KEY, Boolean.toString(showReturnValues));
	}
	
	/**
	 * A missing value means false, as in loadProperties; the same holds for the two accessors
	 * below.
	 */
	public static boolean ignoreReturnValuesStoredInLocals(Main.SwingDebugger context) {
		return Boolean.parseBoolean(context.getProperties().getProperty(IGNORE_RETURN_VALUES_STORED_IN_LOCALS_KEY, "false"));
	}

	public static boolean ignoreReturnValuesUsedAsParameters(Main.SwingDebugger context) {
		return Boolean.parseBoolean(context.getProperties().getProperty(IGNORE_RETURN_VALUES_USED_AS_PARAMETERS_KEY, "false"));
	}

	public static boolean ignoreReturnValuesUsedAsReceivers(Main.SwingDebugger context) {
		return Boolean.parseBoolean(context.getProperties().getProperty(IGNORE_RETURN_VALUES_USED_AS_RECEIVER_KEY, "false"));
	}
	
	/**
	 * Returns the expressions of the checked list written by updateProperties, in stored order. Pairs
	 * without a value are skipped. An unparsable count gives an empty array.
	 */
	public static String[] ignoredMethods(Main.SwingDebugger context) {
		final Properties properties = context.getProperties();
		
		String methodsString = properties.getProperty(IGNORED_RETURN_VALUES_METHODS_KEY, "0");
		int methods = 0;
		try {
			methods = Integer.parseInt(methodsString);
		} catch (NumberFormatException e) {
			Trace.warn("Error while parsing the number of ignored return value methods", e);
		}
		
		List<String> result = new ArrayList<String>();
		// Only the value entries are read; the names are used only by the dialog.
		for (int i = 0; i < methods; i++) {
			final String value = properties.getProperty(IGNORED_RETURN_VALUES_METHODS_VALUE_PREFIX + i);
			
			if (value != null) {
				result.add(value);
			}
		}
		
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Two columns over the shared row list: a Boolean checkbox telling whether the name is in the
	 * checked set, and the name itself; the expression is not shown.
	 */
	private final class IgnoredMethodModel extends AbstractTableModel {

		@Override
        public int getRowCount() {
			return ReturnValueConfigurationDialog.this.ignoredMethodOrder.size();
        }

		@Override
        public int getColumnCount() {
			return 2;
        }
		
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
        	final String key = ReturnValueConfigurationDialog.this.ignoredMethodOrder.get(rowIndex);
        	if (columnIndex == 0) {
        		// Autoboxed to Boolean, matching getColumnClass, so the table draws a checkbox.
        		return ReturnValueConfigurationDialog.this.enabledIgnoredMethods.contains(key);
        	} else {
        		return key;
        	}
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
        	// Only the checkbox is editable; names and expressions change through the Edit dialog.
        	return columnIndex == 0;
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        	if (columnIndex != 0) {
        		return;
        	}
        	
        	final String key = ReturnValueConfigurationDialog.this.ignoredMethodOrder.get(rowIndex);
        	// The checkbox editor of a Boolean column supplies a Boolean, so the cast holds for
        	// column 0.
        	final boolean isSelected = ((Boolean) aValue).booleanValue();
        	
        	// Adding a name already present, or removing one that is absent, leaves the set
        	// unchanged; unchecking and then checking a name moves it to the end of the checked
        	// list order.
        	if (isSelected) {
        		ReturnValueConfigurationDialog.this.enabledIgnoredMethods.add(key);
        	} else {
        		ReturnValueConfigurationDialog.this.enabledIgnoredMethods.remove(key);
        	}
        	
        	fireTableCellUpdated(rowIndex, columnIndex);
        }
        
        @Override
        public Class<?> getColumnClass(int columnIndex) {
        	if (columnIndex == 0) {
        		return Boolean.class;
        	} else {
        		return String.class;
        	}
        }
	}
}
