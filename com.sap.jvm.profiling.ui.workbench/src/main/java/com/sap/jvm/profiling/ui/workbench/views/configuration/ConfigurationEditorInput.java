/*
 * Describes an editor opened on a profiling configuration. It holds only the configuration's id,
 * display title, tooltip, image key and target editor id, not the configuration itself. Two inputs
 * are equal when the id and editor id match, so the workbench can reuse an open editor. The
 * persistable element writes the same five values to a memento and the memento constructor reads
 * them back, so the key constants tie both sides together.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditorInput;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class ConfigurationEditorInput implements ProfilingEditorInput {
    
    /** The title */
    private static final String TITLE = "TITLE";
    /** The title's tooltip */
    private static final String TITLE_TIP = "TITLE_TIP";
    /** The configuration ID */
    private static final String CFG_ID = "CFG_ID";
    /** The image key for the editor tab */
    private static final String IMG_KEY = "IMG_KEY";
    /** The editor ID */
    private static final String EDITOR_ID_KEY = "EDITOR_ID";
    
    /** Image key */
    private String imageKey;
    /** Title */
    private String title;
    /** Title tooltip */
    private String titleToolTip;
    /** The configuration ID */
    private String cfgID;
    /** The editor ID */
    private String editorId;
    
    /**
     * CTOR
     * @param config configuration 
     * @param editorId the editor ID
     */
    public ConfigurationEditorInput(Configuration config, String editorId) {
        // The tooltip starts equal to the display name, and the image key comes from the
        // configuration tree renderer's key for this configuration.
        assert(editorId != null);
        this.title = config.getDisplayName();
        this.titleToolTip = title;
        this.cfgID = config.getUniqueIdentifier();
        this.imageKey = ConfigurationTreeRenderer.getConfigurationImageKey(config);
        this.editorId = editorId;
    }
    
    /**
     * C'tor
     * Will be called by the ConfigurationEditorInputFactory
     * @param memento as saved
     */
    public ConfigurationEditorInput(IMemento memento) {
        this.title = memento.getString(TITLE);
        this.titleToolTip = memento.getString(TITLE_TIP);
        this.imageKey = memento.getString(IMG_KEY);
        this.cfgID = memento.getString(CFG_ID);
        this.editorId = memento.getString(EDITOR_ID_KEY);
        // Mementos without an editor id fall back to a fixed editor id, so equals and hashCode get
        // a non-null editor id from this constructor.
        this.editorId = this.editorId == null ? "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor" : editorId;
    }

    
    
    /**
     * Checks if the underlying configuration exists.
     * @return true if it exists
     */
    public synchronized boolean exists() {
        // Returns false when asked from the file history, which keeps the input out of the
        // workbench's recently used list; otherwise the input exists while its configuration id is
        // available.
        if(ProfilingEditor.isCalledFromFileHistory())
            return false;
        else
            return ProfilingViewUtils.isConfigurationAvailable(cfgID);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return ProfilingIconsPlugin.getImageDescriptor(imageKey);
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getToolTipText() {
        return titleToolTip;
    }

    @Override
    public IPersistableElement getPersistable() {
        // No persistable element is offered during navigation history or once the configuration is
        // gone, so such editors are not saved for restore.
        if(ProfilingEditor.isCalledFromNavigationHistory() || !ProfilingViewUtils.isConfigurationAvailable(cfgID))
            return null;
        else {
            return new IPersistableElement() {
                @Override
                public void saveState(IMemento memento) {
                    memento.putString(TITLE, title);
                    memento.putString(TITLE_TIP, titleToolTip);
                    memento.putString(CFG_ID, cfgID);
                    memento.putString(IMG_KEY, imageKey);
                    memento.putString(EDITOR_ID_KEY, editorId);
                }
                
                @Override
                public String getFactoryId() {
                    // The workbench looks up the element factory registered under this id to
                    // rebuild the input from the saved memento.
                    return "com.sap.jvm.profiling.ui.workbench.ProfilingConfigurationEditorFactory";
                }
            };
        }
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
    
    /**
     * @return configuration ID
     */
    public String getCfgID() {
        return cfgID;
    }
    
    /**
     * @return the editor ID
     */
    public String getEditorID() {
      return editorId;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ConfigurationEditorInput) {
            ConfigurationEditorInput in = (ConfigurationEditorInput) obj;
            return cfgID.equals(in.cfgID) && editorId.equals(in.editorId);
        } else
            return false;
    }
    
    @Override
    public int hashCode() {
        // XOR of the same two hashes that equals compares, so equal inputs get equal hash codes.
        return cfgID.hashCode() ^ editorId.hashCode();
    }
}
