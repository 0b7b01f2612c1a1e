/*
 * Builds a workbench preference page that assigns, for each launch configuration type that can
 * profile, the perspective to open when it is launched in profile mode, plus a checkbox for hiding
 * profiling editors. init must run before createContents, because the combo reads
 * persLabel2persId, the label-to-id map of perspectives not hidden by activities. Selecting a type
 * in the tree moves the combo to that type's perspective, and picking a combo entry writes to
 * launchType2persId. That map holds pending edits only: initializeControls and performDefaults
 * fill it, and performApply or performOk push every entry to the debug UI PerspectiveManager.
 */
package com.sap.jvm.profiling.ui.perspective;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.tracing.Trace;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.PerspectiveManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.WorkbenchActivityHelper;

public class PerspectivePreferencePage extends PreferencePage implements IWorkbenchPreferencePage  {
	
	/**
	 * Supplies all launch configuration types as flat tree elements.
	 */
	final class PerspectiveContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		public Object[] getElements(Object inputElement) {
			// The input object is ignored; the launch manager is queried on every refresh, and the
			// tree's filter then narrows the result.
			return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes();
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public Object getParent(Object element) {
			return null;
		}

		public void dispose() {
		
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Combo box for choosing the perspective of the selected launch type.
	 */
	final class PerspectivePanel {
		private Combo combo;
		
		PerspectivePanel(Composite parent) {

			// Read-only means the text is always one of the perspective labels, so the lookup in
			// the listener below yields a known perspective id.
			combo = new Combo(parent,SWT.SINGLE | SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			// The items are the keys of a HashMap, so their order follows the map's iteration
			// order rather than being sorted.
			combo.setItems(persLabel2persId.keySet().toArray(new String[persLabel2persId.size()]));
			combo.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the pending map changes; nothing reaches the PerspectiveManager until
					// apply or OK.
					ILaunchConfigurationType type = getSelection();
					if (type != null)
						launchType2persId.put(type,
								persLabel2persId.get(combo.getText()));
				}
			});		
		}
		public void select(ILaunchConfigurationType type) {
			if (type != null) {
				// The id can be null when the type has no perspective assigned; then no label
				// matches and the combo keeps whatever it showed before.
				String persId = launchType2persId.get(type);
				for (int i=0; i< combo.getItemCount(); i++) {
					if (persLabel2persId.get(combo.getItem(i)).equals(persId)) {
						combo.select(i);
						return;
					}							
				}
			}
		}
	}

	
	private TreeViewer typeList = null;
	private PerspectivePanel comboPanel = null;
	/**
	 * Label to perspective id; null until init fills it.
	 */
	private Map<String, String> persLabel2persId = null;
	/**
	 * Pending perspective id per launch type, holding every type that supports profile mode,
	 * including ones the tree filter hides.
	 */
	private Map<ILaunchConfigurationType, String> launchType2persId = new HashMap<ILaunchConfigurationType,String>();
	
	
	private Button hideEditors;
	
	public PerspectivePreferencePage() {
	
	}
	
	protected Control createContents(Composite parent) {
		
		createVerticalSpacer(parent, 1);
		
		// The width hint of 300 makes the long text wrap instead of widening the page.
		createWrapLabel(
				parent, 
				I18n._ts(I18n.TextType.YMSG, "These settings assign perspectives to each application type. Select a perspective which has to be associated with the selected application type."),
				2, 300);
		
		Composite comp = createComposite(parent, 2, 1, GridData.FILL_BOTH);
		// The composite's own layout is replaced with two equal-width columns, so the type tree
		// and the combo column share the width evenly.
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		
		createLaunchTypeList(comp);
		
		hideEditors = new Button(parent, SWT.CHECK);
		hideEditors.setText(I18n._ts(I18n.TextType.YMSG, "Hide editors on switch"));
		hideEditors.setToolTipText(I18n._ts(I18n.TextType.XTOL,"If enabled, the profiling editors are hidden while outside of the profiling perspective"));
		hideEditors.setSelection(ProfilingWorkbenchController.isHidingEditors());

		// Must come after every widget exists, since it refreshes the tree, moves the combo and
		// sets the checkbox.
		initializeControls();
		
		return parent;
	}
	
	private void createLaunchTypeList(Composite comp) {
		// The two labels fill the first row of the two-column grid; the tree and the combo then
		// fill the second row.
		createWrapLabel(comp, I18n._ts(I18n.TextType.XFLD, "Profiling Application Types:"), 1);
		createWrapLabel(comp, I18n._ts(I18n.TextType.XFLD, "Perspectives:"), 1);
		typeList = new TreeViewer(comp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		typeList.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		typeList.setLabelProvider(DebugUITools.newDebugModelPresentation());
		typeList.setContentProvider(new PerspectiveContentProvider());
		
		ProfilingLaunchGroupFilter filter = new ProfilingLaunchGroupFilter();
		typeList.addFilter(filter);
		typeList.setInput(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes());
		comboPanel = new PerspectivePanel(comp);
		typeList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				comboPanel.select(getSelection());
			}
		});
	}
	
	private  ILaunchConfigurationType getSelection() {
		
		return typeList.getSelection() != null ?
				(ILaunchConfigurationType) ((StructuredSelection)typeList.getSelection()).getFirstElement() : null;
	}
	
	/**
	 * When nothing is selected, falls back to the first element of the array stored as the tree
	 * control's data, that is the unfiltered launch type array passed to setInput. This drives
	 * only the combo; the tree itself stays unselected.
	 */
	private  ILaunchConfigurationType getInitalSelection() {
		ILaunchConfigurationType ret = getSelection();
		if (ret == null) {
			Object[] temp = (Object[]) typeList.getTree().getData();
			return (ILaunchConfigurationType)temp[0];
		}
		return ret;
	}
	
	public void init(IWorkbench workbench) {
		
		setPreferenceStore(DebugUIPlugin.getDefault().getPreferenceStore());
		// Rebuilt on every init; perspectives hidden by disabled activities are left out, and if
		// two perspectives share a label the one put last wins.
		this.persLabel2persId = new HashMap<String, String>();
	
		IPerspectiveDescriptor[] descriptors = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
		for (IPerspectiveDescriptor descr : descriptors) {
			if (!WorkbenchActivityHelper.filterItem(descr))
				persLabel2persId.put(descr.getLabel(), descr.getId());
		}
	}
	
	protected void performDefaults() {
		// Every type that supports profile mode is reset to the profiling perspective id. The
		// checkbox is left as it is, and nothing is stored until apply or OK.
		launchType2persId.clear();

		for (ILaunchConfigurationType type:DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes()) {
		    if (type.supportsMode(ILaunchManager.PROFILE_MODE)) {
		    	launchType2persId.put(type, "com.sap.jvm.profiling.ui.perspective.profilingPerspective");
		    }
		}
		typeList.refresh();
		// With no tree selection getSelection returns null and the combo is not moved.
		comboPanel.select(getSelection());
				
		super.performDefaults();
	}
	
	protected void performApply() {
		// Every entry is written, including types hidden by the filter, which get back the value
		// initializeControls read for them.
		PerspectiveManager pm =  DebugUIPlugin.getDefault().getPerspectiveManager();
		for (Map.Entry<ILaunchConfigurationType, String> entry:launchType2persId.entrySet()) {
			pm.setLaunchPerspective(entry.getKey(), ILaunchManager.PROFILE_MODE, entry.getValue());
		}
		ProfilingWorkbenchController.setHidingEditors(hideEditors.getSelection());
		super.performApply();
	}
	
	@Override
	public boolean performOk() {
		// Repeats performApply's steps; a change to one should be made in both.
		PerspectiveManager pm =  DebugUIPlugin.getDefault().getPerspectiveManager();
		for (Map.Entry<ILaunchConfigurationType, String> entry:launchType2persId.entrySet()) {
			pm.setLaunchPerspective(entry.getKey(), ILaunchManager.PROFILE_MODE, entry.getValue());
		}
		ProfilingWorkbenchController.setHidingEditors(hideEditors.getSelection());
		return super.performOk();
	}
	
	protected void initializeControls(){
		PerspectiveManager pm =  DebugUIPlugin.getDefault().getPerspectiveManager();
		launchType2persId.clear();
		for (ILaunchConfigurationType type:DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes()) {
		    if (type.supportsMode(ILaunchManager.PROFILE_MODE)) {
		    	// The value may be null when no perspective is assigned yet; select then finds no
		    	// matching combo item.
		    	launchType2persId.put(type, pm.getLaunchPerspective(type, ILaunchManager.PROFILE_MODE));
		    }
		}
		typeList.refresh();
		comboPanel.select(getInitalSelection());

		hideEditors.setSelection(ProfilingWorkbenchController.isHidingEditors());
	}
		
	/**
	 * widthHint sets the width at which the text wraps; the overload below has none and wraps only
	 * at the width the layout gives.
	 */
	public static Label createWrapLabel(Composite parent, String text, int hspan, int wrapwidth) {
		Label l = new Label(parent, SWT.WRAP);
		
		l.setFont(parent.getFont());
		l.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = hspan;
		gd.widthHint = wrapwidth;
		l.setLayoutData(gd);

		return l;
	}
	public static Label createWrapLabel(Composite parent, String text, int hspan) {
		Label l = new Label(parent, SWT.WRAP);
		
		l.setFont(parent.getFont());
		l.setText(text);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = hspan;
		l.setLayoutData(gd);
		
		return l;
	}
	/**
	 * numlines is used as a height hint in pixels, not as a count of text lines; the spacer spans
	 * all columns only when the parent uses a GridLayout.
	 */
	public static void createVerticalSpacer(Composite parent, int numlines) {
		Label lbl = new Label(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		Layout layout = parent.getLayout();
		if (layout instanceof GridLayout) {
			gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		}
		gd.heightHint = numlines;
		lbl.setLayoutData(gd);
	}
	/**
	 * numlines is used as the number of grid columns the spacer spans.
	 */
	public static void createHorizontalSpacer(Composite comp, int numlines) {
		Label lbl = new Label(comp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		gd.horizontalSpan = numlines;
		lbl.setLayoutData(gd);
	}
	/**
	 * fill takes GridData style bits such as GridData.FILL_BOTH.
	 */
	public static Composite createComposite(Composite parent, int columns, int hspan, int fill) {
		Composite g = new Composite(parent, SWT.NONE);
		g.setLayout(new GridLayout(columns, false));
		g.setFont(parent.getFont());
		GridData gd = new GridData(fill);
		gd.horizontalSpan = hspan;
		g.setLayoutData(gd);

		return g;
	}
	
	/**
	 * A filter used to filter out profiling launch configuration types that should not be
	 * shown in the UI.
	 *
	 */
	private class ProfilingLaunchGroupFilter extends ViewerFilter {
		/**
		 * Shows only public types, or configurations not marked private, that support profile mode
		 * and are not hidden by workbench activities. If reading a configuration fails the error
		 * is traced and the private flag stays false. Elements that are neither types nor
		 * configurations fall back to a parent type, or are rejected.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			ILaunchConfigurationType type = null;
			ILaunchConfiguration config = null;
			boolean priv = false;
			if (parentElement instanceof ILaunchConfigurationType) {
				type = (ILaunchConfigurationType)parentElement;
			}
			if (element instanceof ILaunchConfigurationType) {
				type = (ILaunchConfigurationType)element;
				priv = !type.isPublic();
			}
			if (element instanceof ILaunchConfiguration) {
				config = (ILaunchConfiguration)element;
				try {
					type = config.getType();
					priv = config.getAttribute(IDebugUIConstants.ATTR_PRIVATE, false);
				}
				catch (CoreException e) {Trace.error(e.getMessage(), new Object[]{e});}
			}
			
			if (type != null) {				
				return !priv &&
						type.supportsMode(ILaunchManager.PROFILE_MODE) &&
						!WorkbenchActivityHelper.filterItem(new ProfilingLaunchConfigurationTypeContribution(type));
			}
			return false;
		}
	}
	
	/**
	 * Used with activity filtering support.
	 *
	 */
	private class ProfilingLaunchConfigurationTypeContribution implements IPluginContribution {
		
		protected ILaunchConfigurationType type;
		
		public ProfilingLaunchConfigurationTypeContribution(ILaunchConfigurationType type) {
			this.type = type;
		}
		
		/**
		 * Together with getPluginId, gives the id that activity patterns are matched against.
		 */
		public String getLocalId() {
			return type.getIdentifier();
		}
		
		public String getPluginId() {
			return type.getPluginIdentifier();
		}
	}

}
