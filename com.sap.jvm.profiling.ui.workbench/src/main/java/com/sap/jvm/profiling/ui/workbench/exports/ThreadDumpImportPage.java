/*
 * Provides a wizard page where the user builds an ordered list of thread dump text files, checks
 * each one in the background for its first timestamp, and then imports them all. Each table row
 * carries a FileItem as its data. A background task per file parses the first timestamp, stores it
 * under the table lock and queues a UI refresh. A separate Animation thread, started in the
 * constructor, paints loader frames into rows that are still scanning. performImport hands the
 * eligible paths to a Job that parses them into files in the runtime temp directory and launches
 * each one offline; fileItemTable is the lock shared by the UI, scanner and animation threads.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.thread.ThreadDumpFactory;
import com.sap.jvm.profiling.thread.ThreadDumpFileParser;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ProgressListenerImpl;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressService;

public class ThreadDumpImportPage extends WizardPage {

  /**
   * Column indexes used by setText, setImage and getColumn; they must match the order in which
   * createControl creates the three columns.
   */
  private static final int ODERNUMBER_COLUMN = 0;
  private static final int FILENAME_COLUMN = 1;
  private static final int TIMESTAMP_COLUMN = 2;

  /**
   * Captured once when the class loads, so every timestamp is formatted in the default zone of
   * that moment.
   */
  private static final TimeZone timezone = TimeZone.getDefault();

  private Button moveUpButton;
  private Button moveDownButton;
  private Button removeButton;
  private Button clearButton;

  private Table fileItemTable;

  /**
   * Data object attached to each TableItem with setData; rows are matched to it by identity, and
   * move operations swap these objects between rows.
   */
  class FileItem {
    private File file;
    private long timestamp = 0;
    /**
     * Starts true and is cleared only by setTimestamp. It is volatile because the scanner thread
     * writes it while the UI and animation threads read it.
     */
    private volatile boolean scanning = true;

    public FileItem(String filePath) {
      this.file = new File(filePath);
    }

    public String getFilePath() {
      return file.getPath();
    }

    public String getFileName() {
      return file.getName();
    }

    public long getTimestamp() {
      return timestamp;
    }

    /**
     * The scanner calls this while holding the table lock, so readers that also hold the lock see
     * the flag and the timestamp change together.
     */
    public void setTimestamp(long timestamp) {
      this.scanning = false;
      this.timestamp = timestamp;
    }

    public boolean isScanning() {
      return scanning;
    }
  }

  /**
   * Fills all three columns of one row from its FileItem. The order column is 1-based, so index 0
   * shows "1". After the scan, a positive timestamp is formatted, 0 shows a warning, and a
   * negative value shows an error. While scanning, only the text and colour are set here, and the
   * loader image comes from Animation.
   */
  private static void refreshTableItem(TableItem tableItem, int index) {

    if (tableItem.isDisposed()) {
      return;
    }

    FileItem fileItem = (FileItem) tableItem.getData();
    assert (fileItem != null);

    tableItem.setText(ODERNUMBER_COLUMN, Integer.toString(index + 1));
    String file = fileItem.getFileName() + " (" + fileItem.getFilePath() + ")";
    tableItem.setText(FILENAME_COLUMN, file);

    if (!fileItem.isScanning()) {
      long timestamp = fileItem.getTimestamp();
      if (timestamp > 0) {
        // Clears the last loader frame that Animation may have left in this cell.
        tableItem.setImage(TIMESTAMP_COLUMN, null);
        tableItem.setForeground(TIMESTAMP_COLUMN, tableItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        String time = DataFormatter.getTimeStampLong(timestamp, timezone);
        tableItem.setText(TIMESTAMP_COLUMN, time);
      }
      else if (timestamp == 0) {
        tableItem.setForeground(TIMESTAMP_COLUMN, tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
        tableItem.setImage(TIMESTAMP_COLUMN, ProfilingIconsPlugin.getImage("decorators/warning.gif"));
        tableItem.setText(TIMESTAMP_COLUMN, I18n._ts(TextType.XMSG, "<no timestamp found>"));
      }
      else {
        tableItem.setForeground(TIMESTAMP_COLUMN, tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
        tableItem.setImage(TIMESTAMP_COLUMN, ProfilingIconsPlugin.getImage("navigation/delete.gif"));
        tableItem.setText(TIMESTAMP_COLUMN, I18n._ts(TextType.XMSG, "<no thread dump>"));
      }

    }
    else {
      tableItem.setForeground(TIMESTAMP_COLUMN, tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
      tableItem.setText(TIMESTAMP_COLUMN, I18n._ts(TextType.XMSG, "<scanning>"));
    }

  }

  /**
   * Called on the UI thread once a scan finishes. The row is found again by identity, because rows
   * may have been moved, removed or cleared since the scan began; in those cases it returns
   * without doing anything.
   */
  private void refreshFileItem(FileItem fileItem) {
    // synchronized so the table cannot be disposed while it is being updated
    synchronized (fileItemTable) {
      if (fileItemTable.isDisposed()) {
        return;
      }
      TableItem item = getTableItem(fileItem);
      if (item == null || item.isDisposed()) {
        return;
      }
      // The row's current position is recomputed so the order number matches where the item sits
      // now.
      int index = -1;
      for (int i = 0; i < fileItemTable.getItemCount(); ++i) {
        if (fileItemTable.getItem(i) == item) {
          index = i;
          break;
        }
      }
      refreshTableItem(item, index);
    }
  }

  /**
   * Compares with ==, so only the exact FileItem instance matches, not one with an equal path.
   */
  private TableItem getTableItem(FileItem fileItem) {
    for (int i = 0; i < fileItemTable.getItemCount(); ++i) {
      TableItem item = fileItemTable.getItem(i);
      if (item.getData() == fileItem) {
        return item;
      }
    }
    return null;
  }

  /**
   * Used to reject duplicates. Paths match only as identical strings, so two spellings of the same
   * file are both accepted.
   */
  private TableItem getTableItem(String filePath) {
    for (int i = 0; i < fileItemTable.getItemCount(); ++i) {
      TableItem item = fileItemTable.getItem(i);
      FileItem fileItem = (FileItem) item.getData();
      if (fileItem.getFilePath().equals(filePath)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Removing a row shifts the rows below it, so every row is renumbered; removing index 1 of four
   * rows turns "3" and "4" into "2" and "3".
   */
  private void removeFileItem(int index) {
    synchronized (fileItemTable) {
      fileItemTable.remove(index);
      for (int i = 0; i < fileItemTable.getItemCount(); i++) {
        TableItem tableItem = fileItemTable.getItem(i);
        refreshTableItem(tableItem, i);
      }
    }
  }

  /**
   * Each path that is not yet in the table gets a row in the scanning state, a background scan and
   * a wake-up of the animation. Duplicates are skipped, and one warning covering all of them is
   * shown after the lock is released.
   */
  private void appendFileItems(String items[]) {
    boolean alreadyAdded = false;
    synchronized (fileItemTable) {
      for (String path : items) {
        if (getTableItem(path) == null) {
          FileItem fileItem = new FileItem(path);
          TableItem newItem = new TableItem(fileItemTable, SWT.DEFAULT);
          newItem.setData(fileItem);
          // The new row is always last, so its index is the item count minus one.
          refreshTableItem(newItem, fileItemTable.getItemCount() - 1);
          startScanningFileItem(fileItem);
          animation.setScanning(true);
        }
        else {
          alreadyAdded = true;
        }
      }
    }
    if (alreadyAdded) {
      MessageDialog.openWarning(getShell(), I18n._s("Can't add import files"), I18n
          ._s("Some of the specified files are already added to the table!"));
    }
  }

  /**
   * Runs the timestamp parse on a worker thread so the UI does not block. SWT widgets may only be
   * touched on the display thread, so the refresh is posted with asyncExec. refreshTableItem reads
   * the stored value as positive = timestamp, 0 = none found, negative = not a thread dump.
   */
  public void startScanningFileItem(final FileItem fileItem) {
    ThreadRunner.run(new Runnable() {

      @Override
      public void run() {
        String fileName = fileItem.getFilePath();
        ThreadDumpFileParser parser = ThreadDumpFactory.create();
        final long timestamp = parser.parseFirstTimestamp(fileName);
        synchronized (fileItemTable) {
          fileItem.setTimestamp(timestamp);
        }

        Display.getDefault().asyncExec(new Runnable() {

          @Override
          public void run() {
            refreshFileItem(fileItem);
          }

        });

      }

    });
  }

  /**
   * Scans still running for removed items later find no row in refreshFileItem and do nothing.
   */
  private void removeAll() {
    synchronized (fileItemTable) {
      fileItemTable.removeAll();
    }
  }

  /**
   * Swaps the FileItem data of the selected row and the one above it instead of moving widgets,
   * then renumbers every row and moves the selection with the item; for index 2, rows 2 and 1 swap
   * and row 1 becomes selected. It returns false for index 0 or -1 (no selection).
   */
  private boolean moveUpFileItem(int index) {
    synchronized (fileItemTable) {
      if (index > 0 && index < fileItemTable.getItemCount()) {
        TableItem item1 = fileItemTable.getItem(index);
        TableItem item2 = fileItemTable.getItem(index - 1);
        Object tmp = item1.getData();
        item1.setData(item2.getData());
        item2.setData(tmp);
        for (int i = 0; i < fileItemTable.getItemCount(); i++) {
          TableItem tableItem = fileItemTable.getItem(i);
          refreshTableItem(tableItem, i);
        }
        fileItemTable.select(index - 1);
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Mirror of moveUpFileItem: the index must be below the last row, so with 3 rows only indexes 0
   * and 1 move down.
   */
  private boolean moveDownFileItem(int index) {
    synchronized (fileItemTable) {
      if (index >= 0 && index < fileItemTable.getItemCount() - 1) {
        TableItem item1 = fileItemTable.getItem(index);
        TableItem item2 = fileItemTable.getItem(index + 1);
        Object tmp = item1.getData();
        item1.setData(item2.getData());
        item2.setData(tmp);
        for (int i = 0; i < fileItemTable.getItemCount(); i++) {
          TableItem tableItem = fileItemTable.getItem(i);
          refreshTableItem(tableItem, i);
        }
        fileItemTable.select(index + 1);
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Built during field initialisation, before the constructor body. Its constructor loads frames
   * with Display.getCurrent(), which is only non-null on a UI thread.
   */
  private final Animation animation = new Animation();

  public ThreadDumpImportPage() {
    super("IPF", I18n._s("Add text files containing thread dumps"), ProfilingIconsPlugin
        .getImageDescriptor("profiling/items_import_wiz.png"));
    // The animation thread starts idle, blocked in waitScanning, until appendFileItems reports a
    // scan; it runs until stop() is called from the dispose listener.
    ThreadRunner.run(animation);
  }

  @Override
  public void createControl(Composite parent) {

    // Stopping the animation when the parent is disposed lets its thread leave its loop and
    // dispose the frame images.
    parent.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        animation.stop();
      }

    });

    Composite content = new Composite(parent, SWT.NONE);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    content.setLayout(new GridLayout(2, false));

    ViewForm form = new ViewForm(content, SWT.BORDER | SWT.FLAT);
    form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // Attached to the table and to the file name and timestamp columns, so any resize makes the
    // timestamp column take the remaining width.
    ControlListener resizeListener = new ControlListener() {

      @Override
      public void controlMoved(ControlEvent e) {
        return;
      }

      @Override
      public void controlResized(ControlEvent e) {
        resizeColumns();
      }

    };

    fileItemTable = new Table(form, SWT.FULL_SELECTION | SWT.SINGLE);
    fileItemTable.setHeaderVisible(true);
    fileItemTable.setLinesVisible(true);
    fileItemTable.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        updateControls();
      }
    });
    fileItemTable.addControlListener(resizeListener);

    // The order column is packed to its header width and cannot be resized.
    TableColumn colOrder = new TableColumn(fileItemTable, SWT.NONE);
    colOrder.setText(I18n._ts(TextType.XCOL, "Order"));
    colOrder.setToolTipText(I18n._s("Defines the order in which the files are imported"));
    colOrder.pack();
    colOrder.setResizable(false);

    TableColumn colFileName = new TableColumn(fileItemTable, SWT.NONE);
    colFileName.setText(I18n._ts(TextType.XCOL, "Text file with thread dumps"));
    colFileName.setToolTipText(I18n._s("Full path to a text file containing thread dumps"));
    colFileName.pack();
    colFileName.addControlListener(resizeListener);

    TableColumn colTimestamp = new TableColumn(fileItemTable, SWT.NONE);
    colTimestamp.setText(I18n._ts(TextType.XCOL, "Timestamp"));
    colTimestamp.setToolTipText(I18n._s("Timestamp of the first thread dump in file"));
    // 210 is only the starting width; resizeColumns replaces it once the table has a client area.
    colTimestamp.setWidth(210);
    colTimestamp.addControlListener(resizeListener);
    colTimestamp.setResizable(false);

    form.setContent(fileItemTable);

    createButtons(content);

    setControl(content);
    // No rows exist yet, so this marks the page incomplete and disables the row buttons.
    updatePage();
  }

  private void createButtons(Composite parent) {

    Composite buttonsCmp = new Composite(parent, SWT.NONE);
    buttonsCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
    buttonsCmp.setLayout(new GridLayout());

    Button butAdd = new Button(buttonsCmp, SWT.NONE);
    butAdd.setText(I18n._ts(TextType.XBUT, "Add"));
    butAdd.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    butAdd.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // getFileNames returns bare names relative to the dialog's filter path, so full paths are
        // rebuilt by joining the two.
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        dlg.setFilterExtensions(new String[] { getFileExtension() });
        dlg.open();
        String[] files = dlg.getFileNames();
        for (int i = 0; i < files.length; ++i) {
          files[i] = dlg.getFilterPath() + File.separator + files[i];
        }
        // Negating compareTo sorts the paths in descending order; "a.txt" and "b.txt" are added as
        // b then a, which sets their import order.
        Arrays.sort(files, new Comparator<String>() {
          @Override
          public int compare(String lhs, String rhs) {
            return -lhs.compareTo(rhs);
          }
        });
        appendFileItems(files);
        updatePage();
      }
    });

    removeButton = new Button(buttonsCmp, SWT.NONE);
    removeButton.setText(I18n._ts(TextType.XBUT, "Remove"));
    removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    removeButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The button is enabled only while a row is selected (see updateControls). Re-selecting
        // the same index after removal selects the row that moved up into that position.
        assert (fileItemTable.getSelectionCount() == 1);
        int index = fileItemTable.getSelectionIndex();
        removeFileItem(index);
        fileItemTable.select(index);
        updatePage();
      }
    });

    clearButton = new Button(buttonsCmp, SWT.NONE);
    clearButton.setText(I18n._ts(TextType.XBUT, "Clear"));
    clearButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
    clearButton.setEnabled(false);
    clearButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        removeAll();
        updatePage();
      }
    });

    moveUpButton = new Button(buttonsCmp, SWT.PUSH);
    moveUpButton.setText(I18n._ts(TextType.XBUT, "Move Up"));
    moveUpButton.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
    moveUpButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int index = fileItemTable.getSelectionIndex();
        // The result is not needed, because updatePage re-evaluates the buttons from the new
        // selection either way.
        @SuppressWarnings("unused")
        boolean changed = moveUpFileItem(index);
        updatePage();
      }
    });

    moveDownButton = new Button(buttonsCmp, SWT.PUSH);
    moveDownButton.setText(I18n._ts(TextType.XBUT, "Move down"));
    moveDownButton.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
    moveDownButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int index = fileItemTable.getSelectionIndex();
        @SuppressWarnings("unused")
        boolean changed = moveDownFileItem(index);
        updatePage();
      }
    });
  }

  /**
   * Enables buttons from the selection; with 3 rows and index 2 selected, Move Down is disabled
   * and Move Up and Remove are enabled. Clear depends only on the row count.
   */
  private void updateControls() {
    int index = fileItemTable.getSelectionIndex();
    moveDownButton.setEnabled(index >= 0 && index < fileItemTable.getItemCount() - 1);
    moveUpButton.setEnabled(index > 0);
    removeButton.setEnabled(index >= 0);
    clearButton.setEnabled(fileItemTable.getItemCount() > 0);
  }

  /**
   * The timestamp width is the client width minus the other two columns; for example 600 - 40 -
   * 350 = 210. It is skipped while the width is 0, before the first layout.
   */
  private void resizeColumns() {
    int tableWidth = fileItemTable.getClientArea().width;
    if (tableWidth > 0) {
      int orderColWidth = fileItemTable.getColumn(ODERNUMBER_COLUMN).getWidth();
      int fileNameWidth = fileItemTable.getColumn(FILENAME_COLUMN).getWidth();
      int newTimeStampWidth = tableWidth - orderColWidth - fileNameWidth;
      fileItemTable.getColumn(TIMESTAMP_COLUMN).setWidth(newTimeStampWidth);
    }
  }

  /**
   * The page counts as complete as soon as at least one row exists, whatever the scan results.
   */
  private void updatePage() {
    updateControls();
    if (fileItemTable.getItemCount() == 0) {
      setPageComplete(false);
    }
    else {
      setPageComplete(true);
    }
    setErrorMessage(null);
  }

  /**
   * Filter pattern for the Add dialog; "*" lists every file.
   */
  protected String getFileExtension() {
    return "*";
  }

  /**
   * Collects the files still scanning or with a timestamp of 0 or more, in table order, so rows
   * marked "no thread dump" are left out. With none left it does nothing. It returns true in every
   * case, and problems are reported through dialogs.
   */
  public boolean performImport() {
    IWorkbench workbench = ProfilingWorkbenchPlugin.getDefault().getWorkbench();
    try {
      final List<String> importFileList = new LinkedList<String>();

      synchronized (fileItemTable) {
        for (int i = 0; i < fileItemTable.getItemCount(); i++) {
          FileItem fileItem = (FileItem) fileItemTable.getItem(i).getData();
          if (fileItem != null) {
            if (fileItem.isScanning() || fileItem.getTimestamp() >= 0) {
              importFileList.add(fileItem.getFilePath());
            }
          }
        }
      }

      final String[] importFiles = importFileList.toArray(new String[0]);

      if (importFiles.length == 0) {
        return true;
      }

      // The log is named after the first file and placed in the temp directory with the extension
      // replaced; "server.txt" yields "<temp>/server.log".
      String importName = new File(importFiles[0]).getName();
      File tmpDir = ProfilingRuntime.getRuntime().getTempDirectory();

      String destFileName = tmpDir.getAbsolutePath() + File.separator + importName;
      final int suffixIndex = destFileName.lastIndexOf('.');
      final int slashIndex = destFileName.lastIndexOf('\\');
      // The dot is stripped only when it follows the last backslash, so a dot in a folder name of
      // a backslash-separated path is kept.
      if ((suffixIndex > 0) && (suffixIndex > slashIndex)) {
        destFileName = destFileName.substring(0, suffixIndex);
      }
      final String destFileLog = destFileName + ".log";

      String taskName = importFiles.length > 1 ? I18n._s("Import thread dump files") : I18n
          ._s("Import the thread dump file");

      // Parsing runs in this Job off the UI thread, and every dialog or launch inside it goes
      // through syncExec.
      final Job job = new Job(taskName) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {

          if (monitor.isCanceled()) {
            return Status.OK_STATUS;
          }

          final ProgressReporter reporter = new ProgressReporter();
          reporter.addListener(new ProgressListenerImpl(monitor, taskName));

          ThreadDumpFileParser parser = ThreadDumpFactory.create();
          final String[] generatedFiles = parser.parseProfilingFiles(importFiles, tmpDir.getAbsolutePath(), null,
              destFileLog, 1, 6, 0, reporter);

          // A null or empty result means no profiling file was produced. The user may open the log
          // in an editor, a failure to open it is ignored, and the job ends with CANCEL_STATUS.
          if (generatedFiles == null || generatedFiles.length == 0) {
            Display.getDefault().syncExec(new Runnable() {

              @Override
              public void run() {
                boolean result = MessageDialog.openQuestion(getShell(), I18n._s("Import Error"), I18n
                    ._s("The import could not be performed. Do you like to open the log file?"));
                if (result) {
                  IFileStore store = EFS.getLocalFileSystem().getStore(new Path(destFileLog));
                  try {
                    IDE.openEditorOnFileStore(ProfilingWorkbenchPlugin.getActiveWorkbenchPage(), store);
                  }
                  catch (PartInitException e) {
                    // ignore
                  }
                }
              }
            });
            return Status.CANCEL_STATUS;
          }

          // The listener is created with the generated files before any launch and unregistered
          // only after every launchOffline call has returned.
          TheProfilingSessionListener sessionListener = new TheProfilingSessionListener(generatedFiles);

          Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
              // Each generated file is launched offline on the UI thread, in the order the parser
              // returned them.
              for (String prfFile : generatedFiles) {
                ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor().launchOffline(prfFile);
              }
            }

          });

          sessionListener.unregisterProfilingSessionListener();

          return Status.OK_STATUS;
        }

      };

      // The job is shown in a progress dialog on the active window before it is scheduled.
      job.setPriority(Job.INTERACTIVE);
      IProgressService progressService = workbench.getProgressService();
      progressService.showInDialog(workbench.getActiveWorkbenchWindow().getShell(), job);
      job.schedule();
    }
    catch (Exception e) {
      MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(), I18n._s("Import Error"),
          I18n._s("The import could not be performed: {0}", new Object[] { e.getMessage() }));
    }

    return true;
  }

  /**
   * Runs on its own thread and waits until setScanning(true). Each cycle paints the current frame
   * into the timestamp cell of every scanning row on the UI thread, then waits out that frame's
   * delay. When no row is scanning any more it goes back to waiting.
   */
  private class Animation implements Runnable {
    private Image[] images;
    private int[] delay;
    private int progress = 0;
    /**
     * Volatile because stop() sets it from the UI thread while the animation thread polls it.
     */
    volatile boolean run = true;
    private boolean scanning = false;

    /**
     * Loads every frame of the loader GIF as an Image together with its delay, which GIF stores in
     * hundredths of a second; run() disposes the images when it ends.
     */
    Animation() {
      ImageLoader loader = new ImageLoader();
      loader.load(ImageRepository.getImageInputStream("navigation/loader.gif"));
      images = new Image[loader.data.length];
      delay = new int[images.length];
      for (int i = 0; i < images.length; i++) {
        ImageData imageData = loader.data[i];
        delay[i] = loader.data[i].delayTime;
        images[i] = new Image(Display.getCurrent(), imageData);
      }
    }

    /**
     * notifyAll wakes a thread blocked in waitScanning so it re-checks the flags.
     */
    public synchronized void setScanning(boolean hasScanning) {
      this.scanning = hasScanning;
      notifyAll();
    }

    /**
     * Blocks while nothing is scanning and the thread should keep running. Interrupts are ignored
     * and the condition is checked again.
     */
    private synchronized void waitScanning() {
      while (!scanning && run) {
        try {
          wait();
        }
        catch (InterruptedException e) {
          ;
        }
      }
    }

    /**
     * Clearing run alone would leave the thread stuck in wait(), so setScanning(true) wakes it to
     * see run is false and exit.
     */
    private void stop() {
      run = false;
      setScanning(true);
    }

    public void run() {
      try {
        while (run) {
          waitScanning();
          Display.getDefault().syncExec(new Runnable() {
            public void run() {
              synchronized (fileItemTable) {
                // Skipped once the table is gone or stop() has been called, so no disposed widget
                // is touched.
                if (fileItemTable.isDisposed() || !run) {
                  return;
                }
                boolean hasProgress = false;

                for (int i = 0; i < fileItemTable.getItemCount(); i++) {
                  FileItem fileItem = (FileItem) fileItemTable.getItem(i).getData();
                  if (fileItem != null && fileItem.isScanning()) {
                    TableItem tableItem = fileItemTable.getItem(i);
                    if (!tableItem.isDisposed()) {
                      tableItem.setImage(TIMESTAMP_COLUMN, images[progress]);
                      hasProgress = true;
                    }
                  }
                }
                // The frame advances only when at least one row was painted, and wraps to 0 after
                // the last frame.
                if (hasProgress) {
                  ++progress;
                  if (progress >= images.length) {
                    progress = 0;
                  }
                }
                // Reporting false when no row is scanning makes the next waitScanning block. The
                // table lock is always taken before the Animation monitor, as in appendFileItems.
                setScanning(hasProgress);
              }
            }

          });

          // Waits delay[progress] * 10 ms, converting GIF hundredths to milliseconds, in sleeps of
          // delay[progress] ms so stop() is noticed; a delay of 10 gives 100 ms in ten sleeps. A
          // delay of 0 skips the wait.
          long currentTime = System.currentTimeMillis();
          while (run && (currentTime + (delay[progress] * 10)) > System.currentTimeMillis()) {
            try {
              Thread.sleep(delay[progress]);
            }
            catch (InterruptedException e) {
              ;
            }
          }
        }
      }
      catch (Exception e) {
        // Any exception ends the animation thread after being traced.
        Trace.error(e.getMessage());
      }
      finally {
        // The frames are released however the loop ends.
        for (Image img : images) {
          img.dispose();
        }
      }
    }
  };
}
