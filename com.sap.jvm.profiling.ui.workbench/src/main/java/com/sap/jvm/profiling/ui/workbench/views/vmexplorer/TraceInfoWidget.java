/*
 * Builds a summary panel for one running trace. A header shows the item's large icon, its title in
 * the header font, and a hyperlink for each given action that runs that action. A body uses an
 * AttributeLayout holding an AttributeLabel for each visible attribute of the trace. A call to
 * refresh takes a trace of the same type, updates every label, lays the widget out again and
 * reports whether the body switched between one and two columns. Accessibility text providers are
 * attached to the widget, to the body and to each label.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.widgets.configuration.TraceAttribute;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class TraceInfoWidget extends Composite {

    private ArrayList<AttributeLabel> labelsList;
	private ProfilingTraceType type;
	private AttributeLayout layout;

    public TraceInfoWidget(Composite parent, int style, final CfgUIPage.TraceItem item, FormToolkit toolkit, Font headerFont, ProfilingTrace trace, Action ... actions)
    {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        // The background is set through super, taking the toolkit's background colour.
        super.setBackground(toolkit.getColors().getBackground());
        this.type = item.getTraceType();
        
		setLayout(new GridLayout());
		
		Composite headerCmp = toolkit.createComposite(this, SWT.NONE);
        headerCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginHeight = 0;
        headerCmp.setLayout(headerLayout);

		final Label iconLabel = toolkit.createLabel(headerCmp, null);
		iconLabel.setImage(item.getLargeImage());
		iconLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		// Example: three actions give two columns, so the title spans a full row and the links
		// follow two per row; one or two actions give a single column with each link on its own
		// row.
		int headerColumns = (actions.length>2? 2:1);
		Composite headerTitleCmp = toolkit.createComposite(headerCmp, SWT.NONE);
		headerTitleCmp.setLayout(new GridLayout(headerColumns, false));
		headerTitleCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
		Label analysisLbl = toolkit.createLabel(headerTitleCmp, item.getText());
		analysisLbl.setFont(headerFont);
		// The title spans all header columns so that the action links always start on the next
		// row.
		analysisLbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, headerColumns, 1));
        AccHelper.setControlAcc(this, new AccHelper.TextProvider() {
   			@Override
			public String getText() {
   				return I18n._ss("param: analysis name", "{0} running.", new Object[]{item.getText()});
   			}
   		});
		
		// Each link runs its action when activated, with its text, tooltip and a newly created
		// image all taken from the action.
		for(final Action action : actions) {
			ImageHyperlink actionLink = toolkit.createImageHyperlink(headerTitleCmp, SWT.NONE);
			actionLink.setText(action.getText());
			actionLink.setImage(action.getImageDescriptor().createImage());
			actionLink.setToolTipText(action.getToolTipText());
			actionLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					action.run();
				}
			});
		}
        
        Composite body = toolkit.createComposite(this, SWT.NONE);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        layout = new AttributeLayout();
        body.setLayout(layout);
        labelsList = new ArrayList<AttributeLabel>();
		TraceAttribute[] attributes = TraceAttribute.getAttributesForTrace(trace);
		for (TraceAttribute attribute : attributes)
        {
            // Only visible attributes get a label, so labelsList may hold fewer entries than the
            // trace has attributes, and refresh updates only these.
            if(attribute.isVisible())
            {
            	final AttributeLabel attributeLabel = new AttributeLabel(body, SWT.NONE, attribute);
                labelsList.add(attributeLabel);
                // Adapting the label lets the toolkit apply its form styling to it.
                toolkit.adapt(attributeLabel);
                AccHelper.setAccFocusComposite(attributeLabel, new AccHelper.TextProvider() {
        			@Override
					public String getText() {
        				// The text is computed each time it is requested, so it follows the
        				// label's current state.
        				return attributeLabel.getAccessibilityText();
        			}
        		});
            }
        }
        
        AccHelper.setAccFocusComposite(body, new AccHelper.TextProvider() {
        	@Override
			public String getText() {
        		return I18n._ss("param: analysis name", "Summary information for running {0}", new Object[]{item.getText()});
        	}
        });

    }
    
    public boolean refresh(ProfilingTrace trace)
    {
		// A trace of a different type is rejected, since the labels were created from the
		// attributes of a trace of the type recorded at construction.
		if(trace.getType() != type) {
			throw new IllegalArgumentException("Trace type doesn't match: "+trace.getType()+" != "+type);
		}
    	for (AttributeLabel label : labelsList) {
            label.refresh(trace);
        }
    	// Both flags are true, so all descendants are laid out again, including the body; this
    	// runs the AttributeLayout and updates its changed flag before that flag is read.
    	layout(true, true);
        // This returns true when this pass or an earlier one since the last call switched the body
        // between one and two columns.
        return layout.hasChanged();
    }
    
	public ProfilingTraceType getTraceType() {
		return type;
	}

}
