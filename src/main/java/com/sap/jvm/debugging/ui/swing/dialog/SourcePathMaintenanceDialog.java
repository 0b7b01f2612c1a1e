/*
 * Edits several lists of path strings in a modal dialog, with one tab for each SourceConfiguration
 * and one toolbar shared by all tabs for add, remove, remove-all, move up/down and any buttons the
 * caller passes in. Each tab's JList shows a SourceListModel over that configuration's working
 * copy of the entries. Edits touch only those copies until Ok, which makes every configuration
 * write its copy back into the caller's list. The caller constructs the dialog, then calls show,
 * which builds the layout and blocks until Ok, Cancel or Escape hides the dialog. The enabled
 * state of the remove and move buttons is recomputed from the visible tab's list size and
 * selection whenever the tab, the selection or the list contents change.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.debugging.ui.swing.source.SourceCodeProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public final class SourcePathMaintenanceDialog implements ActionListener {

    /**
     * Action-map key that show binds the Escape keystroke to.
     */
    private static final String HIDE_ON_ESCAPE = "hide-on-escape";

    private final JButton okButton = new JButton("Ok");
    /**
     * These buttons are shared by every tab: they act on whichever tab is selected, and the remove
     * and move buttons start disabled until enableContextSensitiveButtons runs.
     */
    private final JButton cancelButton;
    private final JButton removeButton;
    private final JButton removeAllButton;
    private final JButton upButton;
    private final JButton downButton;

    private final JDialog dialog;

    private final JTabbedPane tabbedPane;

    /**
     * configs, models and lists are parallel arrays in tab order, because tabs are added in loop
     * order, so actionPerformed can use the selected tab index to pick the model and the list.
     */
    private final SourceConfiguration[] configs;
    private final SourceListModel[] models;
    private final JList[] lists;
    /**
     * Holds one add button for each configuration with allowAdd set, so it can be shorter than
     * configs and is not indexed by tab.
     */
    private final JButton[] toolbarButtons;
    private final JButton[] additionalButtons;

    public SourcePathMaintenanceDialog(JFrame frame, SourceConfiguration[] configs,
            final SourceCodeProperties sourceProperties, JButton... additionalButtons) {
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        removeButton = new JButton(ImageRepository.getImage("resources/remove_grey.gif", "Remove Config"));
        removeButton.setToolTipText("Remove");
        removeButton.addActionListener(this);
        removeButton.setEnabled(false);

        removeAllButton = new JButton(ImageRepository.getImage("resources/remove_grey_all.gif", "Remove All Configs"));
        removeAllButton.setToolTipText("Remove All");
        removeAllButton.addActionListener(this);
        removeAllButton.setEnabled(false);

        upButton = new JButton(ImageRepository.getImage("resources/arrow_up.gif", "Move Config Up"));
        upButton.setToolTipText("Move Up");
        upButton.addActionListener(this);
        upButton.setEnabled(false);

        downButton = new JButton(ImageRepository.getImage("resources/arrow_down.gif", "Move Config Down"));
        downButton.setToolTipText("Move Down");
        downButton.addActionListener(this);
        downButton.setEnabled(false);

        tabbedPane = new JTabbedPane();
        tabbedPane.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                int index = tabbedPane.getSelectedIndex();
                if (index >= 0) {
                    // Because the buttons are shared, they must be recomputed for the newly
                    // visible list; the selected index is -1 when there are no tabs.
                    enableContextSensitiveButtons(lists[index].getModel().getSize(), lists[index].getSelectedIndex());
                }
            }
        });

        dialog = new JDialog(frame, "Source Code Lookup", true);

        this.configs = configs;
        models = new SourceListModel[configs.length];
        lists = new JList[configs.length];

        List<JButton> buttons = new ArrayList<JButton>();

        for (int i = 0; i < configs.length; ++i ) {
            // The model wraps sc.entries, the working copy, not the caller's list, so additions
            // and removals stay pending until Ok.
            final SourceConfiguration sc = configs[i];

            // Create model
            final SourceListModel m = new SourceListModel(sc.entries);
            models[i] = m;

            // Create add button
            if (sc.allowAdd) {
                JButton b = new JButton(sc.addIcon);
                b.setToolTipText(sc.tooltip);
                b.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (!sc.allowAdd) {
                            return;
                        }

                        // The chooser opens in the last used directory and allows several files,
                        // each of whose paths is appended in turn to the end of this tab's list.
                        JFileChooser chooser = new JFileChooser(sourceProperties.getLastUsedDirectory());
                        chooser.setMultiSelectionEnabled(true);

                        if (sc.filter != null) {
                            chooser.setFileFilter(sc.filter);
                        }
                        chooser.setFileSelectionMode(sc.fileSelectionMode);

                        int result = chooser.showOpenDialog(dialog);

                        if (result == JFileChooser.APPROVE_OPTION) {
                            for (File f : chooser.getSelectedFiles()) {
                                m.add(f.getPath());
                            }
                        }
                        // The directory is stored even when the chooser was cancelled.
                        sourceProperties.setLastUsedDirectory(chooser.getCurrentDirectory().toString());
                    }
                });

                buttons.add(b);
            }

            // Create list
            JList l = new JList(models[i]);
            lists[i] = l;
            l.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            l.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    enableContextSensitiveButtons(l.getModel().getSize(), l.getSelectedIndex());
                }
            });

            // Adding, removing or swapping can change the size without any selection event; for
            // example, after remove-all the size drops to 0, which must disable Remove All.
            l.getModel().addListDataListener(new ListDataListener() {

                @Override
                public void intervalRemoved(ListDataEvent e) {
                    enableContextSensitiveButtons(l.getModel().getSize(), l.getSelectedIndex());
                }

                @Override
                public void intervalAdded(ListDataEvent e) {
                    enableContextSensitiveButtons(l.getModel().getSize(), l.getSelectedIndex());
                }

                @Override
                public void contentsChanged(ListDataEvent e) {
                    enableContextSensitiveButtons(l.getModel().getSize(), l.getSelectedIndex());
                }
            });

            l.setCellRenderer(new DefaultListCellRenderer() {

                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {

                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // Every row shows the configuration's add icon, while super has already set
                    // the row text from the path string.
                    setIcon(sc.addIcon);

                    return this;
                }
            });

            tabbedPane.addTab(configs[i].title, new JScrollPane(l));
        }

        // Create toolbar
        toolbarButtons = buttons.toArray(new JButton[buttons.size()]);

        // Store additional buttons
        this.additionalButtons = additionalButtons.clone();
    }

    /**
     * Lays out the toolbar, the tabs and the Ok/Cancel row, shows the modal dialog, and returns
     * only after it has been hidden and disposed.
     */
    public void show() {
        JPanel bar = new JPanel(new BorderLayout());

        JToolBar toolBar = new JToolBar();

        bar.add(toolBar, BorderLayout.CENTER);

        for (JButton button : toolbarButtons) {
            toolBar.add(button);
        }
        // Toolbar order: the add buttons, then remove and remove-all, then up and down, then the
        // caller's extra buttons, with a separator between each group.
        toolBar.addSeparator();
        toolBar.add(removeButton);
        toolBar.add(removeAllButton);

        toolBar.addSeparator();
        toolBar.add(upButton);
        toolBar.add(downButton);

        toolBar.addSeparator();
        for (JButton button : additionalButtons) {
            toolBar.add(button);
        }

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.add(tabbedPane, BorderLayout.CENTER);
        buttons.add(okButton);
        buttons.add(cancelButton);

        dialog.getContentPane().setLayout(new BorderLayout(5, 5));
        dialog.getContentPane().add(bar, BorderLayout.PAGE_START);
        dialog.getContentPane().add(main, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);

        // Enter triggers Ok through the root pane's default button.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
        dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A key-binding event comes from the root pane, so actionPerformed treats it like
                // Cancel: it hides the dialog without committing.
                SourcePathMaintenanceDialog.this.actionPerformed(e);
            }
        });

        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Because the dialog is modal, setVisible waits here until actionPerformed hides it, and
        // only then is it disposed.
        dialog.setVisible(true); // blocks here
        dialog.dispose();
    }

    /**
     * index is a tab or configuration index; the value is appended to that configuration's working
     * copy, so it reaches the caller only if Ok is pressed.
     */
    public void add(int index, String value) {
        models[index].add(value);
    }

    /**
     * Returns a new array of the current working copy, including edits that have not been
     * committed.
     */
    public String[] getEntries(int index) {
        return models[index].entries.toArray(new String[models[index].entries.size()]);
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Remove, remove-all and move return early and keep the dialog open; Ok commits and then hides
     * the dialog; Cancel and Escape only hide it.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == removeButton) {
            int index = tabbedPane.getSelectedIndex();

            if (index >= 0) {
                int selectedIndex = lists[index].getSelectedIndex();
                if (selectedIndex >= 0) {
                    models[index].remove(selectedIndex);
                }
            }
            return;
        } else if (e.getSource() == removeAllButton) {
            int index = tabbedPane.getSelectedIndex();

            if (index >= 0) {
                models[index].removeAll();
            }
            return;
        } else if ((e.getSource() == upButton) || (e.getSource() == downButton)) {
            int index = tabbedPane.getSelectedIndex();

            if (index >= 0) {
                int selectedIndex = lists[index].getSelectedIndex();
                if (selectedIndex >= 0) {
                    // Moving up from row 2 calls swap(2, 1) and then selects row 1; moving up from
                    // row 0 calls swap(0, -1), which returns false, so the selection stays where
                    // it is.
                    int offset = e.getSource() == upButton ? -1 : 1;
                    if (models[index].swap(selectedIndex, selectedIndex + offset)) {
                        lists[index].setSelectedIndex(selectedIndex + offset);
                    }
                }
            }
            return;
        } else if (e.getSource() == okButton) {
            // Ok commits every configuration, not just the visible tab.
            for (SourceConfiguration sc : configs) {
                sc.commitChanges();
            }
        } else {
            assert (e.getSource() == cancelButton) || (e.getSource() == dialog.getRootPane());
        }

        dialog.setVisible(false);
    }

    /**
     * With size 3 and selection 2, Remove, Remove All and Up are enabled and Down is disabled;
     * with no selection (-1), only Remove All can be enabled, and only when size > 0.
     */
    private void enableContextSensitiveButtons(int size, int selection) {
        removeButton.setEnabled(selection >= 0);
        removeAllButton.setEnabled(size > 0);

        upButton.setEnabled(selection >= 1);
        downButton.setEnabled(selection >= 0 && selection < size - 1);
    }

    /**
     * Wraps the given list without copying it and fires list events after each change, so the
     * JList repaints and the data listener updates the buttons.
     */
    private static class SourceListModel extends AbstractListModel {

        private final List<String> entries;

        private SourceListModel(List<String> entries) {
            this.entries = entries;
        }

        @Override
        public Object getElementAt(int index) {
            return entries.get(index);
        }

        @Override
        public int getSize() {
            return entries.size();
        }

        public void add(String e) {
            entries.add(e);
            // The new element's index is the last index, size - 1.
            fireIntervalAdded(this, entries.size() - 1, entries.size() - 1);
        }

        public void remove(int index) {
            entries.remove(index);
            fireIntervalRemoved(this, index, index);
        }

        public void removeAll() {
            // The old size is read before clear because the removal event needs the former last
            // index; with 4 entries it fires 0..3.
            int size = entries.size();
            entries.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }

        /**
         * Returns false and leaves the list unchanged if either index is out of range; otherwise
         * it swaps the two entries and reports the changed range in ascending order, so swap(3, 2)
         * fires 2..3.
         */
        public boolean swap(int index1, int index2) {
            if ((index1 < 0) || (index1 >= entries.size())) {
                return false;
            }
            if ((index2 < 0) || (index2 >= entries.size())) {
                return false;
            }

            String value1 = entries.get(index1);
            entries.set(index1, entries.get(index2));
            entries.set(index2, value1);

            int lower, higher;
            if (index1 < index2) {
                lower = index1;
                higher = index2;
            } else {
                lower = index2;
                higher = index1;
            }

            fireContentsChanged(this, lower, higher);

            return true;
        }
    }

    /**
     * Settings for one tab, plus two lists: initialEntries is the caller's list, kept by
     * reference, and entries is the copy that the dialog edits.
     */
    public static class SourceConfiguration {

        private final String title;
        private final String tooltip;
        private final boolean allowAdd;
        private final Icon addIcon;
        private final FileFilter filter;
        private final int fileSelectionMode;

        private final List<String> entries;
        private final List<String> initialEntries;

        public SourceConfiguration(String title, String tooltip, boolean allowAdd, Icon addIcon, FileFilter filter,
                int fileSelectionMode, List<String> entries) {
            this.title = title;
            this.tooltip = tooltip;
            this.allowAdd = allowAdd;
            this.addIcon = addIcon;
            this.filter = filter;
            this.fileSelectionMode = fileSelectionMode;
            this.initialEntries = entries;
            // Working on a copy means Cancel leaves the caller's list as it was.
            this.entries = new ArrayList<String>(entries);
        }

        /**
         * Replaces the contents of the caller's list in place, so anyone holding that list sees
         * the edits; the list must therefore support clear and addAll.
         */
        private void commitChanges() {
            initialEntries.clear();
            initialEntries.addAll(entries);
        }
    }
}
