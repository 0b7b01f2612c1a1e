/*
 * Builds a resizable dialog that shows the heartbeat graph above a scrollable table of snapshot
 * ranges, and turns a selected time interval into snapshot buttons and context-menu entries for
 * the trace types whose recorded life ranges overlap it. The hooks selectionChanged and
 * selectionReseted run updateButtons and then updateContextMenu, which share the selectedTypes
 * list, so that order matters. Trace-type buttons use the id type index + 33, and buttonPressed
 * maps ids back the same way. Spacer canvases beside both areas get width hints from layout and
 * resize listeners, so the two charts line up despite scroll bars and borders. A table layout
 * listener fills tracesGroups, and TracesColumn reads it to paint group icons and tooltips.
 */
package com.sap.jvm.profiling.ui.workbench.dialogs;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo.TraceLifeRange;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.layouting.RangeLineTableLayoutListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtRenderer;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Dialog for selection of a time range in the normal
 * {@link ProfilingHeartBeatEditorSection} and right-click dropdown for creating
 * snapshots. Underneath the graph is another
 * {@link ProfilingStatusSnapshotsEditorSection}, which shows the current
 * snapshot data.
 * 
 */
public class ProfilingSnpCreationDialog extends TitleAreaDialog {

	/**
	 * Control returned as the dialog area; its dispose also removes the select-all handler.
	 */
	private SashForm sash;
	private ProfilingHeartBeatEditorSection heartBeatSection;
	private ProfilingStatusSnapshotsEditorSection snapshotsSection;
	private Configuration cfg;
	/**
	 * One rectangle per table group in the ranges chart's coordinates, covering the group line and
	 * its rows; rebuilt on every layout of that chart and read when painting and hit-testing the
	 * left column.
	 */
	private Map<TableGroup, Rectangle> tracesGroups = new HashMap<TableGroup, Rectangle>();
	/**
	 * Both handler fields are set only inside a running workbench and stay null otherwise.
	 */
	private IHandlerActivation selectAllActivation;
	private IHandlerService handlerService;
    
	/** extra width right of the graph area compensating scroll bars */
	protected int extraSpaceGraph = 0;
	
	/** extra width right of the ranges area compensating scroll bars */
	protected int extraSpaceRanges = 0;
	
	/** border width of graph areas (exclusive scroll bar) */
	protected int graphContainerBorderWidth;


	/**
	 * Creates a new profiling snapshot creation dialog
	 * 
	 * @param parentShell a parent shell
	 * @param cfg a configuration
	 */
	public ProfilingSnpCreationDialog(Shell parentShell, Configuration cfg) {
		super(parentShell);
		// Adds SWT.RESIZE so the user can resize the dialog beyond the size given by
		// getInitialSize.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.cfg = cfg;
	}
	
	/**
	 * Show the profiling snapshot creation dialog. 
	 * 
	 * @param shell a parent shell
	 * @param cfg a configuration
	 */
	public static void showSnapshotCreationDialog(Shell shell, Configuration cfg) {
		// JFace windows block on open by default, so this returns after the dialog closes.
		ProfilingSnpCreationDialog dlg = new ProfilingSnpCreationDialog(shell, cfg);
		dlg.open();
	}

	protected Point getInitialSize() {
		return new Point(1000, 650);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(I18n.TextType.XGRP, "Create Snapshots - {0}", new Object[] { cfg.getDisplayName() }));
		// Width cannot shrink below the initial 1000 pixels, while height can shrink to almost
		// nothing.
		newShell.setMinimumSize(1000, 10);
	}

	protected Control createDialogArea(Composite parent) {
		// Builds a toolbar, then a vertical sash holding the graph (top) and the scrolled ranges
		// table (bottom), then wires the listeners that keep both aligned; the sash, not mainArea,
		// is returned.
		Composite mainArea = (Composite)super.createDialogArea(parent);

		setTitle(I18n._ts(I18n.TextType.XGRP, "Create snapshots for selection"));
		setMessage(I18n._ts(I18n.TextType.XMSG, "Select a time interval and create snapshots for any traces enabled inside that interval."));
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/profiling_wiz.gif"));
		Composite contentArea = new Composite(mainArea, SWT.NONE);
		contentArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		contentArea.setLayout(new GridLayout());
		
		// The toolbar must exist before the heartbeat section is created so the section can
		// contribute its items to it.
		ToolBarManager toolMgr = new ToolBarManager(SWT.FLAT);
		ToolBar toolbar = toolMgr.createControl(contentArea);
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		
		sash = new SashForm(contentArea, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Composite topArea = new Composite(sash, SWT.BORDER);
		// Two columns with no margins or spacing: the graph, and on its right a spacer canvas that
		// takes up the scroll-bar width difference.
		GridLayout topAreaLayout = new GridLayout(2, false);
		topAreaLayout.marginHeight = 0;
		topAreaLayout.marginWidth = 0;
		topAreaLayout.horizontalSpacing = 0;
		topArea.setLayout(topAreaLayout);
		
		Composite graphArea = new Composite(topArea, SWT.FLAT);
		graphArea.setLayout(new FillLayout());		
		graphArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		heartBeatSection = new ProfilingHeartBeatEditorSection(cfg);
		heartBeatSection.createContents(graphArea);
		heartBeatSection.fillToolBar(toolMgr);
		
		Color graphBgColor = heartBeatSection.getGraphBackgroundColor();
		graphArea.setBackground(graphBgColor);
		topArea.setBackground(graphBgColor);
		
		// Forces the toolbar to show the items added by fillToolBar.
		toolMgr.update(true);

		Canvas spaceGraphArea = new Canvas(topArea, SWT.NONE);		
		spaceGraphArea.setBackground(graphBgColor);
		final GridData graphSpaceRight = new GridData(GridData.FILL, GridData.FILL, false, false);
		// Starts at extraSpaceGraph and is changed later by updateScrollBarCompensations.
		graphSpaceRight.widthHint = extraSpaceGraph;
		spaceGraphArea.setLayoutData(graphSpaceRight);
		
		
		// Select-all is bound only inside a running workbench; ActiveShellExpression keeps the
		// handler active only while this dialog's shell is active.
		if (PlatformUI.isWorkbenchRunning()) {
			handlerService = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
			Action sellectAllAction = new Action() {
				@Override
				public void run() {
					heartBeatSection.selectAll();
					// With min -1 and max close to Long.MAX_VALUE, min differs from max, so this
					// is not a reset; any range starting at 0 or later passes the overlap test, so
					// each such type becomes enabled and selected.
					updateButtons(-1, Long.MAX_VALUE - 10);
					updateContextMenu();
				}
			};
	
			IHandler handler = new ActionHandler(sellectAllAction);
			selectAllActivation = handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_SELECT_ALL, handler, new ActiveShellExpression(getShell()));
	
			// Deactivates the handler when the dialog area goes away, so the select-all binding
			// does not outlive the dialog.
			sash.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (selectAllActivation != null) {
						handlerService.deactivateHandler(selectAllActivation);
					}
				}
	
			});
		}

		// Vertical scrolling only; the minimum height set below decides when the scroll bar
		// appears.
		ScrolledComposite rangesScrollArea = new ScrolledComposite(sash, SWT.FLAT | SWT.BORDER | SWT.V_SCROLL);
		rangesScrollArea.setExpandHorizontal(true);
		rangesScrollArea.setExpandVertical(true);
		rangesScrollArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		rangesScrollArea.setBackground(graphBgColor);

		Composite rangesArea = new Composite(rangesScrollArea, SWT.NONE);
		rangesScrollArea.setContent(rangesArea);
		
		// Three columns: left spacer, chart, and a right spacer spanning two rows; the separator
		// spans the first two columns of row two and the filler spans all three in row three.
		GridLayout rangesAreaLayout = new GridLayout(3, false);
		rangesAreaLayout.marginWidth = 0;
		rangesAreaLayout.marginHeight = 0;
		rangesAreaLayout.verticalSpacing = 0;
		rangesAreaLayout.horizontalSpacing = 1;
		rangesArea.setLayout(rangesAreaLayout);
		
		Canvas space = new Canvas(rangesArea, SWT.NONE);
		// The left spacer is also a drawing surface: TracesColumn paints the group icons on it
		// through this renderer.
		Renderer tracesColumnRenderer = new SwtRenderer(space);
		space.setBackground(graphBgColor);
		final GridData rangesSpaceLeft = new GridData(GridData.FILL, GridData.FILL, false, false);
		// Starts at zero; the heartbeat layout listener sets it to the end of the graph's y-axis.
		rangesSpaceLeft.widthHint = 0;
		space.setLayoutData(rangesSpaceLeft);
		
		// The snapshots section gets the heartbeat section and this dialog.
		snapshotsSection = new ProfilingStatusSnapshotsEditorSection(heartBeatSection, cfg, this);
		Composite rangeGraphArea = new Composite(rangesArea, SWT.NONE);
		GridData graphData = new GridData(GridData.FILL, GridData.FILL, true, false);
		rangeGraphArea.setLayoutData(graphData);
		rangeGraphArea.setLayout(new FillLayout());

		snapshotsSection.createContents(rangeGraphArea);
		
		Canvas space2 = new Canvas(rangesArea, SWT.NONE);
		space2.setBackground(graphBgColor);
		final GridData rangesSpaceRight = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 2);
		rangesSpaceRight.widthHint = extraSpaceRanges;
		space2.setLayoutData(rangesSpaceRight);

		Label sep = new Label(rangesArea, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.FLAT);
		sep.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));

		Composite filler = new Composite(rangesArea, SWT.NONE);
		filler.setBackground(graphBgColor);
		filler.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
		
		// Both sections are refreshed only after every control is in place.
		heartBeatSection.refreshSection();
		snapshotsSection.refreshSection();		

		// Provisional split; the async task below replaces it once real sizes are known.
		sash.setWeights(new int[]{70, 30});
        
		heartBeatSection.addLayoutListener(new GraphContainerChartLayoutListener() {
			
			public void layoutChanged(Rectangle baseGraphArea,
					Rectangle[] allChartAreas) {
				
				// Layouts where the first chart area is at most 10 pixels wide are ignored.
				if(allChartAreas[0].width <= 10) {
					return;
				}
				
				Rectangle yAxisArea = allChartAreas[2];
				
				int spacing = rangesAreaLayout.horizontalSpacing;
				
				int graphSize = heartBeatSection.getControl().getSize().x;
				// Border is the distance from the right end of chart area 4 to the right edge of
				// the heartbeat control.
				int border = graphSize - allChartAreas[4].x_end;
				
				// Makes the left spacer end where the graph's y-axis ends, minus the column
				// spacing; e.g. y-axis end 60 and spacing 1 give a hint of 58.
				int spaceLeft = yAxisArea.x_end - spacing -1; 
				
				// Compensations are recomputed only when a value changed, so an unchanged layout
				// triggers no relayout.
				if(graphContainerBorderWidth != border
						|| rangesSpaceLeft.widthHint != spaceLeft) {
					
					graphContainerBorderWidth = border;
					rangesSpaceLeft.widthHint = spaceLeft;
								
					updateScrollBarCompensations(topArea, graphSpaceRight, rangesArea, rangesSpaceRight);
				}
			}
		});
		
		// Shared by the graph control and the ranges area, so a size change in either recomputes
		// both compensations.
		ControlListener resizeListener = new ControlListener() {

			public void controlResized(ControlEvent e) {
				updateScrollBarCompensations(topArea, graphSpaceRight, rangesArea, rangesSpaceRight);
			}

			public void controlMoved(ControlEvent e) {
			}
		}; 
		
		heartBeatSection.getControl().addControlListener(resizeListener);
		rangesArea.addControlListener(resizeListener);
		
		rangesScrollArea.addControlListener(new ControlListener() {
			
			public void controlResized(ControlEvent e) {
				// Keeps the content's minimum height equal to the chart's minimum screen height,
				// so a smaller sash pane shows a vertical scroll bar.
				rangesScrollArea.setMinHeight(snapshotsSection.getControl().getChart().getMinScreen().height);
			}
			
			public void controlMoved(ControlEvent e) {
			}
		});

		// Set the sashform weights on the async exec, because the sizes of
		// the subparts depend on the available space
		parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Adapts the snapshots chart's axis to the heartbeat section's axes model.
				snapshotsSection.adaptTheAxis(heartBeatSection.getAxesModel());
				rangesScrollArea.setMinHeight(snapshotsSection.getControl().getChart().getMinScreen().height);
				
				int graphHeight = heartBeatSection.getControl().getSize().y;
				int rangesHeight = snapshotsSection.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				
				int weight1 = graphHeight;
				// Ranges weight is 1.2 times its preferred height, capped at the graph height;
				// e.g. graph 400 and ranges 150 give 400:180, while ranges 500 gives 600, capped
				// to 400, an even split.
				int weight2 = Math.min(weight1, (int)Math.round(rangesHeight*1.2));
				sash.setWeights(new int[] { weight1, weight2 });
				// Relayouts the whole subtree so the new weights take effect.
				sash.getParent().layout(true,true);
			}
		});
		
		// Attaches painting and tooltips for the group icons to the left spacer.
		tracesColumnRenderer.addRendererActionListener(new TracesColumn());
		
		snapshotsSection.getControl().getChart().setLayoutListener(new RangeLineTableLayoutListener() {
			
			// Group rectangles start 2 pixels below their group line, and row heights are reduced
			// by the same amount.
			private final int BORDER_SPACE = 2;

			public void layoutChanged(Map<Object, Rectangle> graphLines) {
				// Clearing first removes groups that no longer appear in the chart.
				tracesGroups.clear();
				
				for (Entry<Object,Rectangle> line : graphLines.entrySet()) {
					if (line.getKey() instanceof RangeLineTableDataSet){
						RangeLineTableDataSet.TableGroup group = ((RangeLineTableDataSet)line.getKey()).getGroup(); 
						// Map order is not defined, so a row can come before its group's own
						// entry; getRec then creates the group rectangle from the group's line.
						Rectangle r = getRec(group, graphLines);
						int h = (r.y - line.getValue().y) - BORDER_SPACE +line.getValue().height;
						// Height only grows, so each group ends with the largest value of h over
						// its rows, or its own line height if that is larger.
						if (r.height < h) {
							r.updateHeight(h);
						}
					} else if (line.getKey() instanceof TableGroup) {
						TableGroup group = (TableGroup) line.getKey();
						// Ensures groups without any rows still get a rectangle and an icon.
						getRec(group, graphLines);						
					}
				}
			}

			// Returns the cached rectangle, or creates one from the group's entry in graphLines,
			// which must be present.
			Rectangle getRec(TableGroup group, Map<Object,Rectangle> graphLines) {
				if(tracesGroups.containsKey(group)) {
					return tracesGroups.get(group);
				}
				
				Rectangle line = graphLines.get(group);
				// Width starts at 0; TracesColumn sets it to the canvas width at each repaint.
				Rectangle rec = new Rectangle(line.x, line.y + BORDER_SPACE, 0, line.height);
				tracesGroups.put(group, rec);
				return rec;
			}
		});
		
		// The menu is built once; updateContextMenu only replaces its items and attaches or
		// detaches it.
		contextMenuManager = new MenuManager();
		contextMenu = contextMenuManager.createContextMenu(snapshotsSection.getControl());
		
		return sash;
	}

	/**
	 * Refills the menu with one TypeAction per selected type, then attaches it to both charts only
	 * when the snapshots chart reports a selection.
	 */
	private void updateContextMenu() {
		if(selectedTypes.isEmpty()) {
			contextMenuManager.removeAll();
			snapshotsSection.getControl().setMenu(null);
			heartBeatSection.getControl().setMenu(null);
		}else {
			contextMenuManager.removeAll();
			for (ProfilingTraceType type : selectedTypes) {
				contextMenuManager.add(new TypeAction(type));
			}
			
		}
		if(snapshotsSection.getControl().getChart().isSelected()) {
			snapshotsSection.getControl().setMenu(contextMenu);
			heartBeatSection.getControl().setMenu(contextMenu);
		}else {
			snapshotsSection.getControl().setMenu(null);
			heartBeatSection.getControl().setMenu(null);
		}

	}

	/**
	 * Enables each trace-type button whose life ranges overlap [min, max] and records those types
	 * in selectedTypes; with min equal to max every button is disabled and the list stays empty.
	 */
	private void updateButtons (long min, long max) {
		selectedTypes.clear();
		HeartBeatInfo info = cfg.getController().getHeartBeatInfo();
		boolean reset = min == max;
		if(reset){
			for (ProfilingTraceType type : ProfilingTraceType.values()) {
				// Same id scheme as createButtonsForButtonBar; types without a button give null.
				Button but = getButton(type.getIndex() + 33);
				if(but != null) {
					but.setEnabled(false);
				}
			}
		} else {
			for (ProfilingTraceType type : ProfilingTraceType.values()) {
				// GC_HISTORY_FILE_DUMP is not skipped here, so its ranges can add it to
				// selectedTypes and the context menu although it has no button.
				if(type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.CLASS_STATISTIC_TRACE
						|| type == ProfilingTraceType.HPROF_DUMP) {
					continue;
				}
				List<TraceLifeRange> ranges = info.getTraceLifeCycle(type);
				if(!ranges.isEmpty()) {
					boolean isIn = false;
					for (TraceLifeRange range : ranges) {
						// Overlap test for a range [100, 200]: selection [50, 80] is skipped
						// because max is before the start; [50, 150] and [150, 300] overlap; [250,
						// 300] is skipped because min is after the end.
						if (min < range.getStartTS()) {
							if (max < range.getStartTS()) {
								continue;
							}
							isIn = true;
						} else {
							if (min > range.getEndTS()) {
								continue;
							}
							isIn = true;
						}
						// Stops at the first overlapping range.
						break;
					}
					// not every type with life ranges has a button
					Button but = getButton(type.getIndex() + 33);
					if(but != null) {
						but.setEnabled(isIn);
					}
					if(isIn) {
						selectedTypes.add(type);
					}
					

				}				
			}
		}
		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Creates one disabled button for each type that has life ranges when the dialog opens; a
		// selection enables them later.
		HeartBeatInfo info = cfg.getController().getHeartBeatInfo();
		for (ProfilingTraceType type : ProfilingTraceType.values()) {
			if(type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.CLASS_STATISTIC_TRACE
					|| type == ProfilingTraceType.HPROF_DUMP || type == ProfilingTraceType.GC_HISTORY_FILE_DUMP) {
				continue;
			}
			if(!info.getTraceLifeCycle(type).isEmpty()) {
				Button but = createButton(parent, type.getIndex() + 33, getButtonText(type), false);
				but.setEnabled(false);

			}
		}

	    // Close is the default button.
	    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}
	
	/**
	 * Types that overlap the current selection; written by updateButtons and read by
	 * updateContextMenu.
	 */
	private List<ProfilingTraceType> selectedTypes = new ArrayList<>();
	/**
	 * Called with a new interval; buttons are updated first because the menu is built from the
	 * list they fill.
	 */
	protected void selectionChanged(long min, long max) {
		updateButtons(min, max);
		updateContextMenu();
	}

	private MenuManager contextMenuManager;
	private Menu contextMenu;

	protected void selectionReseted() {
		// Equal bounds take the reset path in updateButtons.
		updateButtons(0, 0);
		updateContextMenu();
	}
	
	
	/**
	 * Types without a case fall back to the enum's toString.
	 */
	private String getButtonText(ProfilingTraceType type) {
		switch (type) {
		case ALLOCATION_TRACE:
			return I18n._s("Allocation");
		case GC_TRACE:
			return I18n._s("GC");
		case PERFORMANCE_HOTSPOT_TRACE:
			return I18n._s("Performance");
		case METHOD_PARAMETER_TRACE:
			return I18n._s("Method Parameter");
		case IO_TRACE:
			return I18n._s("File I/O");
		case NETWORK_TRACE:
			return I18n._s("Network");
		case SYNCHRONIZATION_TRACE:
			return I18n._s("Synchronization");
		case THREAD_HOTSPOT_TRACE:
			return I18n._s("Threads");
		case METHOD_TRACE:
			return I18n._s("Methods");
		case THREAD_DUMP_TRACE:
			return I18n._s("Thread Dumps");
		default:
			break;
		}
		return type.toString();
	}

	/**
	 * Types without a case get the generic snapshot icon.
	 */
	private String getSnapshotIcon(ProfilingTraceType type) {
		switch (type) {
		case ALLOCATION_TRACE:
			return "profiling/allocation_snapshot.gif";
		case GC_TRACE:
			return "profiling/gc_snapshot.gif";
		case PERFORMANCE_HOTSPOT_TRACE:
			return "profiling/performance_snapshot.gif";
		case METHOD_PARAMETER_TRACE:
			return "profiling/method_parameter_snapshot.gif";
		case IO_TRACE:
			return "profiling/io_snapshot.gif";
		case NETWORK_TRACE:
			return "profiling/net_snapshot.gif";
		case SYNCHRONIZATION_TRACE:
			return "profiling/snapshot.gif";
		case THREAD_HOTSPOT_TRACE:
			return "profiling/snapshot.gif";
		case THREAD_DUMP_TRACE:
			return "profiling/thread_dump_snapshot.png";
		case HPROF_DUMP:
			return "profiling/hprof_dump_snapshot.png";
		case CLASS_STATISTIC_TRACE:
			return "views/class_statistic.gif";
		default:
			break;
		}
		return "profiling/snapshot.gif";
		
	}

	/**
	 * Turns the button id back into a type index and asks the heartbeat section for a snapshot;
	 * the dialog stays open if that returns false.
	 */
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.CLOSE_ID) {
			close();
			return;			
		}
		boolean ok = false;
		int idx = buttonId - 33;
		for (ProfilingTraceType type : ProfilingTraceType.values()) {
			if(type.getIndex() == idx) {
				ok = heartBeatSection.createSnapshot(type);
			}
		}
		if(ok) {
			close();
		}
	}
	
	/**
	 * Context-menu entry for one trace type; it closes the dialog only when the snapshot was
	 * created.
	 */
	private class TypeAction extends Action {

		private ProfilingTraceType type;

		public TypeAction(ProfilingTraceType type) {
			super(getButtonText(type), ProfilingIconsPlugin.getImageDescriptor(getSnapshotIcon(type)));
			this.type = type;
		}

		@Override
		public void run() {
			if(heartBeatSection.createSnapshot(type)) {
				close();           
			}
		}
		
	}
	
	/**
	 * Paints one icon per table group and a gray line under each group on the left spacer canvas,
	 * and shows the group's name as a tooltip on hover.
	 */
	private class TracesColumn implements RendererActionListener {

		
		public void initializedDrawingArea(Renderer source) {			
		}

		public void resizedDrawingArea(Renderer source) {
			
		}

		public void repaintDrawingArea(Renderer source) {
			// The whole column is redrawn from tracesGroups on each repaint.
			source.clearDrawingArea();
			source.setForeground(com.sap.jvm.profiling.ui.graph.renderer.Color.GRAY);
			for (Entry<TableGroup, Rectangle> group : tracesGroups.entrySet()) {
				Rectangle r = group.getValue();
				
				// Stretching the rectangle to the canvas width lets mouseHovered hit-test across
				// the whole column.
				r.updateWidth(source.getWidth() - 1);
				
				// Groups under 40 pixels high use the small icon. E.g. y 100 and height 10 give
				// yPos 100 - 5 + 8 = 103; since 103 + 2 >= 100 it becomes 96.
				boolean smallIcon = r.height < 40;
				
				int yPos = r.y -r.height/2 + (smallIcon ? 8 : 21);
				int xPos = r.width/2 - (smallIcon ? 8 : 22);
				
				if(yPos + 2 >= r.y) {
					yPos = r.y - 4;
				}
				
				source.drawImage(Util.getImage(getImage(group.getKey(), smallIcon)), xPos, yPos);
				// The line is drawn 2 pixels above the group's bottom edge and only when y_end is
				// above 25.
				if (r.y_end > 25) {					
					source.drawLine(1, r.y_end - 2, r.width, r.y_end -2);
				}
			}
			// Drawing goes to a screen buffer, which becomes visible only here.
			source.showScreenBuffer();
		}
		
		private Image getImage(TableGroup group, boolean small) {
			return ProfilingIconsPlugin.getImage(snapshotsSection.getIconKey(group, small));

		}

		/**
		 * The first group containing the point supplies the tooltip; a point outside all groups
		 * gives none.
		 */
		public void mouseHovered(Renderer source, int x, int y) {
			for (Entry<TableGroup, Rectangle> group : tracesGroups.entrySet()) {
				Rectangle r = group.getValue();
				if (r.isIn(x, y)) {
					source.provideToolTip(x, y, group.getKey().getRangeLine().getName());
					return;
				}
			}
		}

		/**
		 * The remaining callbacks are not needed for this column and do nothing.
		 */
		public void mouseMoved(Renderer source, int x, int y) {
		}

		public void mouseMovedByRightPressed(Renderer source, int x, int y) {
		}

		public void mouseMovedByLeftPressed(Renderer source, int x, int y) {
		}

		public void mouseDownLeft(Renderer source, int x, int y) {
		}

		public void mouseDownRight(Renderer source, int x, int y) {
		}

		public void mouseUpLeft(Renderer source, int x, int y) {
		}

		public void mouseUpRight(Renderer source, int x, int y) {
		}

		public void mouseDoubleClicked(Renderer source, int x, int y) {
		}

		public void dispose() {
		}
	}
	
	/**
	 * Make sure that graph areas are updated, when the scroll compensation
	 * width changes.
	 * 
	 * @param graphArea the area above the sash (first top of sash)
	 * @param graphSpaceRight compensation width of the area above the sash
	 * @param rangesArea ranges area below the sash
	 * @param rangesSpaceRight compensation width of the area below the sash
	 */
	private void updateScrollBarCompensations(Composite graphArea,
			GridData graphSpaceRight, Composite rangesArea,
			GridData rangesSpaceRight )
	{
		// check the compensations in the main graph container
		int graphSize = heartBeatSection.getControl().getSize().x;
		// Graph compensation is the width the graph's parent has beyond the heartbeat control,
		// never negative.
		int graphParentSize = heartBeatSection.getControl().getParent().getSize().x;

		int graphScrollWidth = Math.max(0, graphParentSize - graphSize);

		// check the compensations in the ranges container
		int rangesSize = rangesArea.getSize().x;
		int rangesParentSize = rangesArea.getParent().getSize().x;

		// E.g. ranges parent 800 and ranges 780 give 16; with a graph compensation of 10 the
		// difference 6 goes to the graph spacer and the ranges spacer gets 0 plus the graph border
		// width minus 2.
		int rangesScrollWidth = Math.max(0, rangesParentSize - rangesSize - 4);

		// distribute the compensation to one or the other area
		int scrollDiff = rangesScrollWidth - graphScrollWidth;
		int spaceGraph = scrollDiff > 0 ? scrollDiff : 0;
		int spaceRanges = scrollDiff < 0 ? -scrollDiff : 0;

		// add the border width of the graph container to the ranges compensation
		int totalSpaceRanges = spaceRanges + graphContainerBorderWidth - 2;

		// Changes are detected first so only areas whose hints changed are laid out again.
		boolean graphNeedsUpdate = extraSpaceGraph != spaceGraph;
		boolean rangesNeedUpdate = extraSpaceRanges != spaceRanges
				|| rangesSpaceRight.widthHint != totalSpaceRanges;

		// Update the compensation
		if(graphNeedsUpdate) {
			graphSpaceRight.widthHint = spaceGraph;
			extraSpaceGraph = spaceGraph;
		}
		if(rangesNeedUpdate) {
			rangesSpaceRight.widthHint = totalSpaceRanges;
			extraSpaceRanges = spaceRanges;
		}

		// Layout the changes
		if(graphNeedsUpdate) {
			// Relayout with all descendants so the new width hints apply.
			graphArea.layout(true,true);
		}
		if(rangesNeedUpdate) {
			rangesArea.layout(true,true);
		}
	}

}
