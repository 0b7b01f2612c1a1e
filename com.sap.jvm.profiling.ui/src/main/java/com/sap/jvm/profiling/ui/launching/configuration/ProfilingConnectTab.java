/*
 * Edits a launch configuration's project name, remote host, port and an allow-terminate flag.
 * createControl builds the widgets, initializeFrom copies configuration attributes into them,
 * performApply writes them back, and isValid checks that the named project exists and the port is
 * in range. Host and port are held in an in-memory PreferenceStore behind two StringFieldEditors.
 * Values move between editor and store only through store() and load(), so performApply and
 * isValid read the store, not the text widgets. Each text edit, checkbox click and field-editor
 * property change calls updateLaunchConfigurationDialog. setDefaults seeds a new configuration
 * from the workbench selection or active editor.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Connect tab for specifying the project and the remote VM connection.
 * 
 */
@SuppressWarnings("restriction")
public class ProfilingConnectTab extends AbstractLaunchConfigurationTab  implements IPropertyChangeListener {

    /** The default host name constant */
    private final static String DEFAULT_HOST_NAME = "localhost";

    /** The default port constant */
    private final static String DEFAULT_PORT = "8000";

    /** The empty string constant */
    private final static String EMPTY_STRING = "";

    /**
     * The Label describes the textfield for specifying the project.
     * 
     */
    private Label projectLabel;

    /**
     * the text field for specifying the project
     */
    private Text projectText;

    /**
     * the button used to open the project selection dialog
     */
    private Button projectButton;

    /**
     * the host name field
     */
    private FieldEditor hostField;

    /**
     * the port field
     */
    private FieldEditor portField;

    /**
     * the allow terminate of remote vm checkbox button
     */
    private Button allowTerminateButton;

    
    /**
	 * @see ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The parent's font is set on each composite and widget below so the tab matches the
		// dialog's font.
		Font font = parent.getFont();
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);

		GridLayout topLayout = new GridLayout();
		topLayout.marginHeight = 0;
		comp.setLayout(topLayout);
		comp.setFont(font);
		
		createVerticalSpacer(comp, 1);		
		
		// Two-column row: the label spans both columns, the text field fills the first column and
		// the Browse button takes the second.
		Composite projectComp = new Composite(comp, SWT.NONE);
		GridLayout projectLayout = new GridLayout();
		projectLayout.numColumns = 2;
		projectLayout.marginHeight = 0;		
		projectLayout.marginWidth = 0;
		projectComp.setLayout(projectLayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		projectComp.setLayoutData(gd);
		projectComp.setFont(font);
		
		projectLabel = new Label(projectComp, SWT.NONE);
		projectLabel.setText(I18n._ts(TextType.XFLD,"Project"));
		gd = new GridData();
		gd.horizontalSpan = 2;
		projectLabel.setLayoutData(gd);
		projectLabel.setFont(font);
		
		projectText = new Text(projectComp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		projectText.setLayoutData(gd);
		projectText.setFont(font);
		// Every keystroke asks the owning dialog to refresh, which is what brings performApply and
		// isValid into play for the new text.
		projectText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		projectButton = createPushButton(projectComp, I18n._ts(TextType.XBUT,"Browse..."), null);
		projectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleProjectButtonSelected();
			}
		});

		createVerticalSpacer(comp, 2);
		
	    // The group holds argumentComposite, which the host and port field editors are created
	    // into further down.
	    Group group = new Group(comp, SWT.NONE);
	    group.setText(I18n._ts(TextType.XGRP,  "Connection Properties"));
	    group.setLayout(new GridLayout());
	    group.setFont(font);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = 2;
	    group.setLayoutData(gd);
		
		Composite argumentComposite = new Composite(group, SWT.NONE);
		GridLayout argumentLayout = new GridLayout();
		argumentComposite.setLayout(argumentLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		argumentComposite.setLayoutData(gd);
		argumentComposite.setFont(font);
		
		createVerticalSpacer(comp, 2);
		
		// The store is created here and never loaded from or saved to a file, so it lives only as
		// long as this tab. The keys set here must match the ones used in performApply, isValid
		// and updateConnectionFromConfig, which all build them with I18n._s from the same
		// literals.
		PreferenceStore store = new PreferenceStore();
		store.setDefault(I18n._s("&Host"), DEFAULT_HOST_NAME);
		store.setDefault(I18n._s("&Port"), DEFAULT_PORT);
		
		// The label is the key text with a colon added by getLabel.
		hostField = new StringFieldEditor(I18n._s("&Host"), getLabel(I18n._s("&Host")), argumentComposite);
		hostField.setPreferenceStore(store);
		// loadDefault puts the store's default, "localhost" here and "8000" for the port, into the
		// editor's text widget.
		hostField.loadDefault();
		// Property changes from the editor go to propertyChange on this tab, which refreshes the
		// dialog.
		hostField.setPropertyChangeListener(this);
		
		portField = new StringFieldEditor(I18n._s("&Port"), getLabel(I18n._s("&Port")), argumentComposite);
		portField.setPreferenceStore(store);
		portField.loadDefault();
		portField.setPropertyChangeListener(this);
		
		// Lays out the group's parent and then argumentComposite, after the field editors have
		// added their widgets.
		argumentComposite.getParent().getParent().layout();
		argumentComposite.layout();
		
		allowTerminateButton = createCheckButton(comp, I18n._ts(TextType.XCKL,"Allow the termination of remote VM"));
		allowTerminateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});
	
	}

    /**
     * @return the tab name
     */
    public String getName() {
        return I18n._ts( TextType.XTBS, "Connect");
    }

    /**
     * Gets the image.
     * 
     * @return the image
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage() {
        return ProfilingIconsPlugin.getImage("navigation/connect.gif");
    }

    /**
     * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
    	// Each helper catches CoreException, logs it and falls back to its own default, so one
    	// unreadable attribute does not stop the others from loading.
    	updateProjectFromConfig(configuration);
    	updateAllowTerminateFromConfig(configuration);
    	updateConnectionFromConfig(configuration);
    }
	
    /**
     * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // The name is trimmed to match how isValid and getJavaProject read the field.
        configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectText.getText().trim());
        // This key is read back by updateAllowTerminateFromConfig and is a different attribute
        // from the ATTR_ALLOW_TERMINATE that initializeHardCodedDefaults sets.
        configuration.setAttribute("com.sap.jvm.profiling.ui.widgets.allowTerminateVm", allowTerminateButton.getSelection());
        // store() copies the editor's current text into the PreferenceStore. The getString call
        // reads the store, so without this step the value from the last load would be saved.
        hostField.store();
        @SuppressWarnings("deprecation")
		String hostName = hostField.getPreferenceStore().getString(I18n._s("&Host"));
        configuration.setAttribute("com.sap.jvm.profiling.ui.widgets.hostName", hostName);
        portField.store();
        @SuppressWarnings("deprecation")
        String port = portField.getPreferenceStore().getString(I18n._s("&Port"));
        configuration.setAttribute("com.sap.jvm.profiling.ui.widgets.port", port);
    }
    
    
    /**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// getContext gives null when there is no active page, no usable selection and no active
		// editor with a Java element, and then only the hard-coded defaults are written.
		IJavaElement javaElement = getContext();
		if (javaElement == null) {
			initializeHardCodedDefaults(configuration);
		}
		else {
			initializeDefaults(javaElement, configuration);
		}		
	}
	
	/**
	 * Set the defaults for the given element.
	 */
	private void initializeDefaults(IJavaElement javaElement, ILaunchConfigurationWorkingCopy config) {
		// Sets the project attribute, then renames the configuration, then writes the fixed
		// attributes. Host and port are not set here; initializeFrom falls back to
		// DEFAULT_HOST_NAME and DEFAULT_PORT when they are absent.
		initializeJavaProject(javaElement, config);
		initializeName(javaElement, config);
		initializeHardCodedDefaults(config);		
	}
	
    /**
     * Sets a name for the launch config according to the given java element.
     * 
     * @param javaElement the java element
     * @param config the launch configuration
     */
	private void initializeName(IJavaElement javaElement, ILaunchConfigurationWorkingCopy config) {
		// If getUnderlyingResource throws, the name stays empty, and the rename below still runs
		// with the empty string.
		String name = EMPTY_STRING;
		try {
			IResource resource = javaElement.getUnderlyingResource();
			if (resource != null) {
				name = resource.getName();
				//strip the extension off the file name
				int index = name.lastIndexOf('.');
				if (index > 0) {
					name = name.substring(0,index);
				}
	
			} else {
				name = javaElement.getElementName();
			}
			// generateName returns a name, based on this one, that no existing launch
			// configuration uses.
			name = getLaunchConfigurationDialog().generateName(name);
		} catch (JavaModelException jme) {
			Trace.error(jme.getMessage(), new Object[] { jme });
		}
		config.rename(name);
	}
	
	
	
	/**
	 * Set the hard coded defaults
	 * 
	 * @param config working copy to set defaults in
	 */
	private void initializeHardCodedDefaults(ILaunchConfigurationWorkingCopy config) {
		// The VM connector attribute gets the identifier of the JDT default connector.
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, false);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR, JavaRuntime.getDefaultVMConnector().getIdentifier());
	}

	
    /**
	 * Set the java project attribute on the config to be the name of the
	 * java project of the given element, if it exists
	 * 
	 * @param javaElement the java element
	 * @param config the launch configuration
	 */
	private void initializeJavaProject(IJavaElement javaElement, ILaunchConfigurationWorkingCopy config) {
		// name stays null when the element has no Java project or it does not exist. Setting a
		// String attribute to null removes it from the working copy.
		IJavaProject javaProject = javaElement.getJavaProject();
		
		String name = null;
		if (javaProject != null && javaProject.exists()) {
			name = javaProject.getElementName();
		} 
			
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, name);
	}
    
	
	/**
     * Return java element context for this page that is to be used to 
     * initialize default settings.
     * 
     * @return java element
     */
    private IJavaElement getContext() {
        // Tries the first element of the current structured selection before the active editor.
        IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
        if (page != null) {
            ISelection selection = page.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                if (!ss.isEmpty()) {
                    Object obj = ss.getFirstElement();
                    if (obj instanceof IJavaElement) {
                        return (IJavaElement)obj;
                    }
                    if (obj instanceof IResource) {
                    	// JavaCore.create returns null for a resource with no Java counterpart, so
                    	// the code falls back to the resource's project.
                    	Object jElement = JavaCore.create((IResource)obj);
                    	if (jElement == null) {
                    		IProject proj = ((IResource)obj).getProject();
                            jElement = JavaCore.create(proj);
                    	}
                        if (jElement != null) {
                            return (IJavaElement)jElement;
                        }
                    } 
                }
            }
            // Reached when the selection is not structured, is empty, or its first element gives
            // no Java element. getAdapter may return null, which is passed straight through.
            IEditorPart part = page.getActiveEditor();
            if (part != null) {
                IEditorInput input = part.getEditorInput();
                return input.getAdapter(IJavaElement.class);
            }
        }
        return null;
    }
    
    /**
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {
    	//notify interested listeners that the values have changed
        updateLaunchConfigurationDialog();
    }
	
	/**
     * @see AbstractLaunchConfigurationTab#isValid(ILaunchConfiguration)
     */
    public boolean isValid(ILaunchConfiguration config) {
        // Both messages are cleared first so that an error from an earlier check does not stay
        // after the input is corrected.
        setErrorMessage(null);
        setMessage(null);
        String name = projectText.getText().trim();
        // An empty project name is accepted; only a non-empty name must exist in the workspace.
        if (name.length() > 0) {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IProject proj = root.getProject(name);
            if (!proj.exists()) {
                setErrorMessage(I18n._s("The specified project does not exists!"));
                return false;
            }
        }
        // The port comes from the PreferenceStore, so it is the value last written by
        // performApply's store() or by updateConnectionFromConfig.
        String port = portField.getPreferenceStore().getString(I18n._s("&Port"));
        if (!isPortValid(port)) {
            setErrorMessage(I18n._s("Invalid port number!"));
            return false;
        }
        return true;
    }
	
	
	/**
	 * Show a dialog that lists all available java projects in the workspace.
	 *  Return the selected project, or <code>null</code> if none.
	 * 
	 * @return java project
	 */
	private IJavaProject chooseJavaProject() {		
		IJavaProject[] projects;
		try {
			// If listing the projects fails, the dialog opens with an empty list.
			projects = JavaCore.create(getWorkspaceRoot()).getJavaProjects();
		} catch (JavaModelException e) {
			Trace.error(e,"Profiling Connection Tab...");
			projects= new IJavaProject[0];
		}		
		
		ILabelProvider labelProvider= new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle(I18n._ts( TextType.XGRP, "Project selection"));
		dialog.setMessage(I18n._s("Choose a &project to constrain the search for main types:"));
		dialog.setElements(projects);
		
		// If the text field names a project, the dialog starts with it selected.
		IJavaProject javaProject = getJavaProject();
		if (javaProject != null) {
			dialog.setInitialSelections(new Object[] { javaProject });
		}
		// OK returns the first chosen element; Cancel or closing the dialog returns null.
		if (dialog.open() == Window.OK) {
			return (IJavaProject) dialog.getFirstResult();
		}
		return null;
	}	
	
	/**
	 * Show a dialog that lets the user select a project and put its name
	 * into the project text field.
	 */
	private void handleProjectButtonSelected() {
		IJavaProject project = chooseJavaProject();
		// A cancelled dialog leaves the text field as it was.
		if (project == null) {
			return;
		}
		String projectName = project.getElementName();		
		// setText fires the modify listener, so the dialog refreshes as it does after typing.
		projectText.setText(projectName);
	}	
	
	/**
	 * Return the IJavaProject corresponding to the project name in the project
	 * name text field, or null if the text is empty.
	 */
	private IJavaProject getJavaProject() {
		String projectName = projectText.getText().trim();
		if (projectName.length() < 1) {
			return null;
		}
		// getJavaProject returns a handle even for a name with no project behind it, so callers
		// cannot assume the project exists.
		return getJavaModel().getJavaProject(projectName);
	}	
	
	/**
	 * Returns the workspace root.
	 */
	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}	
	
	/**
	 * Convenience method to get access to the java model.
	 */
	private IJavaModel getJavaModel() {
		return JavaCore.create(getWorkspaceRoot());
	}	
	
    /**
     * Returns a label with a colon suffix
     */
    private String getLabel(String label) {
        // Example: "&Host" becomes "&Host:", while "Port:" is returned unchanged.
        if (!label.endsWith(":")) { //$NON-NLS-1$
            return label + ":"; //$NON-NLS-1$
        } else {
            return label;
        }
    }
    
    
    
	/**
     * Updates project from configuration.
     * 
     * @param configuration the launch configuration
     */
    private void updateProjectFromConfig(ILaunchConfiguration configuration) {
        // An absent attribute or a CoreException leaves the field empty.
        String projectName = EMPTY_STRING;
        try {
            projectName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, EMPTY_STRING);
        } catch (CoreException ce) {
            Trace.error("Profiling Connection Tab...", new Object[] { ce });
        }
        projectText.setText(projectName);
    }
    
    /**
     * Updates allow terminate selection from configuration.
     * 
     * @param configuration the launch configuration
     */
    private void updateAllowTerminateFromConfig(ILaunchConfiguration configuration) {
        // Defaults to unchecked when the attribute is absent or cannot be read.
        boolean allowTerminate = false;
        try {
            allowTerminate = configuration.getAttribute("com.sap.jvm.profiling.ui.widgets.allowTerminateVm", false);
        } catch (CoreException ce) {
            Trace.error("Profiling Connection Tab...", new Object[] { ce });
        }
        allowTerminateButton.setSelection(allowTerminate);
    }
    

    /**
     * Updates connection host and port from configuration.
     * 
     * @param configuration the launch configuration
     */
    @SuppressWarnings("deprecation")
    private void updateConnectionFromConfig(ILaunchConfiguration configuration) {
        // setValue then load puts the configuration's value into the store and then into the
        // editor's text. If getAttribute throws, both keep whatever they held before.
        String host = DEFAULT_HOST_NAME;
        try {
             host = configuration.getAttribute("com.sap.jvm.profiling.ui.widgets.hostName", host);
        	 hostField.getPreferenceStore().setValue(I18n._s("&Host"), host);
        	 hostField.load();
        } catch (CoreException ce) {
            Trace.error("Profiling Connection Tab...", new Object[] { ce });
        }
        
        String port = DEFAULT_PORT;
        try {
            // Same steps as for the host, with DEFAULT_PORT as the fallback.
            port = configuration.getAttribute("com.sap.jvm.profiling.ui.widgets.port", port);
       	 	portField.getPreferenceStore().setValue(I18n._s("&Port"), port);
       	 	portField.load();
        } catch (CoreException ce) {
            Trace.error("Profiling Connection Tab...", new Object[] { ce });
        }
    }

    /**
     * checks if the port is valid
     * 
     * @param port the port to check
     */
    private boolean isPortValid(String port) {
        // Trims, parses and accepts only 1 to 65535 (0xFFFF). Examples: " 8080 " is true, "0" and
        // "70000" are false, "80a" fails parsing and is false, and null or an empty or blank
        // string is false.
        if (port == null) {
            return false;
        }
        String tmpPort = port.trim();
        if (tmpPort.length() != 0) {
            try {
                int portNbr = Integer.parseInt(tmpPort);
                if (portNbr <= 0 || portNbr > 0xFFFF) {
                    return false;
                }
            } catch (NumberFormatException ex) {
                return false;
            }
            return true;
        }
        return false;
    }
    
}
