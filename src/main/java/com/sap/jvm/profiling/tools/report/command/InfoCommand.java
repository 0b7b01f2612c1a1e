/*
 * Prints a description of whatever the current controller is, without changing the context. A file
 * controller lists its snapshots per trace type; a snapshot controller shows the file, snapshot,
 * trace type and reachable statistics; any other resource controller also resolves its snapshot
 * through the session's resource manager and adds sort, selection and column visibility details
 * from its model. The branches are tested in that order, so an object matching several types takes
 * the first.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The info command prints information about the report context.
 */
public final class InfoCommand implements ReportCommand {
	/**
	 * Class name ending stripped from the controller's simple name before it is mapped to a
	 * statistic name.
	 */
	private static final String CONTROLLER_SUFFIX = "ControllerImpl";

	/**
	 * Prints the information about the current report controller context.
	 * @param context the current report context.
	 * @return the unchanged report context.
	 */
	public ReportExecutionContext execute(final ReportExecutionContext context) throws JvmProfReportException {
		Object input = context.getController();
		System.out.println("Current report context:");
		if (input instanceof FileController) {
			FileController controller = (FileController) input;
			System.out.println("  Profiling file: " + controller.getFilename());
			ModelController modelController = controller.getModelController();
			// Each trace type is checked in enum order; types without a model or with an empty
			// snapshot store print nothing, not even a heading.
			for (ProfilingTraceType trace : ProfilingTraceType.values()) {
				if (modelController.hasModel(trace)) {
					SnapshotStore<?> store = modelController.getModel(trace).getSnapshotStore();
					if (store.size() == 0) {
						continue;
					}
					String name = OpenSnapshotCommandFactory.getTraceName(trace);
					System.out.println("  Available " + name + " snapshots:");
					// Indexes are the zero-based positions in the snapshot store.
					for (int i = 0; i < store.size(); ++i) {
						System.out.println("    " + store.get(i).getName() + " (index " + i + ")");
					}
				}
			}
		} else if (input instanceof SnapshotController<?, ?>) {
			// The file name comes from the context's file controller, since the current controller
			// here is not a file controller.
			System.out.println("  Profiling file: " + context.getFileController().getFilename());
			SnapshotController<Snapshot, ?> controller = (SnapshotController<Snapshot, ?>) input;
			Snapshot snapshot = controller.getSnapshot();
			System.out.println("  Current snapshot: " + snapshot.getName());
			String traceName = OpenSnapshotCommandFactory.getTraceName(snapshot.getType().getTraceType());
			System.out.println("  Snapshot type: " + traceName);
			System.out.println("  Available statistics or trees:");
			// Statistics are looked up by the controller's runtime class.
			for (String statistic : ShowStatisticCommand.getPossibleStatistics(input.getClass())) {
				System.out.println("    " + statistic);
			}
		} else if (input instanceof ResourceController<?>) {
			System.out.println("  Profiling file: " + context.getFileController().getFilename());
			ResourceController<?> resController = (ResourceController<?>) input;
			ProfilingSession session = resController.getController().getProfilingSession();
			SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(session);
			// The snapshot is found by the controller's resource name in the resource manager of
			// the controller's profiling session.
			Snapshot snapshot = resourceManager.getSnapshot(resController.getResourceName());
			System.out.println("  Current snapshot: " + snapshot.getName());
			String traceName = OpenSnapshotCommandFactory.getTraceName(snapshot.getType().getTraceType());
			System.out.println("  Snapshot type: " + traceName);
			String statisticName = input.getClass().getSimpleName();
			// Example: a class named TreeControllerImpl becomes Tree before ShowStatisticCommand
			// maps it; names without the suffix are passed on unchanged.
			if (statisticName.endsWith(CONTROLLER_SUFFIX)) {
				statisticName = statisticName.substring(0, statisticName.length() - CONTROLLER_SUFFIX.length());
			}
			statisticName = ShowStatisticCommand.getStatisticName(statisticName);
			System.out.println("  Current statistic/tree: " + statisticName);
			String columnVisibility;
			if (input instanceof TableResourceController) {
				TableResourceController controller = (TableResourceController) input;
				TypedTableModel model = controller.getModel();
				String column = model.getColumnText(model.getSortedColumn()).toLowerCase();
				System.out.println("    Sorted by column: " + column);
				// A positive sort direction reads as ascending; zero or negative reads as
				// descending.
				String sortOrder = model.getSortDirection() > 0 ? " ascending" : " descending";
				System.out.println("    Sort order:" + sortOrder);
				System.out.println("    Number of table entries: " + model.getNrOfItems());
				if (model.isAnySelected()) {
					System.out.println("    Number of selected entries: " + model.getSelectedItemIds().length);
				} else {
					System.out.println("    No entries selected.");
				}
				columnVisibility = model.getColumnVisibility();
			} else if (input instanceof TreeResourceController) {
				TreeResourceController controller = (TreeResourceController) input;
				TypedTreeModel model = controller.getModel();
				String column = model.getColumnText(model.getSortedColumn()).toLowerCase();
				System.out.println("    Sorted by column: " + column);
				String sortOrder = model.getSortDirection() > 0 ? " ascending" : " descending";
				System.out.println("    Sort order:" + sortOrder);
				// For trees only the root entries are counted, not their descendants.
				System.out.println("    Number of root entries: " + model.getRootItems().length);
				if (model.isAnySelected()) {
					System.out.println("    Number of selected entries: " + model.getSelectedNodes().length);
				} else {
					System.out.println("    No entries selected.");
				}
				columnVisibility = model.getColumnVisibility();
			} else if (input instanceof ValueSetResourceController) {
				ValueSetResourceController controller = (ValueSetResourceController) input;
				TypedValueSetModel model = controller.getModel();
				System.out.println("    Number of coulmns: " + model.getNrOfColumns());
				System.out.println("    Number of rows: " + model.getNrOfRows());
				if (model.isAnySelected()) {
					System.out.println("    Number of selected rows: " + model.getSelectedRows().length);
				} else {
					System.out.println("    No rows selected.");
				}
				columnVisibility = model.getColumnVisibility();
			} else if (input instanceof TimeSeriesResourceController) {
				TimeSeriesResourceController controller = (TimeSeriesResourceController) input;
				TypedTimeSeriesModel model = controller.getModel();
				// The visible tags are put into a set for membership tests; areas whose tag is
				// absent are skipped along with all their graphs.
				HashSet<String> visible = new HashSet<String>(Arrays.asList(model.getVisibilitySet()));
				for (int i = 0; i < model.getNrOfAreas(); ++i) {
					if (!visible.contains(model.getTags()[i])) {
						continue;
					}
					System.out.println("    Area '" + model.getAreaName(i) + "' (" + model.getTags()[i] + ") contains:");
					for (int j = 0; j < model.getAreaSize(i); ++j) {
						System.out.println("        Graph '" + model.getGraphName(i, j) + "'");
					}
				}
				// Time series return here, so they print no column visibility sets and no list of
				// available statistics.
				return context;
			} else if (input instanceof ReportResourceController) {
				ReportResourceController controller = (ReportResourceController) input;
				TypedReportModel model = controller.getModel();
				System.out.println("    Report title: " + model.getTitle());
				System.out.println("    Report output directory: " + model.getReportDataDirectory());
				// Report models likewise return early after the title and output directory.
				return context;
			} else {
				// Any other resource controller type is rejected with its class name.
				throw new JvmProfReportException("Unknown report context: " + input.getClass().getName());
			}
			// The brackets make the pipe a literal in the regular expression; e.g. "Default|All"
			// splits into two sets.
			String[] visibilitySets = columnVisibility.split("[|]");
			System.out.print("  Column visibility sets: ");
			// More than four sets are listed one per line; four or fewer are joined with commas on
			// one line, e.g. "default, all". Each set is lowercased.
			if (visibilitySets.length > 4) {
				System.out.println();
				for (int i = 0; i < visibilitySets.length; ++i) {
					System.out.println("    " + visibilitySets[i].toLowerCase());
				}
			} else {
				for (int i = 0; i < visibilitySets.length; ++i) {
					if (i != 0) {
						System.out.print(", ");
					}
					System.out.print(visibilitySets[i].toLowerCase());
				}
				System.out.println();
			}
			// Reached only by table, tree and value set controllers, whose branches are the ones
			// that set columnVisibility.
			System.out.println("  Available statistics or trees:");
			for (String statistic : ShowStatisticCommand.getPossibleStatistics(input.getClass())) {
				System.out.println("    " + statistic);
			}
		} else {
			// Controllers that are not file, snapshot or resource controllers end here.
			throw new JvmProfReportException("Unknown report context: " + input.getClass().getName());
		}
		return context;
	}

}
