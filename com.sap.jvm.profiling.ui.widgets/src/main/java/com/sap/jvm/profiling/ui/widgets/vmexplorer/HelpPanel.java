/*
 * Builds a scrollable help panel whose read-only, wrapping styled text explains the VM table and
 * embeds clickable icons and a link. These are bound to the three actions passed in: each message
 * containing SimpleStyledText.MARKER_STRING is appended and then followed by the setImage or
 * setLink call that attaches an action to it. The body composite holds the text, and the
 * background override keeps it colored like the panel.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.swt.FontCache;
import com.sap.jvm.profiling.ui.widgets.common.SimpleStyledText;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class HelpPanel extends ScrolledComposite {

	private SimpleStyledText text;
	private Composite body;

	public HelpPanel(Composite parent, Action addHostsAction, Action profileViaDebugAction, Action onlineDocumentationAction) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		// Expanding both ways lets the body fill the viewport whenever the viewport is larger than
		// the minimum size.
		setExpandHorizontal(true);
		setExpandVertical(true);

		body = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);

		text = new SimpleStyledText(body, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Font font = text.getFont();
		// Only the first FontData entry is used; the text gets the same face one point larger,
		// taken from FontCache.
		FontData oldFont = font.getFontData()[0];
		text.setFont(FontCache.getFont(font.getDevice(), oldFont.getName(), oldFont.getHeight() + 1, SWT.NORMAL));
		text.append(I18n._s("The table above shows all VMs running locally and on remote hosts."));
		text.append("\n\n");
		text.append(I18n._s("You change the remote hosts via {0} from the tool bar.", SimpleStyledText.MARKER_STRING));
		text.setImage("vm_monitor/add_cluster.gif", addHostsAction);
		text.append("\n\n");
		text.append(I18n._s("To profile a VM, just double click it or use the context menu."));
		text.append("\n\n");
		text.append(I18n._s("To profile a VM with an open debug port, use {0} in the tool bar.", SimpleStyledText.MARKER_STRING));
		text.setImage("vm_monitor/direct_connection_small.gif", profileViaDebugAction);
		text.append("\n\n");
		// The marker appears twice here, around the words that become the link.
		text.append(I18n._s("For further information about the profiler see the {0}online documentation{0}.", SimpleStyledText.MARKER_STRING));
		text.setLink(onlineDocumentationAction);

		setContent(body);
		// The minimum is the body's preferred size, and scrollbars appear
		// once the panel is smaller.
		setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// The body covers the viewport, so it needs the same color or its own default would show
		// through.
		body.setBackground(color);
	}
}
