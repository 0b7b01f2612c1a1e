/*
 * Runs a JFace wizard that builds a method-parameter trace definition: the user picks a method,
 * chooses which value to trace (receiver, a parameter or the return value), and can chain
 * modifiers (field access, method call, cast, array index, static method) that turn that value
 * into a traceable type. The static open method builds the wizard and dialog and registers a
 * page-change listener that keeps appending modifier pages as the user moves forward.
 * MPTDefinition is the one mutable state that every page reads and edits. validateMptDefinition
 * collects all checks into a ValidationState, caches the finish flag, refreshes the buttons and
 * hands the state to every page. performFinish copies the definition back into the store entry
 * when one was given, and the static helpers at the end style the SWT controls the pages build.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.InputMethodDefValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidator.ContentType;
import com.sap.jvm.profiling.snapshot.filter.InputValidator.InputPart;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterValidatorFactory;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizardModifierPage.ModifierSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Pages are added in the constructor, and more are added later by the page-change listener, so the
 * page count is not fixed.
 */
public class MethodParameterWizard extends Wizard {

	/**
	 * Shared by the method page and every modifier page; the constructor replaces the empty
	 * default when an entry is supplied.
	 */
	private MPTDefinition definition;
	/**
	 * Recomputed only by validateMptDefinition, so canFinish() reports the last validation result
	 * and is false until the first validation runs.
	 */
	private boolean canFinish;
	
	/**
	 * When true, only the method page is added and validateMptDefinition skips the selection and
	 * modifier checks.
	 */
	boolean onlyMethodDefinition;
	private MethodParameterWizardMethodPage methodPage;
	/**
	 * May be null (the one-argument opener passes null); then name checks are skipped and
	 * performFinish writes nothing.
	 */
	private final ProfilingFilterStoreEntry selection;
	/**
	 * Read by MPTDefinition.isTracable to install the default modifier; it stays null when
	 * onlyMethodDefinition is set.
	 */
	private MethodParameterWizardModifierPage firstModifierPage;
	
	/**
	 * With no shell and no entry, the result only tells whether the dialog was closed with OK.
	 */
	public static boolean openMPTWizardDialog(boolean onlyMethodDefinition) {
		return openMPTWizardDialog(null, null, onlyMethodDefinition, false);
	}
	
	/**
	 * withDefaultMod reaches the constructor as isNewCreated, which chooses the generated name on
	 * finish and enables the automatic default modifier.
	 */
	public static boolean openMPTWizardDialog(Shell shell, final ProfilingFilterStoreEntry selection, boolean onlyMethodDefinition, boolean withDefaultMod) {
		
		// Runs before any page is constructed, so the pages can use the registry font.
		MethodParameterWizardMethodInfo.loadFontFromRegistry();
		
		// A name provider exists only for an existing entry; otherwise the method page receives
		// null.
		MethodParameterWizardMethodPage.MPTNameProvider nameProvider = null;
		if (selection != null) {
			nameProvider = new MethodParameterWizardMethodPage.MPTNameProvider() {

				@Override
				public String getInitialName() {
					return selection.getName();
				}
				
				@Override
				public String getInitialDescription() {
					return selection.getDescription();
				}
			};
		}
		
		final MethodParameterWizard wizard;
		// The wizard is assigned inside the constructor call so the listener registration below
		// can reach it; the anonymous dialog fixes the shell at 780 by 700 pixels.
		WizardDialog dlg = new WizardDialog(shell, wizard = new MethodParameterWizard(nameProvider, selection, onlyMethodDefinition, withDefaultMod)) {

			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setSize(780, 700);
			}
		};
		
		// Must follow dialog creation, because the listener is attached to this dialog.
		wizard.registerWizardDialog(dlg);
		
		return dlg.open() == WizardDialog.OK;
	}

	/**
	 * When an entry is given, the empty default definition is replaced by one parsed from that
	 * entry, and that constructor also sets the entry's valid flag. After the method page, ten
	 * modifier pages with chain indices 0 to 9 are added unless only the method definition is
	 * wanted.
	 */
	private MethodParameterWizard(MethodParameterWizardMethodPage.MPTNameProvider nameProvider, ProfilingFilterStoreEntry selection, boolean onlyMethodDefinition, boolean isNewCreated) {
		setWindowTitle(I18n._ts(TextType.XGRP, "Method Parameter Definition Wizard"));
		
		definition = new MPTDefinition(this);
		this.onlyMethodDefinition = onlyMethodDefinition;
		
		this.selection = selection;
		if (selection != null) {
			// applyDefaultModifier is assigned at the end of that constructor, after its own
			// isTracable call, so that call never touches firstModifierPage, which is still null
			// at this point.
			definition = new MPTDefinition(selection, isNewCreated, this);
		}
		
		addPage(methodPage = new MethodParameterWizardMethodPage(definition, nameProvider));
		if (!onlyMethodDefinition) {
			
			for (int i=0; i<10; i++) {
				if (i == 0) {
					firstModifierPage = new MethodParameterWizardModifierPage(definition, 0);
					addPage(firstModifierPage);	
				} else {
					addPage(new MethodParameterWizardModifierPage(definition, i));
				}
			}
		}
	}
	
	/**
	 * Keeps at least one spare modifier page beyond the chain: when the page at chain index i is
	 * shown and i+2 reaches modChain's size, a page for index modChain.size() is appended. For
	 * example, with size 3, opening index 1 gives 1+2=3, so a page for index 3 is added.
	 */
	private void registerWizardDialog(WizardDialog dlg) {
		dlg.addPageChangedListener(new IPageChangedListener() {
			@Override
			public void pageChanged(PageChangedEvent event) {
				// The cast assumes every page of this wizard is a MethodParameterWizardPage.
				MethodParameterWizardPage page = (MethodParameterWizardPage)event.getSelectedPage();
				
				if (page instanceof MethodParameterWizardModifierPage) {
					MethodParameterWizardModifierPage modPage = (MethodParameterWizardModifierPage)page;
					if ((modPage.getModifierChainIndex()+2) >= definition.modChain.size()) {
						addPage(new MethodParameterWizardModifierPage(definition, definition.modChain.size()));
					}
				}
				
				// Called after any page has been appended, so the opened page sees the extended
				// wizard.
				page.pageOpened();
			}
		});
	}

	/**
	 * Always returns true, so the dialog closes; the real gate is canFinish. A newly created entry
	 * is named from its class and method through getInitDefName instead of the typed name. The
	 * method is stored in spec form, with java.lang names qualified and the return type appended.
	 */
	public boolean performFinish() {
		
		if (selection != null) {
			if (definition.isNewCreated) {
				selection.setName(definition.getInitDefName());
			} else {
				selection.setName(definition.getName());
			}
			selection.setDescription(definition.getDescription());	
			selection.setMethod(definition.getMethodDefinition(true));
			selection.setParameterIncludeType(definition.getIncludeType());
			selection.setParameterIndex(definition.getParameterIndex());
			selection.setParameterType(definition.getParameterTraceType());
			selection.setParameterStyticMethod(definition.isStaticMethod());
			selection.setParameterModifiers(definition.getModifiers());
			
			selection.setValid(true);
		}
		
		return true;
	}
	
	/**
	 * Name checks run only when an entry exists. Method and modifier checks run only when the name
	 * is valid, so a bad name hides method errors. The result sets canFinish, refreshes the
	 * buttons and is pushed to every page.
	 */
	public ValidationState validateMptDefinition() {
		ValidationState state = new ValidationState();
		
		if (selection != null) {
			String name = definition.getName();
			if (name == null || name.trim().length() == 0) {
				state.setInalidName(I18n._ts(TextType.YMSG, "The name is not defined!"));
			} else if (!selection.getName().equals(name)) {
				if ((selection.getParent() != null) && selection.getParent().containsName(name)) {
					state.setInalidName(I18n._ts(TextType.YMSG, "The name is already in use!"));
				}
			}
		}
		
		if (state.isValidName()) {
			if (!methodPage.isMethodDefined()) {
				state.setMethodNotDefined(I18n._ts(TextType.YMSG, "Specify the method to be traced."));
			} else if (!methodPage.isMethodDefinitionComplete()){
				state.setInvalidMethodDefinition(I18n._ts(TextType.YMSG, "Invalid method definition!"));
			}
			
			if (!onlyMethodDefinition) {
				// Fills in the selection, modifier count and modifier error fields of the same
				// state.
				definition.isTracable(state);
			}
		}
		
		canFinish = state.isTaceable();
		
		// The container can be absent or have no current page while the dialog is still being
		// built; updateButtons reads canFinish.
		if (getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
		
		for (IWizardPage page : getPages()) {
			((MethodParameterWizardPage)page).pageValidated(state);
		}
		
		return state;
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	/**
	 * Collects validation flags; errorMsg keeps only the first non-null message, because every
	 * setter checks it first. For example, if the name is invalid and then the method definition
	 * fails, the name message is the one reported.
	 */
	static class ValidationState {
		private String errorMsg;
		
		private boolean invalidName;
		private boolean methodNotDefined;
		private boolean invalidMehodDefinition;
		private boolean invalidMptSelection;
		private boolean validMptSelectionForModifiers;
		private boolean traceableMptSelection;
		
		private int modifiersCount;
		private boolean errorInModifier;
		private int errorModifierIdx;
		
		private boolean isLastModifierNotTraceable;
		private boolean isLastModifierValidForModifier;

		/**
		 * Hard errors fail first; methodNotDefined alone is not among them. With modifiers, the
		 * selection must accept modifiers and the last modifier must be traceable. Without
		 * modifiers, the selection itself must be traceable. For example, an int parameter without
		 * modifiers is traceable, but the same int with one modifier is not, because primitives do
		 * not accept modifiers.
		 */
		public boolean isTaceable() {
			if (invalidName || invalidMehodDefinition || invalidMptSelection || errorInModifier) {
				return false;
			}
			
			if (modifiersCount > 0) {
				if (validMptSelectionForModifiers) {
					return !isLastModifierNotTraceable;
				}
				return false;
			}
			
			return traceableMptSelection;
		}

		public void setMethodNotDefined(String errorMessage) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
			methodNotDefined = true;
		}

		public void setInvalidMethodDefinition(String errorMessage) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
			invalidMehodDefinition= true;
		}

		public void setInalidName(String errorMessage) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
			invalidName = true;
		}

		void setInvalidMptSelection(String errorMessage) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
			invalidMptSelection = true;
		}

		/**
		 * Clears invalidMptSelection, overriding any earlier call that set it.
		 */
		void setValidMptSelectionForModifiers(boolean validMptSelectionForModifiers, boolean traceableMptSelection) {
			invalidMptSelection = false;
			this.validMptSelectionForModifiers = validMptSelectionForModifiers;
			this.traceableMptSelection = traceableMptSelection;
		}
		
		public void setModifiersCount(int count) {
			modifiersCount = count;
		}

		public void setErrorModifier(int idx, String errorMessage) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
			errorInModifier = true;
			errorModifierIdx = idx;
		}
		
		/**
		 * A non-null message marks the last modifier as not traceable and also becomes errorMsg if
		 * none is set yet.
		 */
		public void updateLastModifierState(String errorMessage, boolean validForModifiers) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
			isLastModifierNotTraceable = errorMessage != null;
			isLastModifierValidForModifier = validForModifiers;
		}

		public void setErrorMessage(String errorMessage) {
			if (errorMsg == null && errorMessage != null) {
				errorMsg = errorMessage;
			}
		}
		
		public boolean isValidName() {
			return !invalidName;
		}
		
		public boolean isMethodDefined() {
			return !methodNotDefined;
		}
		
		public boolean isValidMehodDefinition() {
			return !invalidMehodDefinition;
		}
		
		public boolean isValidMptSelection() {
			return !invalidMptSelection;
		}
		
		public boolean isValidMptSelectionForModifiers() {
			return validMptSelectionForModifiers;
		}
		
		public boolean isTraceableMptSelection() {
			return traceableMptSelection;
		}
		
		/**
		 * The same message is shown as a warning while no method is defined and as an error
		 * otherwise, so an untouched method page shows a hint instead of an error.
		 */
		public String getErrorMsg() {
			return isMethodDefined() ? errorMsg : null;
		}
		
		public String getWarningMsg() {
			return isMethodDefined() ? null : errorMsg;
		}
		
		public int getErrorModifierIdx() {
			return errorModifierIdx;
		}

		public int getModifiersCount() {
			return modifiersCount;
		}
		
		public boolean isErrorInModifier() {
			return errorInModifier;
		}
		
		public boolean isLastModifierTraceable() {
			return !isLastModifierNotTraceable;
		}
		
		public boolean isLastModifierValidForModifier() {
			return isLastModifierValidForModifier;
		}
		
		@Override
		public String toString() {
			StringBuilder text = new StringBuilder();
			
			text.append("\nERROR [" + errorMsg + "]\n");
			text.append("TRACEABLE: " + isTaceable());
			text.append("\n------------------------------\n");
			
			text.append("invalidName                   [" + invalidName + "]\n");
			text.append("invalidMehodDefinition        [" + invalidMehodDefinition + "]\n");
			text.append("invalidMptSelection           [" + invalidMptSelection + "]\n");
			text.append("validMptSelectionForModifiers [" + validMptSelectionForModifiers + "]\n");
			text.append("traceableMptSelection         [" + traceableMptSelection + "]\n");
			
			text.append("Modifiers                     [" + modifiersCount + "]\n");
			text.append("errorInModifier               [" + errorInModifier + "]\n");
			text.append("errorModifierIdx              [" + errorModifierIdx + "]\n");
			text.append("isLastModifierNotTraceable    [" + isLastModifierNotTraceable + "]\n");
			text.append("isLastModifierValidForModifier[" + isLastModifierValidForModifier + "]\n");
			
			return text.toString();
		}
	}
	
	/**
	 * methodParts holds the parsed method: [0] the class, [1] the method name (a constructor is
	 * normalized to <init>), [2] the return class, and [3] onward the parameter types.
	 * parameterIndex chooses the traced value: -2 the return value, -1 none, 0 the receiver, n of
	 * 1 or more the nth parameter. Modifiers apply in chain order, and each one works on the
	 * result type of the one before it.
	 */
	static class MPTDefinition {
		private String name;
		private String description = "";
		private InputPart[] methodParts;
		private MethodParameterIncludeType includeType = MethodParameterIncludeType.INCLUDE_OVERWRITTEN;
		private String foundRetType;
		/**
		 * -1 means that no value is selected yet.
		 */
		private int parameterIndex = -1;
		/**
		 * A null slot is an open position, for example one padded by extendModifierChain or
		 * emptied when a tail is moved to the buffer.
		 */
		private final List<ModifierSpec> modChain = new ArrayList<ModifierSpec>();
		private String erroMsg;
		private final InputMethodDefValidator methodValidator = MethodParameterValidatorFactory.getMethodValidator();
		private final InputValidator classValidator = MethodParameterValidatorFactory.getClassDefValidator();
		private final InputValidator modifierValidator = MethodParameterValidatorFactory.getModifierValidator();
		/**
		 * Keyed by the chain index after which a tail was detached, with -1 meaning directly after
		 * the traced value. The tail is restored once its first modifier fits again.
		 */
		private final Map<Integer, List<ModifierSpec>> modChainBuffer = new HashMap<Integer, List<ModifierSpec>>();
		private boolean isNewCreated;
		private boolean isStaticMethod;
		private MethodParameterWizard wizard;
		/**
		 * When set, isTracable replaces the first modifier with a default that turns the traced
		 * value into a string.
		 */
		private boolean applyDefaultModifier;
		
		
		/**
		 * Leaves methodParts null, so the getters return empty strings or arrays until
		 * setMethodDef is called.
		 */
		private MPTDefinition(MethodParameterWizard wizard) {
			this.wizard = wizard;
		}
		
		@Override
		public String toString() {
			StringBuilder text = new StringBuilder();
			
			text.append(name); text.append('\n');
			text.append(description); text.append('\n');
			text.append("IncludeType: " + includeType.name()); text.append('\n');
			text.append("FoundReturnType: " + foundRetType); text.append('\n');
			text.append("Error: " + erroMsg); text.append('\n');
			for (InputPart p : methodParts) {
				text.append("    " + p.getContent()); text.append('\n');
			}
			
			return text.toString();
		}
		
		/**
		 * The order matters: the method is parsed before the parameter index and modifiers are
		 * read, because both depend on the method's types. The entry's valid flag is then computed
		 * from a fresh validation.
		 */
		public MPTDefinition(ProfilingFilterStoreEntry entry, boolean isNewCreated, MethodParameterWizard wizard) {
			this.isNewCreated = isNewCreated;
			this.wizard = wizard;
			methodValidator.process(entry.getMethod());
			// The chain is still empty here, so getLastValidModifierIndex is -1 and
			// validateModifiers buffers nothing.
			setParameterIndex(entry.getParameterIndex());
			this.setMethodDef(methodValidator.getRecognizedParts(), true);
			this.setIncludeType(entry.getParameterIncludeType());
			setStaticMethod(entry.getParameterStaticMethod());

			String[] modifiers = entry.getParameterModifiers();
			if (modifiers != null && modifiers.length > 0) {
				// Each parsed modifier returns the type it produces, and that type becomes the
				// parent for the next modifier, starting from the traced value's type.
				String parent = getParameterTraceType();
				for (String modifier : modifiers) {
					parent = parseModifierSpec(parent, modifier);
				}
			}
			
			ValidationState state = new ValidationState();
			isTracable(state);
			entry.setValid(state.isTaceable());
			
			applyDefaultModifier = isNewCreated; 
		}
		
		/**
		 * Unlike the entry constructor, it does not store the wizard, does not set the static flag
		 * or the new-entry flag, and runs no validation.
		 */
		public MPTDefinition(RequestedMethodParameter reqParam, MethodParameterWizard wizard) {
			methodValidator.process(reqParam.getMethod());
			setParameterIndex(reqParam.getIndex());
			this.setMethodDef(methodValidator.getRecognizedParts(), true);
			this.setIncludeType(reqParam.getIncludeType());
			
			if (reqParam.getModifiers() != null && reqParam.getModifiers().size() > 0) {
				String parent = getParameterTraceType();
				
				for (String modifier : reqParam.getModifiers()) {
					parent = parseModifierSpec(parent, modifier);
				}
			}
		}

		boolean isAutoDefaultModifier() {
			return applyDefaultModifier;
		}
		
		void enableAutoDefaultModifier(boolean enable) {
			if (applyDefaultModifier != enable) {
				applyDefaultModifier = enable;
			}
		}

		void setStaticMethod(boolean isStatic) {
			this.isStaticMethod = isStatic;
		}
		
		public boolean isStaticMethod() {
			return isStaticMethod;
		}
		
		/**
		 * Simple class name, a dot, then the method name; for a constructor the simple class name
		 * repeats. For example, a.b.Foo with bar gives "Foo.bar", and a.b.Foo with <init> gives
		 * "Foo.Foo". Returns null before a method is parsed.
		 */
		private String getInitDefName() {
			if (methodParts == null) {
				return null;
			}
			
			StringBuilder result = new StringBuilder();
			
			String className = methodParts[0].getContent();
			int idx = className.lastIndexOf('.');
			if (idx != -1) {
				result.append(className.substring(idx+1));
			} else {
				result.append(className);
			}
			result.append('.');
			
			if (isConstructor()) {
				result.append(className.substring(idx+1));
			} else {
				result.append(methodParts[1].getContent());
			}
			
			return result.toString();
		}

		/**
		 * The validator is first told the parent type, then classifies the text; each case builds
		 * a ModifierSpec from the recognized parts and returns the type the modifier produces.
		 * Unrecognized text still appends an empty spec and returns "", so chain positions stay
		 * aligned with the stored modifier strings.
		 */
		private String parseModifierSpec(String parent, String modifier) {
			MethodParameterValidatorFactory.updateParent(modifierValidator, parent);
			modifierValidator.process(modifier);
			
			ModifierSpec spec = null;
			InputPart[] parts = modifierValidator.getRecognizedParts();	
			switch (modifierValidator.getIdentifier()) {
				
				case MPT_MODIFIER_METHOD_VALIDATOR: {
					spec = new ModifierSpec(parts[0].getContent(), parts[1].getContent(), true);
					modChain.add(spec);	
					return parts[1].getContent();
				}
				case MPT_CAST_VALIDATOR: {
					spec = new ModifierSpec(parts[0].getContent());
					modChain.add(spec);	
					return parts[0].getContent();
				}
				case MPT_ARRAY_VALIDATOR: {
					// The index is the integer between the first '[' and the first ']' of the raw
					// text.
					spec = new ModifierSpec(parts[0].getContent(), Integer.parseInt(modifier.substring(modifier.indexOf('[')+1, modifier.indexOf(']'))));
					modChain.add(spec);	
					return parts[0].getContent();
				}
				case MPT_FIELD_VALIDATOR: {
					// The name is the text after the first space, trimmed; parts[0] is the
					// resulting type.
					spec = new ModifierSpec(modifier.substring(modifier.indexOf(' ')+1).trim(), parts[0].getContent(), false);
					modChain.add(spec);
					return parts[0].getContent();
				}
				case MPT_MODIFIER_STATIC_METHOD_VALIDATOR: {
					spec = new ModifierSpec(parts[0].getContent(), parts[1].getContent(), parts[2].getContent(), parts[3].getContent());
					modChain.add(spec);	
					return parts[3].getContent();
				}
				case INT_MOD_DEF_VALIDATOR: {
					spec = new ModifierSpec(parts[0].getContent(), parts[1].getContent());
					modChain.add(spec);	
					return parts[1].getContent();
				}
				default:
					break;
			}
			
			modChain.add(new ModifierSpec());
			return "";
		}

		/**
		 * Covers slots up to the last non-null one. A static method with a cast parameter emits a
		 * "(type)" string before its own text, so the array can be longer than the chain; for
		 * example, a chain of such a static method followed by a field gives three strings.
		 */
		public String[] getModifiers() {
			int length = getLastValidModifierIndex()+1;
			
			List<String> result = new ArrayList<String>();
			for (int i=0; i<length; i++) {
				ModifierSpec spec = modChain.get(i);
				
				if (spec.getCastedStaticMethodParameterType() != null) {
					result.add('(' + resolveLangType(spec.getCastedStaticMethodParameterType()) + ')');	
				}
				result.add(spec.getMofdifier());
			}
			
			return result.toArray(new String[result.size()]);
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
		
		/**
		 * Stores the array and rewrites part 1 in place: a method named like the simple class name
		 * becomes <init>. For example, class a.b.Foo with method Foo is stored as <init>. With
		 * withReturn, part 2 becomes the found return type, and a blank part 2 becomes null.
		 */
		public void setMethodDef(InputPart[] methodParts, boolean withReturn) {
			this.methodParts = methodParts;
			
			String className = methodParts[0].getContent();
			if (className.lastIndexOf('.') != -1) {
				className = className.substring(className.lastIndexOf('.')+1);
			}
			
			if (className.equals(methodParts[1].getContent())) {
				methodParts[1].update("<init>", methodParts[1].getStart(), methodParts[1].getLength());
			}
			
			if (withReturn) {
				setFoundReturnType(methodParts[2].getContent());
			}
		}
		
		public void setFoundReturnType(String type) {
			if (type == null || type.trim().length() == 0) {
				foundRetType = null;
			} else {
				foundRetType = type;
			}
		}
		
		public void setIncludeType(MethodParameterIncludeType includeType) {
			this.includeType = includeType;
		}
		
		public MethodParameterIncludeType getIncludeType() {
			return includeType;
		}

		/**
		 * Treats both instance and static initializer names as constructors.
		 */
		public boolean isConstructor() {
			if (methodParts != null && methodParts[1] != null) {
				return methodParts[1].getContent().equals("<init>") || methodParts[1].getContent().equals("<clinit>");
			}
			return false;
		}

		/**
		 * In spec form, the class, parameter and return types are qualified through
		 * resolveLangType, the raw name (<init>) is kept and the return type follows ')'. The
		 * display form keeps the typed names, shows a constructor by its simple class name and has
		 * no return type. For example, parts a.b.Foo, get, String, int give
		 * "a.b.Foo.get(int)java.lang.String" and "a.b.Foo.get(int)".
		 */
		public String getMethodDefinition(boolean forSpec) {
			if (methodParts == null || methodParts.length == 0 || (methodParts[0].getLength() == 0 && methodParts[1].getLength() == 0)) {
				return "";
			}
			
			assert methodParts[0].getContentType() == ContentType.METHOD_CLASS;
			assert methodParts[1].getContentType() == ContentType.METHOD_NAME;
			assert methodParts[2].getContentType() == ContentType.RETURN_CLASS;
			
			StringBuilder result;
			if (forSpec) {
				result = new StringBuilder(resolveLangType(getClassDef()));
			} else {
				result = new StringBuilder(getClassDef());
			}
			
			result.append('.');
			if (forSpec) {
				result.append(methodParts[1].getContent());
			} else {
				result.append(getMethodDef());
			}
			
			result.append('(');
			if (anyParameters()) {
				String[] params = getParameters();
				for (int i=0; i<params.length; i++) {
					if (forSpec) {
						result.append(resolveLangType(params[i]));
					} else {
						result.append(params[i]);
					}

					if ((i+1) < params.length) {
						result.append(',');
					}
				}
			}
			result.append(')');
			
			if (forSpec) {
				result.append(resolveLangType(getReturnClassDef()));
			}
			
			return result.toString();
		}
		
		public String getClassDef() {
			return methodParts == null ? "" : methodParts[0].getContent();
		}
		
		public String getMethodDef() {
			if (methodParts == null) {
				return "";
			}
			
			if (isConstructor()) {
				String className = methodParts[0].getContent();
				if (className.lastIndexOf('.') != -1) {
					className = className.substring(className.lastIndexOf('.')+1);
				}
				return className;
			}
			return methodParts[1].getContent();
		}
		
		/**
		 * Prefers the found return type, then part 2, and uses "void" when part 2 is blank.
		 */
		public String getReturnClassDef() {
			if (methodParts == null) {
				return "";
			}
			
			if (foundRetType != null) {
				return foundRetType;
			} 
			
			if (methodParts[2].getContent().trim().equals("")) {
				return "void";
			}
			
			return methodParts[2].getContent();
		}
		
		public boolean isReturnTypeAvailable() {
			String type;
			if ((type = getReturnClassDef()) != null && !"".equals(type) && !"void".equals(type)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Parameter types are the parts from index 3 on, so a method without parameters gives an
		 * empty array.
		 */
		public String[] getParameters() {
			if (methodParts == null) {
				return new String[0];
			}
			
			String[] result = new String[methodParts.length - 3];
			for (int i=3; i<methodParts.length; i++) {
				result[i - 3] = methodParts[i].getContent();
			}
			return result;
		}
		
		public boolean anyParameters() {
			if (methodParts != null) {
				return getParameters().length > 0;
			}
			
			return false;
		}
		
		/**
		 * Changing the traced value can make the first modifier invalid, so the chain start is
		 * checked again.
		 */
		public void setParameterIndex(int idx) {
			parameterIndex = idx;
			
			validateModifiers();
		}
		
		/**
		 * If a tail was buffered after the traced value, it is written back from slot 0 when its
		 * first modifier fits the new type; otherwise it stays buffered and false is returned.
		 * With nothing buffered, the current chain is checked and detached if it no longer fits.
		 * Returns true when a tail was restored or newly buffered.
		 */
		public boolean validateModifiers() {
			List<ModifierSpec> bufferedChain = modChainBuffer.get(-1);
			if (bufferedChain != null) {
				if (isNextModifierValid(-1, bufferedChain.get(0))) {
					
					int offset = 0;
					for (ModifierSpec spec : bufferedChain ) {
						modChain.set(offset++, spec);
					}
					
					modChainBuffer.put(-1, null);
					return true;
				}
				
				return false;
			} 
			
			return checkPostModifierChainAndSave(-1);
		}
		
		public int getParameterIndex() {
			return parameterIndex;
		}

		/**
		 * Clamps parameterIndex as a side effect: -2 on a constructor becomes 0, an index past the
		 * parameter count drops to the last parameter, and without a parsed method the index is
		 * reset to 0. For example, two parameters (five parts) with index 4 clamp to 2 and return
		 * parts[4]. -2 yields the found return type, or "void" when that is null.
		 */
		public String getParameterTraceType() {
			
			if (methodParts != null) {
				if (parameterIndex == 0) {
					
					// correct; .this always available
				} else if (parameterIndex == -2 && isConstructor() ) {
					parameterIndex = 0;
				} else {
					int offset = methodParts.length - 3;
					if (offset < parameterIndex) {
						parameterIndex = offset;
					}
				}
			} else {
				parameterIndex = 0;
			}
			
			switch (parameterIndex) {
				case -2 : {
					return resolveLangType(foundRetType);
				}
				case -1 : {
					return null;
				}
				case 0 : {
					return resolveLangType(methodParts[0].getContent()); // calling object
				}
				default :{
					return resolveLangType(methodParts[parameterIndex+2].getContent());
				}
			}
		}
		
		/**
		 * Array-ness is judged only by a trailing "[]".
		 */
		public boolean isParameterTraceTypeArray() {
			return getParameterTraceType().endsWith("[]");
		}
		
		/**
		 * A negative index means the traced value itself; otherwise the modifier's result type, or
		 * null for an open slot.
		 */
		public String getTraceType(int chainIdx) {
			if (chainIdx < 0) {
				return getParameterTraceType();
			} else {
				ModifierSpec spec = modChain.get(chainIdx);
				
				if (spec == null) {
					return null;
				}
				
				return spec.getReturnType();
			}
		}
		
		public boolean isModifierTraceTypeArray(int chainIdx) {
			ModifierSpec spec = modChain.get(chainIdx);
			
			if (spec == null) {
				return false;
			}
			
			String returnType = spec.getReturnType();
			return returnType != null ? returnType.endsWith("[]") : false;
		}
		
		/**
		 * A static method has no receiver, so a receiver selection moves to the first parameter,
		 * otherwise to the return value; with neither, the returned message explains it. Null
		 * means nothing had to be reported.
		 */
		public String proposeStaticMethodSelection() {
			if (isStaticMethod() && parameterIndex == 0) {
				if (anyParameters()) {
					parameterIndex = 1;
				} else if (isReturnTypeAvailable()) {
					parameterIndex = -2;
				} else {
					return I18n._ts(TextType.XMSG, "There is no traceable parameter in the static method!");
				}
			}
			return null;
		}
		
		/**
		 * Checks run in order: nothing selected, void, primitive (traceable but unable to take
		 * modifiers), invalid class syntax. Any remaining class accepts modifiers and is traceable
		 * only if it is String, Class, StringBuilder or StringBuffer.
		 */
		private ValidationState validateSelectedParameter(ValidationState state) {
			String clazz = getParameterTraceType();
			erroMsg = null;
			
			if (clazz == null) {
				 state.setInvalidMptSelection(I18n._ts(TextType.XMSG, "There is no type selected to be traced or modified!"));
				return state;
			}
			
			if (MethodParameterWizardMethodInfo.isVoid(clazz)) {
				state.setInvalidMptSelection(I18n._ts(TextType.XMSG, "The 'void' cannot be traced or modified!"));
				return state;
			}
			
			if (MethodParameterWizardMethodInfo.isPrimitive(clazz) != null) {
				state.setValidMptSelectionForModifiers(false, true);
				return state;
			}
			
			classValidator.process(clazz);
			if (!classValidator.isValidInput()) {
				state.setInvalidMptSelection(classValidator.getErrorMessage());
				return state;
			}
			
			state.setValidMptSelectionForModifiers(true, isTracableClass(clazz));
			
			return state;
		}

		/**
		 * First validates the selection, then optionally installs the default modifier, then
		 * validates each modifier against the type before it, stopping at the first failure.
		 * Finally it checks whether the last result type is traceable.
		 */
		private ValidationState isTracable(ValidationState state) {
			validateSelectedParameter(state);
			
			int modifiers = getLastValidModifierIndex()+1;
			if (applyDefaultModifier && getParameterTraceType() != null) {
				String parentType = getParameterTraceType();
				
				// An already traceable value needs no conversion, so the first page is cleared and
				// the count set to 0; arrays get ARR_TO_STRING cast to their type, and other
				// objects get TO_STRING.
				if (isTraceablePrimitive(parentType) || isTracableClass(resolveLangType(parentType))) {
					wizard.firstModifierPage.updatePageModifierSpec(null);
					modifiers = 0;
				} else {
					if (parentType.endsWith("[]")) {
						MethodParameterWizardModifierPage.ARR_TO_STRING.castStaticMethodParameter(parentType);
						wizard.firstModifierPage.updatePageModifierSpec(MethodParameterWizardModifierPage.ARR_TO_STRING);
					} else {
						wizard.firstModifierPage.updatePageModifierSpec(MethodParameterWizardModifierPage.TO_STRING);
					}
				}
				// Recounted after the page update so that the count matches the chain as it now
				// stands.
				modifiers = getLastValidModifierIndex()+1;
			}
			
			state.setModifiersCount(modifiers);
			if (modifiers > 0) {
				
				if (state.isValidMptSelectionForModifiers()) {
					for (int idx=0; idx<modifiers; idx++) {
						
						String parentType = idx == 0 ? getParameterTraceType() : modChain.get(idx-1).getReturnType();
						MethodParameterValidatorFactory.updateParent(modifierValidator, parentType);
						
						// A static method with a cast parameter is validated against the cast type
						// instead of the preceding result.
						if (modChain.get(idx).getCastedStaticMethodParameterType() != null) {
							MethodParameterValidatorFactory.updateParent(modifierValidator, modChain.get(idx).getCastedStaticMethodParameterType());
						}
						
						modifierValidator.process(modChain.get(idx).getMofdifier());
						if (!modifierValidator.isValidInput()) {
							state.setErrorModifier(idx, modifierValidator.getErrorMessage());
							return state;
						}
						
						// idx-1 is -1 for the first modifier, so that one is checked against the
						// traced value itself.
						if (!isNextModifierValid(idx-1, modChain.get(idx))) {
							state.setErrorModifier(idx, I18n._ts(TextType.YMSG, "The modifier {0} is not valid for the next defined!", new Object[]{String.valueOf(idx+1)}));
							return state;
						} 
					}
						
					String type = getTraceType(modifiers-1);
					// A non-null result from isTraceable is passed on as the error that marks the
					// last modifier as not traceable.
					state.updateLastModifierState(MethodParameterWizardModifierPage.isTraceable(type), isValidForModifiers(type));
				} 
				
			} else if (!state.isTraceableMptSelection()) {
				// Here modifiers is 0, so modifiers-1 is -1 and getTraceType returns the traced
				// value's own type.
				String type = getTraceType(modifiers-1);
				String message = I18n._ts(TextType.YMSG, "The specified type <{0}> is not traceable! In order to go ahead modify the value to <java.lang.String/StringBuilder/StringBuffer> or a primitive type.", new Object[]{type});
				state.setErrorMessage(message);
			}
			
			return state;
		}
		
		/**
		 * Only non-null, non-void, non-primitive types can take a further modifier.
		 */
		private boolean isValidForModifiers(String type) {
			if (type == null) {
				return false;
			}
			
			if (MethodParameterWizardMethodInfo.isVoid(type.trim())) {
				return false;
			}
			
			if (MethodParameterWizardMethodInfo.isPrimitive(type.trim()) != null) {
				return false;
			}
			
			return true;
		}
		
		public String getErrorMessage() {
			return erroMsg;
		}
		
		/**
		 * Pads with null slots until the page's index exists; for example, size 2 and index 4 add
		 * three nulls, giving size 5.
		 */
		public void extendModifierChain(MethodParameterWizardModifierPage page) {
			int idx = page.getModifierChainIndex();
			
			while (modChain.size() <= idx) {
				modChain.add(null);
			}
		}
		
		/**
		 * Skips trailing null slots; returns -1 for an empty or all-null chain.
		 */
		public int getLastValidModifierIndex() {
			int idx = modChain.size() - 1;
			while (idx > -1 && modChain.get(idx) == null) {
				idx--;
			}
			
			return idx;
		}
		
		public ModifierSpec getModifierSpec(MethodParameterWizardModifierPage page) {
			return modChain.get(page.getModifierChainIndex());
		}
		
		public ModifierSpec getModifierSpec(int idx) {
			return modChain.get(idx);
		}
		
		/**
		 * Stores the page's spec at its slot. If a tail was buffered after this slot, it is
		 * restored once its first modifier fits the new result type. Otherwise the following
		 * modifiers are checked and detached into the buffer if they no longer fit.
		 */
		public void updateModifier(MethodParameterWizardModifierPage page) {
			int pageIdx = page.getModifierChainIndex();
			modChain.set(pageIdx, page.getModifierSpec());
			
			List<ModifierSpec> bufferedChain = modChainBuffer.get(pageIdx);
			if (bufferedChain != null) {
				if (isNextModifierValid(pageIdx, bufferedChain.get(0))) {
					
					int offset = pageIdx+1;
					for (ModifierSpec spec : bufferedChain ) {
						modChain.set(offset++, spec);
					}
					
					modChainBuffer.put(pageIdx, null);
				}
			} else {
				checkPostModifierChainAndSave(pageIdx);
			}
		}

		/**
		 * Acts only when a non-null modifier exists after pageIdx. If the next one does not fit,
		 * every later slot is moved into the buffer and set to null. For example, chain [A,B,C]
		 * with pageIdx 0 and B not fitting A's result gives buffer[0]=[B,C] and chain
		 * [A,null,null]. Returns whether a tail was detached.
		 */
		private boolean checkPostModifierChainAndSave(int pageIdx) {
			int lastValidIdx = getLastValidModifierIndex();
			
			if (pageIdx < lastValidIdx && !isNextModifierValid(pageIdx, modChain.get(pageIdx + 1))) {
				List<ModifierSpec> bufferedChain = new ArrayList<ModifierSpec>();
				for (int i = pageIdx+1; i<modChain.size(); i++) {
					bufferedChain.add(modChain.get(i));
					modChain.set(i, null);
				}
				modChainBuffer.put(pageIdx, bufferedChain);
				return true;
			}
			return false;
		}

		/**
		 * The preceding type must be a non-void object type, and an array index may only follow an
		 * array type; other modifier kinds are not checked here.
		 */
		private boolean isNextModifierValid(int pageIdx, ModifierSpec spec) {
			String type = getTraceType(pageIdx);
			if (type == null || MethodParameterWizardMethodInfo.isVoid(type) || MethodParameterWizardMethodInfo.isPrimitive(type) != null ) {
				return false;
			}
			
			if (pageIdx == -1) {
				if (!isParameterTraceTypeArray() && spec.isArrayIdx()) {
					return false;
				}
			} else if (!isModifierTraceTypeArray(pageIdx) && spec.isArrayIdx()) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Null means "void". Listed unqualified java.lang names are qualified, and every other
		 * name is returned unchanged; for example, "String" becomes "java.lang.String" while "Foo"
		 * and "int" stay as they are.
		 */
		public static String resolveLangType(String type) {
			if (type == null) {
				return "void";
			}
			
			if (type.indexOf('.') == -1) {
				if (type.equals("String")) {
					return "java.lang.String";
				} else if (type.equals("Object")) {
					return "java.lang.Object";
				} else if (type.equals("StringBuilder")) {
					return "java.lang.StringBuilder";
				} else if (type.equals("StringBuffer")) {
					return "java.lang.StringBuffer";
				} else if (type.equals("Integer")) {
					return "java.lang.Integer";
				} else if (type.equals("Long")) {
					return "java.lang.Long";
				} else if (type.equals("Double")) {
					return "java.lang.Double";
				} else if (type.equals("Float")) {
					return "java.lang.Float";
				} else if (type.equals("Number")) {
					return "java.lang.Number";
				} else if (type.equals("Boolean")) {
					return "java.lang.Boolean";
				} else if (type.equals("Byte")) {
					return "java.lang.Byte";
				} else if (type.equals("Character")) {
					return "java.lang.Character";
				} else if (type.equals("Class")) {
					return "java.lang.Class";
				} else if (type.equals("Short")) {
					return "java.lang.Short";
				} else if (type.equals("Void")) {
					return "java.lang.Void";
				} else if (type.equals("Throwable")) {
					return "java.lang.Throwable";
				} else if (type.equals("Thread")) {
					return "java.lang.Thread";
				} else if (type.equals("ThreadGroup")) {
					return "java.lang.ThreadGroup";
				} else if (type.equals("ThreadLocal")) {
					return "java.lang.ThreadLocal";
				}
			}
	
			return type;
		}
		
		/**
		 * Exactly four classes count as traceable, matched after qualification, so both "String"
		 * and "java.lang.String" pass.
		 */
		public static boolean isTracableClass(String clazz) {
			String type = resolveLangType(clazz);
					
			if (type.equals("java.lang.String") ||
				type.equals("java.lang.Class") ||
				type.equals("java.lang.StringBuilder") ||
				type.equals("java.lang.StringBuffer")
			) {
				return true;
			}
				
			return false;
		}
		
		/**
		 * One token of a rendered expression. type -1 is plain text, 0 a keyword and 1 a class; 2
		 * and 3 are also used, for the called method and for a parameter. modIdx links the token
		 * to its chain slot, and first marks where the traced value starts.
		 */
		static class ExprElement {
			private int type = -1;
			private final String value;
			private boolean first;
			private int modIdx = -1;

			public ExprElement(String value) {
				this.value = value;
			}
			
			public ExprElement(String value, int idx) {
				this.value = value;
				this.modIdx = idx;
			}
			
			public ExprElement(int type, String value) {
				this.type = type;
				this.value = value;
			}
			
			public ExprElement(int type, String value, int idx) {
				this.type = type;
				this.value = value;
				this.modIdx = idx;
			}
			
			public ExprElement setFirst() {
				first = true;
				return this;
			}
			
			public int getModifierIndex() {
				return modIdx;
			}
			
			public boolean isKey() {
				return type == 0;
			}
			
			public boolean isClass() {
				return type == 1;
			}
			
			public String getValue() {
				return value;
			}

			public boolean isFirstDefinedElement() {
				return first;
			}
		}
		
		/**
		 * Renders the traced value with modifiers 0 through chainIdx as Java-like tokens, stopping
		 * at the first open slot. Casts and static methods wrap tokens in front; array indexes and
		 * fields append. For example, parameter 1 cast to T and then field f gives "((T) p1).f",
		 * and array index -1 renders as "[length-1]".
		 */
		public ExprElement[] getModifierChainExpression(int chainIdx, boolean view) {
			List<ExprElement> chain = new ArrayList<ExprElement>();
			if (getParameterIndex() == 0) {
				if (view) {
					chain.add(new ExprElement(0, "this").setFirst());
				} else {
					if (isConstructor()) {
						chain.add(new ExprElement(0, "new"));
						chain.add(new ExprElement(" "));
						chain.add(new ExprElement(1, getClassDef()).setFirst());
						chain.add(new ExprElement("(...)"));
					} else {
						chain.add(new ExprElement("obj").setFirst());
					}
				}
			} else if (getParameterIndex() == -2){
				if (view) {
					chain.add(new ExprElement("obj"));
					chain.add(new ExprElement("."));
					chain.add(new ExprElement(2, getMethodDef()).setFirst());
					chain.add(new ExprElement("("));
					int length = getParameters().length;
					for (int i = 1; i <= length; i++) {
						chain.add(new ExprElement("p" +i));
						if (i<length) {
							chain.add(new ExprElement(", "));
						}
					}
					chain.add(new ExprElement(")"));
				} else {
					chain.add(new ExprElement(2, getMethodDef()).setFirst());
					chain.add(new ExprElement("(...)"));
				}
			} else {
				chain.add(new ExprElement(3, "p" +getParameterIndex()).setFirst());
			}

			for (int i=0; i<=chainIdx; i++) {
				ModifierSpec mod = modChain.get(i);
				if (mod == null) {
					// open elements chain
					break;
				}
				
				if (mod.isCast()) {
					chain.add(0, new ExprElement(" "));
					chain.add(0, new ExprElement(")"));
					chain.add(0, new ExprElement(1, mod.getReturnType(), i));
					chain.add(0, new ExprElement("("));
					chain.add(0, new ExprElement("("));
					
					chain.add(new ExprElement(")"));
				} else if (mod.isStaticMethod()) {
					if (mod.getCastedStaticMethodParameterType() != null) {
						chain.add(0, new ExprElement(")"));
						chain.add(0, new ExprElement(1, mod.getCastedStaticMethodParameterType()));
						chain.add(0, new ExprElement("("));
					}
					chain.add(0, new ExprElement("("));
					chain.add(0, new ExprElement(mod.getMethodName(), i));
					chain.add(0, new ExprElement("."));
					chain.add(0, new ExprElement(1, mod.getMethodClass()));
					chain.add(new ExprElement(")"));
				} else if (mod.isArrayIdx()) {
					chain.add(new ExprElement("["));
					if (mod.getArrayIndex() < 0) {
						chain.add(new ExprElement("length" +String.valueOf(mod.getArrayIndex()), i));
					} else {
						chain.add(new ExprElement(String.valueOf(mod.getArrayIndex()), i));
					}
					
					chain.add(new ExprElement("]"));
				} else {
					chain.add(new ExprElement("."));
					chain.add(new ExprElement(modChain.get(i).getExpression(), i));
				}
			}
			
			return chain.toArray(new ExprElement[chain.size()]);
		}
	}
	
	/**
	 * One-pixel margins and the child's background make the frame look like a thin border around
	 * the child.
	 */
	static void setStyle(ViewForm frm, Control child, Object layoutData) {
        frm.setLayoutData(layoutData);
        frm.marginWidth = 1;
        frm.marginHeight = 1;
        frm.setBackground(child.getBackground());
        frm.setContent(child);
	}
	
	/**
	 * Returns the font in use before the call. The bold font copies the name and height of the
	 * first FontData and is disposed together with the control.
	 */
	static Font setBoldFont(Control control) {
		Font result = control.getFont();
		FontData parentFontData = control.getFont().getFontData()[0];
		FontData[] fontData = { new FontData(parentFontData.getName(), parentFontData.getHeight(), SWT.BOLD)};
		
		final Font boldFont= new Font(control.getDisplay(), fontData);
		control.setFont(boldFont);
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
        
        return result;
	}
	
	/**
	 * size is added to the current height and flags set the style; for example, height 9 with size
	 * 2 gives 11.
	 */
	static Font setFontStyle(Control control, int flags, int size) {
		Font result = control.getFont();
		FontData parentFontData = control.getFont().getFontData()[0];
		FontData[] fontData = { new FontData(parentFontData.getName(), parentFontData.getHeight()+size, flags)};
		
		final Font boldFont= new Font(control.getDisplay(), fontData);
		control.setFont(boldFont);
		
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
        
        return result;
	}

	/**
	 * Matches exact names of the eight non-void primitives, so "void" and boxed types return
	 * false.
	 */
	public static boolean isTraceablePrimitive(String type) {
		if (type.equals("int") ||
			type.equals("boolean") ||
			type.equals("double") ||
			type.equals("float") ||
			type.equals("char") ||
			type.equals("long") ||
			type.equals("short") ||
			type.equals("byte")
		){
			return true;
		}
		
		return false;
	}
	
	/**
	 * The width hint comes from the dialog font's metrics, converted from dialog units, but never
	 * drops below the control's preferred width. The GC is disposed as soon as the metrics are
	 * read.
	 */
	protected static void setWidthLayoutData(Control control, GridData data, int units) {
		GC gc= new GC(control);
		gc.setFont(JFaceResources.getDialogFont());
		FontMetrics fontMetrics= gc.getFontMetrics();
		gc.dispose();
		int widthHint= Dialog.convertVerticalDLUsToPixels(fontMetrics, units);
		
		Point minSize= control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		control.setLayoutData(data);  
	}

	/**
	 * Supplies the accessible name only for the control itself, not for its child elements.
	 */
	static void setAccsessible(final String text, Control control) {
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = text;
				}
			}
		});
	}
}
