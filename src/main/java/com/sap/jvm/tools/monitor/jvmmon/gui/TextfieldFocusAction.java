/*
 * Action that moves keyboard focus to one text field and selects its whole text, from index 0 to
 * the text's length.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

class TextfieldFocusAction extends AbstractAction {
  private JTextField component;

  public TextfieldFocusAction(JTextField field) {
    component = field;
  }

  public void actionPerformed(ActionEvent e) {
    component.requestFocus();
    component.setSelectionStart(0);
    component.setSelectionEnd(component.getText().length());
  }
}
