package com.sap.jvm.debugging.ui;

import com.sap.jvm.debugging.ui.launching.EditableComboFieldEditor;
import com.sap.jvm.util.jface.ComboFieldEditor;
import com.sap.jvm.util.jface.ComboFieldEditorFactory;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Provides access to the real editable combo box implementation.
 */
public final class ComboFieldEditorFactoryImpl implements ComboFieldEditorFactory {
  
  /**
   * Creates a editable combo field editor.
   */
  public ComboFieldEditor create(final String name, final String labelText, final Map<String, String> entries, final Object parent) {
    // The factory interface types the parent as Object. It must be an SWT Composite, or this cast
    // throws ClassCastException.
    return new EditableComboFieldEditor(name, labelText, entries, (Composite)parent);
  }

}
