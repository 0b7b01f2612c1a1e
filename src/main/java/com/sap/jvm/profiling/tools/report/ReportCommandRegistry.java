/*
 * Holds one instance of each report command factory and resolves command text by asking them in a
 * fixed order. The first factory whose create returns a non-null command wins, so when two
 * factories could accept the same text, the earlier array entry decides. When none accepts, every
 * factory gets a chance to print usage for the text before an exception is thrown.
 */
package com.sap.jvm.profiling.tools.report;

import com.sap.jvm.profiling.tools.report.command.AreaVisibilityCommandFactory;
import com.sap.jvm.profiling.tools.report.command.CacheCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ColumnVisibilityCommandFactory;
import com.sap.jvm.profiling.tools.report.command.CompareCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ComponentCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ExitCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ExpandCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ExportCommandFactory;
import com.sap.jvm.profiling.tools.report.command.FilterCommandFactory;
import com.sap.jvm.profiling.tools.report.command.GraphTypeCommandFactory;
import com.sap.jvm.profiling.tools.report.command.HelpCommandFactory;
import com.sap.jvm.profiling.tools.report.command.InfoCommandFactory;
import com.sap.jvm.profiling.tools.report.command.InliningCommandFactory;
import com.sap.jvm.profiling.tools.report.command.OpenSnapshotCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ReadCommandFactory;
import com.sap.jvm.profiling.tools.report.command.SaveCommandFactory;
import com.sap.jvm.profiling.tools.report.command.SelectCommandFactory;
import com.sap.jvm.profiling.tools.report.command.SetCommandFactory;
import com.sap.jvm.profiling.tools.report.command.ShowStatisticCommandFactory;
import com.sap.jvm.profiling.tools.report.command.SortCommandFactory;

public final class ReportCommandRegistry {

  /**
   * Array order is the lookup order; HelpCommandFactory receives this registry itself.
   */
  private final ReportCommandFactory[] factories = {
      new ReadCommandFactory(),
      new OpenSnapshotCommandFactory(),
      new ShowStatisticCommandFactory(),
      new SelectCommandFactory(),
      new SortCommandFactory(),
      new ExpandCommandFactory(),
      new FilterCommandFactory(),
      new InliningCommandFactory(),
      new ColumnVisibilityCommandFactory(),
      new CacheCommandFactory(),
      new CompareCommandFactory(),
      new ExportCommandFactory(),
      new SaveCommandFactory(),
      new ComponentCommandFactory(),
      new InfoCommandFactory(),
      new HelpCommandFactory(this),
      new ExitCommandFactory(),
      new GraphTypeCommandFactory(),
      new AreaVisibilityCommandFactory(),
      new SetCommandFactory()
  };

  public ReportCommand getCommand(String command) throws JvmProfReportException{
    // A null result means the text is not that factory's command; an exception from create stops
    // the search and propagates.
    for(ReportCommandFactory rcf : factories) {
      ReportCommand result = rcf.create(command);
      if(result != null){
        return result;
      }
    }

    boolean gotHelp = false;

    for(ReportCommandFactory rcf : factories)
      gotHelp = rcf.printUsage(command) || gotHelp;

    if(gotHelp) {
      // The usage has already been printed, so the exception carries an empty message, and the
      // shell then prints only an empty line.
      throw new JvmProfReportException("");
    }
    else {
      throw new JvmProfReportException("Unknown command: " + command);
    }
  }

  public ReportCommandFactory[] getCommandFactories() {
    // The clone gives callers their own array, so they cannot reorder or replace the registry's
    // entries; the factory objects themselves are shared.
    return factories.clone();
  }

}
