/*
 * Provides a title label, an editable or read-only preset combo and, unless read-only, a
 * delete-or-reset button and a save button. All preset storage is delegated to a
 * ConfigurableWithPresets callback. The combo always starts with a blank item at index 0, so an
 * index above 0 means a stored preset, while indexOf returning 0 or -1 means none. While the combo
 * is empty and unfocused it shows a grey placeholder text. The save button's enabled state
 * combines the caller's setEnableSave flag with what the user last did.
 */
package com.sap.jvm.profiling.ui.widgets.common;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PresetSelection extends Composite {

   /**
    * Placeholder shown in the combo when it is empty and unfocused; saving refuses this text as a
    * name.
    */
   private String      emptyPresetName          = I18n._ts(TextType.XMSG, "<enter name for new preset>");
   /**
    * These confirm texts contain {0}, which I18n.formatText replaces with the preset name; callers
    * can replace them through the setters.
    */
   private String      deleteConfirmMessage     = I18n._ts(TextType.XMSG, "Do you really want to delete preset \"{0}\"?");
   private String      resetConfirmMessage      = I18n._ts(TextType.XMSG, "Do you really want to reset preset \"{0}\" to default settings?");
   private String      overwriteConfirmMessage  = I18n._ts(TextType.XMSG, "Do you really want to change the settings of preset \"{0}\"?");
   private Combo       presetCombo;
   private Button      presetDeleteOrResetButton;
   private Button      presetSaveButton;
   private Label       titleLabel;
   private Color       normalForeground;
   private Color       inactiveForeground;
   private boolean     enableSave;
   /**
    * Caches whether the button currently shows reset (true) or delete (false). It is null until
    * the first update, which forces the icon and tooltip to be set once.
    */
   private Boolean     resetButtonState;

   private ConfigurableWithPresets configurable;

   /**
    * @wbp.parser.constructor
    * @wbp.eval.method.parameter configurable null
    */
   public PresetSelection(Composite parent, int style, ConfigurableWithPresets configurable) {
      this(parent, style, configurable, null);
   }

   /**
    * @wbp.eval.method.parameter configurable null
    */
   public PresetSelection(Composite parent, int style, ConfigurableWithPresets configurable, String initialPresetName) {
      // SWT.READ_ONLY is taken off the composite style and applied to the combo instead; it also
      // selects a 2-column layout without buttons.
      super(parent, style&~SWT.READ_ONLY);
      boolean readOnly = (style&SWT.READ_ONLY) != 0;

      this.configurable = configurable;

      GridLayout layout = new GridLayout(readOnly ? 2 : 4, false);
      layout.marginHeight = 2;
      layout.marginWidth = 5;
      setLayout(layout);

      titleLabel = new Label(this, SWT.NONE);
      titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

      presetCombo  = new Combo(this, SWT.DROP_DOWN | (readOnly ? SWT.READ_ONLY : 0));
      loadPresetItems(initialPresetName);
      presetCombo.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            handlePresetSelection();
         }
      });
      presetCombo.addTraverseListener(new TraverseListener() {

         @Override
         public void keyTraversed(TraverseEvent e) {
            // Return saves when saving is enabled. doit=false stops the key from traversing
            // further, for example to a dialog's default button.
            if (e.detail == SWT.TRAVERSE_RETURN) {
               if (enableSave) {
                  presetSaveAction();
               }
               e.doit = false;
            }
         }
      });
      presetCombo.addModifyListener(new ModifyListener() {

         @Override
         public void modifyText(ModifyEvent e) {
            handleModify();
         }
      });
      normalForeground   = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
      inactiveForeground = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
      presetCombo.addFocusListener(new FocusListener() {

         @Override
         public void focusLost(FocusEvent e) {
            handleFocusLost();
         }

         @Override
         public void focusGained(FocusEvent e) {
            handleFocusGained();
         }
      });
      // Runs the focus logic once at construction so an empty combo starts out showing the
      // placeholder.
      if (presetCombo.isFocusControl()) {
         handleFocusGained();
      } else {
         handleFocusLost();
      }

      if (!readOnly) {
         presetDeleteOrResetButton = new Button(this, SWT.FLAT);
         // The button starts disabled until updateDeleteOrResetButton checks whether the combo
         // text names a stored preset.
         presetDeleteOrResetButton.setEnabled(false);
         updateDeleteOrResetButton();
         presetDeleteOrResetButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
               deleteOrResetAction();
            }
         });

         presetSaveButton = new Button(this, SWT.PUSH);
         presetSaveButton.setToolTipText(I18n._ts(TextType.XBUT, "Save"));
         presetSaveButton.setImage(ProfilingIconsPlugin.getImage("navigation/save.gif"));
         presetSaveButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
               presetSaveAction();
            }
         });
      }
   }

   /**
    * Any text change makes saving available again according to enableSave, and may switch the
    * other button between delete and reset.
    */
   private void handleModify() {
      if (presetSaveButton != null) {
         presetSaveButton.setEnabled(enableSave);
      }
      updateDeleteOrResetButton();
   }

   private void handlePresetSelection() {
      int      selectedIdx    = presetCombo.getSelectionIndex();
      // Index 0 is the blank entry, so only indices above 0 load a preset. Choosing a stored
      // preset disables save because the loaded settings match it.
      boolean  presetSelected = selectedIdx > 0;

      if (presetSaveButton != null) {
         presetSaveButton.setEnabled(!presetSelected && enableSave);
      }

      if (presetSelected) {
         String presetName = presetCombo.getItem(selectedIdx);
         configurable.loadPreset(presetName);
      }
      updateDeleteOrResetButton();
   }

   private void updateDeleteOrResetButton() {
      if (presetDeleteOrResetButton == null) {
         return;
      }

      String name           = presetCombo.getText();
      // Compares the typed text, not the selection, so typing an existing name also enables the
      // button.
      boolean existingPreset = presetCombo.indexOf(name) > 0;
      presetDeleteOrResetButton.setEnabled(existingPreset);

      boolean showReset = existingPreset && configurable.hasDefault(name);

      // Returns early when the mode is unchanged, so icons and tooltips are not reset on every
      // keystroke.
      if (resetButtonState != null && resetButtonState == showReset) {
         // already set
         return;
      }

      resetButtonState = showReset;
      if (showReset) {
         presetDeleteOrResetButton.setImage(ProfilingIconsPlugin.getImage("navigation/undo.gif"));
         presetDeleteOrResetButton.setToolTipText(I18n._ts(TextType.XTOL, "Reset to default settings"));
      } else {
         presetDeleteOrResetButton.setImage(ProfilingIconsPlugin.getImage("navigation/delete_config.gif"));
         presetDeleteOrResetButton.setToolTipText(I18n._ts(TextType.XTOL, "Delete the selected preset"));
      }
   }

   private void deleteOrResetAction() {
      String name = presetCombo.getText();
      if (presetCombo.indexOf(name) <= 0) {
         MessageDialog.openInformation(null,
               I18n._ts(TextType.XGRP, "Select preset first"),
               resetButtonState      ?
                     I18n._ts(TextType.XMSG, "Select the preset to delete first.") :
                     I18n._ts(TextType.XMSG, "Select the preset to reset first."));
         return;
      }

      // Reset keeps the preset and asks the callback to restore its defaults. Delete removes it
      // and reloads the items with no name, which selects the blank entry.
      if (resetButtonState) {
         assert configurable.hasDefault(name);

         if (!MessageDialog.openConfirm(null,
               I18n._ts(TextType.XGRP, "Reset preset?"),
               I18n.formatText(resetConfirmMessage, name))) {
            return;
         }
         configurable.loadDefaults(name);
      } else {
         if (!MessageDialog.openConfirm(null,
               I18n._ts(TextType.XGRP, "Delete preset?"),
               I18n.formatText(deleteConfirmMessage, name))) {
            return;
         }
         configurable.deletePreset(name);
         loadPresetItems(null);
      }
      if (presetSaveButton != null) {
         presetSaveButton.setEnabled(false);
      }
   }

   private void presetSaveAction() {
      String name = presetCombo.getText();
      // Both the empty text and the placeholder count as a missing name.
      if (name.equals("") || name.equals(emptyPresetName)) {
         MessageDialog.openInformation(null,
               I18n._ts(TextType.XGRP, "Missing preset name"),
               I18n._ts(TextType.XMSG, "Please give the preset a new name first."));
         return;
      }

      // Saving over an existing preset needs confirmation; a new name is saved at once.
      if (presetCombo.indexOf(name) > 0) {
         if (!MessageDialog.openConfirm(null,
               I18n._ts(TextType.XGRP, "Overwrite preset?"),
               I18n.formatText(overwriteConfirmMessage, name))) {
            return;
         }
      }

      configurable.savePreset(name);

      // Reloads the items so a new name appears in sorted order and is selected.
      loadPresetItems(name);
      if (presetSaveButton != null) {
         presetSaveButton.setEnabled(false);
      }
      updateDeleteOrResetButton();
   }

   public void setText(String text) {
      titleLabel.setText(text);
   }

   public void setPresetName(String name) {
      presetCombo.setText(name);
      handleModify();
   }

   /**
    * Returns the first "base (n)" name, counting n up from 1, that is not already a preset. Any
    * trailing " (digits)" is stripped first. For example, "Default (2)" gives base "Default", then
    * "Default (1)" is tried, and so on. "Run (x)" keeps its suffix because x is not digits, giving
    * "Run (x) (1)". The name must be non-empty because its last character is read.
    */
   public String proposeModifiedName(String name) {
      HashSet<String> existingNames = new HashSet<String>(Arrays.asList(configurable.getAvailablePresetNames()));

      // extract base name (i.e. strip trailing " (<number>)" from name
      String baseName = name;
      if (name.charAt(name.length()-1) == ')') {
         int braceStart = name.lastIndexOf(" (");
         if (braceStart >= 0) {
            String inBraces = name.substring(braceStart+2, name.length()-1);
            if (inBraces.matches("[0-9]+")) {
               baseName = name.substring(0, braceStart);
            }
         }
      }

      String proposedName;
      int counter = 0;
      do {
         ++counter;
         proposedName = baseName + " (" + counter + ")";
      } while (existingNames.contains(proposedName));

      return proposedName;
   }

   public void setDeleteConfirmMessage(String text) {
      deleteConfirmMessage = text;
   }

   public void setResetConfirmMessage(String text) {
      resetConfirmMessage = text;
   }

   public void setOverwriteConfirmMessage(String text) {
      overwriteConfirmMessage = text;
   }
   
   /**
    * Takes effect on the save button at once, and also decides whether Return saves.
    */
   public void setEnableSave(boolean enableSave) {
      this.enableSave = enableSave;
      if (presetSaveButton != null) {
         presetSaveButton.setEnabled(enableSave);
      }
   }

   /**
    * Rebuilds the list as the blank entry followed by the sorted names. The given name is selected
    * if present; otherwise, or when it is null, the blank entry at index 0 is selected.
    */
   private void loadPresetItems(String selectedItemName) {
      presetCombo.removeAll();
      String[]  presetNames      = getAvailablePresetNames();
      int       selectionIdx     = 0, itemIdx = 1;
      
      presetCombo.add("");

      for (String name : presetNames) {
         presetCombo.add(name);
         if (name.equals(selectedItemName)) {
            selectionIdx = itemIdx;
         }
         ++itemIdx;
      }
      
      presetCombo.select(selectionIdx);
   }

   private String[] getAvailablePresetNames() {
      String[] result = configurable.getAvailablePresetNames();
      // Sorts the array returned by the callback in place.
      Arrays.sort(result);
      
      return result;
   }

   /**
    * Uses the inactive color only for the placeholder text, so a real name keeps the normal color
    * after focus leaves.
    */
   private void handleFocusLost() {
      if (presetCombo.getText().equals("")) {
         presetCombo.setText(emptyPresetName);
         presetCombo.setForeground(inactiveForeground);
      } else {
         presetCombo.setForeground(normalForeground);
      }
   }

   private void handleFocusGained() {
      if (presetCombo.getText().equals(emptyPresetName)) {
         presetCombo.setText("");
      }
      presetCombo.setForeground(normalForeground);
   }

   /**
    * Callback that the widget uses to load, save, delete and reset presets by name. hasDefault
    * decides whether the second button offers reset or delete for a stored preset.
    */
   public static interface ConfigurableWithPresets {

      void loadPreset(String name);

      void savePreset(String name);

      void deletePreset(String name);

      boolean hasDefault(String name);

      void loadDefaults(String name);

      /**
       * @return array with names of stored configurations.
       */
      String[] getAvailablePresetNames();
   }
}
