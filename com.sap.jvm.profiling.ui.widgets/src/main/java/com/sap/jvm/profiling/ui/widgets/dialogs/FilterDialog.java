package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.ListDialog.FilteredResult;
import com.sap.jvm.profiling.ui.widgets.dialogs.ListDialog.ListItem;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * dialog for adding a filter pattern. The user can enter an arbitrary filter string.
 */
public class FilterDialog {

  //  constants

  // description texts
  private static final String DESCR_PATTERN = I18n._s("filter pattern (matching names will be shown):");
  /**
   * Heading for the item list, passed only by the overload that takes items.
   */
  private static final String DESCR_ITEMS = I18n._s("Select the elements to be filtered:");
  private static final String INFO_PATTERN = I18n._s("The pattern is a regular expression matching the \nitems which have to be shown");


  /**
   * Opens the filter dialog.
   *
   * @param parentShell  the parent shell for the dialog
   * @param title        dialog title
   * @return the entered filter pattern, or null if the dialog was not confirmed
   */
  public static String showDialog(Shell parentShell, String title) {
    // Pattern-only variant: no item list is passed, and only the typed pattern is returned.
    ListDialog<String> dlg = new ListDialog<String>(parentShell, title, ProfilingIconsPlugin.getImage("navigation/filter.gif"), DESCR_PATTERN, INFO_PATTERN_1, INFO_PATTERN_2); // $NON-NLS-1$
    if(dlg.open() == Window.OK) {
      // Read from the dialog after it has closed with OK.
      return dlg.pattern;
    }
    return null;
  }


  /**
   * Opens the filter dialog.
   *
   * @param parentShell  the parent shell for the dialog
   * @param title        dialog title
   * @param items list of items to be inserted into the filter list
   * @return the filter result, or null if the dialog was not confirmed
   */
  public static <T> FilteredResult<T> showDialog(Shell parentShell, String title, List<ListItem<T>> items) {
    return showDialog( parentShell,  title,  items, false);
  }

  /**
   * Opens the filter dialog.
   *
   * @param parentShell  the parent shell for the dialog
   * @param title        dialog title
   * @param items list of items to be inserted into the filter list
   * @param patternToItems flag passed to the list dialog for applying the pattern to the items
   * @return the filter result, or null if the dialog was not confirmed
   */
  public static <T> FilteredResult<T> showDialog(Shell parentShell, String title, List<ListItem<T>> items, boolean patternToItems) {
    // The two info lines come from INFO_PATTERN split at its line break.
    final ListDialog<T> dlg = new ListDialog<T>(parentShell, title, ProfilingIconsPlugin.getImage("navigation/filter.gif"), DESCR_PATTERN, DESCR_ITEMS, INFO_PATTERN_1, INFO_PATTERN_2, patternToItems, false, items); // $NON-NLS-1$
    if(dlg.open() == Window.OK) {
      // Every method reads the captured dialog's fields at call time.
      return new FilteredResult<T>() {

        @Override
        public List<T> itemValues() {
          return dlg.selectedValues;
        }

        @Override
        public String patternValue() {
          return dlg.pattern;
        }

        @Override
        public int getItemsCount() {
          // A null selection counts as zero items, although itemValues itself can still return
          // null.
          return dlg.selectedValues == null ? 0 : dlg.selectedValues.size();
        }

      };
    }
    return null;
  }

  /**
   * Assigned in the static block below. INFO_PATTERN is declared above it, so it is already
   * initialized when the split runs.
   */
  private static final String INFO_PATTERN_1;
  private static final String INFO_PATTERN_2;
  static {
    // A translation without "\n" yields one element, which leaves INFO_PATTERN_2 null.
    String[] split = INFO_PATTERN.split("\n");
    INFO_PATTERN_1 = split[0];
    INFO_PATTERN_2 = split.length > 1 ? split[1] : null;
  }

}
