/*
 * Lets the user pick a view node to compare against a given base view node, in a
 * ProfilingConfigurationWidget tree. open builds the dialog with the workbench window's
 * views-management provider and returns the chosen node only if the dialog ends with OK.
 * createDialogArea wraps that provider so rendering marks comparable views, the base view and the
 * rest differently, and so the context menu gets no entries. The selection listener keeps
 * selectedViewNode and the OK button's enabled state in step, and a double-click presses OK for a
 * valid choice. createButtonBar starts with OK disabled.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingConfigurationWidget;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider;
import com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import org.eclipse.jface.dialogs.Dialog;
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
 * 
 *  dialog to choose a view to compare with
 * 
 */
public class CompareSelectionDialog extends WorkbenchTitleAreaDialog {
	
	/**
	 * RGB colour values passed to newColorNode; the base and comparable colours are both black,
	 * and only non-comparable nodes differ.
	 */
	static final int							BASE_NODE_COL				= 0x000000;			
	static final int							COMPARABLE_NODE_COL 		= 0x000000;				// black
	static final int							NON_COMPARABLE_NODE_COL 	= 0xA0A0A0;  			// grey
	
	private ProfilingConfigurationWidget 		profConfigurationWidget 		= null;
	private ProfilingViewsManagementDataProvider viewsMgmtDataProvider 			= null;	
	private Object								viewNode 						= null;
	/**
	 * Written only by the selection listener; it is null whenever the current selection is not
	 * exactly one comparable node other than the base.
	 */
	private Object 								selectedViewNode				= null;
	/**
	 * Both decoration nodes are created on first need and reused for every row this dialog
	 * renders.
	 */
	private ImageNode 							leftArrow						= null;
	private RendererNode						baseMarkNode					= null;
	
	protected CompareSelectionDialog(Shell parentShell, ProfilingViewsManagementDataProvider provider, Object viewNode) {
		super(parentShell);
		this.viewsMgmtDataProvider 	= provider;
		this.viewNode				= viewNode;
		
		setHelpAvailable(false);
		setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._s("Choose a view"));
		newShell.setMinimumSize(300, 200);
	}	
	
    /**
     * @return the view node selected for comparison, or <code>null</code> if the dialog was cancelled
     */
    public static Object open(IWorkbenchWindow workbenchWindow, Object viewNode) {
    	CompareSelectionDialog dlg = new CompareSelectionDialog(workbenchWindow.getShell(), ProfilingRuntime.getRuntime().getViewsManagementDataProvider(workbenchWindow), viewNode);
    	int result = dlg.open();
    	// Any result other than OK returns null, even if a valid node was selected.
    	if ( result == Dialog.OK ) {
    		return dlg.selectedViewNode;
    	}
    	return null;
    }	
	
	
	/*=====================================================================*/
	/*= PROTECTED/PRIVATE METHODS                                         =*/
	/*=====================================================================*/
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(I18n._s("Select the view to compare with"));
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/compare_wiz.png"));

	    Composite mainArea = (Composite)super.createDialogArea(parent);
		mainArea.setLayout(new FillLayout());	    
		
		SimpleSingleColumnTreeModel.TreeSelectionListener selectionListener = new SimpleSingleColumnTreeModel.TreeSelectionListener() {
		      @Override
		      public void selectionChanged(Object [ ] selection) {
		    	  // A valid choice is exactly one node that is not the base node (compared by
		    	  // identity) and that the provider reports as comparable.
		    	  if ( selection != null && selection.length == 1 && selection[0] != viewNode && viewsMgmtDataProvider.areComparable(viewNode, selection[0]) ) {
		    		  selectedViewNode = selection[0];
		    		  getButton(OK).setEnabled(true);
		    		  setMessage(null);
		    	  }
		    	  else {
		    		  selectedViewNode = null;
		    		  getButton(OK).setEnabled(false);		    		  
		    		  // Selecting the base node gets its own warning; every other invalid case,
		    		  // including an empty or multiple selection, gets the "same type" warning.
		    		  if ( selection != null && selection.length == 1 && selection[0] == viewNode ) {
		    			  setMessage(I18n._s("This is the selected base view for comparison.Please select another view to compare with."), IMessageProvider.WARNING);
		    		  }
		    		  else {
		    			  setMessage(I18n._s("Please select a view of the same type."), IMessageProvider.WARNING);
		    		  }
		    	  }
		      }
		};
	
		
		Listener doubleClickListener = new Listener() {			
			@Override
			public void handleEvent(Event event) { 
		    	  // Repeats the selection listener's validity check, so a double-click on an
		    	  // invalid node does nothing.
		    	  if ( selectedViewNode != null && selectedViewNode != viewNode && viewsMgmtDataProvider.areComparable(viewNode, selectedViewNode) ) {
		    		  buttonPressed(OK);
		    	  }		
			}
		};				
		
		// Delegates to the window's provider, but changes how nodes are drawn and adds no
		// context-menu entries.
		ProfilingViewsManagementDataProvider provider = new ProfilingViewsManagementDataProvider() {
			@Override
			public RendererNode renderNode(ModelViewer viewer, Object node) {
				boolean sameNode = viewNode == node ;
				boolean comparable = !sameNode && viewsMgmtDataProvider.areComparable(viewNode, node);
				
				RendererNode originalRenderNode = viewsMgmtDataProvider.renderNode(viewer, node);
				
				// Comparable and base nodes use black and all others use grey; the colour used
				// when selected differs only when the node is not comparable.
				int foregroundCol = comparable ? COMPARABLE_NODE_COL : sameNode ? BASE_NODE_COL : NON_COMPARABLE_NODE_COL; 
				int foregroundColSelected = comparable ? COMPARABLE_NODE_COL : 0xf06060;
				
				RendererNode coloredRenderer = viewer.newColorNode(
						foregroundCol,
						foregroundColSelected,
						foregroundColSelected,
						foregroundColSelected,
						0x000000,
						0x000000,
						0x000000,
						originalRenderNode);
				
				// Comparable rows are bold and followed by a green left arrow; the base row is
				// bold and followed by an "(current view)" mark; other rows only get the colour
				// wrapper.
				if ( comparable ) {
					if ( leftArrow == null ) {
						leftArrow = viewer.newImageNode(ImageRepository.getImageURI("navigation/arrow_green_left.png"), "");
					}
					return viewer.newMultiChildNode(new RendererNode[] {
							viewer.newChangeBoldNode(true, coloredRenderer),
							viewer.newSpaceNode(20),
							leftArrow});
				}
				
				else if ( sameNode ) {
					if ( baseMarkNode == null ) {
						baseMarkNode = viewer.newColorNode(
							BASE_NODE_COL,
							foregroundColSelected,
							foregroundColSelected,
							foregroundColSelected,
							0x000000,
							0x000000,
							0x000000,
							viewer.newMultiChildNode(new RendererNode[] {
								viewer.newImageNode(ImageRepository.getImageURI("navigation/ok.gif"), ""),
								viewer.newTextNode(I18n._s("(current view)"))}));
					}
					return viewer.newMultiChildNode(new RendererNode[] {
							viewer.newChangeBoldNode(true, coloredRenderer),
							viewer.newSpaceNode(20),
							baseMarkNode});
				}
				
				else {
					return coloredRenderer;
				}
			}
			@Override
			public boolean isViewNode(Object node) {
				return viewsMgmtDataProvider.isViewNode(node);
			}
			@Override
			public boolean hasViews(Object node) {
				return viewsMgmtDataProvider.hasViews(node);
			}
			@Override
			public Object[] getViews(Object node) {
				return viewsMgmtDataProvider.getViews(node);
			}
			@Override
			public String getViewToolTip(Object node) {
				return viewsMgmtDataProvider.getViewToolTip(node);
			}
			@Override
			public Object getParentView(Object node) {
				return viewsMgmtDataProvider.getParentView(node);
			}
			@Override
			public void createViewNodeMenu(Menu menu, Object node) {
			}
			@Override
			public boolean areComparable(Object viewNode1, Object viewNode2) {
				return viewsMgmtDataProvider.areComparable(viewNode1, viewNode2);
			}
		};
		
		
		RendererThemeSpec themeSpec = ProfilingRuntime.getRuntime().getRenderThemeSpec();
		// The tree reports selections and double-clicks to the two listeners above.
		profConfigurationWidget = new ProfilingConfigurationWidget(mainArea, selectionListener, null, null, doubleClickListener, themeSpec, false);
		// The wrapping provider is installed after construction, and the saved expansion state is
		// restored afterwards.
		profConfigurationWidget.setViewsManagmentDataProvider(provider);
		profConfigurationWidget.restoreExpansionState();

		return mainArea;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
	   Control result = super.createButtonBar(parent);
	   // Must run after super.createButtonBar has created the OK button; OK stays disabled until
	   // the selection listener sees a valid choice.
	   getButton(OK).setEnabled(false);
	   return result;
	}
	
}
