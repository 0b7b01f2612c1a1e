/*
 * Builds the status-editor content for a network snapshot in two parts. The summary shows the
 * collection period, the bytes and time for reads and writes, and, when the trace's thread filter
 * has annotations, a link that opens them. The data section is a column of links, each opening an
 * editor for one statistic. The constructor stores a NetworkSnapshotController: the instance
 * summary method takes the snapshot from it and hands off to a static overload that does the
 * layout. Each link asks the controller for its sub-controller only when clicked, then passes it,
 * cast to ResourceController, to ResourceControllerEditor.showController.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.net.NetworkSnapshotController;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.ThreadAnnotationsDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotAction;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotStatusUI;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * UI class for network snapshots.
 * 
 */
public final class NetSnapshotStatusEditorUI extends SnapshotStatusUI {

	/**
	 * Shared by both sections: the summary reads the snapshot from it once, and every data-section
	 * action calls one of its getters at click time, not while the links are built.
	 */
	private final NetworkSnapshotController controller;
	
	/**
	 * Creates a new instance of {@link NetSnapshotStatusEditorUI}.
	 * 
	 * @param snapshotController
	 *            controller which holds the snapshot information.
	 */
	public NetSnapshotStatusEditorUI(NetworkSnapshotController snapshotController) {
		super();
		this.controller = snapshotController;
	}

	/**
	 * Key of the title image for this snapshot type, resolved elsewhere through the icon registry.
	 */
	protected String getTitleImageKey() {
		return "profiling/net_snapshot.gif";
	}

	/**
	 * Gives the outer parent 10-pixel margins and creates an inner toolkit composite, then lets
	 * the static overload set that composite's own zero-margin layout and fill it. The two layers
	 * keep the outer padding apart from the summary grid.
	 */
	public void createSummarySection(final ProfilingStatusEditor view, final Composite parent) {
		NetworkSnapshot snapshot = this.controller.getSnapshot();
		final ToolKitUtil toolKitUtil = view.getToolKitUtil();
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginHeight = 10;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);
		final Composite container = toolKitUtil.getToolkit().createComposite(parent, SWT.NONE);
		createSummarySection(view, container, snapshot);
	}
	
	/**
     * Populates the given composite with information about the given snapshot.
     * 
     * @param view
     *            the view to act upon (e.g. to register commands)
     * @param container
     *            the composite to fill
     * @param snapshot
     *            the snapshot to get information from the snapshot's trace
     *            configuration
     */
    public static void createSummarySection(final ProfilingStatusEditor view, final Composite container, NetworkSnapshot snapshot) {
	    // Public and static, so a caller with any ProfilingStatusEditor, composite and
	    // NetworkSnapshot can render the same summary without an instance of this class.
	    final ToolKitUtil toolKitUtil = view.getToolKitUtil();
		
	    // Three columns, unequal widths. GridLayout places children left to right and wraps to the
	    // next row, so the order and number of controls below decide which item lands in which
	    // cell.
	    final GridLayout containerLayout = new GridLayout(3, false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);
		
		// add measurement period
		final long collectionTimeMS = snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp();
		final String time;
		// A non-positive end timestamp is treated as not yet known and shows a placeholder.
		// Otherwise the millisecond difference is cut to whole seconds by integer division: for
		// example, start 1,000 and end 91,500 give 90,500 ms, which becomes 90 seconds before
		// formatting.
		if (snapshot.getEndCollectionTimeStamp() > 0) {
			time = DataFormatter.getSecondsDurationAsTwoUnits(collectionTimeMS / 1000);
		} else {
			time = "???";
		}
		toolKitUtil.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"),
		        I18n._ts(I18n.TextType.XFLD, "Collection Period: "), time, container);
		
		// add inbound size
		toolKitUtil.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/mem_size.gif"),
		        I18n._ts(I18n.TextType.XFLD, "Read Bytes: "), DataFormatter.getNrOfBytesText(snapshot.getNrOfReadBytes()), container);
		
		// add inbound duration
		toolKitUtil.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"),
		        I18n._ts(I18n.TextType.XFLD, "Read Time: "), DataFormatter.getNanosDurationText(snapshot.getReadDuration()), container);

		// The trace configuration is dereferenced without a null check, so a snapshot must always
		// carry one.
		NetworkTraceConfiguration trcCfg = snapshot.getTraceConfiguration();
		// With no thread filter, or with a filter whose annotation map is null or empty, an empty
		// label fills the cell, so the Written Bytes item still starts in the same grid position.
		if (trcCfg.getThreadFilter() != null) {
			
			final ThreadFilter threadFilter = trcCfg.getThreadFilter();
			final Map<String, HashSet<String>> annotations = threadFilter.getAnnotations();
			if (annotations != null && annotations.size() > 0) {
				// The link text carries the number of map keys in parentheses, so three annotation
				// types give "(3)".
				toolKitUtil.addSummaryLinkItem(ProfilingIconsPlugin.getImage("types/annotation.gif"),
						I18n._ts(I18n.TextType.XLNK, "SAP AS Java Entities..."),
						"(" + annotations.size() + ')', new Runnable() {
				
							public void run() {
								// The anonymous Runnable captures the final annotations map and
								// container. On click it opens the dialog on the container's
								// shell, showing the map as it stands at click time.
								ThreadAnnotationsDialog.open(container.getShell(), annotations);
							}
						}, container);
			} else {
				// just insert an empty component to have a correct grid layout
				toolKitUtil.getToolkit().createLabel(container, "");
			}
		} else {
			// just insert an empty component to have a correct grid layout
			toolKitUtil.getToolkit().createLabel(container, "");
		}
		
		// add written size
		toolKitUtil.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/mem_size.gif"),
		        I18n._ts(I18n.TextType.XFLD, "Written Bytes: "), DataFormatter.getNrOfBytesText(snapshot.getNrOfWrittenBytes()), container);
		
		// add written duration
		toolKitUtil.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"),
		        I18n._ts(I18n.TextType.XFLD, "Write Time: "), DataFormatter.getNanosDurationText(snapshot.getWriteDuration()), container);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void createDataSection(final ProfilingSnapshotStatusEditor view, Composite parent) {
		// Adds one extended link per statistic, in display order, with separators between groups.
		// Each SnapshotAction's execute may throw IOException while it fetches or opens its
		// controller.
		final ToolKitUtil toolKitUtil = view.getToolKitUtil();
	    
	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/service_statistic_wiz.png"), 
	    		I18n._ts(I18n.TextType.XLNK, "Services"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per service."), 
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException {
						// Here controller is the enclosing instance's field, reached implicitly.
						// The later actions name it as NetSnapshotStatusEditorUI.this.controller,
						// which is the same field.
						ResourceControllerEditor.showController((ResourceController) controller.getServiceStatisticController());
					}
			});

	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/host_statistic_wiz.png"), 
	    		I18n._ts(I18n.TextType.XLNK, "Hosts"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per host."), 
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException {
						ResourceControllerEditor.showController((ResourceController) controller.getHostStatisticController());
					}
			});

	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/socket_statistic_wiz.png"), 
	    		I18n._ts(I18n.TextType.XLNK, "Sockets"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per socket."), 
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException {
						ResourceControllerEditor.showController((ResourceController) controller.getSocketStatisticController());
					}
			});
		
		// Reuses the socket icon. It opens a separate controller that keeps only sockets never
		// closed within this snapshot.
		toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/socket_statistic_wiz.png"), 
	    		I18n._ts(I18n.TextType.XLNK, "Open Sockets"),
	    		I18n._ts(I18n.TextType.YMSG, "Only shows sockets that have never been closed in this snapshot."), 
	    		new SnapshotAction() {
		    		
						protected void execute() throws IOException {
							ResourceControllerEditor.showController((ResourceController) controller.getOpenSocketStatisticController());
						}
				});

	    // Each separator gets a horizontal span of 2 and grabs extra width, so it fills a whole
	    // row across two grid columns.
	    createSeparator(parent, I18n._ts(I18n.TextType.XGRP, "Network I/O per Method..."), toolKitUtil)
	    	.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
	    
	    // The flat and hierarchical method links differ only in the controller getter: the flat
	    // one opens a statistic, the hierarchical one a call tree.
	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"),
	    		I18n._ts(I18n.TextType.XLNK, "Methods (Flat)"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per method. The methods are displayed in a flat manner."), 
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException {
						ResourceControllerEditor.showController((ResourceController) controller.getCalledMethodStatisticController());
					}
			});

	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"),
	    		I18n._ts(I18n.TextType.XLNK, "Methods (Hierarchical)"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per method. The methods are displayed hierarchically according to their call relationship."), 
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException {
						ResourceControllerEditor.showController((ResourceController) controller.getCalledMethodTreeController());
					}
			});

		createSeparator(parent, I18n._ts(I18n.TextType.XGRP, "Network I/O per Thread..."), toolKitUtil)
			.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// The ID and name views come from two separate controller getters over the same
		// transferred-byte data.
		toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"),
				I18n._ts(I18n.TextType.XLNK, "Threads by ID"),
				I18n._ts(I18n.TextType.YMSG, "Transferred bytes per thread. The threads are listed " +
				"by their IDs."),
				new SnapshotAction() {

					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(
								(ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadIdStatisticController());
					}
				});
		toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"),
				I18n._ts(I18n.TextType.XLNK, "Threads by Name"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per thread. The threads are listed by their names."),
				new SnapshotAction() {
					protected void execute() throws IOException { 
						ResourceControllerEditor.showController(
								(ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadNameStatisticController());
					}
				});
		
		createSeparator(parent, I18n._ts(I18n.TextType.XGRP, "Network I/O per SAP AS Java Entity..."), toolKitUtil)
			.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
	    
	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/user_statistic_wiz.png"),
	    		I18n._ts(I18n.TextType.XLNK, "Users"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per user.")
				, new SnapshotAction() {

						// The integer argument picks which thread-annotation statistic the
						// controller returns. Here the Users link passes 0, Sessions 1, Requests
						// 2, Applications 3 and Tenants 5.
						protected void execute() throws IOException { 
						ResourceControllerEditor.showController(
								(ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadAnnotationStatisticController(
										0));
					}
				});
		toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/session_statistic_wiz.png"),
		                I18n._ts(I18n.TextType.XLNK, "Sessions"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per session.") 
		                , new SnapshotAction() {
		                        
		                                protected void execute() throws IOException { 
		                                ResourceControllerEditor.showController(
		                                                (ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadAnnotationStatisticController(
		                                                                1));
		                                }
		                });
	    
	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/request_statistic_wiz.png"),
	    		I18n._ts(I18n.TextType.XLNK, "Requests"),
	    		I18n._ts(I18n.TextType.YMSG, "Transferred bytes per request."),
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException { 
						ResourceControllerEditor.showController(
								(ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadAnnotationStatisticController(
										2));
					}
	    });

	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/application_statistic_wiz.png"),
	    		I18n._ts(I18n.TextType.XLNK, "Applications"),
	    		I18n._ts(I18n.TextType.YMSG, "Transferred bytes per application."),
	    		new SnapshotAction() {
	    		
					protected void execute() throws IOException { 
						ResourceControllerEditor.showController(
										(ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadAnnotationStatisticController(
												3));
					}
				});

	    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/tenant_statistic_wiz.png"),
	    		I18n._ts(I18n.TextType.XLNK, "Tenants"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per tenant."), 
	    		new SnapshotAction() {
	    		
				protected void execute() throws IOException { 
					ResourceControllerEditor.showController(
								(ResourceController) NetSnapshotStatusEditorUI.this.controller.getThreadAnnotationStatisticController(
										5));
				}
			});
	    
			createSeparator(parent, I18n._ts(I18n.TextType.XGRP, "Network I/O per Component..."), toolKitUtil)
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		    
		    // These link actions also reference parent and view, which is why both method
		    // parameters are final.
		    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"),
		    		I18n._ts(I18n.TextType.XLNK, "Components (Flat)"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per component. The components are displayed in a flat manner."), 
		    		new SnapshotAction() {
		    		
						protected void execute() throws IOException {
							// Before a component view opens, the user is asked for filters, using
							// the parent's shell and the profiling session from the view's
							// configuration. When null comes back, nothing is opened and no
							// controller getter is called.
							MethodFilter[] filters = FilteringUtils.getFiltersForCombining(
									parent.getShell(), view.getConfiguration().getProfilingSession());
							if (filters != null) {
								ResourceControllerEditor.showController((ResourceController) controller.getCalledFilterStatisticController(filters));
							}
						}
				});

		    toolKitUtil.createExtendedLink(parent, ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"),
		    		I18n._ts(I18n.TextType.XLNK, "Components (Hierarchical)"), I18n._ts(I18n.TextType.YMSG, "Transferred bytes per component. The components are displayed hierarchically according to their call relationship."), 
		    		new SnapshotAction() {
		    		
						protected void execute() throws IOException {
							MethodFilter[] filters = FilteringUtils.getFiltersForCombining(
									parent.getShell(), view.getConfiguration().getProfilingSession());
							if (filters != null) {
								// The same filters decide the grouping here as in the flat link;
								// only the getter differs, returning a tree instead of a flat
								// statistic.
								ResourceControllerEditor.showController((ResourceController) controller.getCalledFilterTreeController(filters));
							}
						}
				});
	}

}
