package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.ui.note.ViewTextArea;
import com.sap.jvm.profiling.ui.util.LcsString;
import com.sap.jvm.profiling.ui.util.LongestCommonSubsequence;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page to show a parameter and a list of near misses.
 * 
 */
public class MethodParameterNearMissPage extends FlatStylePage {

	// diff colors
	private Color clMissF; // font color
	private Color clMissB;  // background color
	private Color clAddF;  // font color
	private Color clAddB; // background color
	
	private Font boldFont;

	private ViewTextArea headerViewer; // show specified parameter
	private BorderForm proposedMethods; // show proposed methods
	private Grid methodsGrid; // list of near miss methods

	/** 
	 * Constructor. 
	 * 
	 * @param parent Parent composite. 
	 */
	public MethodParameterNearMissPage(Composite parent) {
		super(parent);

		// diff colors (RGB)
		clMissF = new Color(getDisplay(), 0x0, 0x0, 0x80);
		// Missed parts are dark blue on light blue, and added parts are dark red on light red.
		clMissB = new Color(getDisplay(), 0xC8 , 0xE2, 0xFF);
		clAddF = new Color(getDisplay(), 0x80, 0x0, 0x0);
		clAddB = new Color(getDisplay(), 0xFF , 0xC8, 0xC8);

		// bold font
		FontData fData = getFont().getFontData()[0];
		// The bold font uses the name and height of the page font's first FontData.
		boldFont = new Font(getDisplay(), fData.getName(), fData.getHeight(),
				SWT.BOLD);

		// initialize ui
		headerViewer = createViewTextArea(I18n._s("Specified Method"), true);
		proposedMethods = createBorder(I18n._s("Near Miss Methods"));
		proposedMethods.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * View the specified parameter and the near misses.
	 * 
	 * @param param
	 *            requested method parameter specified by analyst
	 * @param misses
	 *            list of near misses
	 */
	public void viewNearMisses(RequestedMethodParameter param,
			List<MethodParameterNearMissEvent> misses) {

		// set header methods
		headerViewer.setText(param.getMethod().trim());
		// Ranges are computed from the text read back from the viewer, so offsets match what is
		// displayed.
		headerViewer.setStyleRanges(getMethodStyles(headerViewer.getText(),
				headerViewer.getBackground()));

		// create list of proposed methods (near misses)
		if (methodsGrid != null) {
			// The grid is rebuilt on each call. Disposing the old one keeps rows from earlier
			// selections from piling up.
			methodsGrid.dispose();
		}
		// Two columns hold, for each near miss, the factor label and then the diff viewer, added
		// in that order.
		methodsGrid = createGridContent(proposedMethods, 2);
		for (MethodParameterNearMissEvent method : misses) {

		    // create near miss line
			Composite header = methodsGrid.addGridCell();
			Label lblFactor = new Label(header, SWT.NONE);
			lblFactor.setBackground(header.getBackground());
			// The factor is a fraction shown as a percent rounded to two decimals. For example,
			// 0.87654 gives round(8765.4) = 8765, which is 87.65%, and 0.5 gives "50.0%".
			lblFactor.setText((Math.round(method.getMissFactor() * 10000.0) / 100.0) + "%");
			lblFactor.setFont(boldFont);

			// view
			List<StyleRange> styles = new ArrayList<StyleRange>();
			// The untrimmed method is passed here; createDiff does its own trimming and space
			// removal.
			String diff = createDiff(param.getMethod(), 
			        method.getMethodObject().getFullName(), styles);
            ViewTextArea viewer = methodsGrid.createViewTextAreaCell(true);
            viewer.setCaret(null);
			viewer.setEditable(false);
			viewer.setText(diff);
			viewer.setStyleRanges(styles.toArray(new StyleRange[styles
					.size()]));
		}
		// refresh
		refresh();
	}

	/**
	 * Create a simple styles diff from the specified parameter to the current 
	 * near miss.
	 * 
	 * @param paramSpec specified method parameter (method specified by the analyst).
	 * @param nearMissSpec current near miss in comparison (method found by the stream engine)
	 * @param styles Styles to highlight the added (insertion) and missed 
	 * (removed) parts. 
	 * @return diff string containging of added and removed parts of the strings. 
	 */
	private String createDiff(String paramSpec, String nearMissSpec, List<StyleRange> styles) {

	    // create diff as a list	    
		List<LongestCommonSubsequence.DiffEntry<Character>> diff 
			= (new LcsString(paramSpec.trim().replace(" ", ""), 
		                        nearMissSpec.trim().replace(" ", ""))).diff();
		// Every diff entry appends exactly one character, whether common, added or removed. So a
		// diff index equals a character offset in line, and style ranges can use it directly. For
		// example, entries a, +b, -c, d give "abcd" with an add range (1,1) and a miss range
		// (2,1).
		StringBuilder line = new StringBuilder();
		int offest;
		for (offest = 0; offest < diff.size(); offest++) {
			LongestCommonSubsequence.DiffEntry<Character> entry = diff.get(offest);
			line.append(entry.getValue());
			switch (entry.getType()) {
			// A run of consecutive ADD entries is merged into one style range, and the loop index
			// is advanced past it.
			case ADD: {
				int start = offest;
				while (offest + 1 < diff.size()
						&& diff.get(offest + 1).getType() == LongestCommonSubsequence.DiffType.ADD) {
					offest++;
					line.append(diff.get(offest).getValue());
				}
				styles.add(getAddRange(start, offest - start + 1));
			}
				// Common entries match neither case and get no style. REMOVE is the last case, so
				// it needs no break.
				break;
			case REMOVE: {
				int start = offest;
				while (offest + 1 < diff.size()
						&& diff.get(offest + 1).getType() == LongestCommonSubsequence.DiffType.REMOVE) {
					offest++;
					line.append(diff.get(offest).getValue());
				}
				styles.add(getMissRange(start, offest - start + 1));
			}
			}
		}
		return line.toString();
	}

	/**
	 * Creates a miss range style to mark a removed part.
	 * 
	 * @param start
	 *            start offset
	 * @param length
	 *            range length
	 * @return new range
	 */
	private StyleRange getMissRange(int start, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.fontStyle = SWT.BOLD;
		// Parts present only in the specified method are struck out. Added parts are only colored.
		styleRange.strikeout = true;
		styleRange.foreground = clMissF;
		styleRange.background = clMissB;
		return styleRange;
	}

	/**
	 * Creates a added range style to mark an inserted part.
	 * 
	 * @param start
	 *            start offset
	 * @param length
	 *            range length
	 * @return new range
	 */
	private StyleRange getAddRange(int start, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.fontStyle = SWT.BOLD;
		styleRange.foreground = clAddF;
		styleRange.background = clAddB;
		return styleRange;
	}
}
