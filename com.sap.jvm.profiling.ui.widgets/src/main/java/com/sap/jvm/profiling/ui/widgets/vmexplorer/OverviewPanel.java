/*
 * Shows a scrollable summary of a monitored VM: a styled text block with the application title,
 * its workspace or working directory, the VM version and executable, and up to four Java
 * arguments, next to CPU and memory tachometers and an uptime box. The caller passes a board to
 * update(), which builds an OverviewInfo snapshot. It rebuilds the text and relays out only when
 * that snapshot differs from the previous one, but it refreshes the gauges on every call. CPU load
 * comes from deltas against counters kept from the previous call with the same board object.
 * PanelLayout places the text on the left and two square gauges on the right, and PanelBox paints
 * the uptime caption and value.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.swt.controls.TachometerControl;
import com.sap.jvm.profiling.ui.swt.ColorCache;
import com.sap.jvm.profiling.ui.swt.FontCache;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTFontUtils;
import com.sap.jvm.profiling.ui.widgets.common.SimpleStyledText;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A simple panel with a description of the VM, and tachometer controls for CPU
 * and memory consumption.
 */
public class OverviewPanel extends ScrolledComposite {

	/** Can never show more than this many arguments */
	public static final int MAX_ARGUMENTS_TO_SHOW = 4;

	/** Parent for all widgets */
	private Composite body;

	/** Text labels with the description */
	private SimpleStyledText styledText;

	/** Tachometer widgets for CPU and memory */
	private TachometerControl cpuTacho, memTacho;

	/** Widget, which displays the uptime */
	private PanelBox uptimePanel;

	/** Layout to compute and layout the body correctly */
	private PanelLayout bodyLayout;

	/** To apply changes of the background color to */
	private ArrayList<Control> controlsToSetBackground = new ArrayList<Control>();

	/** Needed to detect the beginning of the session with a new BoardAccessor */
	BoardAccessor lastBoard;

	/** Last applied overview information for change detection */
	OverviewInfo lastInfo;

	/** Style for first line of text */
	private StyleRange headerStyle = new StyleRange();

	/** Default style for all text lines */
	private StyleRange textStyle = new StyleRange();

	/** Label style */
	private StyleRange labelStyle = new StyleRange();

	/** Main value style */
	private StyleRange valueStyle = new StyleRange();

	/** Value style for less important text */
	private StyleRange thinValueStyle = new StyleRange();

	/** Variables to continue computing CPU consumption */
	private long lastUser, lastSystem, lastElapsed;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent composite
	 */
	public OverviewPanel(Composite parent) {
		// Both scroll bars are requested; the single scrolled content is the body composite set
		// through setContent below.
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);

		// Only the header gets its own font, two sizes larger and bold, derived from the parent's
		// font; the other styles keep the text widget's font.
		headerStyle.font = FontCache.getDerivedFont(getDisplay(), getParent()
				.getFont(), +2, SWT.BOLD);
		valueStyle.fontStyle = SWT.NORMAL;

		labelStyle.fontStyle = SWT.BOLD;
		// The grey style is used for the "[no arguments]" placeholder and the "[...]" truncation
		// marker.
		thinValueStyle.foreground = ColorCache.getColor(getDisplay(),
				128, 128, 128);

		// Each widget added to controlsToSetBackground follows setBackground; uptimePanel is not
		// added because its paint listener fills its own gradient.
		body = new Composite(this, SWT.NONE);
		controlsToSetBackground.add(body);

		styledText = new SimpleStyledText(body, SWT.READ_ONLY | SWT.WRAP);
		controlsToSetBackground.add(styledText);

		cpuTacho = new TachometerControl(body, TachometerControl.STYLE_FULL);
		controlsToSetBackground.add(cpuTacho);
		cpuTacho.setTitle(I18n._ts(I18n.TextType.XGRP, "CPU"));
		cpuTacho.setScale(100, 5, 20);
		// Only the CPU gauge gets the BRIGHT theme; the memory gauge keeps its default theme.
		cpuTacho.setTheme(TachometerControl.Theme.BRIGHT);

		memTacho = new TachometerControl(body, TachometerControl.STYLE_FULL);
		controlsToSetBackground.add(memTacho);
		memTacho.setTitle(I18n._ts(I18n.TextType.XGRP, "Memory"));
		memTacho.setScale(100, 5, 20);

		// The long sample value fixes the box's preferred size at construction, because
		// PanelBox.computeSize always returns that precomputed size; it is displayed until the
		// first update.
		uptimePanel = new PanelBox(body, "UPTIME", "88 d 88:88:88");

		// The layout gets the four widgets directly and positions them itself rather than walking
		// the body's children.
		bodyLayout = new PanelLayout(styledText, cpuTacho, memTacho,
				uptimePanel);
		bodyLayout.marginWidth = 10;
		bodyLayout.marginHeight = 0;
		bodyLayout.hSpacing = 10;

		body.setLayout(bodyLayout);
		setContent(body);
		setExpandHorizontal(true);
		setExpandVertical(true);

		// Resizing passes flushCache false; computeSize still recomputes because it compares the
		// current width and viewport height with the cached ones.
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				bodyLayout.layout(body, false);
			}
		});
	}

	/**
	 * @see org.eclipse.swt.widgets.Control#setBackground(Color)
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		for (Control control : controlsToSetBackground)
			control.setBackground(color);
	}

	/**
	 * Snapshot of every displayed text field, compared with the previous snapshot so the styled
	 * text is rebuilt only on real changes.
	 */
	private class OverviewInfo {
		BoardInfoTools.ApplicationType appType;
		String appName;
		String appIcon;
		String eclipseWorkspace;
		String workingDir;
		String vmVersion;
		String executable;
		String[] arguments;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof OverviewInfo))
				return false;
			OverviewInfo other = (OverviewInfo) obj;
			// appType is compared by reference, the strings null-safely, and the argument arrays
			// element by element.
			return appType == other.appType && eq(appName, other.appName)
					&& eq(appIcon, other.appIcon)
					&& eq(eclipseWorkspace, other.eclipseWorkspace)
					&& eq(workingDir, other.workingDir)
					&& eq(vmVersion, other.vmVersion)
					&& eq(executable, other.executable)
					&& Arrays.equals(arguments, other.arguments);
		}

		@Override
		public int hashCode() {
			// Hashing only appType stays consistent with equals, since equal snapshots always
			// share appType.
			return appType.hashCode(); 
		}

		/**
		 * Two nulls count as equal; a null and a non-null string never do.
		 */
		private boolean eq(String first, String second) {
			return (first == null && second == null)
					|| (first != null && first.equals(second));
		}
	}

	/**
	 * To be called by content provider when the contents changes.
	 * 
	 * @param board
	 *            board, which is up to date at this time
	 */
	public void update(BoardAccessor board) {
		OverviewInfo info = new OverviewInfo();
		info.appType = BoardInfoTools.getVmApplicationType(board);
		info.appName = board.getVmApplicationName();
		info.appIcon = BoardInfoTools.getVmApplicationIconKey(board);
		info.eclipseWorkspace = BoardInfoTools.getEclipseWorkspace(board);
		info.workingDir = board.getAttrStrValue("WORKINGDIR", null);
		// The version line is "name version"; updateText skips it when only whitespace remains.
		info.vmVersion = board.getJVMName() + " " + board.getJDKVersion();
		info.executable = getExecutable(board);
		info.arguments = getJavaArgs(board);

		// On the first call lastInfo is null and equals returns false, so the text is always built
		// once.
		if (!info.equals(lastInfo)) {
			updateText(info);
			// The overridden layout also refreshes the scroll minimum size from the new text
			// height.
			layout(true, true);
			lastInfo = info;
		}
		// Gauges and uptime change continuously, so they are refreshed even when the text is
		// unchanged.
		updateGraphs(board);
	}

	@Override
	public void layout(boolean changed, boolean all) {
		super.layout(changed, all);
		// The minimum width comes from fixed minimums (540 pixels with the constructor's margins
		// and spacing), and the minimum height is the text height, so a vertical scroll bar
		// appears once the text is taller than the viewport.
		setMinSize(bodyLayout.getMinWidth(), styledText.getBounds().height);
	}

	private void updateText(OverviewInfo info) {
		// The text is fully rebuilt, so append order below is display order.
		styledText.clear();
		String titleString = "";
		// With an Eclipse workspace the title is the application type's description; otherwise it
		// is the application name.
		if (info.eclipseWorkspace != null) {
			titleString = info.appType.getDescription();
		} else {
			titleString = info.appName;
		}
		styledText.append(SimpleStyledText.MARKER_STRING + "  " + titleString
				+ "\n", headerStyle);
		styledText.setImage(info.appIcon, null);
		styledText.append("\n", textStyle);

		// A workspace takes precedence over the working directory; if neither is known, only the
		// blank separator lines are written.
		if (info.eclipseWorkspace != null) {
			styledText.append(
					I18n._ts(I18n.TextType.XFLD, "Workspace:") + "\n",
					labelStyle);
			styledText.append(info.eclipseWorkspace, valueStyle);
		} else if (info.workingDir != null) {
			styledText.append(I18n._ts(I18n.TextType.XFLD,
					"Working directory:")
					+ "\n", labelStyle);
			styledText.append(info.workingDir, valueStyle);
		}
		styledText.append("\n\n", textStyle);

		styledText.append(I18n._ts(I18n.TextType.XFLD, "VM Executable:") + "\n",
				labelStyle);
		if (info.vmVersion.trim().length() != 0) {
			styledText.append(info.vmVersion, valueStyle);
			styledText.append("\n", textStyle);
		}
		styledText.append(info.executable, valueStyle);
		styledText.append("\n\n", textStyle);

		styledText.append(I18n._ts(I18n.TextType.XFLD, "Java Arguments:") + "\n",
				labelStyle);
		int numArgs = info.arguments.length;
		// A single empty argument counts as none; for example an empty JAVA_ARGUMENTS attribute
		// splits into one empty string.
		if (numArgs == 0 || (numArgs == 1 && info.arguments[0].length() == 0)) {
			styledText
					.append(I18n._s("[no arguments]"), thinValueStyle);
		} else {
			// The tooltip lists every argument, one per line, but is attached only when the list
			// is truncated.
			StringBuilder argsToolTip = new StringBuilder();
			for (String arg : info.arguments) {
				if (argsToolTip.length() > 0)
					argsToolTip.append('\n');
				argsToolTip.append(arg);
			}
			// For example, with six arguments the first four are shown on separate lines, followed
			// by "[...]" whose tooltip lists all six.
			for (int i = 0; i < Math.min(MAX_ARGUMENTS_TO_SHOW, numArgs); i++)
				styledText.append(info.arguments[i] + "\n", valueStyle);
			if (numArgs > MAX_ARGUMENTS_TO_SHOW)
				styledText.append("[...]", argsToolTip.toString(),
						thinValueStyle);
		}
	}

	private void updateGraphs(BoardAccessor board) {
		// A different board object resets the counters, so its first sample measures from zero and
		// yields the average load since start rather than a recent delta.
		if (lastBoard != board) {
			lastBoard = board;
			lastElapsed = 0;
			lastSystem = 0;
			lastUser = 0;
		}

		// CPU meter
		int coreCount = board.getCpuNumCores();
		long uTime = board.getUserCpuTime();
		long sTime = board.getSystemCpuTime();
		long eTime = board.getElapsedTime();
		// A value of -1 marks an unavailable reading; requiring elapsed time to advance avoids
		// dividing by zero on a repeated sample. Example: an elapsed delta of 1000 on 4 cores
		// gives 4000; a user delta of 1000 and a system delta of 200 give 25% + 5% = 30%.
		if (uTime != -1 && sTime != -1 && eTime != -1 && coreCount != -1 && eTime > lastElapsed) {
			long totalEl = (eTime - lastElapsed) * coreCount;
			double userPercentage = 100. * (uTime - lastUser) / totalEl;
			double systemPercentage = 100. * (sTime - lastSystem) / totalEl;
			// The counters advance only after a successful computation, so a skipped sample widens
			// the next interval instead of being lost.
			lastElapsed = eTime;
			lastUser = uTime;
			lastSystem = sTime;
			cpuTacho.setValue(userPercentage + systemPercentage);
			cpuTacho.setToolTipText(I18n._s(
					"Current CPU utilization: {0}",
					new Object[] { DataFormatter
							.getPercentage((userPercentage + systemPercentage) / 100) }));
		} else if (uTime == -1 || sTime == -1 || eTime == -1) {
			cpuTacho.setValueAvailable(false);
		}

		// Memory meter
		long heapUsed = board.getHeapCurrentUsed();
		long heapReserved = board.getHeapCapacity();
		// Usage is shown relative to capacity: 256 MB used of 1024 MB gives 25%.
		if (heapUsed != -1 && heapReserved != -1) {
			memTacho.setValue(100. * heapUsed / heapReserved);
			memTacho.setToolTipText(I18n._s(
					"Current memory utilization: {0}\n{1} used of {2} max",
					new Object[] {
							DataFormatter
									.getPercentage((double) heapUsed
											/ heapReserved),
							DataFormatter.getNrOfBytesText(heapUsed),
							DataFormatter.getNrOfBytesText(heapReserved) }));
		} else {
			memTacho.setValueAvailable(false);
		}
		uptimePanel.setValue(getUptime(board));
	}

	protected String getUptime(BoardAccessor board) {
		// The attribute is treated as microseconds; a missing or negative value shows "unknown".
		long elapsedTime = board.getAttrLongValue("ELAPSED_TIME", -1);
		if (elapsedTime >= 0)
			return DataFormatter.getMicrosDurationText(elapsedTime);
		return I18n._s("unknown");
	}

	protected String getExecutable(BoardAccessor board) {
		String exe = board.getAttrStrValue("EXECUTABLE", null);
		// The "NOT AVAILABLE" marker is shown like a missing attribute.
		if (exe == null || "NOT AVAILABLE".equals(exe))
			exe = I18n._s("unknown");
		return exe;
	}

	protected String[] getJavaArgs(BoardAccessor board) {
		int index = 0;
		ArrayList<String> result = new ArrayList<String>();
		String arg;
		// Indexed attributes are read from JAVA_ARGUMENT0 upward and stop at the first missing
		// index, so a gap hides every later argument.
		while ((arg = board.getAttrStrValue("JAVA_ARGUMENT" + index, null)) != null) {
			result.add(arg);
			index++;
		}
		// The single-line attribute is a fallback used only when no indexed argument exists;
		// splitting on single spaces breaks quoted arguments and turns double spaces into empty
		// entries, e.g. "-Xmx1g  -ea" gives "-Xmx1g", "", "-ea".
		if (index == 0) {
			String argumentsLine = board.getAttrStrValue("JAVA_ARGUMENTS", null);
			if (argumentsLine != null) {
				for (String argument: argumentsLine.split(" ")) {
					result.add(argument);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Layouting for the panel body
	 */
	private static class PanelLayout extends Layout {

		/** Constraints on text and tachometer widget sizes */
		public static final int MIN_TACHO_SIZE = 100, MIN_TEXT_SIZE = 300;

		/** Preferred text size */
		private final int PREFERRED_TEXT_SIZE;

		/** Margin and spaces */
		public int marginHeight, marginWidth, hSpacing, vSpacing = 2;

		/** Computed sizes */
		private Point textExtent, uptimeExtent;
		/**
		 * tachoSize is the side of each square gauge; tachoPadding is the gap above them.
		 */
		private int tachoSize, tachoPadding;

		/** Previously applied values */
		private int visWidth, visHeight;

		/** Sizes cache */
		private Point curSize;

		/** Painted children */
		private SimpleStyledText text;
		private TachometerControl cpu, mem;
		private Composite uptime;

		/**
		 * Constructor
		 * 
		 * @param text
		 *            text view
		 * @param cpu
		 *            CPU consumption tachometer
		 * @param mem
		 *            memory consumption tachometer
		 * @param uptime
		 *            uptime panel
		 */
		PanelLayout(SimpleStyledText text, TachometerControl cpu,
				TachometerControl mem, Composite uptime) {
			this.text = text;
			this.cpu = cpu;
			this.mem = mem;
			this.uptime = uptime;
			// PREFERRED_TEXT_SIZE is the pixel width of fifty 'M' characters in the text font,
			// used as a soft cap on text width; the temporary GC is disposed immediately.
			GC tmpGC = new GC(text.getDisplay());
			tmpGC.setFont(text.getFont());
			PREFERRED_TEXT_SIZE = tmpGC.textExtent(
					"MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM").x;
			tmpGC.dispose();
		}

		/**
		 * The widths are fixed minimums and do not depend on content; the outer panel uses this
		 * for its horizontal scroll limit.
		 */
		public int getMinWidth() {
			return marginWidth + MIN_TEXT_SIZE + hSpacing + MIN_TACHO_SIZE
					+ hSpacing + MIN_TACHO_SIZE + marginWidth;
		}

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			// The width comes from the body itself, but the height comes from the scrolled
			// parent's visible area, so gauges scale with the viewport rather than the content.
			Rectangle parentArea = composite.getParent().getClientArea();
			Rectangle area = composite.getClientArea();

			// The size hints are ignored; the cached size is reused until the body width or
			// viewport height changes or a flush is requested.
			boolean changed = flushCache || textExtent == null
					|| curSize == null || visWidth != area.width
					|| visHeight != parentArea.height;

			// Use cache if possible
			if (!changed)
				return curSize;

			visWidth = area.width;
			visHeight = parentArea.height;

			// Remove all paddings
			int availableWidth = visWidth - 2 * (marginWidth + hSpacing);
			// Width loses both margins and two spacings; height loses the top margin only.
			int availableHeight = visHeight - marginHeight;

			// Remove Y-space for uptime
			uptimeExtent = uptime.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			// Padding is 5% of the height but never below 5 pixels.
			tachoPadding = Math.max(5, (availableHeight / 20));
			int availableTachoHeight = availableHeight - uptimeExtent.y
					- vSpacing - 2 * tachoPadding;
			// Width is always correct here, but the height may need to be
			// trimmed to provide space for the uptime panel
			tachoSize = Math.max(
					MIN_TACHO_SIZE,
					Math.min(availableWidth / 5, availableTachoHeight));

			// Compute the width of the text contents (aim at optimal width)
			int textWHint = Math.max(MIN_TEXT_SIZE, availableWidth
					- 2 * (tachoSize + hSpacing));
			textExtent = text.computeSize(textWHint, -1, false);
			// Reduce horizontal size of text if the text is unreasonably wide
			if (textExtent.x > PREFERRED_TEXT_SIZE) {
				int textSmallest = text.computeSize(SWT.DEFAULT, textExtent.y).x;
				int room = textExtent.x
						- Math.max(textSmallest, PREFERRED_TEXT_SIZE);
				if (room > 1)
					textExtent.x -= room / 2;
			}

			// Finally, compute the overall width and height
			int width = textExtent.x + 2 * (tachoSize + hSpacing);
			int height = Math.max(textExtent.y, tachoSize + uptimeExtent.y);
			curSize = new Point(width + 2 * marginWidth, height + 2
					* marginHeight);
			return curSize;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			// Compute sizes if necessary
			computeSize(composite, -1, -1, flushCache);

			// Set the positions of the visible components.
			text.setBounds(marginWidth, marginHeight, textExtent.x,
					textExtent.y);
			// Both gauges sit to the right of the text, one spacing apart and at the same height.
			int tachoX = marginWidth + textExtent.x + hSpacing;
			int tachoY = marginHeight + tachoPadding;
			cpu.setBounds(tachoX, tachoY, tachoSize, tachoSize);
			mem.setBounds(tachoX + tachoSize + hSpacing, tachoY, tachoSize,
					tachoSize);
			// Set uptime centered between CPU and memory meters
			int centerX = tachoX + tachoSize + hSpacing / 2;
			uptime.setBounds(centerX - uptimeExtent.x / 2, tachoY + tachoSize
					+ vSpacing, uptimeExtent.x, uptimeExtent.y);
		}
	}

	/**
	 * Framed rectangle with two captions: static "caption" and dynamic "value"
	 */
	private static class PanelBox extends Canvas {

		/** Fonts */
		private Font captionFont, valueFont;

		/** Colors */
		private Color gradientTop, gradientBot, borderTop, borderBot,
				captionColor, valueColor;

		/** Value text */
		private String value;

		/** Precomputed default size */
		private Point size;

		/**
		 * Constructor
		 * 
		 * @param parent
		 *            parent composite
		 * @param caption
		 *            caption text
		 * @param initValue
		 *            initial value for the displayed text
		 */
		public PanelBox(Composite parent, final String caption, String initValue) {
			super(parent, SWT.NONE);
			setBackgroundMode(SWT.INHERIT_DEFAULT);

			this.value = initValue;

			// The caption is three sizes smaller and bold; the value is one size larger.
			captionFont = FontCache.getDerivedFont(getDisplay(), getParent()
					.getFont(), -3, SWT.BOLD);
			valueFont = FontCache.getDerivedFont(getDisplay(), getParent()
					.getFont(), +1, SWT.NORMAL);

			GC tmpGC = new GC(parent.getDisplay());
			tmpGC.setFont(captionFont);
			Point captionSize = tmpGC.stringExtent(caption);
			tmpGC.setFont(valueFont);
			Point valueSize = tmpGC.stringExtent(value);
			tmpGC.dispose();

			// The box is 1.3 times the wider of the two texts and the sum of their heights plus 4;
			// widths 60 and 100 give 130.
			size = new Point((int) Math.round(Math.max(captionSize.x,
					valueSize.x) * 1.3), captionSize.y + valueSize.y + 4);

			gradientTop = ColorCache.getColor(parent.getDisplay(), 240, 243,
					242);
			gradientBot = ColorCache.getColor(parent.getDisplay(), 250, 253,
					252);

			borderTop = ColorCache
					.getColor(parent.getDisplay(), 180, 180, 180);
			borderBot = ColorCache
					.getColor(parent.getDisplay(), 220, 220, 220);

			captionColor = ColorCache.getColor(parent.getDisplay(), 100, 100,
					100);
			valueColor = ColorCache.getColor(parent.getDisplay(), 0, 0, 0);

			addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					// Painting uses the precomputed size, not the actual bounds; subtracting 1
					// keeps the outer rectangle inside the control.
					int width = size.x - 1;
					int height = size.y - 1;

					// Vertical gradient background
					e.gc.setForeground(gradientTop);
					e.gc.setBackground(gradientBot);
					// true makes the gradient vertical, from gradientTop at the top to gradientBot
					// at the bottom.
					e.gc.fillGradientRectangle(0, 0, width, height, true);

					// Layered doubled border
					e.gc.setForeground(borderTop);
					e.gc.drawRectangle(0, 0, width, height);
					e.gc.setForeground(borderBot);
					// The inner border is inset one pixel, which produces the doubled frame.
					e.gc.drawRectangle(1, 1, width - 1, height - 1);

					// Caption
					int cx = width / 2;
					e.gc.setFont(captionFont);
					e.gc.setForeground(captionColor);
					Point cSize = e.gc.stringExtent(caption);
					// The caption is centered horizontally and drawn transparently one pixel below
					// the top edge.
					e.gc.drawString(caption, cx - cSize.x / 2, 1, true);

					// Value
					e.gc.setFont(valueFont);
					e.gc.setForeground(valueColor);
					// cy is the middle of the space below the caption; with height 39 and caption
					// height 13 it is 12 + 13 = 25.
					int cy = cSize.y - 1 + (height - cSize.y) / 2;
					Point vSize = e.gc.stringExtent(value);
					e.gc.drawString(value, cx - vSize.x / 2, cy - vSize.y / 2,
							true);
				}
			});
		}

		/**
		 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
		 */
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// The hints are ignored, so the box never grows for longer values.
			return size;
		}

		/**
		 * Set the content of the central caption text.
		 * 
		 * @param newValue
		 *            text for the new value
		 */
		public void setValue(String newValue) {
			// The new text is sanitized for the value font before it is stored, and redraw
			// triggers the paint listener above.
			value = SWTFontUtils.sanitize(newValue, valueFont);
			redraw();
		}
	}
}
