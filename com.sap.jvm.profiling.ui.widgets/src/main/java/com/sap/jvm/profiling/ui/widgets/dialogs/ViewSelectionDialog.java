/*
 * Lets the user pick a single view node from the views tree of a workbench window. The static open
 * builds the dialog with the runtime's views data provider for that window and returns the chosen
 * node only when the dialog ends with OK. The ViewFilter decides whether a node can be chosen, and
 * is applied when rendering, on selection and on double click. OK stays disabled until a selection
 * passes the filter. createDialogArea wraps the window's data provider so that selectable nodes
 * are drawn differently, and forwards the tree queries to it.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingConfigurationWidget;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider;
import com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Dialog for selecting profiling views.
 */
public class ViewSelectionDialog extends WorkbenchTitleAreaDialog {

	private ProfilingConfigurationWidget profConfigurationWidget = null;
	private ProfilingViewsManagementDataProvider viewsMgmtDataProvider = null;
	private final ViewFilter filter;

	/**
	 * Set by the selection listener to the single accepted node and reset to null on any rejected
	 * selection; open returns it after OK.
	 */
	private Object selectedViewNode;

	private final String title;
	private final String message;
	private final String wrongSelectionMessage;
	/**
	 * Created on first use in renderNode and then shared by every selectable row.
	 */
	private ImageNode leftArrow;

	
	/**
	 * Open the selection dialog for the active {@link IWorkbenchWindow}.
	 * 
	 * @param workbenchWindow
	 *            current workbench window
	 * @param filter user provided filter
	 * @param title dialog title
	 * @param message dialog description
	 * @param wrongSelectionMessage message to be used in case of a wrong selection
	 * @return the selected view node in
	 *         case of a correct selection, <code>null</code> otherwise
	 */
	public static Object open(IWorkbenchWindow workbenchWindow, ViewFilter filter, String title, String message, String wrongSelectionMessage) {
		ViewSelectionDialog dlg = new ViewSelectionDialog(
				workbenchWindow.getShell(), ProfilingRuntime
						.getRuntime().getViewsManagementDataProvider(workbenchWindow), filter, title, message, wrongSelectionMessage);
		int result = dlg.open();

		// Cancel or closing the window returns null, even if a valid node was selected.
		if (result == OK) {
			return dlg.selectedViewNode;
		} else {
			return null;
		}
	}

	protected ViewSelectionDialog(Shell parentShell,
			ProfilingViewsManagementDataProvider provider, ViewFilter filter, String title, String message, 
			String wrongSelectionMessage) {
		super(parentShell);
		viewsMgmtDataProvider = provider;
		this.filter = filter;
		this.title = title;
		this.message = message;
		this.wrongSelectionMessage = wrongSelectionMessage;
		
		setHelpAvailable(false);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setMinimumSize(300, 200);
	}

	@Override
	protected void dialogContentsCreated() {
		super.dialogContentsCreated();
		// Buttons exist only after createContents, so OK is disabled in this hook; the dialog
		// cannot end with OK before a valid selection.
		getButton(OK).setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The message argument becomes the title-area heading, while title is used for the shell
		// text.
		setTitle(message);
		setTitleImage(ProfilingIconsPlugin
				.getImage("profiling/compare_wiz.png")); //$NON-NLS-1$ 
		Composite mainArea = (Composite) super.createDialogArea(parent);
		mainArea.setLayout(new FillLayout());
		
		SimpleSingleColumnTreeModel.TreeSelectionListener selectionListener = new SimpleSingleColumnTreeModel.TreeSelectionListener() {
			public void selectionChanged(Object[] selection) {
				// A selection is accepted only if it has exactly one node that is neither a
				// reference nor disabled. Null, empty, multiple or filtered selections clear
				// selectedViewNode, disable OK and show the warning.
				if (selection != null && selection.length == 1 && !filter.isReference(selection[0]) && !filter.isDisabled(selection[0])) {
					selectedViewNode = selection[0];
					getButton(OK).setEnabled(true);
					setMessage(null);
				} else {
					selectedViewNode = null;
					getButton(OK).setEnabled(false);
					setMessage(wrongSelectionMessage, IMessageProvider.WARNING);
				}
			}
		};
		
		Listener doubleClickListener = new Listener() {
			public void handleEvent(Event event) {
				// The filter is checked again, so a double click after a rejected selection does
				// nothing.
				if (selectedViewNode != null && !filter.isReference(selectedViewNode) && !filter.isDisabled(selectedViewNode)) {
					buttonPressed(OK);
				}
			}
		};
		
		// Wrapper around the window's provider: renderNode and createViewNodeMenu are replaced,
		// and every other method forwards to viewsMgmtDataProvider.
		ProfilingViewsManagementDataProvider provider = new ProfilingViewsManagementDataProvider() {
			
			public RendererNode renderNode(ModelViewer viewer, Object node) {
				boolean selectable = !filter.isReference(node) && !filter.isDisabled(node);
				RendererNode originalRenderNode = viewsMgmtDataProvider
						.renderNode(viewer, node);
				
				// The foreground values given to the colour node depend on whether the node is
				// selectable; the last three values are the same in both cases.
				int foregroundCol = selectable ? 0x000000 : 0xa0a0a0;
				int foregroundColSelected = selectable ? 0x000000 : 0xf06060;
				RendererNode coloredRenderer = viewer.newColorNode(foregroundCol, foregroundColSelected, 
						foregroundColSelected, foregroundColSelected, 
						0x000000, 0x000000, 0x000000, originalRenderNode);

				// Selectable rows are shown bold, followed by a 20-unit spacer and the arrow
				// image; other rows get only the colour node.
				if (selectable) {
					if (leftArrow == null) {
						leftArrow = viewer
								.newImageNode(
										ImageRepository
												.getImageURI("navigation/arrow_green_left.png"),
										"");
					}
					return viewer.newMultiChildNode(new RendererNode[] { 
							viewer.newChangeBoldNode(true, coloredRenderer), 
							viewer.newSpaceNode(20), 
							leftArrow });
				} else {
					return coloredRenderer;
				}
			}
			
			public boolean isViewNode(Object node) {
				return viewsMgmtDataProvider.isViewNode(node);
			}
			
			public boolean hasViews(Object node) {
				return viewsMgmtDataProvider.hasViews(node);
			}
			
			public Object[] getViews(Object node) {
				return viewsMgmtDataProvider.getViews(node);
			}
			
			public String getViewToolTip(Object node) {
				return viewsMgmtDataProvider.getViewToolTip(node);
			}
			
			public Object getParentView(Object node) {
				return viewsMgmtDataProvider.getParentView(node);
			}
			
			// Empty body, so no view-node menu entries are added in this dialog.
			public void createViewNodeMenu(Menu menu, Object node) {
			}
			
			public boolean areComparable(Object viewNode1, Object viewNode2) {
				return viewsMgmtDataProvider.areComparable(viewNode1, viewNode2);
			}
		};
		
		profConfigurationWidget = new ProfilingConfigurationWidget(mainArea,
				selectionListener, null, null, doubleClickListener,
				ProfilingRuntime.getRuntime().getRenderThemeSpec(),false);
		// The wrapper is installed after the widget is built, and the saved expansion state is
		// restored only after that.
		profConfigurationWidget.setViewsManagmentDataProvider(provider);
		profConfigurationWidget.restoreExpansionState();
				
		return mainArea;
	}
}
