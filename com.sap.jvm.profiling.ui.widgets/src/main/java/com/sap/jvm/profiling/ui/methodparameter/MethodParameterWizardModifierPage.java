/*
 * Provides one wizard page per step in a chain of modifiers that turn a traced method parameter
 * into a traceable value, for example by calling toString(), reading an array's length or casting.
 * The constructor registers the page with the shared MPTDefinition and takes the ModifierSpec
 * stored for its chain index. createControl builds a method-info panel and an empty radio group,
 * and pageOpened refills that group each time the page is shown, because the available choices
 * depend on the type produced by the previous step. Choosing a radio entry or editing its inline
 * editors creates a new ModifierSpec, passes it to the definition through updatePageModifierSpec,
 * revalidates the whole definition and refreshes the method-info panel. ModifierSpec encodes each
 * modifier kind as a type code plus the display expression and modifier string that its equals and
 * hashCode compare.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.InputValidator.InputPart;
import com.sap.jvm.profiling.ui.controls.ExpandableRadioSelectionGroup;
import com.sap.jvm.profiling.ui.controls.ExpandableRadioSelectionGroup.ExpandableRadioButton;
import com.sap.jvm.profiling.ui.controls.ExpandableRadioSelectionGroup.RadioSelectionListener;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.ValidationState;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizardProposalsEditorController.ValidationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * createControl must run before pageOpened, because pageOpened uses the modifiersUI and modInfo
 * that createControl builds.
 */
public class MethodParameterWizardModifierPage extends MethodParameterWizardPage {
	/**
	 * Shared definition of the whole trace setup; this page reads the previous step's type from it
	 * and writes its own modifier back to it.
	 */
	MethodParameterWizard.MPTDefinition mptDef;
	/**
	 * Position of this page in the modifier chain: 0 is the first modifier applied to the
	 * parameter, and pageIdx-1 addresses the type produced by the step before.
	 */
	private int pageIdx;
	
	/**
	 * Modifier currently chosen on this page, or null when none is chosen; updatePageModifierSpec
	 * replaces it with a new object instead of changing it.
	 */
	private ModifierSpec spec;
	/**
	 * Per-page copy of ARR_TO_STRING whose parameter type is rewritten on each pageOpened; null
	 * until the page is first opened.
	 */
	private ModifierSpec arrToString;
	
	// Page components
	MethodParameterWizardViewMethodInfo modInfo;
	private ModifiersUI modifiersUI;
	
	protected MethodParameterWizardModifierPage(MethodParameterWizard.MPTDefinition mptDef, int pageIdx) {
		super("Method Modifier Page");
		this.mptDef = mptDef;
		this.pageIdx = pageIdx;
		mptDef.extendModifierChain(this);
		// Read back from the definition only after extendModifierChain has registered this page.
		spec = mptDef.getModifierSpec(pageIdx);
	}
	
	@Override
	public void pageOpened() {
		// ARR_TO_STRING is shared static state, so this page works on its own copy. This call
		// rewrites the copy's parameter type to match the value produced by the previous step. It
		// must run before the rebuild, because checkProposedSpec compares the current spec against
		// this copy with equals.
		arrToString = new ModifierSpec(ARR_TO_STRING.getMethodClass(), ARR_TO_STRING.getMethodName(), ARR_TO_STRING.getStaticParameterType(), ARR_TO_STRING.getReturnType());
		arrToString.castStaticMethodParameter(mptDef.getTraceType(pageIdx-1));
		// Saved here and restored at the end, in case selection handling during the rebuild, which
		// calls enableAutoDefaultModifier(false) for entries carrying a spec, would otherwise
		// change the setting just because the page was reopened.
		boolean autoDefMod = mptDef.isAutoDefaultModifier();
		// Recreate modifierUI
		modifiersUI.recreateModifiersUI();
		// Recreate method info and page control status 
		ValidationState state = validatePageState();
		modInfo.recreateMethodInfo(state);
		// Lays out the outer composite recursively so the regenerated info text and the refilled
		// radio group are sized again.
		modInfo.getParent().getParent().layout(true, true);
		mptDef.enableAutoDefaultModifier(autoDefMod);
	}
	
	/**
	 * Validates the whole definition, shows its error text on this page and sets completion from
	 * where the error lies relative to this page. Example: on the page at index 1, an error in
	 * modifier 2 still allows completion (1 < 2) and an error in modifier 1 does not; with no
	 * error and three modifiers, index 1 is complete (1 < 2), while index 2 depends on
	 * isLastModifierValidForModifier.
	 */
	protected ValidationState validatePageState() {
		ValidationState state = ((MethodParameterWizard)getWizard()).validateMptDefinition();
		
		setErrorMessage(state.getErrorMsg());
		// Without a chosen modifier the page cannot be completed, whatever the validation result.
		if (getModifierSpec() == null)
			setPageComplete(false);
		else {
			int modIdx = getModifierChainIndex();
			if (state.isErrorInModifier()) {
				setPageComplete(modIdx < state.getErrorModifierIdx());
			}
			else {
				setPageComplete( modIdx < state.getModifiersCount()-1 || state.isLastModifierValidForModifier());
			}
		}
		return state;
	}

	/**
	 * 
	 * @param clazz
	 * @return message if the class is not traceable or <code>null</code>
	 */
	public static String isTraceable(String clazz) {
		// Checks in order: null, void, primitive (accepted at once), then the class rule of
		// MPTDefinition. The void and primitive checks use the trimmed name, the class check the
		// name as given. A null return means the type can be traced.
		if (clazz == null)
			return "There is no type to be traced or modified!";
		if (MethodParameterWizardMethodInfo.isVoid(clazz.trim()))
			return "The <void> type cannot be traced!";
		if (MethodParameterWizardMethodInfo.isPrimitive(clazz.trim()) != null) {
			return null;
		}
		if (!MethodParameterWizard.MPTDefinition.isTracableClass(clazz))
			return "The specified type <"+clazz+"> is not traceable! " +
				"In order to go ahead modify the value to <java.lang.String/StringBuilder/StringBuffer> or a primitive type.";
		return null;
	}
	
	/**
	 * Builds the fixed part of the page: a bordered panel with the method info for this chain
	 * index, an empty label as spacer, a bold "Modifiers" heading and the radio group, which stays
	 * empty until pageOpened fills it.
	 */
	public void createControl(Composite parent) {
		setTitle("Modify the value to trace...");
		
		Composite mainCmp = new Composite(parent, SWT.NONE);
		mainCmp.setLayout(new GridLayout());
		setControl(mainCmp);
		
		
		Composite cmp = new Composite(mainCmp, SWT.FLAT | SWT.BORDER | SWT.WRAP);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		cmp.setLayout(new FillLayout());
		modInfo = new MethodParameterWizardViewMethodInfo(cmp);
		modInfo.setMPTDefinition(mptDef,pageIdx);
		
		Label lbl = new Label(mainCmp, SWT.FLAT);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		lbl = new Label(mainCmp, SWT.FLAT);
		MethodParameterWizard.setBoldFont(lbl);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		lbl.setText("Modifiers");

		modifiersUI = new ModifiersUI(mainCmp);
		
		parent.layout();
	}
	
	/**
	 * Describes one modifier step. Type codes, as read by the is... methods: 0 method call, 1
	 * cast, 2 field, 3 array index, 4 static method, 5 internal (length, class, id). expression is
	 * the text shown in the UI, modifier the string returned by getMofdifier; both take part in
	 * equals.
	 */
	static class ModifierSpec {
		private int type;
		private String expression;
		private String returnType;
		private String modifier;
		private String methodClass;
		private String methodName;
		private String fieldName;
		private String staticParameterType;
		private int arrayIdx;
		/**
		 * Set only by castStaticMethodParameter and not part of equals or hashCode.
		 */
		private String castedStaticParameterType;
		
		/**
		 * Constructor for toString method
		 */
		public ModifierSpec() {
			// Yields modifier "toString()java.lang.String" from the raw return type, while the
			// method-call constructor passes the return type through resolveLangType.
			type = 0;
			methodName = "toString";
			expression = "toString()";
			returnType = "java.lang.String";
			modifier = methodName+"()"+returnType;
		}

		/**
		 * Constructor for a safe cast
		 * @param returnType
		 */
		public ModifierSpec(String returnType) {
			type = 1;
			this.returnType = returnType;
			// Example: "java.lang.String" gives expression "(java.lang.String)..." and a modifier
			// holding the resolveLangType form of the type in parentheses.
			this.modifier = '('+MethodParameterWizard.MPTDefinition.resolveLangType(returnType)+')';
			this.expression = '('+returnType+")...";
		}
		
		/**
		 * Constructor for a length, return class or id modifier
		 * @param modifier
		 * @param returnType
		 */
		public ModifierSpec(String modifier, String returnType) {
			type = 5;
			// Only "id" gets a '#' prefix: ID shows "#id", LENGTH "length", CLASS "class".
			if (modifier.equals("id"))
				this.expression = '#'+modifier;
			else
				this.expression = modifier;
			this.modifier = modifier;
			this.returnType = returnType;
		}
		
		/**
		 * Constructor for a array index access
		 * @param returnType
		 * @param idx, a value >= 0 accesses the index from the beginning. Otherwise, the index is taken from the end.
		 */
		public ModifierSpec(String returnType, int idx) {
			type = 3;
			arrayIdx = idx;
			
			// Keeps the text before the first '[': "java.lang.String[]" gives "java.lang.String",
			// "int[][]" gives "int". The proposals built in recreateModifiersUI pass "", which
			// stays "".
			int arrMarker = returnType.indexOf('[');
			this.returnType = (arrMarker!=-1) ? returnType.substring(0,arrMarker) : returnType;
			
			// Example: idx 2 gives "[2]", idx -1 gives "[-1]", an index counted from the end.
			modifier = '['+String.valueOf(arrayIdx)+']';
			expression = modifier;
		}
		
		/**
		 * Constructor for a method call or a field access
		 * @param name
		 * @param returnType
		 * @param method
		 */
		public ModifierSpec(String name, String returnType, boolean method) {
			this.returnType = returnType;
			// Example: ("hashCode", "int", true) gives expression "hashCode()"; ("size", "int",
			// false) gives field expression "size" and modifier "int size".
			if (method) {
				methodName = name;
				type = 0;
				expression = name+"()";
				modifier = expression+MethodParameterWizard.MPTDefinition.resolveLangType(returnType);
			}
			else {
				type = 2;
				fieldName = name;
				expression = name;
				modifier = returnType+' '+name;
			}
		}
		
		/**
		 * Constructor for public available static methods with one single parameter
		 * @param clazz
		 * @param name
		 * @param paramType
		 * @param returnType
		 */
		public ModifierSpec(String clazz, String name, String paramType, String returnType) {
			this.returnType = returnType;
			staticParameterType = paramType;
			type = 4;
			methodName = name;
			methodClass = clazz;
			// Example: ARR_TO_STRING gives expression
			// "java.util.Arrays.toString(java.lang.Object[])"; castStaticMethodParameter later
			// rewrites the parameter part.
			expression = clazz+'.'+name+"("+paramType+")";
			modifier = expression+MethodParameterWizard.MPTDefinition.resolveLangType(returnType);
		}
		
		/**
		 * Rewrites expression and modifier of a static-method spec so its parameter matches
		 * typeParam; staticParameterType is left unchanged and other kinds are ignored. Only the
		 * last '[' suffix is cut: "java.lang.String[]" becomes "java.lang.String", "int[][]"
		 * becomes "int[]".
		 */
		public void castStaticMethodParameter(String typeParam) {
			if (type != 4)
				return;
			String typeSignature = typeParam;
			int idx = typeSignature.lastIndexOf('[');
			if (idx!= -1)
				typeSignature = typeSignature.substring(0, idx);
			
			// Object element types, and traceable primitives below, keep their own array type:
			// "java.lang.Object[]" yields "java.util.Arrays.toString(java.lang.Object[])".
			if (typeSignature.equals(java.lang.Object.class.getSimpleName()) || typeSignature.equals(java.lang.Object.class.getName())) {
				castedStaticParameterType = null;
				expression = methodClass+'.'+methodName+"("+typeSignature+"[])";
				modifier = expression+MethodParameterWizard.MPTDefinition.resolveLangType(returnType);
			}
			else {
				if (MethodParameterWizard.isTraceablePrimitive(typeSignature)) {
					castedStaticParameterType = null;
					expression = methodClass+'.'+methodName+"("+typeSignature+"[])";
					modifier = expression+MethodParameterWizard.MPTDefinition.resolveLangType(returnType);
				}
				else {
					// Any other element type, such as java.lang.String, is passed as
					// java.lang.Object[], and castedStaticParameterType records that cast.
					expression = methodClass+'.'+methodName+"("+java.lang.Object.class.getName()+"[])";
					modifier = expression+MethodParameterWizard.MPTDefinition.resolveLangType(returnType);
					castedStaticParameterType = java.lang.Object.class.getName()+"[]";
				}
			}
		}
		
		
		/**
		 * Non-null only for a static-method spec whose parameter had to be cast to Object[].
		 */
		public String getCastedStaticMethodParameterType() {
			if (type == 4)
				return castedStaticParameterType;
			return null;
		}
		
		public String getReturnType() {
			return returnType;
		}
		
		public String getExpression() {
			return expression;
		}
		
		public String getMofdifier() {
			return modifier;
		}
		
		public String getFieldName() {
			return fieldName;
		}
		
		public String getMethodClass() {
			return methodClass;
		}
		
		public String getMethodName() {
			return methodName;
		}
		
		public int getArrayIndex() {
			return arrayIdx;
		}
		
		public String getStaticParameterType() {
			return staticParameterType;
		}
		
		public boolean isCast() {
			return type == 1;
		}
		
		public boolean isField() {
			return type == 2;
		}
		
		public boolean isMethod() {
			return type == 0;
		}
		
		public boolean isArrayIdx() {
			return type == 3;
		}

		public boolean isStaticMethod() {
			return type == 4;
		}
		
		public boolean isInternal() {
			return type == 5;
		}

		/**
		 * Compares only the type code, so any two method calls match; checkProposedTypeOfSpec
		 * relies on this.
		 */
		public boolean sameType(ModifierSpec testDef) {
			return testDef.type == type;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Compares the optional names null-safely, then type code, return type, both display
			// strings and array index. castedStaticParameterType is ignored, so two ARR_TO_STRING
			// copies recast for the same type compare equal.
			if (this == obj)
				return true;
			if (obj instanceof ModifierSpec) {
				ModifierSpec testSpec = (ModifierSpec) obj;
				if (methodClass == null) {
					if (testSpec.methodClass != null)
						return false;
				}
				else if (!methodClass.equals(testSpec.methodClass))
					return false;
				if (methodName == null) {
					if (testSpec.methodName != null)
						return false;
				}
				else if (!methodName.equals(testSpec.methodName))
					return false;
				if (fieldName == null) {
					if (testSpec.fieldName != null)
						return false;
				}
				else if (!fieldName.equals(testSpec.fieldName))
					return false;
				if (staticParameterType == null) {
					if (testSpec.staticParameterType != null)
						return false;
				}
				else if (!staticParameterType.equals(testSpec.staticParameterType))
					return false;
				return 	testSpec.type == type &&
						testSpec.returnType.equals(returnType) &&
						testSpec.expression.equals(expression) &&
						testSpec.modifier.equals(modifier) &&
						testSpec.arrayIdx == arrayIdx;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// XORs the same fields equals compares, with the distinct constants 1, 2, 4 and 8 for
			// absent names, so equal specs get equal hashes.
			return  this.type^
						this.returnType.hashCode()^
						this.expression.hashCode()^
						this.modifier.hashCode()^
						(methodClass==null?1:methodClass.hashCode())^
						(methodName==null?2:methodName.hashCode())^
						(fieldName==null?4:fieldName.hashCode())^
						(staticParameterType==null?8:staticParameterType.hashCode())^
						arrayIdx;
		}
	}
	
	public int getModifierChainIndex() {
		return pageIdx;
	}
	
	public ModifierSpec getModifierSpec() {
		return spec;
	}
	
	/**
	 * The spec is assigned before updateModifier runs, because the definition is handed the page,
	 * not the spec.
	 */
	void updatePageModifierSpec(ModifierSpec updSpec) {
		spec = updSpec;
		mptDef.updateModifier(this);
	}
	
	// Default modifier definitions
	public static final ModifierSpec DEFAULT_MOD = new ModifierSpec();
	/**
	 * Built exactly like DEFAULT_MOD, so the two are equal but are separate instances.
	 */
	public static final ModifierSpec TO_STRING = new ModifierSpec();
	/**
	 * Shared template; pageOpened copies it before recasting, since castStaticMethodParameter
	 * changes the object it is called on.
	 */
	public static final ModifierSpec ARR_TO_STRING = new ModifierSpec("java.util.Arrays", "toString", "java.lang.Object[]", "java.lang.String");
	/**
	 * Internal modifiers offered as fixed entries; recreateModifiersUI matches the current spec
	 * against them with equals.
	 */
	private static final ModifierSpec CLASS = new ModifierSpec("class","java.lang.Class");
	private static final ModifierSpec ID = new ModifierSpec("id","int");
	private static final ModifierSpec LENGTH = new ModifierSpec("length","int");
	
	/**
	 * Radio entry carrying a fixed ModifierSpec as its data. When expanded, it shows an info box
	 * with an icon and italic help text. setData is ignored, so the group cannot replace the spec.
	 */
	private static class ExInfoRadioButton implements ExpandableRadioButton {
		protected ModifierSpec spec;
		private String text;
		private String info;
		
		ExInfoRadioButton(ModifierSpec spec, String text, String info) {
			this.spec = spec;
			this.text = text;
			this.info = info;
		}

		public boolean isHighlighted() {
			return false;
		}

		public boolean isExpandable() {
			return true;
		}

		public String getText() {
			return text;
		}

		public void setData(Object data) {
			// Not supported
		}
		
		@Override
		public Object getData() {
			return spec;
		}
		
		/**
		 * A 1-pixel frame comes from a lighter composite nested with 1-pixel margins inside a
		 * darker one; icon and text then sit in two columns of the inner composite.
		 */
		public void createSection(Composite parent) {
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
			
			Composite cmpBorder = new Composite(parent, SWT.NONE);
			cmpBorder.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
			cmpBorder.setBackground(new Color(parent.getDisplay(), 26,136,26));
			layout = new GridLayout();
			layout.marginWidth = 1;
			layout.marginHeight = 1;
			cmpBorder.setLayout(layout);
			
			cmpBorder = new Composite(cmpBorder, SWT.NONE);
			cmpBorder.setBackground(new Color(parent.getDisplay(), 244,255,244));
			cmpBorder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			layout = new GridLayout(2,false);
			layout.marginWidth = 5;
			layout.marginHeight = 5;
			cmpBorder.setLayout(layout);
			
			
			Label lblInfo = new Label(cmpBorder, SWT.NONE);
			lblInfo.setImage(ProfilingIconsPlugin.getImage("decorators/info.gif"));
			lblInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			lblInfo.setBackground(cmpBorder.getBackground());
			
			lblInfo = new Label(cmpBorder, SWT.NONE);
			lblInfo.setText(info);
			lblInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			lblInfo.setBackground(cmpBorder.getBackground());
			MethodParameterWizard.setFontStyle(lblInfo, SWT.ITALIC, 0);			
		}
	}
	
	/**
	 * Entry whose expanded section shows the info box above editors built by createContents;
	 * itemSelected must rebuild the page's spec from those editors. The inherited spec field
	 * starts as the proposal passed in and is overwritten by each edit.
	 */
	abstract static class ExRadioButton extends ExInfoRadioButton {

		ExRadioButton(ModifierSpec spec, String text, String info) {
			super(spec, text, info);
		}
		
		@Override
		public void createSection(Composite parent) {
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
			
			Composite cmpInfo = new Composite(parent, SWT.FLAT);
			cmpInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			cmpInfo.setBackground(parent.getBackground());
			Composite cmpContent = new Composite(parent, SWT.FLAT);
			cmpContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			cmpContent.setBackground(parent.getBackground());
			
			super.createSection(cmpInfo);

			createContents(cmpContent);
		}
		
		abstract protected void createContents(Composite parent); 
		
		abstract protected void itemSelected();
	}
	
	
	///////////////////// UI ///////////////////////////////////
	public class ModifiersUI {

		/**
		 * Refilled on every pageOpened; the selection listener is attached once in the
		 * constructor.
		 */
		private ExpandableRadioSelectionGroup modifierGroup;
		/**
		 * Editor of the "Call method ..." entry, kept on ModifiersUI instead of the entry and
		 * reassigned each time that entry builds its contents.
		 */
		MethodParameterWizardMethodEditor modifierMethodEditor;
		
		/**
		 * Acts only on selection, not deselection. Editable entries recompute their spec through
		 * itemSelected, fixed entries pass their data spec on directly, and any entry carrying a
		 * spec switches the automatic default modifier off.
		 */
		private RadioSelectionListener controller = new RadioSelectionListener() {
			public void selectionChanged(ExpandableRadioButton button, boolean selected) {
				if (selected) {
					if ((button.getData()) != null) {
						MethodParameterWizardModifierPage.this.mptDef.enableAutoDefaultModifier(false);
					}
					
					if (button instanceof ExRadioButton) {
						((ExRadioButton)button).itemSelected();
					}
					else {
						// An entry without data yields null here, which validatePageState reports
						// as an incomplete page.
						ModifierSpec actSpec = (ModifierSpec) button.getData();
						updatePageModifierSpec(actSpec);
						// Check state
						ValidationState state = validatePageState();
						modInfo.recreateMethodInfo(state);
					}
				}
			}
		};
		
		public ModifiersUI(Composite cmp) {
			modifierGroup = new ExpandableRadioSelectionGroup(cmp, SWT.FLAT | SWT.BORDER);
			modifierGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			modifierGroup.addRadioSelectionListener(controller);
		}
		
		public void recreateModifiersUI() {
			modifierGroup.removeAll();
			foundDefined = false;
			
			boolean isArray = false;

			// The type of the incoming value decides the choices: the parameter itself for the
			// first modifier, otherwise the result of the modifier before this one.
			if (getModifierChainIndex() == 0)
				isArray = mptDef.isParameterTraceTypeArray();
			else
				isArray = mptDef.isModifierTraceTypeArray(getModifierChainIndex()-1);

			// Add the default button
			modifierGroup.addButton(new ExpandableRadioSelectionGroup.RadioButton(I18n._ts(TextType.XFLD, "<none>"), true));
			modifierGroup.addSeparator();
			// Add the array related actions
			if (isArray) {
				// For arrays, length and Arrays.toString replace toString(). arrToString must
				// already be recast by pageOpened, or a stored Arrays.toString spec would not
				// match it with equals.
				ModifierSpec specToUse = checkProposedSpec(getModifierSpec(),LENGTH);
				modifierGroup.addButton(new ExInfoRadioButton(specToUse,specToUse.getExpression(), I18n._ts(TextType.YMSG,"This modifier returns the length of the array object.")));
				specToUse = checkProposedSpec(getModifierSpec(),arrToString);
				modifierGroup.addButton(new ExInfoRadioButton(specToUse,specToUse.getExpression(), I18n._ts(TextType.YMSG,"This modifier calls the static 'java.utilArrays.toString(Object[])' method.")));
			}
			else {
					ModifierSpec specToUse = checkProposedSpec(getModifierSpec(),TO_STRING);
				modifierGroup.addButton(new ExInfoRadioButton(specToUse,specToUse.getExpression(), I18n._ts(TextType.YMSG,"This modifier calls the 'toString()' method.")));
			}
			// Add the other standard 
			ModifierSpec specToUse = checkProposedSpec(getModifierSpec(),CLASS);
			modifierGroup.addButton(new ExInfoRadioButton(specToUse,specToUse.getExpression(), I18n._ts(TextType.YMSG,"This modifier returns the '"+Class.class.getName()+"' instance of the object.")));
			specToUse = checkProposedSpec(getModifierSpec(),ID);
			modifierGroup.addButton(new ExInfoRadioButton(specToUse,specToUse.getExpression(),I18n._ts(TextType.YMSG,"This modifier returns the unique object identifier.")));
			modifierGroup.addSeparator();
			
			if (isArray) {
				// Proposal is an array-index spec with index 0; checkProposedTypeOfSpec decides
				// whether a current index goes to this entry or to the from-end entry.
				specToUse = checkProposedTypeOfSpec(getModifierSpec(), new ModifierSpec("", 0));
				modifierGroup.addButton(new ExRadioButton(specToUse,I18n._ts(TextType.XRBL, "Array element at (from beginning)..."), I18n._ts(TextType.YMSG,"This modifier accesses the array element at the specified index starting from the beginning.")) {
					
					Spinner idxSpinner;
		
					@Override
					protected void createContents(Composite parent) {
						GridLayout layout = new GridLayout(2,false);
						layout.marginWidth = 0;
						parent.setLayout(layout);
						Label lbl = new Label(parent, SWT.NONE);
						lbl.setBackground(parent.getBackground());
						lbl.setText(I18n._ts(TextType.XFLD, "Index from beginning:     "));
						lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
						MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
						
						idxSpinner = new Spinner(parent,SWT.FLAT | SWT.BORDER);
						idxSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
						idxSpinner.setMinimum(0);
						idxSpinner.setSelection(spec.getArrayIndex());
						
						SelectionListener selValidatorArrayIdxInc = new SelectionAdapter() {
							
							@Override
							public void widgetSelected(SelectionEvent e) {
								itemSelected();
							}
						};
						
						idxSpinner.addSelectionListener(selValidatorArrayIdxInc);
					}
					
					@Override
					protected void itemSelected() {
						// Rebuilds the spec from the previous step's type, whose array suffix the
						// constructor strips, and the spinner value; every spinner change ends up
						// here.
						spec = new ModifierSpec(mptDef.getTraceType(getModifierChainIndex()-1), idxSpinner.getSelection());
						
						updatePageModifierSpec(spec);
						// Check state
						ValidationState state = validatePageState();
						modInfo.recreateMethodInfo(state);
					}
				});

				specToUse = checkProposedTypeOfSpec(getModifierSpec(), new ModifierSpec("", -1));
				modifierGroup.addButton(new ExRadioButton(specToUse,I18n._ts(TextType.XRBL, "Array element at (from end)..."),I18n._ts(TextType.YMSG,"This modifier accesses the array element at the specified index starting from the end.")) {
					Spinner idxSpinner;
					@Override
					protected void createContents(Composite parent) {
						GridLayout layout = new GridLayout(2,false);
						layout.marginWidth = 0;
						parent.setLayout(layout);
						Label lbl = new Label(parent, SWT.NONE);
						lbl.setBackground(parent.getBackground());
						lbl.setText(I18n._ts(TextType.XFLD, "Index from end:     "));
						lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
						MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
						
						idxSpinner = new Spinner(parent,SWT.FLAT | SWT.BORDER);
						idxSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
						// From-end indexes are stored negative: spinner value 3 is stored as -3,
						// and the minimum of 1 keeps the stored index at -1 or below.
						idxSpinner.setMinimum(1);
						// The default proposal's -1 is shown as 1.
						idxSpinner.setSelection(spec.getArrayIndex()*-1);
						
						SelectionListener selValidatorArrayIdxDec = new SelectionAdapter() {
							
							@Override
							public void widgetSelected(SelectionEvent e) {
								itemSelected();
							}
						};
						
						idxSpinner.addSelectionListener(selValidatorArrayIdxDec);
					}

					@Override
					protected void itemSelected() {
						spec = new ModifierSpec(mptDef.getTraceType(getModifierChainIndex()-1), idxSpinner.getSelection()*-1);
						updatePageModifierSpec(spec);
						// Check state
						ValidationState state = validatePageState();
						modInfo.recreateMethodInfo(state);
					}
				});
			}
			else {				
				// Values that are not arrays get a field entry, proposed with field name "field"
				// and type java.lang.String.
				specToUse = checkProposedTypeOfSpec(getModifierSpec(), new ModifierSpec("field",java.lang.String.class.getName(),false));
				modifierGroup.addButton(new ExRadioButton(specToUse, I18n._ts(TextType.XRBL, "Get field ..."),I18n._ts(TextType.YMSG,"This modifier accesses the field of the object.")) {
					MethodParameterWizardFieldEditor fieldEditor;
					MethodParameterWizardClassEditor classEditor;
					ValidationListener validator;
					
					@Override
					protected void createContents(Composite parent) {
						GridLayout layout = new GridLayout(2,false);
						layout.marginWidth = 0;
						parent.setLayout(layout);
						Label lbl = new Label(parent, SWT.NONE);
						lbl.setBackground(parent.getBackground());
						lbl.setText(I18n._ts(TextType.XFLD, "Field Name:     "));
						lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
						MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
						lbl = new Label(parent, SWT.NONE);
						lbl.setBackground(parent.getBackground());
						lbl.setText(I18n._ts(TextType.XFLD, "Type:"));
						lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
						MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
						
						Composite editCmp = new Composite(parent, SWT.NONE);
						GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
						MethodParameterWizard.setWidthLayoutData(editCmp, data, 90);

						fieldEditor = new MethodParameterWizardFieldEditor(editCmp);
						fieldEditor.setText(spec.getFieldName());
						editCmp = new Composite(parent, SWT.NONE);
						editCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

						classEditor = new MethodParameterWizardClassEditor(editCmp, spec.getReturnType());
						validator = new ValidationListener() {
							
							@Override
							public void validated(boolean isValid) {
								// isValid is not consulted: the spec is rebuilt from the current
								// editor texts on every validation, and validatePageState then
								// judges the whole chain.
								spec = new ModifierSpec(fieldEditor.getText(),classEditor.getText(),false);
								
								updatePageModifierSpec(spec);
								// Check state
								ValidationState state = validatePageState();
								modInfo.recreateMethodInfo(state);
							}
						};
						
						fieldEditor.setValidationListener(validator);
						classEditor.setValidationListener(validator);
					}
					
					@Override
					protected void itemSelected() {
						// The class editor is processed first so its text is current when the
						// field editor's result is passed to the validator.
						classEditor.processConnent();
						validator.validated(fieldEditor.processConnent());
					}
				});
			}
		
			specToUse = checkProposedTypeOfSpec(getModifierSpec(), new ModifierSpec(java.lang.String.class.getName()));
			modifierGroup.addButton(new ExRadioButton(specToUse, I18n._ts(TextType.XRBL, "Cast to ..."),I18n._ts(TextType.YMSG,"This modifier casts the object to the specified class")) {
				MethodParameterWizardClassEditor editor;
				ValidationListener validator;
				
				@Override
				protected void createContents(Composite parent) {
					editor = new MethodParameterWizardClassEditor(parent, spec.getReturnType());
					validator = new ValidationListener() {
						
						@Override
						public void validated(boolean isValid) {
							spec = new ModifierSpec(editor.getText());
							
							updatePageModifierSpec(spec);
							// Check state
							ValidationState state = validatePageState();
							modInfo.recreateMethodInfo(state);
						}
					};
					editor.setValidationListener(validator);
				}
				
				@Override
				protected void itemSelected() {
					validator.validated(editor.processConnent());
				}
			});
			
			specToUse = checkProposedTypeOfSpec(getModifierSpec(), new ModifierSpec("toString", "java.lang.String", true));
			modifierGroup.addButton(new ExRadioButton(specToUse, I18n._ts(TextType.XRBL, "Call method ..."),I18n._ts(TextType.YMSG,"This modifier calls the specified method without parameters on the previous value.")) {
				MethodParameterWizardClassEditor classEditor;
				ValidationListener validator;

				@Override
				public void createContents(Composite parent) {

					GridLayout layout = new GridLayout(2,false);
					layout.marginWidth = 0;
					parent.setLayout(layout);
					Label lbl = new Label(parent, SWT.NONE);
					lbl.setBackground(parent.getBackground());
					lbl.setText(I18n._ts(TextType.XFLD, "Method Name:     "));
					lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
					MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
					lbl = new Label(parent, SWT.NONE);
					lbl.setBackground(parent.getBackground());
					lbl.setText(I18n._ts(TextType.XFLD, "Return Type:"));
					lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
					MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
					
					Composite editCmp = new Composite(parent, SWT.NONE);
					GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
					MethodParameterWizard.setWidthLayoutData(editCmp, data, 120);

					modifierMethodEditor = new MethodParameterWizardMethodEditor(editCmp);
					modifierMethodEditor.setText(spec.getMethodName());
					editCmp = new Composite(parent, SWT.NONE);
					editCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

					classEditor = new MethodParameterWizardClassEditor(editCmp, spec.getReturnType());
					classEditor.setText(spec.getReturnType());
					validator = new ValidationListener() {
						
						@Override
						public void validated(boolean isValid) {
							spec = new ModifierSpec(modifierMethodEditor.getText(),classEditor.getText(),true);
							
							updatePageModifierSpec(spec);
							// Check state
							ValidationState state = validatePageState();
							modInfo.recreateMethodInfo(state);
						}
					};
					
					// The method editor is linked to the return-type editor and given the previous
					// step's type as its method class type.
					modifierMethodEditor.setReturnClassEditor(classEditor);
					modifierMethodEditor.setMethodClassType(mptDef.getTraceType(pageIdx-1));
					classEditor.setValidationListener(validator);
					modifierMethodEditor.setValidationListener(validator);					
				}

				@Override
				protected void itemSelected() {
					validator.validated(modifierMethodEditor.processConnent());
				}
			});			
			
			// Proposal: java.lang.String.valueOf(java.lang.Object) returning java.lang.String.
			specToUse = checkProposedTypeOfSpec(getModifierSpec(), new ModifierSpec(java.lang.String.class.getName(), "valueOf", java.lang.Object.class.getName(), java.lang.String.class.getName()));
			modifierGroup.addButton(new ExRadioButton(specToUse, I18n._ts(TextType.XRBL, "Call static method ..."), I18n._ts(TextType.YMSG,"This modifier calls the specified static method with the previous value as single parameter.")) {
				MethodParameterWizardStaticMethodEditor methodEditor;
				MethodParameterWizardClassEditor retClassEditor;
				ValidationListener validation;

				@Override
				protected void createContents(Composite parent) {
					GridLayout layout = new GridLayout();
					layout.marginWidth = 0;
					parent.setLayout(layout);
					Label lbl = new Label(parent, SWT.NONE);
					lbl.setBackground(parent.getBackground());
					lbl.setText(I18n._ts(TextType.XFLD, "Static Method: "));
					lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
					
					Composite editCmp = new Composite(parent, SWT.NONE);
					editCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					
					methodEditor = new MethodParameterWizardStaticMethodEditor(editCmp);
					
					lbl = new Label(parent, SWT.NONE);
					lbl.setBackground(parent.getBackground());
					lbl.setText(I18n._ts(TextType.XFLD, "Return Type:"));
					lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
					MethodParameterWizard.setFontStyle(lbl, SWT.BOLD, -1);
					
					editCmp = new Composite(parent, SWT.NONE);
					editCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					retClassEditor = new MethodParameterWizardClassEditor(editCmp,spec.getReturnType());
					methodEditor.setReturnClassEditor(retClassEditor);
					// Starts from the spec's expression, e.g.
					// "java.lang.String.valueOf(java.lang.Object)"; the validator later reads
					// getParts as class, method name and parameter type at positions 0, 1 and 2.
					methodEditor.setText(spec.getExpression());

					validation = new ValidationListener() {
						@Override
						public void validated(boolean isValid) {
							InputPart[] method = methodEditor.getParts();
							// The return type is trimmed before it is stored in the spec.
							spec = new ModifierSpec(method[0].getContent(),method[1].getContent(),method[2].getContent(),retClassEditor.getText().trim());
							
							updatePageModifierSpec(spec);
							// Check state
							ValidationState state = validatePageState();
							modInfo.recreateMethodInfo(state);
						}
					};
					
					methodEditor.setValidationListener(validation);
					retClassEditor.setValidationListener(validation);
				}

				@Override
				protected void itemSelected() {
					validation.validated(methodEditor.processConnent());
				}
			});			
			
			// Select current modifier
			modifierGroup.setSelection(getModifierSpec());
			modifierGroup.layout();
		}
		/**
		 * Set once the current spec has been handed to an entry during one rebuild; reset at the
		 * start of recreateModifiersUI.
		 */
		private boolean foundDefined;

		/**
		 * Returns the current spec object itself when it equals the preset, so that entry carries
		 * the same instance later passed to setSelection; otherwise returns the preset.
		 */
		private ModifierSpec checkProposedSpec(ModifierSpec defined,ModifierSpec defSpec) {
			if (!foundDefined && defined != null && defined.equals(defSpec)) {
				foundDefined = true;
				return defined;
			}
			return defSpec;
		}
		
		/**
		 * Like checkProposedSpec but matches on type code alone. For array indexes, a negative
		 * current index skips the from-beginning proposal (index 0) and a non-negative one skips
		 * the from-end proposal (-1), without setting foundDefined. Example: current [-3] leaves
		 * [0] on the from-beginning entry and goes to the from-end entry; current [2] goes to the
		 * from-beginning entry.
		 */
		private ModifierSpec checkProposedTypeOfSpec(ModifierSpec defined,ModifierSpec defSpec) {
			if (!foundDefined && defined != null && defined.sameType(defSpec)) {
				if (defined.isArrayIdx()) {
					if (defined.getArrayIndex()<0) {
						if (defSpec.getArrayIndex() == 0)
							return defSpec;			
					}
					else if (defSpec.getArrayIndex() == -1)
						return defSpec;
				}
				foundDefined = true;
				return defined;
			}
			return defSpec;
		}
	}
}
