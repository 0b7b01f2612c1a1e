/*
 * Builds a Swing window that turns dropped jar files into a browsable class-name dictionary, or
 * opens and saves dictionary files. A single Model class backs the tree in one of two modes: a
 * list of jar paths or a loaded ClassNameDictionary. Drops go through attachDropListener to
 * libsDroped or dictionaryDroped, which also swap the north toolbar. The build, load and save
 * steps run inside ProgressBarWindow, a modal dialog that does the work on its own thread and
 * pushes every UI change back to the event thread. Neither toolbar is shown until the first drop.
 */
package com.sap.jvm.profiling.dictionary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.sap.jvm.profiling.dictionary.ClassNameDictionary.ProgressReporter;

public class DictionaryBuilder {

  /**
   * Runs the reader.
   *
   * @param args - not used.
   */
  public static void main(String args[]) {
    // The system look and feel must be set before any component is created; if it fails, the trace
    // is printed and the default look stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setTitle("Dictionary Reader/Builder");
    frame.setSize(500, 500);
    // The constructor fills the frame's content pane and menu bar, so it must run before the frame
    // is made visible.
    new DictionaryBuilder(frame);
    frame.setVisible(true);
  }

  /** The this application's content panel. */
  private JTree contentTree;

  /** The main frame/window. */
  private JFrame frame;

  // Panels (toolbars)
  private JToolBar dictNaviePanel;
  /**
   * Shown only while a jar-list model is installed; it holds the build button.
   */
  private JToolBar libsNaviPanel;

  // Status bar
  private JLabel statusLabel;

  public DictionaryBuilder(JFrame frame) {
    this.frame = frame;
    frame.getContentPane().setLayout(new BorderLayout(0, 0));

    contentTree = new JTree(new Object[0]);
    JScrollPane scrolledTree = new JScrollPane(contentTree);
    contentTree.setBorder(new EmptyBorder(5, 5, 5, 5));
    scrolledTree.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
    // The root node (either the jar list or the dictionary) is hidden, so its children appear as
    // top-level rows.
    contentTree.setRootVisible(false);
    scrolledTree.setBackground(contentTree.getBackground());
    frame.getContentPane().add(scrolledTree, BorderLayout.CENTER);
    attachDropListener(contentTree);
    attachCellRenderer(contentTree);

    // Add tool bar
    dictNaviePanel = new JToolBar();
    dictNaviePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    final JTextField txtField = new JTextField(25);
    // Pressing Enter re-applies the filter, which also covers text changes made by deletion.
    txtField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Model model = ((Model)contentTree.getModel());
        model.filter(txtField.getText());
      }
    });
    // Only insertions refilter while typing; removeUpdate and changedUpdate are left empty.
    txtField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void removeUpdate(DocumentEvent e) {
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        Model model = ((Model)contentTree.getModel());
        model.filter(txtField.getText());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
    dictNaviePanel.add(txtField);
    createToolbarButton(
        Icons.getSaveIcon(),
        "Save Dictionary",
        dictNaviePanel,
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            final FileDialog dlg = new FileDialog(frame, "Save Dictionary", FileDialog.SAVE);
            dlg.setFile("*.dic");
            dlg.setVisible(true);
            // Dialog was cancelled
            if (dlg.getFile() == null) {
              return;
            }

            final Model model = ((Model)contentTree.getModel());
            // Constructing the window shows it modally and runs the save on a worker thread; this
            // call returns only after the save finishes.
            ProgressBarWindow window = new ProgressBarWindow(frame, contentTree.getBackground()) {
              @SuppressWarnings("synthetic-access")
              @Override
              void performWithProgress(ProgressReporter reporter) {
                // The directory from FileDialog is joined to the file name without a separator, so
                // the path relies on the directory string ending in one.
                model.dic.save(dlg.getDirectory() + dlg.getFile(), reporter);
              }
            };
          }
        });

    libsNaviPanel = new JToolBar();
    libsNaviPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    createToolbarButton(
        Icons.getDictionaryIcon(),
        "Build Dictionary",
        libsNaviPanel,
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Builds a fresh dictionary from every jar path in the current list model, reporting
            // progress through the dialog.
            ProgressBarWindow window = new ProgressBarWindow(frame, contentTree.getBackground()) {
              @SuppressWarnings("synthetic-access")
              @Override
              void performWithProgress(ProgressReporter reporter) {
                final ClassNameDictionary dic = new ClassNameDictionary();
                Model model = ((Model)contentTree.getModel());
                String[] jars = model.libs.toArray(new String[model.libs.size()]);
                ClassNameDictionary.appendJars(dic, jars, reporter);
                // Model, status and toolbar changes touch Swing components, so they are posted to
                // the event thread instead of being made on the worker thread.
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                contentTree.setModel(new Model(dic));
                // Types are counted as classes plus enums plus interfaces; for example 120, 5 and
                // 30 give "155 Types".
                int types =
                    dic.getStatistic().getClasses() + dic.getStatistic().getEnums() + dic.getStatistic().getInterfaces();
                showInfo(types + " Types " + dic.getStatistic().getMethods() + " Methods");
                frame.getContentPane().remove(libsNaviPanel);
                frame.getContentPane().add(dictNaviePanel, BorderLayout.NORTH);
                // After a toolbar is swapped, the pane has to be laid out, validated and
                // repainted, or the old bar stays on screen.
                frame.getContentPane().doLayout();
                frame.getContentPane().validate();
                frame.getContentPane().repaint();
                  }
                });
              }
            };
          }
        });

    JPanel statusBar = new JPanel();
    statusBar.setLayout(new FlowLayout(FlowLayout.LEFT, 7, 5));
    statusBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    statusLabel = new JLabel(" ");
    statusBar.add(statusLabel);
    frame.getContentPane().add(statusBar, BorderLayout.SOUTH);

    // Menu
    addMenuBar();
  }

  /**
   * Builds an AWT menu bar with an empty File menu and a Help menu; both help items share one
   * dispatcher that compares the event source.
   */
  private void addMenuBar() {
    MenuBar menuBar = new MenuBar();
    Menu fileMenu = new Menu("File");
    Menu helpMenu = new Menu("Help");
    menuBar.add(fileMenu);
    menuBar.add(helpMenu);
    MenuItem helpContents = new MenuItem("Help Contents...");
    helpMenu.add(helpContents);
    helpMenu.addSeparator();
    MenuItem helpAbout = new MenuItem("About DictionaryBuilder");
    helpMenu.add(helpAbout);

    ActionListener actionDispacher = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Both branches are empty, so choosing either help item currently does nothing.
        if (e.getSource() == helpContents) {
          // TODO: Help!
        } else if (e.getSource() == helpAbout) {
          // TODO: inform about!
        }

      }
    };

    frame.setMenuBar(menuBar);
    helpAbout.addActionListener(actionDispacher);
    helpContents.addActionListener(actionDispacher);
  }

  /**
   * Creates an icon-only button with a small margin and appends it to the given toolbar.
   */
  private void createToolbarButton(ImageIcon icon, String tooltip, JToolBar toolBar, ActionListener listener) {
    JButton but = new JButton(icon);
    but.setToolTipText(tooltip);
    but.setMargin(new Insets(2, 2, 2, 2));
    but.addActionListener(listener);
    toolBar.add(but);
  }

  /**
   * The status helpers set the status bar's icon and text together, so each message replaces the
   * previous one entirely.
   */
  private void showWarning(String warning) {
    statusLabel.setIcon(Icons.getWarningIcon());
    statusLabel.setText(warning);
  }

  private void showError(String error) {
    statusLabel.setIcon(Icons.getErrorIcon());
    statusLabel.setText(error);
  }

  private void showInfo(String info) {
    statusLabel.setIcon(Icons.getInfoIcon());
    statusLabel.setText(info);
  }

  private void attachCellRenderer(JTree contentContainer) {
    // Picks the label and icon from the node's runtime type. Strings are jar paths,
    // ClassNameDictionary is the root, and Package, Type and Method come from the loaded
    // dictionary.
    contentContainer.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
          boolean leaf, int row, boolean hasFocus) {
        JLabel label =
            (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (value instanceof String) {
          label.setText(value.toString());
          label.setIcon(Icons.getJarIcon());
        }
        if (value instanceof ClassNameDictionary) {
          label.setText("Dictionary");
        }
        if (value instanceof ClassNameDictionary.Package) {
          label.setText(((ClassNameDictionary.Package)value).getPackageName());
          label.setIcon(Icons.getPackageIcon());
        }
        if (value instanceof ClassNameDictionary.Type) {
          ClassNameDictionary.Type type = (ClassNameDictionary.Type)value;
          // A type matching none of the three kinds keeps the default icon from the superclass.
          if (type.isClass()) {
            label.setIcon(Icons.getClassIcon());
          } else if (type.isInterface()) {
            label.setIcon(Icons.getInterfaceIcon());
          } else if (type.isEnum()) {
            label.setIcon(Icons.getEnumIcon());
          }
          label.setText(((ClassNameDictionary.Type)value).getTypeName());
        }
        // Renders a method as its name, then its signature in parentheses, then the return type.
        // Constructors get the class icon and no return type.
        if (value instanceof ClassNameDictionary.Method) {
          ClassNameDictionary.Method m = (ClassNameDictionary.Method)value;
          StringBuilder result = new StringBuilder(m.getMethodName());
          result.append('(');
          result.append(m.getSignature());
          result.append(')');
          if (!m.isConstructor()) {
            result.append(m.getReturnType());
            label.setIcon(m.isStatic() ? Icons.getMethodStaticIcon() : Icons.getMethodIcon());
          } else {
            label.setIcon(Icons.getClassIcon());
          }
          label.setText(result.toString());
        }
        return label;
      }
    });
  }

  /**
   * Tree model with two modes. When libs is set, the root is the jar list and its children are
   * path strings. Otherwise the root is the dictionary, whose children are the packages passing
   * the filter, then types, then methods.
   */
  private static class Model implements TreeModel {
    List<String> libs;
    ClassNameDictionary dic;
    /**
     * Holds the packages currently visible under the dictionary root; the dictionary constructor
     * starts it with every package.
     */
    List<ClassNameDictionary.Package> filteredPackage = new ArrayList<ClassNameDictionary.Package>();

    public Model(ClassNameDictionary dic) {
      this.dic = dic;
      for (ClassNameDictionary.Package p : dic.packages) {
        filteredPackage.add(p);
      }
    }

    /**
     * The given list is kept, not copied, and later grows in place through updateLibs.
     */
    public Model(List<String> libs) {
      this.libs = libs;
    }

    /**
     * Refilters packages by a regular expression found anywhere in the package name; "util" keeps
     * "java.util.concurrent". If the pattern fails to compile, every package is shown.
     */
    void filter(String pattern) {
      try {
        filteredPackage.clear();
        Pattern filter = Pattern.compile(pattern);
        for (ClassNameDictionary.Package p : dic.packages) {
          if (filter.matcher(p.getPackageName()).find()) {
            filteredPackage.add(p);
          }
        }
      } catch (Exception e) {
        filteredPackage.addAll(dic.packages);
      }

      // Update UI/tree
      TreeModelEvent e = new TreeModelEvent(this, new Object[] { dic });
      for (TreeModelListener l : listeners) {
        l.treeStructureChanged(e);
      }
    }

    /**
     * Appends only paths not already present, compared with equals. For example, [a.jar] plus
     * [a.jar, b.jar] gives [a.jar, b.jar].
     */
    void updateLibs(List<String> newLibs) {
      for (String l : newLibs) {
        if (libs.indexOf(l) == -1) {
          libs.add(l);
        }
      }

      // Update UI/tree
      TreeModelEvent e = new TreeModelEvent(this, new Object[] { libs });
      for (TreeModelListener l : listeners) {
        l.treeStructureChanged(e);
      }
    }

    @Override
    public Object getChild(Object parent, int index) {
      // The jar list is matched by reference because a String child can never be a List, and a
      // plain instanceof test on List would be broader than needed.
      if (parent == libs) {
        return libs.get(index);
      }
      if (parent instanceof ClassNameDictionary) {
        return filteredPackage.get(index);
      }
      if (parent instanceof ClassNameDictionary.Package) {
        return ((ClassNameDictionary.Package)parent).types.get(index);
      }
      if (parent instanceof ClassNameDictionary.Type) {
        return ((ClassNameDictionary.Type)parent).methods.get(index);
      }
      // Unknown parents have no children, which matches getChildCount returning 0 and isLeaf
      // returning true for them.
      return null;
    }

    @Override
    public int getChildCount(Object parent) {
      if (parent == libs) {
        return libs.size();
      }
      if (parent instanceof ClassNameDictionary) {
        return filteredPackage.size();
      }
      if (parent instanceof ClassNameDictionary.Package) {
        return ((ClassNameDictionary.Package)parent).types.size();
      }
      if (parent instanceof ClassNameDictionary.Type) {
        return ((ClassNameDictionary.Type)parent).methods.size();
      }
      return 0;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
      if (parent == libs) {
        return libs.indexOf(child);
      }
      if (parent instanceof ClassNameDictionary) {
        return filteredPackage.indexOf(child);
      }
      if (parent instanceof ClassNameDictionary.Package) {
        return ((ClassNameDictionary.Package)parent).types.indexOf(child);
      }
      if (parent instanceof ClassNameDictionary.Type) {
        return ((ClassNameDictionary.Type)parent).methods.indexOf(child);
      }
      return -1;
    }

    @Override
    public boolean isLeaf(Object node) {
      // A root with no children reports itself as a leaf, so an empty filter result shows no
      // expand handle.
      if (node == libs) {
        return libs.isEmpty();
      }
      if (node instanceof ClassNameDictionary) {
        return filteredPackage.isEmpty();
      }
      if (node instanceof ClassNameDictionary.Package) {
        return ((ClassNameDictionary.Package)node).types.isEmpty();
      }
      if (node instanceof ClassNameDictionary.Type) {
        return ((ClassNameDictionary.Type)node).methods.isEmpty();
      }
      return true;
    }

    @Override
    public Object getRoot() {
      // A model built from a dictionary has a null libs field, so the choice of root alone selects
      // the mode.
      return libs != null ? libs : dic;
    }

    List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

    @Override
    public void addTreeModelListener(TreeModelListener l) {
      listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
      listeners.remove(l);
    }

    /**
     * Nodes are not editable, so edits coming back from the tree are ignored.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
  }

  /**
   * Shows the jar toolbar first. It then merges into the current model if that model is already a
   * jar list; otherwise it replaces a dictionary or the initial empty model with a new jar list.
   */
  private void libsDroped(List<String> libs) {
    frame.getContentPane().remove(dictNaviePanel);
    frame.getContentPane().add(libsNaviPanel, BorderLayout.NORTH);
    frame.getContentPane().doLayout();
    frame.getContentPane().validate();
    frame.getContentPane().repaint();

    // Add to existing model
    if (contentTree.getModel() instanceof Model) {
      Model model = (Model)contentTree.getModel();
      if (model.libs != null) {
        model.updateLibs(libs);
        return;
      }
    }

    // Replace model
    contentTree.setModel(new Model(libs));
  }

  /**
   * The bars are swapped once the dictionary has loaded. If load returns null, the previous model
   * and bar stay.
   */
  private void dictionaryDroped(final String path) {
    // Loading runs on the dialog's worker thread, and the bar swap and new model are posted back
    // to the event thread.
    ProgressBarWindow window = new ProgressBarWindow(frame, contentTree.getBackground()) {
      @SuppressWarnings("synthetic-access")
      @Override
      void performWithProgress(ProgressReporter reporter) {
        final ClassNameDictionary dic = ClassNameDictionary.load(path, reporter);
        if (dic != null) {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              frame.getContentPane().remove(libsNaviPanel);
              frame.getContentPane().add(dictNaviePanel, BorderLayout.NORTH);
              frame.getContentPane().doLayout();
              frame.getContentPane().validate();
              frame.getContentPane().repaint();
              contentTree.setModel(new Model(dic));
            }
          });
        }
      }
    };
  }

  private void attachDropListener(JTree contentContainer) {
    DropTargetListener dropTargetListener = new DropTargetListener() {

      // Decides acceptance from the first Java file-list flavor only. A single file must end in
      // "dic" or "jar"; for several files only the first is checked for "jar". If no file-list
      // flavor exists, the drag is neither accepted nor rejected here.
      @Override
      public void dragEnter(DropTargetDragEvent e) {
        try {
          Transferable tr = e.getTransferable();

          DataFlavor[] flavors = tr.getTransferDataFlavors();
          for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isFlavorJavaFileListType()) {
              // List
              List<?> files = (List<?>)tr.getTransferData(flavors[i]);
              if (files.size() == 1) {
                // The suffix test has no dot and is done in lower case, so "LIB.JAR" passes.
                String file = files.get(0).toString().toLowerCase();
                if (file.endsWith("dic") || file.endsWith("jar")) {
                  e.acceptDrag(e.getDropAction());
                } else {
                  e.rejectDrag();
                }
              } else {
                Iterator<?> iterator = files.iterator();
                if (iterator.hasNext()) {
                  Object f = iterator.next();
                  if (!f.toString().toLowerCase().endsWith("jar")) { //$NON-NLS-1$
                    e.rejectDrag();
                  } else {
                    e.acceptDrag(e.getDropAction());
                  }
                } else {
                  e.rejectDrag();
                }
              }

              return;
            }
          }
        } catch (Throwable t) {
          t.printStackTrace();
          e.rejectDrag();
        }
      }

      @Override
      public void dragExit(DropTargetEvent e) {
        // ignore
      }

      @Override
      public void dragOver(DropTargetDragEvent e) {
        // ignore
      }

      // A single file ending in "dic" (after trimming) opens as a dictionary. Any other list,
      // including a single jar, is added as jar paths through libsDroped.
      @Override
      public void drop(DropTargetDropEvent e) {
        try {
          Transferable tr = e.getTransferable();

          DataFlavor[] flavors = tr.getTransferDataFlavors();
          for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isFlavorJavaFileListType()) {
              // Now we accept the drop
              e.acceptDrop(e.getDropAction());

              // And we get the list
              List<?> transfereList = (List<?>)tr.getTransferData(flavors[i]);

              if (transfereList.size() == 1
                  && transfereList.get(0).toString().toLowerCase().trim().endsWith("dic")) { //$NON-NLS-1$
                // Dictionary
                dictionaryDroped(transfereList.get(0).toString());
                e.dropComplete(true);

              } else {
                // Update Libs
                List<String> libs = new ArrayList<String>();
                for (int j = 0; j < transfereList.size(); j++) {
                  libs.add(transfereList.get(j).toString());
                }
                libsDroped(libs);
                e.dropComplete(true);

              }
              return;
            }
          }

        } catch (Throwable t) {
          t.printStackTrace();
        }
      }

      @Override
      public void dropActionChanged(DropTargetDragEvent e) {
      }
    };

    // Creating the DropTarget registers it on the tree, so no reference has to be kept.
    new DropTarget(contentContainer, dropTargetListener);
  }

  // Sub classes /////////////////////////////////////////////

  public abstract static class ProgressBarWindow extends JDialog {
    private JProgressBar progressBar;

    public ProgressBarWindow(Frame frame, Color back) {
      super(frame, true);
      setModal(true);
      setUndecorated(true);
      setBackground(back);

      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.setBorder(new LineBorder(Color.LIGHT_GRAY, 1, false));
      add(mainPanel, BorderLayout.CENTER);

      // Add progress bar
      progressBar = new JProgressBar(0, 100);
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
      JPanel panel = new JPanel();
      panel.setBackground(back);
      panel.setLayout(new BorderLayout(5, 5));
      panel.add(progressBar, BorderLayout.CENTER);
      mainPanel.add(panel, BorderLayout.CENTER);
      panel.setBorder(new EmptyBorder(15, 15, 15, 15));

      final JLabel lblTask = new JLabel(" "); //$NON-NLS-1$
      panel.add(lblTask, BorderLayout.NORTH);
      final JLabel lblWork = new JLabel(" "); //$NON-NLS-1$
      panel.add(lblWork, BorderLayout.SOUTH);

      // Refresh the Cursor
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      for (Component c : frame.getComponents()) {
        c.setCursor(getCursor());
      }

      // Further changes
      setResizable(false);
      pack();
      // Width is three quarters of the frame, centered horizontally; the top edge sits at the
      // frame's vertical middle. For a 500x500 frame at (100,100), the dialog is 375 wide at
      // x=163, y=350.
      setSize((int)(frame.getWidth() * .75), getSize().height);
      setLocation(
          frame.getLocation().x + (frame.getWidth() / 2) - (getWidth() / 2),
          frame.getLocation().y + (frame.getHeight() / 2));
      // The user cannot close the dialog while work is running; only close() hides it.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      // Work
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
          performWithProgress(new ProgressReporter() {
            @Override
            public void error(String msg) {
              JOptionPane.showMessageDialog(null, msg, "Dictionary Error!", JOptionPane.ERROR_MESSAGE);
            }

            @Override
            public void worked(final int worked, final String message) {
              try {
                // invokeAndWait makes the worker wait until the bar and label are updated, so
                // updates stay in call order.
                SwingUtilities.invokeAndWait(new Runnable() {
                  @Override
                  public void run() {
                    progressBar.setValue(worked);
                    lblWork.setText(message);
                  }
                });
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void newTask(final int toWork, final String message) {
              try {
                SwingUtilities.invokeAndWait(new Runnable() {
                  @Override
                  public void run() {
                    // Resets the value before changing the maximum, so a new task always starts
                    // from an empty bar.
                    progressBar.setValue(0);
                    progressBar.setMaximum(toWork);
                    lblTask.setText(message);
                  }
                });
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
          } finally {
            // Posted from finally, so the dialog closes and the modal setVisible returns even when
            // the work throws.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                close();
              }
            });
          }
        }
      }).start();

      // Should be shown!
      setVisible(true);
    }

    /**
     * Must run on the event thread; it hides the dialog (releasing the blocked setVisible), clears
     * the cursors and frees native resources.
     */
    void close() {
      setVisible(false);
      for (Component c : getParent().getComponents()) {
        c.setCursor(null);
      }
      getParent().setCursor(null);
      dispose();
    }

    /**
     * Runs on the worker thread, not the event thread; implementations must post any Swing changes
     * through SwingUtilities.
     */
    abstract void performWithProgress(ProgressReporter reporter);
  }

}
