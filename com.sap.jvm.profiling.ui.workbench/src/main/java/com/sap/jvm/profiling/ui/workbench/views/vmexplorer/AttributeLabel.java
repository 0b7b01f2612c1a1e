/*
 * Shows one trace attribute as a row of an icon, a "name:" label and a rendered value, all
 * carrying the attribute's tooltip, in a three-column grid. The value is built by rendering the
 * attribute's provider entry with the renderer for its value type and wrapping the result in a
 * bold node. A call to refresh re-reads the attribute from a trace and swaps in a freshly built
 * node. Background colour changes are pushed down to all three children.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.ui.controls.SwtRendererNodeWidget;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTModelViewer;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.widgets.configuration.TraceAttribute;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNodeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AttributeLabel extends Composite
{
    private TraceAttribute attribute;
    private SwtRendererNodeWidget value;
    private Label nameLabel;
    private Label imgLabel;
    private SWTModelViewer viewer;
    private TypedModelRenderer renderer;

    public AttributeLabel(Composite parent, int style, TraceAttribute attribute)
    {
        // Double buffering is added to whatever style the caller passes.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        setLayout(new GridLayout(3, false));
        this.viewer = new SWTModelViewer();
        // The renderer is chosen from the viewer and the current display preference spec; the same
        // viewer is reused for every node this label builds.
        renderer = TypedModelRendererFactory.get(viewer, DisplayPreferencesPage.getSpec());
        this.attribute = attribute;

		imgLabel = new Label(this, SWT.NONE);
		imgLabel.setImage(ProfilingIconsPlugin.getImage(attribute
				.getIconKey()));
		imgLabel.setToolTipText(attribute.getToolTip());

        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setText(attribute.getName() + ": "); //$NON-NLS-1$
        nameLabel.setToolTipText(attribute.getToolTip());

        // The value widget is created with a node built from the attribute's current value, so the
        // attribute must already be stored in the field above.
        value = new SwtRendererNodeWidget(this, getAttributeValueAsNode(), SWT.NONE);
        value.setToolTipText(attribute.getToolTip());
        // This runs last because the overridden setBackground dereferences all three child
        // controls, which are still null earlier in the constructor.
        setBackground(parent.getBackground());
    }

    private SWTRendererNode getAttributeValueAsNode()
    {
        // top wrap for the node
    	ProviderEntry entry = attribute.getValue();
    	// The renderer is picked by the attribute's value type and renders the entry with both
    	// further arguments null; the resulting node is passed through RendererNodeUtils.copy with
    	// this label's viewer.
    	RendererNode node = RendererNodeUtils.copy(viewer, renderer.getRenderer(attribute.getValueType()).getRenderer(entry, null, null));
        
        return viewer.newChangeBoldNode(true, node);
    }

    public void refresh(ProfilingTrace trace)
    {
        // The attribute is updated from the trace first, so that the node rebuilt next reflects
        // the new value.
        attribute.refresh(trace);
        value.setNode(getAttributeValueAsNode());
    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);
        imgLabel.setBackground(color);
        nameLabel.setBackground(color);
        value.setBackground(color);
    }

	public String getAccessibilityText() {
		// This uses the value widget's tooltip text, which the constructor set to the attribute's
		// tooltip.
		return attribute.getName() + ", " + value.getToolTipText();
	}

}
