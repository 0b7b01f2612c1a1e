/*
 * Keeps a rolling log of opened views in up to four files, action0.log to action3.log, in the
 * workspace directory. On the first write after the class is loaded, the existing files are
 * shifted one slot older and the oldest is replaced; after that, entries are appended to
 * action0.log. viewOpened builds each entry from the session configuration and from the resource
 * name elements of the opened controller and its parent. add copies whichever of the four files
 * exist into a LogDataCollector.
 */
package com.sap.jvm.profiling.ui.workbench.util;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public final class ActionRecorder {
  /**
   * Set after the first rotation, so later writes in the same process append to the same
   * action0.log.
   */
  private static boolean initialized = false; 
  
  public static void add(LogDataCollector collector) throws IOException {
    // Files are added from newest to oldest; the private overload skips any that do not exist.
    add(collector, "action0.log");
    add(collector, "action1.log");
    add(collector, "action2.log");
    add(collector, "action3.log");
  }

  private static void add(LogDataCollector collector, String name) throws IOException {
    File dir = ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory();
    File file = new File(dir, name);
    if(file.exists()) {
      collector.addFile(file);
    }
  }

  public static void viewOpened(final ResourceController controller) {
    // This lookup sits outside the try, and config is dereferenced for the header lines below.
    Configuration config = ProfilingWorkbenchPlugin.getDefault().getSessionManager().getProfilingConfiguration(controller.getResourceName().getSession());
    try {
      ResourceController parent = controller.getParent();
      
      String[] parentLines = getLinesForController(parent);
      String[] controllerLines = getLinesForController(controller);
      // Four fixed lines plus both listings. For example, a parent with 2 elements and a
      // controller with 3 gives 9 lines, with the "Opened controller" marker at index 5 and the
      // controller lines at 6 to 8.
      String[] lines = new String[4 + parentLines.length + controllerLines.length];
      lines[0] = "Session Id: "+config.getUniqueIdentifier();
      lines[1] = "Config Name: "+config.getName()+" ("+config.getDisplayName()+")";
      lines[2] = "Parent of opened controller";
      System.arraycopy(parentLines, 0, lines, 3, parentLines.length);
      lines[parentLines.length+3] = "Opened controller";
      System.arraycopy(controllerLines, 0, lines, 4+parentLines.length, controllerLines.length);
      
      write(lines);
    } catch(IOException e) {
      Trace.error("Could not get parent controller of "+controller.toString(), new Object[]{e});
    }
  }

  private static String[] getLinesForController(ResourceController controller) {
    if(controller == null) {
      // A missing parent shows as one placeholder line, which the array size in viewOpened counts
      // as one.
      return new String[]{"<none>"};
    }
    ResourceNameElement[] elements = controller.getResourceName().getElements();
    String[] result = new String[elements.length];
    for(int i=0;i<result.length;i++) {
      // Pads the 1-based index with four spaces and keeps the last four characters, so element 12
      // becomes "  12" and the line reads "    12: ...".
      String index = "    " +(i+1);
      result[i] = "  " + index.substring(index.length() - 4) + ": " + elements[i].toString();
    }
    return result;
  }

  /**
   * Synchronized so that the one-time rotation and the appends from different threads do not
   * interleave.
   */
  private synchronized static void write(String... lines) {
    if(!initialized) {
      // Order matters: action2 moves to action3 before action1 moves into action2, so no file is
      // replaced before it has been shifted.
      moveIfPresent("action2.log", "action3.log");
      moveIfPresent("action1.log", "action2.log");
      moveIfPresent("action0.log", "action1.log");
      initialized = true;
    }
    try {
      File dir = ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory();
      File file = new File(dir, "action0.log");
      // Opened in append mode, so each entry, headed by the current time in the default locale's
      // long format, follows the earlier ones from this run.
      FileOutputStream fos = new FileOutputStream(file, true);
      PrintWriter pw = new PrintWriter(fos);
      Date date = new Date(System.currentTimeMillis());
      DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
      pw.println("Action at "+dateFormat.format(date)+":");
      for(String line : lines) {
        pw.println(line);
      }
      pw.close();
    } catch(IOException e) {
      Trace.error(e, "Could not write to action log");
    }
  }

  private static void moveIfPresent(String from, String to) {
    File dir = ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory();
    File fromFile = new File(dir, from);
    File toFile = new File(dir, to);
    // Deleting first clears the slot, because File.renameTo may fail when the destination exists;
    // when from is absent, to ends up deleted as well.
    toFile.delete();
    fromFile.renameTo(toFile);
  }
  
}
