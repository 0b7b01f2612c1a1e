package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.util.jface.ComboFieldEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A field editor for an "editable combo box" type preference. Unlike a
 * plain combo, the user may enter new values.
 * 
 * The initial entries are sorted by name (using natural string ordering).
 */
public final class EditableComboFieldEditor extends FieldEditor implements ComboFieldEditor {

    /** Combo box that allows the user to choose new values. */
    private Combo combo;

    /** Currently chosen value. */
    private String selectedValue;

    /** Values allowed in this field. */
    private final Map<String, String> entries = new HashMap<>();

    /**
     * Number of entries initially in the combo box.
     * 
     * We need to remember this number since some of the items may have values
     * from the preferences store, which may or may not be in the initial list
     * of values.
     */
    private final int initialCount;

   /**
    * Creates an editable combo box field editor.
    *
    * @param name       the name of the preference this field editor works on
    * @param labelText  the label text of the field editor
    * @param entries    a mapping from user-visible names to internal values
    * @param parent     the parent of the field editor's control
    */
    public EditableComboFieldEditor(final String name, final String labelText,
    		final Map<String, String> entries, final Composite parent) {
        // The label text must be set before createControl below, which builds the label and combo.
        init(name, labelText);
        if (entries == null) {
            throw new NullPointerException("Entry mapping must not be null");
        }
        // The copy must be filled before createControl, because the combo items are built from it.
        // Later changes to the caller's map do not reach this editor.
        this.entries.putAll(entries);
        // This also serves as the index of the single extra slot for a custom value. With 3
        // presets, a custom value always sits at index 3.
        this.initialCount = entries.size();
        createControl(parent);
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void adjustForNumColumns(final int numColumns) {
      Control control = getLabelControl();
      if (numColumns > 1) {
        // Only span the combo box when more than one column.
        int left = numColumns;
        if (control != null) {
          ((GridData)control.getLayoutData()).horizontalSpan = 1;
          left -= 1;
        }
        ((GridData)combo.getLayoutData()).horizontalSpan = left;
      } else {
        if (control != null) {
          ((GridData)control.getLayoutData()).horizontalSpan = 1;
        }
        ((GridData)combo.getLayoutData()).horizontalSpan = 1;
      }
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doFillIntoGrid(final Composite parent, final int numColumns) {
      int comboC = 1;
      if (numColumns > 1) {
        // For example, with 3 columns the label takes 1 column and the combo takes the other 2.
        comboC = numColumns - 1;
      }

      Control control = getLabelControl(parent);
      GridData gd = new GridData();
      gd.horizontalSpan = 1;
      control.setLayoutData(gd);

      control = getComboBoxControl(parent);
      gd = new GridData();
      gd.horizontalSpan = comboC;
      gd.horizontalAlignment = GridData.FILL;
      control.setLayoutData(gd);
      control.setFont(parent.getFont());
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doLoad() {
      updateComboForValue(getPreferenceStore().getString(getPreferenceName()));
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doLoadDefault() {
      updateComboForValue(getPreferenceStore().getDefaultString(getPreferenceName()));
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doStore() {
      if (selectedValue == null) {
        getPreferenceStore().setToDefault(getPreferenceName());
        return;
      }
      getPreferenceStore().setValue(getPreferenceName(), selectedValue);
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    public int getNumberOfControls() {
      // One control for the label and one for the combo.
      return 2;
    }

    /**
     * Lazily creates and returns the Combo control.
     * @param parent	the parent widget
     * @return	the combo
     */
    private Combo getComboBoxControl(final Composite parent) {
      if (combo == null) {
        combo = new Combo(parent, SWT.NONE);
        combo.setFont(parent.getFont());
        // Sorting keeps the item order independent of HashMap iteration order.
        List<String> sortedKeys = new ArrayList<>(entries.keySet());
        Collections.sort(sortedKeys);
        int i = 0;
        for (String name : sortedKeys) {
          combo.add(name, i++);
        }
        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
              String oldValue = selectedValue;
              String name = combo.getText();
              // Gives null when the text is not a known name.
              selectedValue = entries.get(name);
              // reset this indicator as soon as the user modifies the selection
              setPresentsDefaultValue(false);
              fireValueChanged(VALUE, oldValue, selectedValue);
            }
        });
        combo.addKeyListener(new KeyAdapter() {
        	public void keyReleased(final KeyEvent e) {
        		valueChanged();
        	}
        });
        combo.addFocusListener(new FocusAdapter() {
        	public void focusLost(final FocusEvent e) {
        		valueChanged();
        	}
        });
      }
      return combo;
    }

    /**
     * Selects the given value in the combo box, and adds and selects it
     * if it is not already one of the available options.
     * @param value	the value to set
     */
    private void updateComboForValue(final String value) {
      // The value is dereferenced in the lookup below, so it must not be null.
      String old = selectedValue;
      selectedValue = value;
      // This is a linear search by value. If two names share a value, the one met first in HashMap
      // order is shown.
      for (Map.Entry<String, String> entry : entries.entrySet()) {
        if (value.equals(entry.getValue())) {
          combo.setText(entry.getKey());
          return;
        }
      }
      // Only one slot is kept beyond the presets. The first custom value is appended, and every
      // later one overwrites the item at initialCount, so the combo never holds more than
      // initialCount + 1 items.
      if (combo.getItemCount() == initialCount) {
        combo.add(value);
      } else {
        entries.remove(combo.getItem(initialCount));
        combo.setItem(initialCount, value);
      }
      // A custom value is stored as its own name, so a later lookup by combo text finds it.
      entries.put(value, value);
      if (!value.equals(combo.getText())) {
        combo.setText(value);
      }
    }

    /**
     * Returns the user-readable name corresponding to the given value.
     * @param value	the value
     * @return	the user-visible name
     */
	private String getNameForValue(final String value) {
    	for (Map.Entry<String, String> entry : entries.entrySet()) {
    		if (value.equals(entry.getValue())) {
    			return entry.getKey();
    		}
    	}
    	// Given value is not a preset, return value for now
    	return value;
    }

    /**
     * Called when the user modifies the textfield part of the combo box.
     * 
     * If the new value is understood (i.e. corresponds to a preset
     * internal value), the old user-visible is replaced. If not, the value
     * is added as an additional option.
     */
    private void valueChanged() {
    	String newName = combo.getText();
    	// Both key release and focus loss end up here. Comparing against the name shown for the
    	// current value keeps events from firing when nothing was edited.
    	if (newName.equals(getNameForValue(selectedValue))) {
    		// User has not actually changed the selection
    		return;
    	}
    	String oldValue = selectedValue;
    	// Validity is captured before the update, so IS_VALID fires only on a real transition,
    	// such as from blank text to non-blank.
    	boolean oldIsValid = isValid();
    	String newValue = entries.get(newName);
    	if (newValue == null) {
    		// Text that is not a preset name becomes its own value.
    		newValue = newName;
    	}
    	updateComboForValue(newValue);
    	boolean newIsValid = isValid();
    	if (oldIsValid != newIsValid) {
    		fireStateChanged(IS_VALID, oldIsValid, newIsValid);
    	}
    	fireValueChanged(VALUE, oldValue, newValue);
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    public void setEnabled(final boolean enabled, final Composite parent) {
      super.setEnabled(enabled, parent);
      getComboBoxControl(parent).setEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.util.jface.ComboFieldEditor#getSelectedValue()
     */
    public String getSelectedValue() {
    	// The combo text is mapped back through entries. If the result differs from selectedValue,
    	// the combo is brought in line before returning.
    	String text = entries.get(combo.getText());
    	if ((text == null) ? selectedValue != null : !text.equals(selectedValue)) {
    		updateComboForValue(text == null ? combo.getText() : text);
    	}
    	return selectedValue;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.util.jface.ComboFieldEditor#setSelectedValue(java.lang.String)
     */
    public void setSelectedValue(final String value) {
      updateComboForValue(value);
    }

	/* (non-Javadoc)
	 * @see com.sap.jvm.util.jface.ComboFieldEditor#isValid()
	 */
	@Override
	public boolean isValid() {
		// Text made only of whitespace counts as invalid.
		return selectedValue != null && !"".equals(selectedValue.trim());
	}

}
