/*
 * Shows, for the selected VM, either four rows of trace request links or, when a profiling session
 * is already open for that VM, a text pointing to the profile view. update compares the new board
 * and its session, name and connectability with cached values. It rebuilds the body only when one
 * of them changed, disposing the old children first. Each row enables its action by VM support
 * alone, while the hyperlink and the icon click also need connect access. The body scrolls in both
 * directions, and its minimum size is reset after each rebuild.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import com.sap.jvm.profiling.ui.swt.FontCache;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTFontUtils;
import com.sap.jvm.profiling.ui.widgets.common.SimpleStyledText;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * 
 * On a selected VM, the user can explicitly create several traces (GC history/class statistic/heap dump/thread dump). The corresponding links to create the traces
 * are contained in the trace operations panel.
 * 
 */
public class VmOperationsPanel extends ScrolledComposite {

	private Composite body;
	private BoardAccessor board;
	private Action fetchGcHistory;
	private Action fetchClassStatistic;
	private Action fetchHeapDump;
	private Action fetchThreadDump;
	private FormToolkit toolkit;
	private Font increasedFont;
	private final CheckProfilingSessionsCallBack profilingSessionInfo;
	/**
	 * Cached state from the last checkState call; any difference from the current board triggers a
	 * rebuild.
	 */
	private boolean sessionActive;
	private String vmApplicationName = "";
	private boolean connectable;

	/**
	 * @param parent - the parent composite
	 * @param profilingSessionInfo - allows to access running profile sessions
	 * @param fetchGcHistory - the action to get the GC history
	 * @param fetchClassStatistic - the action to get a class statistic 
	 * @param fetchHeapDump - the action to get a heap dump
	 * @param fetchThreadDump - the action to get a thread dump
	 */
	public VmOperationsPanel(Composite parent, final CheckProfilingSessionsCallBack profilingSessionInfo, Action fetchGcHistory, Action fetchClassStatistic,
			Action fetchHeapDump, Action fetchThreadDump) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		this.fetchGcHistory = fetchGcHistory;
		this.fetchClassStatistic = fetchClassStatistic;
		this.fetchHeapDump = fetchHeapDump;
		this.fetchThreadDump = fetchThreadDump;
		this.profilingSessionInfo = profilingSessionInfo;
		setExpandHorizontal(true);
		setExpandVertical(true);
		body = new Composite(this, SWT.NONE);
		// This panel uses a toolkit of its own to create the link rows and their composites in the
		// body.
		toolkit = new FormToolkit(parent.getDisplay());
		
		// Two equal columns, so the four link rows form a two by two grid.
		GridLayout layout = new GridLayout(2, true);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.horizontalSpacing = 20;
		body.setLayout(layout);
		Font defaultFont = body.getFont();
        FontData oldFont = defaultFont.getFontData()[0];
        // A bold font two points larger than the body font, used for the link captions.
        increasedFont = FontCache.getFont(defaultFont.getDevice(), oldFont.getName(), oldFont.getHeight()+2, SWT.BOLD);
		setContent(body);
		setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		body.setBackground(color);
	}
	
	public void update(BoardAccessor newBoard) {
		// Old children are disposed before new ones are created, since each rebuild adds a full
		// set of widgets to the same body.
		if(checkState(newBoard)){
			for (Control child : body.getChildren())
				child.dispose();
			if (sessionActive) {
				createActiveSessionText();
			} else {
				createActionLinks();
			}
			body.layout(true, true);
			// Height is computed at the body's current width, so wrapped info text gets enough
			// room to scroll to.
			setMinSize(getMinWidth(), body.computeSize(body.getSize().x, SWT.DEFAULT).y);
		}
	}

	/**
	 * Has side effects: it stores each new value, so a second call with the same unchanged board
	 * returns false. newBoard must not be null, since its host name, pid, name and connectability
	 * are read. The booleans are flipped rather than assigned because they are known to differ at
	 * that point.
	 */
	private boolean checkState(BoardAccessor newBoard) {
		boolean changed = false;
		if (board != newBoard) {
			changed = true;
			board = newBoard;
		}
		if (sessionActive != profilingSessionInfo.isProfilingSessionActive(board.getHostName(), board.getPid())) {
			changed = true;
			sessionActive = !sessionActive;
		}
		if (!vmApplicationName.equals(board.getVmApplicationName())) {
			changed = true;
			vmApplicationName = board.getVmApplicationName();
		}
		if (connectable != board.isConnectable()) {
			changed = true;
			connectable = !connectable;
		}
		return changed;
	}

	private void createActiveSessionText() {
		SimpleStyledText text = new SimpleStyledText(body, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		// The text spans both grid columns and uses a font one point larger than the default.
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Font font = text.getFont();
		FontData oldFont = font.getFontData()[0];
		text.setFont(FontCache.getFont(font.getDevice(), oldFont.getName(), oldFont.getHeight()+1, SWT.NORMAL));
		text.append(I18n._s("There is an open profiling session for the selected SAP JVM process."));
		text.append("\n\n");
		// Both {0} placeholders receive the marker string that SimpleStyledText uses to delimit
		// the link range, and setLink is given the class statistic action.
		text.append(I18n._ss("{0} is a start/end marker for link highlighting. {1} is a name",
				"Activate the analysis overview of {0}{1} in the profile view{0} to see the traces and analyis options.",
				new Object[] { SimpleStyledText.MARKER_STRING, vmApplicationName }));
		text.setLink(fetchClassStatistic);
	}

	private void createActionLinks() {
		// Rows are built in a fixed order; each support flag comes from the board, and access
		// comes from the cached connectability.
		createLink(
				body, 
				ProfilingIconsPlugin.getImage("profiling/gc_history.png"),
				ProfilingIconsPlugin.getImage("profiling/gc_history_disabled.png"),
				I18n._s("Fetch GC History"),
				I18n._s("Request the GC history file from the selected VM."), 
				fetchGcHistory, 
				board.supportGcHistoryFile(),
				connectable);
		createLink(
				body, 
				ProfilingIconsPlugin.getImage("profiling/classstatistic_trace.png"),
				ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_disabled.png"),
				I18n._s("Fetch Class Statistic"),
				I18n._s("Request a class statistic from the selected VM."), 
				fetchClassStatistic, 
				board.supportClassStatistic(),
				connectable);
		createLink(
				body, 
				ProfilingIconsPlugin.getImage("profiling/heap_dump.png"),
				ProfilingIconsPlugin.getImage("profiling/heap_dump_disabled.png"),
				I18n._s("Fetch Heap Dump"),
				I18n._s("Request a heap dump from the selected VM."), 
				fetchHeapDump, 
				board.supportHeapDump(),
				connectable);
		createLink(
				body, 
				ProfilingIconsPlugin.getImage("profiling/thread_dump.png"),
				ProfilingIconsPlugin.getImage("profiling/thread_dump_disabled.png"),
				I18n._s("Fetch Thread Dump"),
				I18n._s("Request a heap dump (sequence) from the selected VM."), 
				fetchThreadDump, 
				board.supportThreadDump(),
				connectable);
	}

	private void createLink(Composite parent, Image image, Image disabledImage, String caption, String info, Action action, boolean supported,
			boolean access) {
		// Missing access takes precedence over missing support. With access false, the info
		// reports no authorization whatever supported is; with access true and supported false, it
		// reports not supported. Only when both are true is the given info text shown.
		final String linkInfo = access ? (supported ? info : I18n._ts(TextType.XMSG, "(Not supported by the selected VM)")) : I18n
				._ts(TextType.XMSG, "(No access authorization)");
		// The action follows support only, while the hyperlink below needs both support and
		// access.
		action.setEnabled(supported);

		Composite linkBody = toolkit.createComposite(parent, SWT.NONE);
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		linkBody.setLayout(layout);
		linkBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		final Label lblImage = toolkit.createLabel(linkBody, null);
		lblImage.setImage(supported ? image : disabledImage);
		lblImage.setLayoutData(new TableWrapData(128));
		// The caption composite stacks the hyperlink above an info composite in one column, to the
		// right of the icon.
		Composite cmpCaption = toolkit.createComposite(linkBody);
		cmpCaption.setLayout(new TableWrapLayout());
		cmpCaption.setLayoutData(new TableWrapData(128, 16));
		Composite cmpMainLink = cmpCaption;
		final Hyperlink hyperLink = createHyperLink(cmpMainLink, increasedFont, caption, action);
		hyperLink.setEnabled(supported && access);
		lblImage.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Clicking the icon acts like the link. It runs the action only if the hyperlink
				// is enabled and the button is released inside the label's bounds, so a press
				// dragged off the icon does nothing.
				if (hyperLink.isEnabled()) {
					Point size = lblImage.getSize();
					if (0 <= e.x && e.x <= size.x && 0 <= e.y && e.y <= size.y) {
						action.run();
					}
				}
			}

		});
		hyperLink.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					// Screen readers hear the caption together with the info or reason text, since
					// the info label is a separate widget.
					e.result = hyperLink.getText() + ", " + linkInfo;
				}
			}

		});

		Composite cmpForInfo = toolkit.createComposite(cmpCaption);
		TableWrapData td = new TableWrapData(128);
		cmpForInfo.setLayoutData(td);
		// Zero margins and spacing keep the info text directly below the caption.
		TableWrapLayout infoLayout = new TableWrapLayout();
		infoLayout.verticalSpacing = 0;
		infoLayout.topMargin = 0;
		infoLayout.bottomMargin = 0;
		infoLayout.leftMargin = 0;
		infoLayout.rightMargin = 0;
		cmpForInfo.setLayout(infoLayout);
		Label lblInfo = toolkit.createLabel(cmpForInfo, SWTFontUtils.sanitize(linkInfo, cmpForInfo.getFont()), SWT.WRAP);
		// Unsupported operations get greyed info text; rows that lack only access keep the normal
		// color.
		if (!supported) {
			lblInfo.setForeground(lblInfo.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		}
		lblInfo.setLayoutData(new TableWrapData(128));
	}

	private Hyperlink createHyperLink(Composite parent, Font font, String caption, final Action action) {
		final Hyperlink hyperLink = toolkit.createHyperlink(parent, SWTFontUtils.sanitize(caption, font), SWT.NONE);
		hyperLink.setFont(font);
		hyperLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public synchronized void linkActivated(HyperlinkEvent e) {
				// Checked again on activation, so a disabled link never runs its action.
				if (hyperLink.isEnabled()) {
					action.run();
				}
			}
		});
		return hyperLink;
	}
}
