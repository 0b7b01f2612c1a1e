package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.MethodFormat;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.BatchTaskManager;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.SimpleModelViewer;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

/**
 * Command to show statistics and tables. Can also print available statistics if
 * command failed.
 */
public final class ShowStatisticCommand implements ReportCommand {

	/**
	 * The different prefixes for tables and statistics/trees and groupings.
	 */
	private static final String[] prefixes = { "getSelected", "get", "getSelected", "get" };

	/**
	 * Paired with prefixes by index and tried in this order, so getSelectedXController wins over
	 * getXController, and both win over the suffix-less forms. The listing relies on the same
	 * order: trying "get"/"" first would list getSelectedXController as "SelectedXController".
	 */
	private static final String[] suffixes = { "Controller", "Controller", "", "" };

	/**
	 * Groupings resolve only to as<Statistic>, with no suffix.
	 */
	private static final String[] groupingPrefixes = { "as" };

	private static final String[] groupingSuffixes = { "" };

	private static final String THREAD_ANNOTATION_SUFFIX = "ThreadAnnotationStatistic";

	/**
	 * Names ending in one of these keys are served by one generic ThreadAnnotationStatistic
	 * getter, which gets the value as its int argument. Application and Tenant both pass 3. No key
	 * is a suffix of another, so the unordered iteration cannot pick the wrong one.
	 */
	private static final Map<String, Object> statisticParameters;
	static {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserStatistic", Integer.valueOf(0));
		map.put("SessionStatistic", Integer.valueOf(1));
		map.put("RequestStatistic", Integer.valueOf(2));
		map.put("ApplicationStatistic", Integer.valueOf(3));
		map.put("TenantStatistic", Integer.valueOf(3));
		statisticParameters = Collections.unmodifiableMap(map);
	}

	/**
	 * Getters that are never resolved or listed as statistics. findMethod and addNamesFromMethod
	 * both check this set against the full method name.
	 */
	private static final Set<String> filteredGetter;

	static {
		Set<String> set = new HashSet<String>();
		set.add("getModel");
		set.add("getDependents");
		set.add("getParent");
		set.add("getParentName");
		set.add("getChildren");
		set.add("getBaseName");
		set.add("getId");
		set.add("getResourceName");
		set.add("getClass");
		set.add("getSnapshot");
		set.add("getAlertsController");
		set.add("getController");
		set.add("getSourceControllerALabel");
		set.add("getSourceControllerBLabel");
		set.add("getMatController");
		set.add("getCalledTimeSeriesController");
		set.add("getSelectedOtherMethodParameterStatistic");
		set.add("getSelectedBlockedCalledTimeSeries");
		set.add("getSelectedBlockedTimeSeries");
		set.add("getSelectedBlockingCalledTimeSeries");
		set.add("getSelectedBlockingTimeSeries");
		set.add("getWaitingThreadIdStatisticController");
		set.add("getWaitingThreadNameStatisticController");
		set.add("getSnapshotController");
		set.add("getConcGcIds");
		set.add("getFirstGcId");
		set.add("getFullGcIds");
		set.add("getGcType");
		set.add("getLastGcId");
		set.add("getSelectedGcIds");
		set.add("getSelectedGcsInformation");
		//threadDump method
		set.add("getThreadDumpTreeControllerNames");
		filteredGetter = Collections.unmodifiableSet(set);
	}

	/**
	 * The key is the term used in method names and the value is the term shown to users. The
	 * constructor maps user terms back (ComponentTree to FilterTree) and the listing maps them
	 * forward. Every occurrence in a name is replaced.
	 */
	private static final Map<String, String> statisticReplacements;

	static {
		Map<String, String> statisticRenaming = new HashMap<String, String>();
		statisticRenaming.put("FilterStatistic", "ComponentStatistic");
		statisticRenaming.put("FilterTree", "ComponentTree");
		statisticReplacements = Collections.unmodifiableMap(statisticRenaming);

	}

	/**
	 * The statistic to retrieve. If an annotation statistic was specified, its
	 * suffix was replaced by the generic thread annotation suffix.
	 */
	private final String statistic;

	/**
	 * The full command, which may be the shortcut for the command.
	 */
	private final String command;

	/**
	 * The argument, if specified.
	 */
	private final Object argument;

	/**
	 * <code>true</code> if the statistic/tree is actually a grouping, i.e. the
	 * argument is the current statistic/tree.
	 */
	private final boolean isGrouping;

	/**
	 * Creates a command to show the specified statistic/tree.
	 *
	 * @param statistic
	 *            The statistic to create.
	 * @param command
	 *            The user supplied command.
	 * @param isGrouping
	 *            <code>true</code> if the statistic/tree is a grouping.
	 */
	public ShowStatisticCommand(String statistic, String command, boolean isGrouping) {
		// Example: "XUserStatistic" becomes "XThreadAnnotationStatistic" with argument 0. Only the
		// first matching suffix is rewritten.
		String tmpStatistic = statistic;
		Object tmpArgument = null;
		for (Entry<String, Object> entry : statisticParameters.entrySet()) {
			if (statistic.endsWith(entry.getKey())) {
				tmpStatistic = statistic.substring(0, statistic.length() - entry.getKey().length())
						+ THREAD_ANNOTATION_SUFFIX;
				tmpArgument = entry.getValue();
				break;
			}
		}
		for (Entry<String, String> entry : statisticReplacements.entrySet()) {
			tmpStatistic = tmpStatistic.replace(entry.getValue(), entry.getKey());
		}
		this.statistic = tmpStatistic;
		this.command = command;
		this.argument = tmpArgument;
		this.isGrouping = isGrouping;
	}

	@Override
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		// The getter is looked up reflectively on the runtime class of the current controller.
		Object input = context.getController();
		if (!(input instanceof ResourceController<?>)) {
			throw new JvmProfReportException("Unknown input for show statistic/tree command.");
		}
		String[] pre = isGrouping ? groupingPrefixes : prefixes;
		String[] suf = isGrouping ? groupingSuffixes : suffixes;
		// Try to find the method
		Class<?> clazz = input.getClass();
		Method getter = null;
		for (int i = 0; i < pre.length; ++i) {
			getter = findMethod(clazz, pre[i] + statistic + suf[i]);
			if (getter != null)
				break;
		}
		if (getter == null) {
			System.err.println("Unknown statistic/tree: " + command);
			printPossibleStatistics(clazz);
			// The details are already on standard error, so the exception carries no message.
			throw new JvmProfReportException("");
		}
		// Determine arguments
		Object[] args = new Object[getter.getParameterTypes().length];
		if (args.length > 0)
			args[args.length - 1] = IncludeType.TOTAL;
		if (argument != null)
			args[0] = argument;

		// A MethodFilter[] first parameter receives the defined components instead. A null or
		// empty list aborts before the invoke.
		if (args.length > 0 && MethodFilter[].class == getter.getParameterTypes()[0]) {
			try {
				MethodFilter[] filters = context.getComponents();
				if (filters == null || filters.length == 0)
					throw new JvmProfReportException(
							"No components defined. Use 'define component' command to create component specifications prior to creating the statistic/tree.");
				args[0] = filters;
			} catch (FilterParseException e) {
				throw new JvmProfReportException("Error during report: " + e.getMessage());
			}
		}

		// Invoke the method
		try {
			Object result = getter.invoke(input, args);
			// Content must exist and pending tasks must finish before makeInitial applies sorting
			// and selection, and before the counts below are read.
			ensureContentCreated(result);
			makeInitial(result);
			if (context.isInteractive()) {
				if (result instanceof TableResourceController) {
					TableResourceController controller = (TableResourceController) result;
					System.out.println("Navigation to statistic yielded " + controller.getModel().getNrOfItems()
							+ " entries.");
				} else if (result instanceof TreeResourceController) {
					TreeResourceController controller = (TreeResourceController) result;
					System.out.println("Navigation to tree yielded " + controller.getModel().getRootItems().length
							+ " root entries.");
				} else if (result instanceof ValueSetResourceController) {
					ValueSetResourceController controller = (ValueSetResourceController) result;
					System.out.println("Navigation yielded graph with " + controller.getModel().getNrOfRows() + " rows.");
				} else if (result instanceof TimeSeriesResourceController) {
					TimeSeriesResourceController controller = (TimeSeriesResourceController) result;
					System.out.println("Navigation yielded graph with " + controller.getModel().getNrOfAreas() + " areas.");
				} else if (result instanceof ReportResourceController) {
					ReportResourceController controller = (ReportResourceController) result;
					System.out.println("Navigation to report with title " + controller.getModel().getTitle() + ".");
				} else {
					System.out.println("Navigation yielded unknown type");
				}
			}
			return context.changeContext(result);

		} catch (IllegalAccessException e) {
			throw new JvmProfReportException("Error during report: " + e.getMessage());
		} catch (InvocationTargetException e) {
			// The getter's own exception is unwrapped so that its message is reported.
			throw new JvmProfReportException("Error during report: " + e.getCause().getMessage());
		}

	}

	/**
	 * Returns a list of all possible statistics/tables.
	 *
	 * @param clazz
	 *            The class for which to request the statistics/tables.
	 * @return The list.
	 */
	public static String[] getPossibleStatistics(Class<?> clazz) {
		return getPossibleStatisticsImpl(clazz, false);
	}

	/**
	 * Returns a list of all possible grouping statistics/trees.
	 *
	 * @param clazz
	 *            The class for which to request the statistics/trees.
	 * @return The list.
	 */
	public static String[] getPossibleGroupingStatistics(Class<?> clazz) {
		return getPossibleStatisticsImpl(clazz, true);
	}

	/**
	 * Implementation for requesting possible statistics and statistic
	 * groupings.
	 *
	 * @param clazz
	 *            The class for which to request the statistics/trees.
	 * @param isGrouping
	 *            <code>true</code> if groupings are retrieved.
	 * @return The list.
	 */
	private static String[] getPossibleStatisticsImpl(Class<?> clazz, boolean isGrouping) {
		// TreeSet keeps the printed list sorted and free of duplicates, for example when several
		// getters map to the same name.
		Set<String> set = new TreeSet<String>();
		for (Method method : clazz.getMethods()) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			String name = method.getName();
			boolean isAnnotation = name.contains(THREAD_ANNOTATION_SUFFIX);
			// Accepted signatures are: no parameters, (IncludeType), (MethodFilter[]), any list
			// starting with MethodFilter[], and any method whose name contains the annotation
			// suffix. getMethods also returns inherited public methods, so any qualifying get...
			// method is listed unless filteredGetter excludes it.
			if ((parameterTypes.length <= 1 || isAnnotation || parameterTypes[0] == MethodFilter[].class)
					&& (parameterTypes.length != 1 || parameterTypes[0] == IncludeType.class
							|| parameterTypes[0] == MethodFilter[].class || isAnnotation)
					) {
				addNamesFromMethod(name, set, isGrouping);
			}
		}
		String[] results = new String[set.size()];
		set.toArray(results);
		return results;
	}

	/**
	 * Parses and adds the names from the specified method.
	 *
	 * @param methodName
	 *            Name of the method to parse.
	 * @param commandSet
	 *            The set to add the names to.
	 * @param isGrouping
	 *            <code>true</code> if the statistic/tree is actually a
	 *            grouping, i.e. the argument is the current statistic/tree.
	 */
	private static void addNamesFromMethod(String methodName, Set<String> commandSet, boolean isGrouping) {
		if (filteredGetter.contains(methodName))
			return;

		String[] pre = isGrouping ? groupingPrefixes : prefixes;
		String[] suf = isGrouping ? groupingSuffixes : suffixes;
		// A generic annotation getter is listed once per annotation key. For example,
		// getSelectedThreadAnnotationStatisticController yields "user statistic", "session
		// statistic" and so on. Renaming is not applied on this branch.
		int annotationIndex = methodName.indexOf(THREAD_ANNOTATION_SUFFIX);
		if (annotationIndex < 0) {
			String tmpMethodName = methodName;
			for (Entry<String, String> entry : statisticReplacements.entrySet()) {
				tmpMethodName = tmpMethodName.replace(entry.getKey(), entry.getValue());
			}
			// The first matching prefix/suffix pair wins, following the order noted at suffixes.
			for (int i = 0; i < pre.length; ++i) {
				if (tmpMethodName.startsWith(pre[i]) && tmpMethodName.endsWith(suf[i])) {
					String statistic = tmpMethodName.substring(pre[i].length(), tmpMethodName.length() - suf[i].length());
					commandSet.add(getStatisticName(statistic));
					return;
				}
			}
		} else {
			String prefix = methodName.substring(0, annotationIndex);
			String suffix = methodName.substring(annotationIndex + THREAD_ANNOTATION_SUFFIX.length());
			for (String annotation : statisticParameters.keySet()) {
				String name = prefix + annotation + suffix;
				for (int i = 0; i < pre.length; ++i) {
					if (name.startsWith(pre[i]) && name.endsWith(suf[i])) {
						String statistic = name.substring(pre[i].length(), name.length() - suf[i].length());
						commandSet.add(getStatisticName(statistic));
						break;
					}
				}
			}
		}
	}

	/**
	 * Prints all possible statistics/trees that can be retrieved to standard
	 * error.
	 *
	 * @param clazz
	 *            Class for which to print the statistics.
	 */
	private void printPossibleStatistics(Class<?> clazz) {
		System.err.println("Available Statistics/Trees:");
		for (String s : getPossibleStatisticsImpl(clazz, isGrouping)) {
			System.err.println("  " + s);
		}
	}

	/**
	 * Tries to find the method specified by the supplied name.
	 *
	 * @param clazz
	 *            The class where the method is looked for.
	 * @param name
	 *            The name of the method.
	 * @return The method or <code>null</code> if none exists.
	 */
	private Method findMethod(Class<?> clazz, String name) {
		// Signatures are tried from fewest to most parameters, so a name with several overloads
		// resolves to the first one found. int variants are tried only for annotation names, which
		// is where the constructor supplies an int argument.
		if (filteredGetter.contains(name))
			return null;

		try {
			return clazz.getMethod(name);
		} catch (NoSuchMethodException e) {
		}
		try {
			return clazz.getMethod(name, IncludeType.class);
		} catch (NoSuchMethodException e) {
		}
		try {
			return clazz.getMethod(name, MethodFilter[].class);
		} catch (NoSuchMethodException e) {
		}
		try {
			return clazz.getMethod(name, MethodFilter[].class, IncludeType.class);
		} catch (NoSuchMethodException e) {
		}
		if (name.contains(THREAD_ANNOTATION_SUFFIX)) {
			try {
				return clazz.getMethod(name, int.class, IncludeType.class);
			} catch (NoSuchMethodException e) {
			}
			try {
				return clazz.getMethod(name, int.class);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;

	}

	/**
	 * Makes sure that the content of the model of the supplied controller is
	 * created and waits until all pending tasks of its viewer are finished.
	 *
	 * @param controller
	 *            The controller whose content is created.
	 * @throws JvmProfReportException
	 *             If the controller or its model has an unexpected type.
	 */
	public static void ensureContentCreated(Object controller) throws JvmProfReportException {
		// A viewer with a fresh BatchTaskManager is attached, and the content created, only when
		// the model has no viewer yet. A model that already has a viewer is left as it is.
		// waitForTasks blocks until the queued work is done, so callers see complete data. The
		// viewer's task manager is cast to BatchTaskManager.
		if (!(controller instanceof ResourceController<?>))
			throw new JvmProfReportException("Unexpected controller type: " + controller.getClass().getName());
		ResourceController<?> rc = (ResourceController<?>) controller;
		TypedModel m = (TypedModel) rc.getModel();
		BatchTaskManager manager;
		if (m instanceof TypedTableModel) {
			TypedTableModel model = (TypedTableModel) m;
			if (model.getViewer() == null) {
				RendererThemeSpec spec = new RendererThemeSpec(new OSThemeSpec());
				spec.setMethodFormat(MethodFormat.FULL);
				model.setViewer(new SimpleModelViewer(new BatchTaskManager()), spec);
				model.createItems();
			}
			manager = (BatchTaskManager) model.getViewer().getTaskManager();
		} else if (m instanceof TypedTreeModel) {
			TypedTreeModel model = (TypedTreeModel) m;
			if (model.getViewer() == null) {
				RendererThemeSpec spec = new RendererThemeSpec(new OSThemeSpec());
				spec.setMethodFormat(MethodFormat.FULL);
				model.setViewer(new SimpleModelViewer(new BatchTaskManager()), spec);
				model.createRoots();
			}
			manager = (BatchTaskManager) model.getViewer().getTaskManager();
		} else if (m instanceof TypedValueSetModel) {
			TypedValueSetModel model = (TypedValueSetModel) m;
			if (model.getViewer() == null) {
				RendererThemeSpec spec = new RendererThemeSpec(new OSThemeSpec());
				spec.setMethodFormat(MethodFormat.FULL);
				model.setViewer(new SimpleModelViewer(new BatchTaskManager()), spec);
				model.createData();
			}
			manager = (BatchTaskManager) model.getViewer().getTaskManager();
		} else if (m instanceof TypedTimeSeriesModel) {
			TypedTimeSeriesModel model = (TypedTimeSeriesModel) m;
			if (model.getViewer() == null) {
				RendererThemeSpec spec = new RendererThemeSpec(new OSThemeSpec());
				spec.setMethodFormat(MethodFormat.FULL);
				model.setViewer(new SimpleModelViewer(new BatchTaskManager()), spec);
				model.createData();
			}
			manager = (BatchTaskManager) model.getViewer().getTaskManager();
		} else if (m instanceof TypedReportModel) {
			TypedReportModel model = (TypedReportModel) m;
			if (model.getViewer() == null) {
				RendererThemeSpec spec = new RendererThemeSpec(new OSThemeSpec());
				spec.setMethodFormat(MethodFormat.FULL);
				model.setViewer(new SimpleModelViewer(new BatchTaskManager()), spec);
				model.createData();
			}
			manager = (BatchTaskManager) model.getViewer().getTaskManager();
		} else {
			throw new JvmProfReportException("Unknown model type: " + m.getClass().getName());
		}
		manager.waitForTasks();
	}

	/**
	 * Sets the initial sort criteria etc. to the specified controller.
	 *
	 * @param controller
	 *            The controller that was just activated.
	 * @throws JvmProfReportException
	 *             If the controller or its model has an unexpected type.
	 */
	public static void makeInitial(Object controller) throws JvmProfReportException {
		// Resets sorting to the spec's defaults in index order, shows the default column sets and
		// clears the selection. Trees are also collapsed. Time series and report models are
		// accepted unchanged.
		if (!(controller instanceof ResourceController<?>))
			throw new JvmProfReportException("Unexpected controller type: " + controller.getClass().getName());
		ResourceController<?> rc = (ResourceController<?>) controller;
		TypedModel m = (TypedModel) rc.getModel();
		if (m instanceof TypedTableModel) {
			TypedTableModel model = (TypedTableModel) m;
			TypedColumnSpec spec = model.getSpec();
			for (int i = 0; i < spec.getNrOfDefaultSorts(); ++i) {
				model.setSorting(spec.getDefaultSortColumn(i), spec.getDefaultSortDirection(spec
						.getDefaultSortColumn(i)));
			}
			model.setColumnVisibility(spec.getDefaultVisibleSets());
			model.setSelection(new int[0]);
		} else if (m instanceof TypedTreeModel) {
			TypedTreeModel model = (TypedTreeModel) m;
			TypedColumnSpec spec = model.getSpec();
			for (int i = 0; i < spec.getNrOfDefaultSorts(); ++i) {
				model.setSorting(spec.getDefaultSortColumn(i), spec.getDefaultSortDirection(spec
						.getDefaultSortColumn(i)));
			}
			model.setColumnVisibility(spec.getDefaultVisibleSets());
			model.setSelection(new TreeModelItem[0]);
			model.collapseAll();
		} else if (m instanceof TypedValueSetModel) {
			TypedValueSetModel model = (TypedValueSetModel) m;
			TypedColumnSpec spec = model.getSpec();
			for (int i = 0; i < spec.getNrOfDefaultSorts(); ++i) {
				model.setSorting(spec.getDefaultSortColumn(i), spec.getDefaultSortDirection(spec
						.getDefaultSortColumn(i)));
			}
			model.setColumnVisibility(spec.getDefaultVisibleSets());
			model.setSelectedRows(new int[0]);
		} else if (!(m instanceof TypedTimeSeriesModel) && !(m instanceof TypedReportModel)) {
			throw new JvmProfReportException("Unknown model type: " + m.getClass().getName());
		}
	}

	/**
	 * Takes a statistics name in camel case and converts it to English.
	 *
	 * @param statistic
	 *            The statistics name in camel case.
	 * @return English statistics name.
	 */
	public static String getStatisticName(String statistic) {
		// Each upper-case letter is lowered and, except at the start, preceded by a space.
		// "ComponentStatistic" gives "component statistic". A run of capitals is split letter by
		// letter, so "GCTree" gives "g c tree".
		StringBuilder buffer = new StringBuilder();
		for (int j = 0; j < statistic.length(); ++j) {
			char c = statistic.charAt(j);
			if (Character.isUpperCase(c)) {
				c = Character.toLowerCase(c);
				if (buffer.length() > 0)
					buffer.append(' ');
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

}
