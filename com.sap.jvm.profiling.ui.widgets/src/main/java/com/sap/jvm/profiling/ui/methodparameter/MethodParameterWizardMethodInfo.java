/*
 * Draws a read-only, source-like preview of the traced method from an MPTDefinition: a class
 * declaration, the method's signature, and a sample call. Every line is a wrapping row of small
 * labels built by the static add helpers. The part picked by the definition's parameter index is
 * framed: 0 means the receiver "obj", -2 the return value, and a positive i the parameter p_i.
 * Styling lives in static fields shared by every instance: the border color, the error background
 * and the line background. The switch and reset methods change these fields, but they only show
 * once recreateMethodInfo rebuilds the widgets.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class MethodParameterWizardMethodInfo extends Composite {
	
	/**
	 * Only read by recreateMethodInfo; setting it via setMPTDefinition shows nothing until that
	 * method runs.
	 */
	private MethodParameterWizard.MPTDefinition mptDef;
	
	private static Color COLOR_KEY = new Color(Display.getDefault(),50,90,130);
	
	/**
	 * Null means normal colors; when non-null, addText and addClass paint labels with it plus
	 * COLOR_ERROR_TEXT.
	 */
	private static Color COLOR_BACKGROUND = null;
	
	private static Color COLOR_ERROR = new Color(Display.getDefault(), 255, 240, 240);
	
	private static Color COLOR_ERROR_TEXT = new Color(Display.getDefault(), 200, 60, 60);
	
	/**
	 * When set, createLine uses it instead of the parent's background for every new line.
	 */
	private static Color lineBackground;
	
	private static Color COLOR_COMMENT = new Color(Display.getDefault(),60,120,60);
	
	private static Color COLOR_BORDER1 = new Color(Display.getDefault(),255,80,80);
	
	private static Color COLOR_BORDER2 = new Color(Display.getDefault(),80,80,255);
	
	/**
	 * Frame color of the selected part; switchToBlueBorder and resetTheBlueBorder toggle it
	 * between the two colors.
	 */
	private static Color COLOR_BORDER = COLOR_BORDER1;
	
	private static Font TXT_FONT = null;
	static {
		// Reads the workbench theme, so the workbench must exist before this class is loaded.
		loadFontFromRegistry();
	}
	
	public MethodParameterWizardMethodInfo(Composite parent, MethodParameterWizard.MPTDefinition mptDef) {
		super(parent,SWT.NONE);
		this.mptDef = mptDef;
		// Uses the list background and copies it to the parent so the preview area reads as one
		// surface. Zero margins and spacing stack the lines without gaps.
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		parent.setBackground(getBackground());
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		setLayout(gl);
	}
	
	public void setMPTDefinition(MethodParameterWizard.MPTDefinition mptDef) {
		this.mptDef = mptDef;
	}
	
	void recreateMethodInfo() {
		
		// Old lines are disposed first so repeated calls replace, not append, the preview; a null
		// definition leaves it empty.
		for(Control c : getChildren()) {
			c.dispose();
		}
		
		if(mptDef==null) {
			return;
		}
		
		Composite cmpLine;

		// first line
		cmpLine = createLine(this);
		addKey(cmpLine, "class ");
		addText(cmpLine, mptDef.getClassDef(), true);
		addText(cmpLine, " {");
		
		// return value 
		cmpLine = createLine(this);
		addTab(cmpLine);
		addComment(cmpLine, "// method to trace...");
		cmpLine = createLine(this);
		addTab(cmpLine);
		// Constructors have no return type, so the line starts with a space before the name.
		if(!mptDef.isConstructor()) {
			addClass(cmpLine, mptDef.getReturnClassDef(),true,isReturnClassSelected());
		}
		addText(cmpLine, " ");
		addText(cmpLine, mptDef.getMethodDef());
		addText(cmpLine, "(");
		if(mptDef.anyParameters()) {
			String[] params = mptDef.getParameters();
			boolean pSel = isParameterSelected();
			// One-based so labels read p1..pn and compare directly with the parameter index. With
			// three parameters and index 2, only p2 is framed; the type labels are never framed.
			for (int i = 1; i <= params.length; i++) {
				boolean selected = pSel ? (i == getParameterIndex()) : false;
				addClass(cmpLine, params[i-1], true, false);
				addText(cmpLine, "p" + i, false,selected,false);
				if (i < params.length) {
					addText(cmpLine, ",");
				}
			}
		}
		addText(cmpLine, ")");

		addText(cmpLine, " {");
		cmpLine = createLine(this);
		addTab(cmpLine);addTab(cmpLine);
		addComment(cmpLine, "// ...");
		cmpLine = createLine(this);
		addTab(cmpLine);		
		addText(cmpLine, "}");

		cmpLine = createLine(this);
		addText(cmpLine, "}");

		// method call
		cmpLine = createLine(this);		
		addComment(cmpLine, "// method call ...");
		cmpLine = createLine(this);		
		addClass(cmpLine, mptDef.getClassDef(), true, false);
		addText(cmpLine, " ");
		// For a constructor, "obj" is framed when the receiver is selected, since the created
		// object is the result.
		addText(cmpLine, "obj",false,mptDef.isConstructor() && isMethodClassSelected(),false);
		addText(cmpLine, " = ");
		if (mptDef.isConstructor()) {
			addKey(cmpLine, "new ");
			addText(cmpLine, mptDef.getMethodDef(),true,false,false);
		} else {
			addComment(cmpLine, "// ...");
			cmpLine = createLine(this);
			if (!isVoid(mptDef.getReturnClassDef())) {
				// The call line shows the trace type at the last valid modifier index, which can
				// differ from the return class shown in the signature.
				addClass(cmpLine,
						mptDef.getTraceType(mptDef.getLastValidModifierIndex()), true,false);
				addText(cmpLine, " ");
				addText(cmpLine, "ret",false,isReturnClassSelected(),false);
				addText(cmpLine, " =");
			}
			addText(cmpLine, "obj",false,isMethodClassSelected(),false);
			addText(cmpLine, ".");
			addText(cmpLine, mptDef.getMethodDef(),true);
		}
		addText(cmpLine, "(");
		if(mptDef.anyParameters()) {
			String[] params = mptDef.getParameters();
			boolean pSel = isParameterSelected();
			for (int i = 1; i <= params.length; i++) {
				boolean selected = pSel ? (i == getParameterIndex()) : false;
				addText(cmpLine, "p" + i, false,selected,false);
				if (i < params.length) {
					addText(cmpLine, ",");
				}
			}
		}
		addText(cmpLine, ");");
		
		// Children were added after the last layout, so the composite must lay them out again.
		layout();
	}
	
	private boolean isMethodClassSelected() {
		return mptDef.getParameterIndex()==0;
	}
	
	/**
	 * Parameter indices start at 1 and 0 is the receiver, so a negative value is used.
	 */
	private boolean isReturnClassSelected() {
		// -2 marks the return class as the selected part
		return mptDef.getParameterIndex()==-2;
	}
	
	private int getParameterIndex() {
		return mptDef.getParameterIndex();
	}
	
	private boolean isParameterSelected() {
		return mptDef.getParameterIndex()>0;
	}
	
	static void loadFontFromRegistry() {
		final String EDIT_FONT = "org.eclipse.jdt.ui.editors.textfont";
		final FontRegistry reg = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
		if(reg.hasValueFor(EDIT_FONT)) {
			TXT_FONT = reg.get(EDIT_FONT);
		} else {
			// fallback
			TXT_FONT = reg.defaultFont();
		}
	}
	
	/**
	 * Affects only parts framed after the change; existing frames keep their color until rebuilt.
	 */
	static void switchToBlueBorder() {
		COLOR_BORDER = COLOR_BORDER2;
	}
	
	static void switchToErrorBackground() {
		COLOR_BACKGROUND = COLOR_ERROR;
	}
	
	static void resetTheBlueBorder() {
		COLOR_BORDER = COLOR_BORDER1;
	}
	
	static void resetErrorBackground() {
		COLOR_BACKGROUND = null;
	}
	
	/**
	 * The color goes on the whole line, so any later label on that line also takes it through
	 * cmpLine.getForeground.
	 */
	static void addComment(Composite cmpLine, String comment) {
		cmpLine.setForeground(COLOR_COMMENT);
		addText(cmpLine, comment, true,false,false);
	}
	
	static void addTab(Composite cmpLine) {
		Label lbl = new Label(cmpLine, SWT.LEFT);
		lbl.setFont(TXT_FONT);
		lbl.setBackground(cmpLine.getBackground());
		// Text color equals the background, so "WWWW" is invisible and only gives an indent four
		// wide characters across in the edit font.
		lbl.setForeground(cmpLine.getBackground());
		lbl.setText("WWWW");
	}
	
	static void addBlankLine(Composite parent, boolean addBorder) {
		Composite cmpLine = createLine(parent);
		cmpLine.setForeground(cmpLine.getBackground());
		// An invisible "X" gives the empty line the height of one text row.
		addText(cmpLine, "X",true,false,false);
	}
	
	static void addText(Composite cmpLine, String text, boolean mono, boolean border, boolean key) {
		// The wrapper's 1-pixel margin shows its own background around the label, so a border
		// color there draws a thin frame.
		Composite cmp = new Composite(cmpLine,SWT.NONE);
		cmp.setBackground(border ? COLOR_BORDER : cmpLine.getBackground());
		GridLayout paddingLayout = new GridLayout();
		paddingLayout.marginHeight = 1;
		paddingLayout.marginWidth = 1;
		cmp.setLayout(paddingLayout);
		Label lbl = new Label(cmp, SWT.LEFT);
		lbl.setFont(TXT_FONT);
		lbl.setBackground(cmpLine.getBackground());
		lbl.setForeground(key ? COLOR_KEY : cmpLine.getForeground());
		lbl.setText(text);
		// Error mode overrides both label colors and turns a frame the error text color.
		if (COLOR_BACKGROUND != null) {
			lbl.setBackground(COLOR_BACKGROUND);
			lbl.setForeground(COLOR_ERROR_TEXT);
			if (border) {
				cmp.setBackground(COLOR_ERROR_TEXT);
			}
		}
		// The mono flag applies MethodParameterWizard.setBoldFont to the label.
		if (mono) {
			MethodParameterWizard.setBoldFont(lbl);
		}
		lbl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}
	
	static void addText(Composite cmpLine, String text) {
		addText(cmpLine, text, false,false,false);
	}
	
	static void addText(Composite cmpLine, String text, boolean mono) {
		addText(cmpLine, text, mono,false,false);
	}
	
	static void addKey(Composite cmpLine, String key) {
		addText(cmpLine, key, true,false,true);
	}
	
	/**
	 * Null adds nothing. For "java.lang.String[][]" the suffix "[][]" is split off into a second
	 * column, "String" is shown and the full name becomes the tooltip. Primitive names are drawn
	 * in the keyword color.
	 */
	static void addClass(Composite cmpLine, String text, boolean mono,
			boolean border) {
		if (text == null) {
			return;
		}
		String classSpec = text.trim();
		String arraySuffix = null;
		if (classSpec.contains("[]")) {
			arraySuffix = classSpec
					.substring(classSpec.indexOf('['));
			classSpec = classSpec.substring(0,
					classSpec.length() - arraySuffix.length());
		}
		// A blank name after the split maps to "void" here and is shown as such.
		String primitive = isPrimitive(classSpec);
		Composite cmp = new Composite(cmpLine, SWT.NONE);
		cmp.setBackground(border ? COLOR_BORDER : cmpLine.getBackground());
		GridLayout paddingLayout = new GridLayout(arraySuffix != null ? 2 : 1,false);
		paddingLayout.marginWidth = 1;
		paddingLayout.marginHeight = 1;
		paddingLayout.horizontalSpacing = 0;
		cmp.setLayout(paddingLayout);
		Label lbl = new Label(cmp, SWT.LEFT);
		lbl.setFont(TXT_FONT);
		lbl.setBackground(cmpLine.getBackground());
		if (COLOR_BACKGROUND != null) {
			lbl.setBackground(COLOR_BACKGROUND);
			lbl.setForeground(COLOR_ERROR_TEXT);
			if (border) {
				cmp.setBackground(COLOR_ERROR_TEXT);
			}
		}
		if (primitive != null) {
			lbl.setForeground(COLOR_KEY);
			lbl.setText(primitive);
		} else {
			lbl.setForeground(cmpLine.getForeground());
			if (classSpec.indexOf('.') != -1) {
				lbl.setText(classSpec.substring(classSpec
						.lastIndexOf('.') + 1));
				lbl.setToolTipText(classSpec);
			} else {
				lbl.setText(classSpec);
			}
		}
		if (mono) {
			MethodParameterWizard.setBoldFont(lbl);
		}
		lbl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		if (arraySuffix != null) {
			lbl = new Label(cmp, SWT.LEFT);
			lbl.setFont(TXT_FONT);
			lbl.setBackground(cmpLine.getBackground());
			lbl.setText(arraySuffix);
			lbl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		}
	}

	static void setLineBackground(Color lineBackground) {
		MethodParameterWizardMethodInfo.lineBackground = lineBackground;
	}
	
	/**
	 * A horizontal wrapping row with no margins or spacing, so its labels abut like running text
	 * and wrap when narrow.
	 */
	static Composite createLine(Composite parent) {
		Composite cmp = new Composite(parent, SWT.NONE);
		cmp.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false));
		cmp.setBackground(lineBackground==null ? parent.getBackground() : lineBackground);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		layout.fill = true;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginHeight = 0;
		layout.spacing = 0;
		cmp.setLayout(layout);
		return cmp;
	}
	
	private static final String BOOLEAN		= "boolean";
	
	private static final String BYTE 		= "byte";
	
	private static final String CHAR		= "char";
			
	private static final String DOUBLE		= "double";
	
	private static final String FLOAT		= "float";
	
	private static final String INT			= "int";
	
	private static final String LONG		= "long";
	
	private static final String SHORT		= "short";
	
	private static final String VOID		= "void";
	
	/**
	 * Returns the matching constant for an exact primitive name, "void" for null or blank input,
	 * and null for anything else, including qualified or padded names.
	 */
	public static String isPrimitive(String type) {
		if(type==null || type.trim().length()==0) {
			return VOID;
		} else if(type.equals(INT)) {
			return INT;
		} else if(type.equals(LONG)) {
			return LONG;
		} else if(type.equals(BYTE)) {
			return BYTE;
		} else if(type.equals(CHAR)) {
			return CHAR;
		} else if(type.equals(DOUBLE)) {
			return DOUBLE;
		} else if(type.equals(FLOAT)) {
			return FLOAT;
		} else if(type.equals(SHORT)) {
			return SHORT;
		} else if(type.equals(VOID)) {
			return VOID;
		} else if(type.equals(BOOLEAN)) {
			return BOOLEAN;
		} else {
			return null;
		}
	}
	
	/**
	 * Null and blank count as void, matching isPrimitive; any other text must equal "void"
	 * exactly.
	 */
	public static boolean isVoid(String type) {
		if(type==null || type.trim().length()==0) {
			return true;
		} else {
			return type.equals(VOID);
		}
	}
	
}
