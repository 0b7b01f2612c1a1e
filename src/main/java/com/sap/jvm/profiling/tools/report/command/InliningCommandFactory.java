/*
 * Maps the inline and remove-inlining command texts to commands that change the current profiling
 * view. A custom pattern or the predefined JDK-classes pattern becomes an InlineCommand, and every
 * other form becomes a GenericInliningCommand that names a controller method to call and whether
 * it adds or removes inlining. Help text is printed for prefixes of these commands. Completion
 * proposals depend on the current controller and snapshot: nothing is offered outside table and
 * tree views, and the file and network I/O forms appear only for snapshots of those types.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class InliningCommandFactory implements ReportCommandFactory {
  /**
   * The trailing space keeps "inline" followed by a pattern apart from the bare word; because
   * create trims its input, a lone "inline" never matches this prefix.
   */
  private static final String INLINE_PREFIX = "inline "; //$NON-NLS-1$
  private static final String REMOVE_INLINE_PREFIX = "remove inlining"; //$NON-NLS-1$
  private static final String INLINE_JDK_CLASSES_PREFIX = "inline jdk classes"; //$NON-NLS-1$
  
  private static final String INLINE_JDK_IO_PREFIX = "inline jdk file i/o"; //$NON-NLS-1$
  private static final String REMOVE_JDK_IO_INLINE_PREFIX = "remove jdk file i/o inlining"; //$NON-NLS-1$
  private static final String INLINE_JDK_NET_PREFIX = "inline jdk network i/o"; //$NON-NLS-1$
  private static final String REMOVE_JDK_NET_INLINE_PREFIX = "remove jdk network i/o inlining"; //$NON-NLS-1$
  
  /**
   * Names of controller methods passed to GenericInliningCommand; they must match the controller's
   * method names exactly.
   */
  private static final String REMOVE_INLINING_METHOD = "removeInlining"; //$NON-NLS-1$
  private static final String ADD_JDK_IO_INLINING_METHOD = "addJdkIoInliner"; //$NON-NLS-1$
  private static final String REMOVE_JDK_IO_INLINING_METHOD = "removeJdkIoInlining"; //$NON-NLS-1$
  private static final String ADD_JDK_NET_INLINING_METHOD = "addJdkNetworkInliner"; //$NON-NLS-1$
  private static final String REMOVE_JDK_NET_INLINING_METHOD = "removeJdkNetworkInlining"; //$NON-NLS-1$

  public ReportCommand create(String command) {
    String c = command.trim();
    // The exact-match forms have to be tested before the general "inline " prefix, because "inline
    // jdk file i/o" also starts with "inline " and would otherwise be read as the pattern "jdk
    // file i/o".
    if (c.equals(INLINE_JDK_IO_PREFIX))
      return new GenericInliningCommand(ADD_JDK_IO_INLINING_METHOD, true);
    if (c.equals(REMOVE_JDK_IO_INLINE_PREFIX))
      return new GenericInliningCommand(REMOVE_JDK_IO_INLINING_METHOD, false);
    if (c.equals(INLINE_JDK_NET_PREFIX))
      return new GenericInliningCommand(ADD_JDK_NET_INLINING_METHOD, true);
    if (c.equals(REMOVE_JDK_NET_INLINE_PREFIX))
      return new GenericInliningCommand(REMOVE_JDK_NET_INLINING_METHOD, false);
    if (c.equals(INLINE_JDK_CLASSES_PREFIX))
      return new InlineCommand(InlineByPredefinedFilter.PredefinedFilter.JDK_CLASSES.pattern);
    if (c.startsWith(INLINE_PREFIX)) {
      // The pattern is trimmed, so "inline   java.lang.*" gives the pattern "java.lang.*".
      String pattern = c.substring(INLINE_PREFIX.length()).trim();
      return new InlineCommand(pattern);
    }
    if (c.equals(REMOVE_INLINE_PREFIX))
      return new GenericInliningCommand(REMOVE_INLINING_METHOD, false);
    
    return null;
  }

  public boolean printUsage(String commandPrefix) {
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      // The first two clauses test the inline form both ways. A prefix shorter than "inline " must
      // be a start of it ("inl", or "inline" after trimming), and a longer prefix must begin with
      // it ("inline java.*"). "info" fails both clauses, since "info" is not a start of "inline ",
      // and also fails the three remove prefixes, so false is returned. An empty prefix passes the
      // first clause and prints the help.
      if ((prefix.length() >= INLINE_PREFIX.length() || !INLINE_PREFIX.startsWith(prefix)) &&
          (prefix.length() < INLINE_PREFIX.length() || !prefix.startsWith(INLINE_PREFIX)) &&
          !REMOVE_INLINE_PREFIX.startsWith(prefix) &&
          !REMOVE_JDK_IO_INLINE_PREFIX.startsWith(prefix) &&
          !REMOVE_JDK_NET_INLINE_PREFIX.startsWith(prefix))
        return false;
    }
    
    System.out.println("Add/remove inlining of the profiling data by a given pattern"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Usage:"); //$NON-NLS-1$
    System.out.println("  inline <pattern>"); //$NON-NLS-1$
    System.out.println("  inline jdk classes"); //$NON-NLS-1$
    System.out.println("  inline jdk file i/o"); //$NON-NLS-1$
    System.out.println("  inline jdk network i/o"); //$NON-NLS-1$
    System.out.println("  remove inlining"); //$NON-NLS-1$
    System.out.println("  remove jdk file i/o inlining"); //$NON-NLS-1$
    System.out.println("  remove jdk network i/o inlining"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Definitions:"); //$NON-NLS-1$
    System.out.println("  <pattern>              The package/class/method pattern to use for the inlining."); //$NON-NLS-1$
    System.out.println("                         The pattern can contain '*' and '?' wildcards."); //$NON-NLS-1$
    System.out.println("                         Example: 'java.lang.*' inlines all classes and methods in the java.lang package and its subpackages."); //$NON-NLS-1$
    System.out.println();
   
    return true;
  }
  
  public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
    // Inlining proposals are limited to table and tree views; for any other controller the list
    // stays untouched.
    Object context = executionContext.getController();
    if (!(context instanceof TableResourceController) && !(context instanceof TreeResourceController))
      return;
    
    // Requiring a longer constant skips a command that is already fully typed, so "remove
    // inlining" typed in full is not proposed again.
    if (INLINE_PREFIX.startsWith(commandPrefix) && INLINE_PREFIX.length() > commandPrefix.length())
      commands.add(INLINE_PREFIX);
    
    if (REMOVE_INLINE_PREFIX.startsWith(commandPrefix) && REMOVE_INLINE_PREFIX.length() > commandPrefix.length())
      commands.add(REMOVE_INLINE_PREFIX);
    
    if (INLINE_JDK_CLASSES_PREFIX.startsWith(commandPrefix) && INLINE_JDK_CLASSES_PREFIX.length() > commandPrefix.length())
      commands.add(INLINE_JDK_CLASSES_PREFIX);
    
    // Reached only for table or tree controllers, which this cast treats as ResourceController to
    // reach the session and resource name.
    ResourceController<?> controller = (ResourceController<?>) context;
    ProfilingSession session = controller.getController().getProfilingSession();
    SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(session);
    // Fetched by the controller's resource name so that only the matching I/O forms are proposed
    // for the open snapshot's type.
    Snapshot snapshot = resourceManager.getSnapshot(controller.getResourceName());
    
    // File I/O add and remove forms are proposed only for IO snapshots.
    if (snapshot.getType() == SnapshotType.IO_SNAPSHOT) {
      if (INLINE_JDK_IO_PREFIX.startsWith(commandPrefix) && INLINE_JDK_IO_PREFIX.length() > commandPrefix.length())
        commands.add(INLINE_JDK_IO_PREFIX);
      
      if (REMOVE_JDK_IO_INLINE_PREFIX.startsWith(commandPrefix) && REMOVE_JDK_IO_INLINE_PREFIX.length() > commandPrefix.length())
        commands.add(REMOVE_JDK_IO_INLINE_PREFIX);
    }
    
    // Network I/O add and remove forms are proposed only for network snapshots.
    if (snapshot.getType() == SnapshotType.NETWORK_SNAPSHOT) {
      if (INLINE_JDK_NET_PREFIX.startsWith(commandPrefix) && INLINE_JDK_NET_PREFIX.length() > commandPrefix.length())
        commands.add(INLINE_JDK_NET_PREFIX);
      
      if (REMOVE_JDK_NET_INLINE_PREFIX.startsWith(commandPrefix) && REMOVE_JDK_NET_INLINE_PREFIX.length() > commandPrefix.length())
        commands.add(REMOVE_JDK_NET_INLINE_PREFIX);
    }
  }
}
