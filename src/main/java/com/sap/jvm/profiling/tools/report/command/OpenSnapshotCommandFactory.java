/*
 * Parses the "open snapshot <name>" and "open <type> snapshot [<index>]" commands, prints their
 * help, and proposes completions. The constructor builds, once, a map from display trace names to
 * trace types and a map from each full command prefix to its trace name. create checks these
 * command prefixes, while completion looks at the models actually in the opened file so that it
 * offers only types with snapshots, each index, or matching snapshot names. getTraceName turns an
 * enum constant into the display name that all of these share.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OpenSnapshotCommandFactory implements ReportCommandFactory {
  private static final String TRACE_SUFFIX = "_trace"; //$NON-NLS-1$
  
  private static final String OPEN_SNAPSHOT_PREFIX = "open "; //$NON-NLS-1$
  private static final String OPEN_SNAPSHOT_BY_NAME_PREFIX = "open snapshot "; //$NON-NLS-1$
  
  /**
   * Insertion-ordered, so the usage line lists names in the enum's declaration order.
   */
  private final Map<String,ProfilingTraceType> supportedTraces = new LinkedHashMap<String, ProfilingTraceType>();
  /**
   * Maps the full command prefix "open <name> snapshot" to <name>; as a HashMap it is scanned in
   * no fixed order.
   */
  private final Map<String,String> prefixes = new HashMap<String, String>();
  
  public OpenSnapshotCommandFactory() {
    for (ProfilingTraceType type : ProfilingTraceType.values()) {
      // These two trace types cannot be opened through this command and are left out of both maps.
      if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.THREAD_HOTSPOT_TRACE)
        continue;
      
      String name = getTraceName(type);
      this.supportedTraces.put(name, type);
      this.prefixes.put(OPEN_SNAPSHOT_PREFIX + name + " snapshot", name); //$NON-NLS-1$
    }
  }

  public ReportCommand create(String command) {
    String c = command.trim();
    if (!c.startsWith(OPEN_SNAPSHOT_PREFIX))
      return null;
    
    // Tested before the type forms, so any text after "open snapshot " is taken as a snapshot name
    // even if it looks like a type.
    if (c.startsWith(OPEN_SNAPSHOT_BY_NAME_PREFIX)) {
      String name = c.substring(OPEN_SNAPSHOT_BY_NAME_PREFIX.length());
      return new OpenSnapshotByNameCommand(name);
    }
    
    // The first prefix the text starts with is used, in hash order; one that is followed by a
    // non-numeric remainder is skipped and the search goes on.
    for (Map.Entry<String, String> prefix : this.prefixes.entrySet())
      if (c.startsWith(prefix.getKey())) {
        int index = 0;
        // With no text after the prefix the index stays 0. For "open file snapshot 3" the
        // remainder " 3" is trimmed and parsed to 3. "open file snapshots" leaves "s", which fails
        // to parse, so the entry is skipped and null may result. "-1" parses here and is rejected
        // later by the command.
        if (c.length() > prefix.getKey().length())
          try {
            index = Integer.parseInt(c.substring(prefix.getKey().length()).trim());
          } catch (NumberFormatException e) {
            continue;
          }
        
        ProfilingTraceType type = this.supportedTraces.get(prefix.getValue());
        return new OpenSnapshotByTypeCommand(type, prefix.getValue(), index);
      }
    
    return null;
  }

  public boolean printUsage(String commandPrefix) {
    if (commandPrefix != null) {
      String prefix = commandPrefix.trim();
      // Help is shown only for strict starts of "open ", such as "op" or "open" after trimming;
      // "open file" returns false.
      if (prefix.length() >= OPEN_SNAPSHOT_PREFIX.length() || !OPEN_SNAPSHOT_PREFIX.startsWith(prefix))
        return false;
    }
    
    System.out.println("Open a profiling snapshot by name or type and index"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Usage:"); //$NON-NLS-1$
    System.out.println("  open snapshot <name>"); //$NON-NLS-1$
    // The trace names are printed between angle brackets, separated by '|', on the same line as
    // the command.
    System.out.print("  open <"); //$NON-NLS-1$
    
    boolean first = true;
    for (String name : this.supportedTraces.keySet()) {
      if (!first)
        System.out.print('|');
      
      System.out.print(name);
      first = false;
    }
    System.out.println("> snapshot [<index>]"); //$NON-NLS-1$
    System.out.println();
    System.out.println("Definitions:"); //$NON-NLS-1$
    System.out.println("  <name>                 The name of the snapshot."); //$NON-NLS-1$
    System.out.println("  <index>                The index of the snapshot with the given type."); //$NON-NLS-1$
    System.out.println("                         Default is 0, i.e. the first snapshot."); //$NON-NLS-1$
    System.out.println();
   
    return true;
  }

  public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
    FileController controller = executionContext.getFileController();
    ModelController modelController = controller.getModelController();
    
    if (OPEN_SNAPSHOT_PREFIX.startsWith(commandPrefix) && OPEN_SNAPSHOT_PREFIX.length() > commandPrefix.length())
      commands.add(OPEN_SNAPSHOT_PREFIX);
    
    // Type completions are built only after "open " has been typed; commandPrefix is not trimmed
    // before this test.
    if (commandPrefix.startsWith(OPEN_SNAPSHOT_PREFIX)) {
      String tracePrefix = commandPrefix.substring(OPEN_SNAPSHOT_PREFIX.length()).trim();
      
      for (Map.Entry<String, ProfilingTraceType> trace : this.supportedTraces.entrySet()) {
        // Types without a model, or whose model has an empty store, are never proposed.
        if (!modelController.hasModel(trace.getValue()))
          continue;
        
        SnapshotStore<?> store = modelController.getModel(trace.getValue()).getSnapshotStore();
        if (store.size() == 0)
          continue;
        
        String name = trace.getKey();
        // Completes a partly typed trace name, such as "fi" to "open file snapshot".
        if (name.startsWith(tracePrefix) && name.length() > tracePrefix.length())
          commands.add(OPEN_SNAPSHOT_PREFIX + name + " snapshot"); //$NON-NLS-1$
        
        // Once the name is fully typed, the rest must be a start of "snapshot": "open file snap"
        // qualifies. One stored snapshot gives the bare command; three give "... snapshot 0", "...
        // 1" and "... 2".
        if (tracePrefix.startsWith(name)) {
          String snapshotPrefix = tracePrefix.substring(name.length()).trim();
          if ("snapshot".startsWith(snapshotPrefix)) { //$NON-NLS-1$
            String command = OPEN_SNAPSHOT_PREFIX + name + " snapshot"; //$NON-NLS-1$ 
            
            if (store.size() == 1)
              commands.add(command);
            else {
              for (int i = 0; i < store.size(); ++i)
                commands.add(command + " " + i); //$NON-NLS-1$
            }
          }
        }
      }
    }
    
    // Offered whenever the prefix is still shorter than "open snapshot ", alongside the type
    // forms.
    if (OPEN_SNAPSHOT_BY_NAME_PREFIX.startsWith(commandPrefix) && OPEN_SNAPSHOT_BY_NAME_PREFIX.length() > commandPrefix.length())
      commands.add(OPEN_SNAPSHOT_BY_NAME_PREFIX);
    
    if (commandPrefix.startsWith(OPEN_SNAPSHOT_BY_NAME_PREFIX)) {
      String namePrefix = commandPrefix.substring(OPEN_SNAPSHOT_BY_NAME_PREFIX.length()).trim();
      
      // An empty name part matches every snapshot, so all names are proposed.
      for (Snapshot snapshot : modelController.getSnapshots())
        if (snapshot.getName().startsWith(namePrefix))
          commands.add(OPEN_SNAPSHOT_BY_NAME_PREFIX + snapshot.getName());
    }
  }

  /**
   * Builds the display name used in both maps and in the help: the constant is lower-cased, a
   * trailing "_trace" is removed and underscores become spaces, so X_Y_TRACE becomes "x y".
   * IO_TRACE is renamed "file".
   */
  public static String getTraceName(ProfilingTraceType type) {
    String name = type.name().toLowerCase();
    if (name.endsWith(TRACE_SUFFIX))
      name = name.substring(0, name.length() - TRACE_SUFFIX.length());
    
    name = name.replace('_', ' ');
    
    if (type == ProfilingTraceType.IO_TRACE)
      name = "file"; //$NON-NLS-1$
    
    return name;
  }

}
