/*
 * Base editor that builds its form through a ToolKitUtil over the inherited parent composite, then
 * passes the content body to completeViewContents, which subclasses override to fill it.
 * createPartControlImpl must run before setCaption or getHeaderToolBar, because both read the
 * toolKitUtil field that only it assigns.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Abstract base class for profiling status editors.
 *
 */
public abstract class ProfilingStatusEditor extends ProfilingEditor
{
    protected ToolKitUtil toolKitUtil;
    
    /**
     * @return the toolKitUtil
     */
    public ToolKitUtil getToolKitUtil()
    {
        return toolKitUtil;
    }


    /**
     * 
     * @param caption
     * @param img
     */
    protected void setCaption(String caption, Image img)
    {
        Form mainForm = toolKitUtil.getMainForm();
        // Does nothing when the form is missing or disposed; a null image leaves the current form
        // image unchanged.
        if(mainForm != null && !mainForm.isDisposed())
        {
            mainForm.setText(caption);
            if(img != null)
                mainForm.setImage(img);
        }
    }
    
    
    protected void createPartControlImpl()
    {
        // The helper must exist before completeViewContents runs, since the body passed to the
        // hook comes from it.
        toolKitUtil    = new ToolKitUtil(parentComposite);
        completeViewContents(toolKitUtil.getContentBody());
    }
    

    protected IToolBarManager getHeaderToolBar()
    {
        return toolKitUtil.getMainForm().getToolBarManager();
    }
    

    /**
     * @param body
     */
    protected void completeViewContents(Composite body)
    {
    }
}
