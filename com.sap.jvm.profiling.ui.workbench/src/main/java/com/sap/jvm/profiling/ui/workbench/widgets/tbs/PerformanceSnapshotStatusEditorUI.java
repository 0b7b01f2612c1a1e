/*
 * Builds the status editor page for one performance hotspot snapshot: a summary of how its data
 * was collected and a set of links that each open an analysis view of that snapshot. The summary
 * shows the collection period and the sample count. Depending on the sampling configuration, it
 * also shows flag items and links to dialogs listing method parameters or thread annotations. The
 * data section groups links under separators for methods, threads, server entities and components.
 * Clicking a link asks the shared controller for a matching sub-controller and shows it in an
 * editor, and every link reads the controller when clicked, not when built.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterListViewDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.ThreadAnnotationsDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PerformanceSnapshotStatusEditorUI extends ProfilingSnapshotStatusEditor.SnapshotStatusUI {

	/**
	 * Source of the snapshot and of every sub-controller the data section links open; set once in
	 * the constructor.
	 */
	private PerformanceHotspotSnapshotController controller;
	
	/**
	 * Creates a UI delegate for the status editor of a Performance Snapshot.
	 * 
	 * @param controller
	 *            the controller of the Performance Snapshot
	 */
	public PerformanceSnapshotStatusEditorUI(
			final PerformanceHotspotSnapshotController controller) {
		super();
		this.controller = controller;
	}
	
	@Override
	protected String getTitleImageKey() {
		// Key of the title image, relative to the icon plugin's images like the other image paths
		// here.
		return "profiling/performance_snapshot.gif"; //$NON-NLS-1$
	}

	/**
	 * Gives the outer section a 10-pixel margin on each side, then puts the summary into a fresh
	 * child composite so that the static overload can set its own zero-margin, three-column grid
	 * there.
	 */
	@Override
	public void createSummarySection(final ProfilingStatusEditor view,
			final Composite section) {
		// The cast requires the controller to hold a PerformanceHotspotSnapshot; any other
		// snapshot type throws ClassCastException here.
		final PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) controller
				.getSnapshot();
		final ToolKitUtil util = view.getToolKitUtil();
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		section.setLayout(layout);
		
		final Composite summary = util.getToolkit().createComposite(section,
				SWT.NONE);
		createSummarySection(view, summary, snapshot);
	}


	/**
	 * Static and public so the same summary can be drawn into any parent composite for a given
	 * snapshot without an instance of this class; it replaces the parent's layout.
	 */
	public static void createSummarySection(
			final ProfilingStatusEditor   view,
			final Composite 			  parent,
			final PerformanceHotspotSnapshot snapshot) {
		final ToolKitUtil util = view.getToolKitUtil();
		// Three columns of unequal width; the margins are zero because the caller's section
		// already supplies the spacing.
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		// The difference is divided by 1000 before formatting: for example, start 5000 and end
		// 95000 give 90000, and 90 is handed to the two-unit seconds formatter.
		final long duration = snapshot.getEndCollectionTimeStamp()
				- snapshot.getStartCollectionTimeStamp();
		// An end time of zero or less counts as unknown, so "???" is shown instead of the
		// difference.
		final String time = (snapshot.getEndCollectionTimeStamp() > 0) ? DataFormatter
				.getSecondsDurationAsTwoUnits(duration / 1000)
				: "???"; //$NON-NLS-1$

		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XFLD, "Collection Period: "), time, //$NON-NLS-1$
				parent);
		util.addSummaryItem(
				ProfilingIconsPlugin.getImage("decorators/sum.gif"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XFLD, "Samples: "),
				DataFormatter.getNumberText(snapshot.getNrOfSamples()), parent);

		final TimeBasedSamplingConfiguration trcCfg = snapshot.getConfig();
		// Sleeping threads are called out only when the configuration does not ignore them; these
		// flag items carry no value text, hence null.
		if (!trcCfg.ignoreSleepingThreads()) {
			util.addSummaryItem(
					ProfilingIconsPlugin
							.getImage("navigation/thread_sleeping.gif"), //$NON-NLS-1$
					I18n._ts(I18n.TextType.XFLD, "Sleeping times included"), //$NON-NLS-1$
					null, parent);
		}
		if (trcCfg.getSmooth()) {
			util.addSummaryItem(
					ProfilingIconsPlugin.getImage("navigation/smooth_sampling.png"), //$NON-NLS-1$
					I18n._ts(I18n.TextType.XFLD, "Smooth sampling"), //$NON-NLS-1$
					null, parent);
		}
		
		// Checked for both null and empty, so the link appears only when there is at least one
		// parameter spec; its suffix shows the count, for example "(3)".
		if (snapshot.getParameterSpecs() != null
				&& !snapshot.getParameterSpecs().isEmpty()) {
			util.addSummaryLinkItem(
					ProfilingIconsPlugin
							.getImage("types/parameter.gif"), //$NON-NLS-1$
							I18n._ts(I18n.TextType.XLNK, "Method Parameters..."), //$NON-NLS-1$
							"(" + snapshot.getParameterSpecs().size() + ')', //$NON-NLS-1$
					new Runnable() {
						@Override
						public void run() {
							// The specs are read again at click time; the dialog gets them
							// together with three empty lists and the session's parameter
							// definitions.
							MethodParameterListViewDialog.openDialog(parent
									.getShell(), snapshot.getParameterSpecs(),
									new ArrayList<>(),
									new ArrayList<>(),
									new ArrayList<>(),
									snapshot.asResourceName().getSession()
											.getParameterDefinitions());
						}
					}, parent);
		}
		
		// Without a thread filter no annotation link is added. With one, the link appears only
		// when the annotation map has at least one key, and the count shown is the number of keys,
		// not of values.
		if (trcCfg.getThreadFilter() != null) {
			final ThreadFilter threadFilter = trcCfg.getThreadFilter();
			final Map<String, HashSet<String>> annotations = threadFilter
					.getAnnotations();
			
			if (annotations != null && annotations.size() > 0) {
				util.addSummaryLinkItem(
						ProfilingIconsPlugin
								.getImage("types/annotation.gif"), //$NON-NLS-1$
								I18n._ts(I18n.TextType.XLNK, "SAP AS Java Entities..."), "(" //$NON-NLS-1$ //$NON-NLS-2$
										+ annotations.size() + ')', new Runnable() {
									public void run() {
										// The dialog receives the same map that was captured when
										// the summary was built.
										ThreadAnnotationsDialog.open(parent.getShell(),
												annotations);
									}
								}, parent);
			}
		}
	}

	@Override
	public void createDataSection(final ProfilingSnapshotStatusEditor view,
			final Composite section) {
		// Links and separators are created in the order written, so moving a call moves its entry
		// on the page.
		final ToolKitUtil util = view.getToolKitUtil();

		// createSeparator returns its control so that layout data can be set on it; spanning two
		// columns with horizontal grab stretches each separator across a full row of the section's
		// grid.
		createSeparator(section,
				I18n._ts(I18n.TextType.XGRP, "Runtimes per Method..."), util) //$NON-NLS-1$
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
						1));
		util
				.createExtendedLink(
						section,
						ProfilingIconsPlugin
								.getImage("profiling/method_statistic_wiz.png"), //$NON-NLS-1$
						I18n._ts(I18n.TextType.XLNK, "Methods (Flat)"), //$NON-NLS-1$
						I18n
								._ts(
										I18n.TextType.YMSG,
										"Self and total runtimes per method. The methods are displayed in a flat manner."), //$NON-NLS-1$
						new ProfilingSnapshotStatusEditor.SnapshotAction() {

							// The sub-controller is requested only when the link is clicked, and
							// the cast is needed because showController takes a
							// ResourceController.
							@Override
							protected void execute() throws IOException {
								ResourceControllerEditor
										.showController((ResourceController) controller
												.getCalledMethodStatisticController());
							}
						});
		util
				.createExtendedLink(
						section,
						ProfilingIconsPlugin
								.getImage("profiling/method_statistic_wiz.png"), //$NON-NLS-1$
						I18n._ts(I18n.TextType.XLNK, "Methods (Hierarchical)"), //$NON-NLS-1$
						I18n
								._ts(
										I18n.TextType.YMSG,
										"Self and total runtimes per method. The methods are displayed hierarchically according to their call relationship."), //$NON-NLS-1$
						new ProfilingSnapshotStatusEditor.SnapshotAction() {

							@Override
							protected void execute() throws IOException {
								ResourceControllerEditor
										.showController((ResourceController) controller
												.getCalledMethodTreeController());
							}
						});
		// This link depends on the snapshot's own parameter-settings flag, which is a different
		// test from the parameter-spec check used in the summary.
		if (controller.getSnapshot().hasParameterSettings()){
			util
			.createExtendedLink(
					section,
					ProfilingIconsPlugin
							.getImage("profiling/method_param_stat_wiz.png"), //$NON-NLS-1$
					I18n._ts(I18n.TextType.XLNK, "Method Parameters"), //$NON-NLS-1$
					I18n._ts(I18n.TextType.YMSG, "Self and total runtimes per defined method parameter."),
					new ProfilingSnapshotStatusEditor.SnapshotAction() {

						@Override
						protected void execute() throws IOException {
							ResourceControllerEditor
									.showController((ResourceController) controller.getMethodParameterStatisticController());
						}
					});
		}

		createSeparator(section,
				I18n._ts(I18n.TextType.XGRP, "Runtimes per Thread..."), util) //$NON-NLS-1$
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
						1));
		util
				.createExtendedLink(
						section,
						ProfilingIconsPlugin
								.getImage("profiling/thread_statistic_wiz.png"), //$NON-NLS-1$
						I18n._ts(I18n.TextType.XLNK, "Threads by ID"), //$NON-NLS-1$
						I18n
								._ts(I18n.TextType.YMSG,
										"Runtimes per thread. The threads are listed by their IDs."), //$NON-NLS-1$
						new ProfilingSnapshotStatusEditor.SnapshotAction() {

							@Override
							protected void execute() throws IOException {
								ResourceControllerEditor
										.showController((ResourceController) controller
												.getThreadIdStatisticController());
							}
						});
		util
				.createExtendedLink(
						section,
						ProfilingIconsPlugin
								.getImage("profiling/thread_statistic_wiz.png"), //$NON-NLS-1$
						I18n._ts(I18n.TextType.XLNK, "Threads by Name"), //$NON-NLS-1$
						I18n
								._ts(I18n.TextType.YMSG,
										"Runtimes per thread. The threads are listed by their names."), //$NON-NLS-1$
						new ProfilingSnapshotStatusEditor.SnapshotAction() {

							@Override
							protected void execute() throws IOException {
								ResourceControllerEditor
										.showController((ResourceController) controller
												.getThreadNameStatisticController());
							}
						});

		createSeparator(
				section,
				I18n._ts(I18n.TextType.XGRP,
						"Runtimes per SAP AS Java Entity..."), util) //$NON-NLS-1$
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
						1));
		// The entity links differ only in label, icon and the index passed to
		// getThreadAnnotationStatisticController; the index decides which statistic opens, so a
		// label and its index must be changed together.
		util.createExtendedLink(section, ProfilingIconsPlugin
				.getImage("profiling/user_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XLNK, "Users"), I18n._ts( //$NON-NLS-1$
						I18n.TextType.YMSG, "Runtimes per user."), //$NON-NLS-1$
				new ProfilingSnapshotStatusEditor.SnapshotAction() {

					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor
								.showController((ResourceController) controller
										.getThreadAnnotationStatisticController(0));
					}
				});
		util.createExtendedLink(section, ProfilingIconsPlugin
				.getImage("profiling/session_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XLNK, "Sessions"), I18n._ts( //$NON-NLS-1$
						I18n.TextType.YMSG, "Runtimes per session."), //$NON-NLS-1$
				new ProfilingSnapshotStatusEditor.SnapshotAction() {

					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor
								.showController((ResourceController) controller
										.getThreadAnnotationStatisticController(1));
					}
				});
		util.createExtendedLink(section, ProfilingIconsPlugin
				.getImage("profiling/request_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XLNK, "Requests"), I18n._ts( //$NON-NLS-1$
						I18n.TextType.YMSG, "Runtimes per request."), //$NON-NLS-1$
				new ProfilingSnapshotStatusEditor.SnapshotAction() {

					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor
								.showController((ResourceController) controller
										.getThreadAnnotationStatisticController(2));
					}
				});
		util.createExtendedLink(section, ProfilingIconsPlugin
				.getImage("profiling/application_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XLNK, "Applications"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.YMSG, "Runtimes per application."), //$NON-NLS-1$
				new ProfilingSnapshotStatusEditor.SnapshotAction() {

					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor
								.showController((ResourceController) controller
										.getThreadAnnotationStatisticController(3));
					}
				});
		util.createExtendedLink(section, ProfilingIconsPlugin
				.getImage("profiling/tenant_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.XLNK, "Tenants"), //$NON-NLS-1$
				I18n._ts(I18n.TextType.YMSG, "Runtimes per tenant."), //$NON-NLS-1$
				new ProfilingSnapshotStatusEditor.SnapshotAction() {

					@Override
					protected void execute() throws IOException {
						// Tenants are opened with index 5.
						ResourceControllerEditor
								.showController((ResourceController) controller
										.getThreadAnnotationStatisticController(5));
					}
				});

		createSeparator(section,
				I18n._ts(I18n.TextType.XGRP, "Runtimes per Component..."), util) //$NON-NLS-1$
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
						1));
		util
				.createExtendedLink(
						section,
						ProfilingIconsPlugin
								.getImage("profiling/filter_wiz.png"), //$NON-NLS-1$
						I18n._ts(I18n.TextType.XLNK, "Components (Flat)"), //$NON-NLS-1$
						I18n
								._ts(
										I18n.TextType.YMSG,
										"Runtimes per component. The components are displayed in a flat manner."), //$NON-NLS-1$
						new ProfilingSnapshotStatusEditor.SnapshotAction() {

							@Override
							protected void execute() throws IOException {
								// Filters are obtained anew on every click, using this section's
								// shell and the profiling session of the editor's configuration.
								final MethodFilter[] filters = FilteringUtils
										.getFiltersForCombining(
												section.getShell(), view
														.getConfiguration()
														.getProfilingSession());
								// A null result opens nothing, and the action ends without showing
								// a view.
								if (filters != null) {
									ResourceControllerEditor
											.showController((ResourceController) controller
													.getCalledFilterStatisticController(filters));
								}
							}
						});
		util
				.createExtendedLink(
						section,
						ProfilingIconsPlugin
								.getImage("profiling/filter_wiz.png"), //$NON-NLS-1$
						I18n._ts(I18n.TextType.XLNK, "Components (Hierarchical)"), //$NON-NLS-1$
						I18n
								._ts(
										I18n.TextType.YMSG,
										"Runtimes per component. The components are displayed hierarchically according to their call relationship."), //$NON-NLS-1$
						new ProfilingSnapshotStatusEditor.SnapshotAction() {

							@Override
							protected void execute() throws IOException {
								final MethodFilter[] filters = FilteringUtils
										.getFiltersForCombining(
												section.getShell(), view
														.getConfiguration()
														.getProfilingSession());
								// Same rule as the flat variant: filters are fetched on each click
								// and null shows nothing; only the tree controller is requested
								// instead.
								if (filters != null) {
									ResourceControllerEditor
											.showController((ResourceController) controller
													.getCalledFilterTreeController(filters));
								}
							}
						});
	}

}
