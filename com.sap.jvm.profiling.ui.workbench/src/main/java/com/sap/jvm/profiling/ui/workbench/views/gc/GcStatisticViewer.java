/*
 * Shows a GC statistic as a three-column tree of attribute, value and compare columns. It keeps
 * expansion, selection and scroll position in a shared viewer state so they survive new data and
 * searches. The constructor connects a content provider and a renderer through a tree model. Its
 * listeners copy each user change into that state, and a column resizer sizes the columns from
 * rendered widths. setData passes new data to the renderer and the provider, then refreshes the
 * tree and restores the saved state. The position listener is switched off while setData runs.
 */
package com.sap.jvm.profiling.ui.workbench.views.gc;

import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.SimpleMultiColumnTreeModel;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class GcStatisticViewer {

	private SWTTreeModelViewer treeViewer;
	private SimpleMultiColumnTreeModel treeModel;
	private GcStatisticViewerContentProvider contentProvider;
	private ContentRendererImpl contentRenderer;
	private ColumnResizer resizer;
	private GcStatisticViewerState viewerState;
	private GcStatistic data;
	/**
	 * Set to false only while setData runs, so scroll, resize and refresh events caused by
	 * rebuilding the tree cannot overwrite the saved top item path with positions in between.
	 */
	private boolean positionChangeListenerEnabled = true;
	/**
	 * True while the search string is non-empty; expansions made during a search reach the content
	 * provider but are not written to the viewer state.
	 */
	private boolean searchOngoing = false;

	public GcStatisticViewer(Composite parent, final GcStatisticViewerState viewerState) {
		treeViewer = new SWTTreeModelViewer(parent, 2);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.getTree().setLinesVisible(true);
		this.viewerState = viewerState;

		contentRenderer = new ContentRendererImpl(treeViewer);
		contentProvider = new GcStatisticViewerContentProvider();
		// The model has three columns, matching the column names 0 to 2 that ContentRendererImpl
		// supplies.
		treeModel = new SimpleMultiColumnTreeModel(3, contentProvider, contentRenderer);

		// The resizer takes the same renderer and model, so its column widths are measured from
		// the nodes the tree actually draws.
		resizer = new ColumnResizer(contentRenderer, treeViewer, treeModel);
		treeViewer.setColumnResizer(resizer);

		treeModel.addTreeListener(new SimpleMultiColumnTreeModel.TreeListener() {


			// The provider is told about every expansion change, while the viewer state records
			// one only when no search is running.
			public void expansionChanges(Object node, boolean expand) {
				// save in view state
				if (node instanceof GcStatisticViewerContentProvider.Node) {
					GcStatisticViewerContentProvider.Node n = (GcStatisticViewerContentProvider.Node) node;
					contentProvider.setExpandNode(n, expand);
					if (searchOngoing == false) {
						// This is not entirely correct -- if the user has expanded a node that was not expanded before while the search is
						// ongoing that expansion will not be stored and therefore not restored when the search is finished. But when the
						// search is finished the expansion will be close to the expansion before but not equal. This is a compromise of
						// keeping track of this behavior.
						viewerState.saveExpansionState(n.getPath(), expand);
					}
				}
			}

			public void columnSorted(int column, int direction) {
				// nothing because we can't sort
			}
		});

		// Each change replaces the saved selection with the paths of all selected nodes; the cast
		// assumes that every selected object is a content provider Node.
		treeModel.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = treeModel.getSelection();
				Iterator<?> it = selection.iterator();
				ArrayList<long[]> selectedPaths = new ArrayList<long[]>();
				while (it.hasNext()) {
					GcStatisticViewerContentProvider.Node node = (GcStatisticViewerContentProvider.Node) it.next();
					selectedPaths.add(node.getPath());
				}
				viewerState.saveSelectionState(selectedPaths);
			}
		});

		// Records the path of the first visible node whenever the view may have scrolled, so
		// restorePositionState can scroll back to it later.
		Listener topPositionChangeListener = new Listener() {

			public void handleEvent(Event event) {
				if (positionChangeListenerEnabled == false) {
					return;
				}
				GcStatisticViewerContentProvider.Node topNode = (GcStatisticViewerContentProvider.Node) treeModel.getTopNode();
				if (topNode != null) {
					viewerState.setTopItemPath(topNode.getPath());
				}
			}
		};

		// Scrollbar selection, resize, mouse-up and key-up are the events after which the top
		// visible row may have changed.
		treeViewer.getTree().getVerticalBar().addListener(SWT.Selection, topPositionChangeListener);
		treeViewer.getTree().addListener(SWT.Resize, topPositionChangeListener);
		treeViewer.getTree().addListener(SWT.MouseUp, topPositionChangeListener);
		treeViewer.getTree().addListener(SWT.KeyUp, topPositionChangeListener);
		treeViewer.init(treeModel);

		treeViewer.setAutoColumnResize(false);
		treeViewer.setAutoMinHeaderColumnResize(false);
		treeViewer.setTreeModifiable(false);
	}

	/**
	 * The steps run in a fixed order: new data is set first, then expansion flags, then refresh,
	 * then any column change, then selection and top node.
	 */
	public void setData(GcStatistic data, GcStatistic compareData, SystemInfo systemInfo) {
		this.positionChangeListenerEnabled = false;

		// Column 2's visibility is read before the provider gets new data, so that columnsChanged
		// is sent only when it actually changed, for example when compare data first arrives.
		boolean col2Visible = contentProvider.isColumnVisible(2);
		contentRenderer.setData(data, compareData, systemInfo);
		contentProvider.setData(data, compareData, systemInfo);
		boolean columnsChanged = (col2Visible != contentProvider.isColumnVisible(2));

		// this.data stays null until a call has stored data, so the provider's default expanded
		// paths are added to the state only in that case; later calls reuse the expansion the user
		// left.
		if (this.data == null) {
			// setup and restore default nodes
			List<long[]> defaultPaths = contentProvider.getDefaultExpandedNodePaths();
			for (long[] path : defaultPaths) {
				viewerState.saveExpansionState(path, true);
			}
		}
		// Expansion flags are set on the provider's nodes before refresh, while selection and the
		// top node are applied after refresh and after any column update.
		restoreExpansionState();

		treeModel.refresh();
		if (columnsChanged) {
			treeModel.columnsChanged();
		}
		restoreSelectionState();
		restorePositionState();

		// Stored only at the end, so the null check above still sees the earlier value during this
		// call.
		this.data = data;
		this.positionChangeListenerEnabled = true;
	}

	/**
	 * The string must not be null; an empty string ends the search.
	 */
	public void setSearchString(String searchString) {
		searchOngoing = searchString.length() > 0;
		contentProvider.setSearchString(searchString);
		treeModel.refresh();
		// Only when the search has ended are the expansions saved in the viewer state applied
		// again.
		if (!searchOngoing) {
			/**
			 * Some elements have been collapsed by the content provider either because of a previous search or because the user
			 * collapsed them manually. When the search is finished we have to reexpand the elements that the user has expanded to
			 * reach the previous state.
			 */
			restoreExpansionState();
		}
	}

	/**
	 * A saved path that matches no node in the current data gives null, and the scroll position is
	 * then left as it is.
	 */
	private void restorePositionState() {
		GcStatisticViewerContentProvider.Node topNode = contentProvider.getNodeFromPath(viewerState.getTopItemPath());
		if (topNode != null) {
			treeModel.setTopNode(topNode);
		}
	}

	/**
	 * Saved paths that no longer resolve are dropped; if none resolve, the selection is set to an
	 * empty one and so cleared.
	 */
	private void restoreSelectionState() {
		List<long[]> selectedPaths = viewerState.getSelectedPaths();
		List<GcStatisticViewerContentProvider.Node> selectedNodes = new ArrayList<GcStatisticViewerContentProvider.Node>();
		for (long[] path : selectedPaths) {
			GcStatisticViewerContentProvider.Node node = contentProvider.getNodeFromPath(path);
			if (node != null) {
				selectedNodes.add(node);
			}
		}
		treeModel.setSelection(new StructuredSelection(selectedNodes));
	}

	/**
	 * Only expands nodes; nodes not found in the saved paths keep whatever state the provider
	 * already gave them.
	 */
	private void restoreExpansionState() {
		List<long[]> expandedPaths = viewerState.getExpandedPaths();
		for (long[] path : expandedPaths) {
			GcStatisticViewerContentProvider.Node node = contentProvider.getNodeFromPath(path);
			if (node != null) {
				node.setExpansionState(true);
			}
		}
	}

	public void dispose() {
		contentProvider.dispose();
	}

	public SWTTreeModelViewer getViewer() {
		return treeViewer;
	}

	public void expandAll() {
		treeModel.expandAll();
	}

	public void collapseAll() {
		treeModel.collapseAll();
	}

	/**
	 * Returns cached renderer nodes for each node type and column, and fills in the text it holds
	 * before returning it.
	 */
	private static class ContentRendererImpl implements SimpleMultiColumnTreeModel.ContentRenderer {

		private SWTTextNode textNode;
		/**
		 * Created with no text and never given any, so it draws an empty cell.
		 */
		private SWTRendererNode emptyNode;
		/**
		 * groupRoot, attributesGroupRoot, noValueRoot and valueAttributesGroupRoot all wrap the
		 * same textNode, so whatever text is set just before returning one of them is what it
		 * shows.
		 */
		private SWTRendererNode groupRoot;
		private SWTRendererNode attributesGroupRoot;
		private SWTRendererNode noValueRoot;
		private SWTRendererNode valueAttributesGroupRoot;
	private GcStatistic data;
	private GcStatistic compareData;
	private SystemInfo systemInfo;
	private TypedModelRenderer rendererProvider;

		public ContentRendererImpl(SWTTreeModelViewer viewer) {
			textNode = viewer.newTextNode(null);
			emptyNode = viewer.newTextNode(null);
			// Group headers get a larger bold font and attribute groups a smaller bold one;
			// noValueRoot adds alignment, colour, italics and a smaller font, and
			// valueAttributesGroupRoot only alignment and colour.
			groupRoot =
				viewer.newFontSizeChangeNode(1,
						viewer.newChangeBoldNode(true,
								textNode));
			attributesGroupRoot =
				viewer.newFontSizeChangeNode(-1,
						viewer.newChangeBoldNode(true,
								textNode));
			noValueRoot =
				viewer.newAlignNode(1,
						viewer.newColorNode(0x808080, 0x606060, 0x606060, 0x606060, -1, -1, -1,
								viewer.newChangeItalicsNode(true, viewer.newFontSizeChangeNode(-1, textNode))));
			valueAttributesGroupRoot =
				viewer.newAlignNode(1,
						viewer.newColorNode(0x808080, 0x606060, 0x606060, 0x606060, -1, -1, -1,
								textNode));
			RendererThemeSpec themeSpec = ProfilingRuntime.getRuntime().getRenderThemeSpec();
			rendererProvider = TypedModelRendererFactory.get(viewer, themeSpec);
		}

		/**
		 * Stores the data used by later render and tooltip calls; compareData may be null, which
		 * leaves column 2 empty.
		 */
		public void setData(GcStatistic data, GcStatistic compareData, SystemInfo systemInfo) {
			this.data = data;
			this.compareData = compareData;
		this.systemInfo = systemInfo;
		}

		@Override
		public RendererNode getRenderedNode(ModelViewer viewer, Object obj, int col) {
			GcStatisticViewerContentProvider.Node node = (GcStatisticViewerContentProvider.Node) obj;
			if (col == 2) {
				return getCompareRendererNode(viewer, node);
			}
			if (col == 1 && node instanceof GcStatisticViewerContentProvider.AttributeNode) {
				GcStatisticViewerContentProvider.AttributeNode attrNode = (GcStatisticViewerContentProvider.AttributeNode) node;
				return attrNode.getRenderer(viewer, rendererProvider, data);
			}
			textNode.setText(node.getText(col, data, systemInfo));
			if (col == 0) {
				if (node instanceof GcStatisticViewerContentProvider.GroupNode) {
					return groupRoot;
				}
				if (node instanceof GcStatisticViewerContentProvider.AttributesGroupNode) {
					return attributesGroupRoot;
				}
			}
			return textNode;
		}

		/**
		 * Events are matched by their index in the two event arrays. For example, if data has 5
		 * events and compareData has 3, eventId 4 gives a null event2, and the cell shows a "no
		 * event" marker.
		 */
		private RendererNode getCompareRendererNode(ModelViewer viewer, GcStatisticViewerContentProvider.Node node) {
			if (compareData == null) {
				return emptyNode;
			}
			if (node instanceof GcStatisticViewerContentProvider.EventAttributesGroupNode) {
				// Only the root group row of an event shows a comparison; its other group rows
				// keep the group style with an empty text.
				if (!((GcStatisticViewerContentProvider.EventAttributesGroupNode) node).isEventRoot()) {
					textNode.setText("");
					return attributesGroupRoot;
				}
				int eventId = ((GcStatisticViewerContentProvider.EventAttributesGroupNode) node).getEventId();
				GcEventBase event1 = data.getEvents()[eventId];
				GcEventBase event2 = (compareData.getEvents().length > eventId ? compareData.getEvents()[eventId] : null);
				if (event2 == null) {
					textNode.setText(I18n._s("No event"));
				} else if (event1.getGcEventType() != event2.getGcEventType()) {
					textNode.setText(event2.getGcEventType().getShortDescrDisplay());
				} else {
					textNode.setText("");
				}
				return valueAttributesGroupRoot;
			}
			// Statistic attributes are not tied to one event, so they are drawn straight from
			// compareData without any event matching.
			if (node instanceof GcStatisticViewerContentProvider.StatisticAttributeNode) {
				GcStatisticViewerContentProvider.AttributeNode attrNode = (GcStatisticViewerContentProvider.AttributeNode) node;
				return attrNode.getRenderer(viewer, rendererProvider, compareData);
			} else if (node instanceof GcStatisticViewerContentProvider.EventAttributeNode) {
				GcStatisticViewerContentProvider.EventAttributeNode evNode = (GcStatisticViewerContentProvider.EventAttributeNode) node;
				int eventId = evNode.getEventId();
				GcEventBase event1 = data.getEvents()[eventId];
				GcEventBase event2 = compareData.getEvents().length > eventId ? compareData.getEvents()[eventId] : null;
				if (event2 == null) {
					textNode.setText(I18n._s("<no event>"));
					return noValueRoot;
				} else if (event1.getGcEventType() != event2.getGcEventType()) {
					textNode.setText(I18n._s("<different event>"));
					return noValueRoot;
				} else {
					// Only events of the same type are drawn with the typed renderer from
					// compareData; a missing or different event shows a marker in noValueRoot
					// style instead.
					return evNode.getRenderer(viewer, rendererProvider, compareData);
				}
			} else {
				return emptyNode;
			}
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return I18n._ts(I18n.TextType.XCOL, "Attribute");
			case 1:
				return I18n._ts(I18n.TextType.XCOL, "Value");
			case 2:
				return I18n._ts(I18n.TextType.XCOL, "Compare");
			default:
				return "";
			}
		}

		public String getColumnToolTip(int col) {
			return "";
		}

		/**
		 * Column 2 tooltips are built from compareData and all other columns from data.
		 */
		public String getTooltip(Object node, int col) {
			if (col == 2) {
				return getComparisonToolTip((GcStatisticViewerContentProvider.Node) node);
			} else {
				return ((GcStatisticViewerContentProvider.Node) node).getToolTip(col, data, systemInfo);
			}
		}

		/**
		 * Uses the same index matching as getCompareRendererNode for event attribute and event
		 * group rows; all other nodes, and events whose types match, return the node's column 2
		 * tooltip built from compareData.
		 */
		private String getComparisonToolTip(GcStatisticViewerContentProvider.Node node) {
			if (compareData == null) {
				return ""; // no tooltips to offer
			}
			if (node instanceof GcStatisticViewerContentProvider.EventAttributeNode) {
				GcStatisticViewerContentProvider.EventAttributeNode evNode = (GcStatisticViewerContentProvider.EventAttributeNode) node;
				int eventId = evNode.getEventId();
				GcEventBase event1 = data.getEvents()[eventId];
				GcEventBase event2 = compareData.getEvents().length > eventId ? compareData.getEvents()[eventId] : null;
				if (event2 == null) {
					return I18n._s("There is no corresponding event in this GC.");
				} else if (event1.getGcEventType() != event2.getGcEventType()) {
					return I18n._s("The event type of this GC doesn't match the GC type of the other GC.");
				} else {
					return node.getToolTip(2, compareData, systemInfo);
				}
			} else if (node instanceof GcStatisticViewerContentProvider.EventAttributesGroupNode) {
				GcStatisticViewerContentProvider.EventAttributesGroupNode evNode = (GcStatisticViewerContentProvider.EventAttributesGroupNode) node;
				int eventId = evNode.getEventId();
				GcEventBase event1 = data.getEvents()[eventId];
				GcEventBase event2 = compareData.getEvents().length > eventId ? compareData.getEvents()[eventId] : null;
				if (event2 == null) {
					return I18n._s("There is no corresponding event in this GC.");
				} else if (event1.getGcEventType() != event2.getGcEventType()) {
					return I18n._s("The event type of this GC doesn't match the GC type of the other GC.");
				} else {
					return node.getToolTip(2, compareData, systemInfo);
				}
			}

			return node.getToolTip(2, compareData, systemInfo);
		}
	}

	/**
	 * Sets column widths once from the header text and the rendered width of each item, and keeps
	 * them until the columns change.
	 */
	private static class ColumnResizer implements TreeColumnResizer {

		SimpleMultiColumnTreeModel.ContentRenderer treeRenderer;
		SWTTreeModelViewer treeViewer;
		SimpleMultiColumnTreeModel treeModel;
		/**
		 * True until widths have been computed; resizeAfterColumnChange sets it again so that the
		 * next call measures anew.
		 */
		boolean initColWidth = true;

		public ColumnResizer(SimpleMultiColumnTreeModel.ContentRenderer treeRenderer, SWTTreeModelViewer treeViewer, SimpleMultiColumnTreeModel treeModel) {
			this.treeRenderer = treeRenderer;
			this.treeViewer = treeViewer;
			this.treeModel = treeModel;
		}

		/**
		 * The first layout is handled like a width change with no difference, and is measured
		 * because initColWidth starts true.
		 */
		public int[] getInitialSizes(int availableWidth, int maxFirstColumnOffset, int[] columnWidths,
				int minColumnWidths[], boolean[] visible, RendererInfo rendererInfo) {
			return resizeAfterWidthChange(availableWidth, 0, maxFirstColumnOffset, columnWidths, minColumnWidths, visible,
					rendererInfo);
		}

		public int[] resizeAfterColumnChange(int availableWidth, int maxFirstColumnOffset, int[] columnWidths,
				int minColumnWidths[], boolean[] visible, RendererInfo rendererInfo) {
			initColWidth = true;
			return resizeAfterWidthChange(availableWidth, 0, maxFirstColumnOffset, columnWidths, minColumnWidths, visible,
					rendererInfo);
		}

		/**
		 * Once widths have been computed, later calls return columnWidths unchanged, so resizing
		 * the window never moves the column borders.
		 */
		public int[] resizeAfterWidthChange(int availableWidth, int widthDiff, int maxFirstColumnOffset, int[] columnWidths,
				int minColumnWidths[], boolean[] visible, RendererInfo rendererInfo) {
			if (initColWidth) {
				int resultWidth[] = new int[columnWidths.length];

				// The SWT GC holds a native resource, so it is disposed right after the two header
				// texts are measured.
				GC gc = new GC(treeViewer);
				// key column
				int keyWidth = gc.textExtent(treeRenderer.getColumnName(0)).x; // width in header
				// value column
				int valueWidth = gc.textExtent(treeRenderer.getColumnName(1)).x; // width in header
				gc.dispose();

				// calculate key and value widths taking the root items into
				// account
				TreeModelItem[] items = treeModel.getRootItems();
				for (TreeModelItem item : items) {
					if (item.isNormalItem()) {
						int w = getWidth(rendererInfo, item, 0);
						keyWidth = w > keyWidth ? w : keyWidth;
						w = getWidth(rendererInfo, item, 1);
						valueWidth = w > valueWidth ? w : valueWidth;
					}
				}

				// add / compute column widths
				resultWidth[0] = keyWidth + Math.max(maxFirstColumnOffset, 80) + 10;
				resultWidth[1] = valueWidth + 40;
				resultWidth[2] = Math.max((int) Math.round(keyWidth * 0.9), resultWidth[1]);

				// don't calculate again until the columns change
				initColWidth = false;
				return resultWidth;
			}
			return columnWidths;
		}

		/**
		 * Can only widen the first column. For example, a widest node of 150 and an offset of 20
		 * give 180; a current width of 200 stays at 200, and 160 grows to 180.
		 */
		public int resizeFirstColumnAfterExpand(int firstColumnOffset, int columnWidth, int minFirstColumnWidth,
				RendererInfo rendererInfo) {
			// calculate maximum width from all nodes in the first column
			int width = 0;
			TreeModelItem[] items = treeModel.getRootItems();
			for (TreeModelItem item : items) {
				if (item.isNormalItem()) {
					int w = getWidth(rendererInfo, item, 0);
					width = w > width ? w : width;
				}
			}

			// compute the new column width
			width = width + firstColumnOffset + 10;
			return columnWidth < width ? width : columnWidth;
		}

		/**
		 * Each item is measured right after its renderer node is fetched, because the renderer
		 * reuses one textNode and the next call overwrites its text. Returns the largest width
		 * found in the item and everything below it.
		 */
		int getWidth(RendererInfo rendererInfo, TreeModelItem item, int col) {
			// the max. rendering widths are taken from rendered
			// nodes, not from SWT labels
			// (only accurate way to get the rendering node widths)

			// compute the width of the node corresponding to the tree model item
			int itemWidth = rendererInfo.getWidth(treeRenderer.getRenderedNode(treeViewer,
					((NormalItem) item).getNode(), col));

			// compute the width of the nodes corresponding to all childs
			// recursively
			TreeModelItem[] iChildren = item.getChildren();
			for (TreeModelItem i : iChildren) {
				itemWidth = Math.max(itemWidth, getWidth(rendererInfo, i, col));
			}

			return itemWidth;
		}
	}
}
