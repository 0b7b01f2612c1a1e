/*
 * Lets the user type the method whose parameters are traced and keeps the shared MPTDefinition in
 * step with that text. Each edit goes through validateMethodSpec, which parses it with the method
 * validator, marks the error range, stores the recognized parts in the definition and then asks
 * the wizard to revalidate the whole definition for messages and page completeness. The two search
 * controllers pick the part being edited and start a package, type or method search.
 * SearchListener writes the chosen proposal back into the editor and validates again. A spec
 * counts as static only while it matches the text last produced by accepting a static method
 * proposal.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.InputMethodDefValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidator.ContentType;
import com.sap.jvm.profiling.snapshot.filter.InputValidator.InputPart;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterValidatorFactory;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.MPTDefinition;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.ValidationState;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchJob;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Method;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Package;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Type;
import com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor.MarkType;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor.SearchController;
import com.sap.jvm.profiling.ui.text.TextProposalsController;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public class MethodParameterWizardMethodPage extends MethodParameterWizardPage {

  /**
   * Shared with the wizard and the index view; this page writes the method definition, the static
   * flag and the found return type into it.
   */
  private MPTDefinition mptDef;
  private ProfilingSearchProposalsTextEditor methodEditor;
  /**
   * The validator keeps the results of the last process call (parts, error range, completeness),
   * so readers of it rely on validateMethodSpec having run on the current text.
   */
  private InputMethodDefValidator methodValidator = MethodParameterValidatorFactory.getMethodValidator();
  private IAction contentAssistAction;
  private IHandlerActivation contentAssistHandlerActivation;
  private MethodParameterIndexView methodParamIndexView;
  /**
   * validateMethodSpec marks the method static only when the spec equals this text exactly, so any
   * later edit to the spec clears the static flag.
   */
  private String lastStaticValidatedSpec;
  /**
   * One-shot flag: the next validateMethodSpec asks the definition to propose a static selection
   * and then clears it.
   */
  private boolean proposeMptSelection;
  
  protected MethodParameterWizardMethodPage(MPTDefinition mptDef, MPTNameProvider nameProvider) {
    super(I18n._ts(TextType.XMSG, "Method Definition Page"));
    this.mptDef = mptDef;
    // The provider's initial name replaces any name the definition already had.
    this.mptDef.setName(nameProvider.getInitialName());
    // Seeding with the same text the editor starts with keeps an existing static method static
    // through the first validation in createControl.
    if (mptDef.isStaticMethod()) {
      lastStaticValidatedSpec = mptDef.getMethodDefinition(false);
    }
    setTitle(I18n._ts(TextType.XMSG, "Create or edit the method parameter definition"));
    setMessage(I18n._ts(TextType.YMSG, "Specify the method to trace."));
  }

  @Override
  public void pageOpened() {
    // Completeness on entry needs both a valid name and a valid method definition, taken from a
    // fresh validation of the whole definition.
    ValidationState state = ((MethodParameterWizard)getWizard()).validateMptDefinition();
    setErrorMessage(state.getErrorMsg());
    setMessage(state.getWarningMsg());
    setPageComplete(state.isValidName() && state.isValidMehodDefinition());
  }

  @Override
  protected void pageValidated(ValidationState state) {
    // Here completeness depends on the parameter selection and its modifiers; the index view only
    // exists after createControl.
    setPageComplete(state.isValidMptSelection() && state.isValidMptSelectionForModifiers());
    methodParamIndexView.updateView();
  }

  @Override
  public void dispose() {
    super.dispose();
  }
  
  public void createControl(Composite parent) {
    Composite mainCmp = new Composite(parent, SWT.NONE);
    mainCmp.setLayout(new GridLayout());
    setControl(mainCmp);

    Label lbl = new Label(mainCmp, SWT.NONE);
    lbl.setText(I18n._ts(TextType.XFLD, "Method to trace:"));
    lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    MethodParameterWizard.setFontStyle(lbl, SWT.BOLD,-1);
    
    methodEditor = new ProfilingSearchProposalsTextEditor(mainCmp, 8390660, null, "  e.g: java.util.HashMap.put(Object, Object) ");
    methodEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    // The editor starts with the definition's current method text, and typing is routed to the
    // input search controller.
    methodEditor.setText(mptDef.getMethodDefinition(false));
    methodEditor.setSearchController(new MethodEditorInputSearchController(), null);
    // The content-assist key binding is active only while the editor's text control has focus.
    methodEditor.getTextControl().addFocusListener(new FocusListener() {
      
      public void focusLost(FocusEvent e) {
        disableContentAssist();
      }
      
      public void focusGained(FocusEvent e) {
        activateContentAssist();
      }
    });
    
    // let tab traversal (next and previous) leave the method editor
    methodEditor.getTextControl().addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        if( e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS ) {
          e.doit = true;
        }
      }
    });

    Composite cmp = new Composite(mainCmp, SWT.NONE);
    cmp.setLayout(new FillLayout());
    cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // The index view shares this page's definition and wizard.
    methodParamIndexView = new MethodParameterIndexView(mptDef, cmp, (MethodParameterWizard) getWizard());
    methodParamIndexView.createControl();

    // Validating the initial text fills the definition and sets the marks and messages before the
    // user types.
    validateMethodSpec(methodEditor.getText());
  }

  /**
   * The action is built once and reused, but each focus gain creates a new activation of the
   * standard content-assist command, limited to this page's shell; outside a running workbench
   * nothing is bound.
   */
  private void activateContentAssist() {
    if (PlatformUI.isWorkbenchRunning()) {
      if (contentAssistAction == null) {
        contentAssistAction = new Action() {
          public void run() {
            showCurretOffsetContentAssist();
          }
        };
      }
      String commandId = "org.eclipse.ui.edit.text.contentAssist.proposals";
      IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
      IHandler proposalsHandler = new ActionHandler(contentAssistAction);
      contentAssistHandlerActivation = service.activateHandler(commandId, proposalsHandler, new ActiveShellExpression(getShell()));
    }
  }
  
  private void disableContentAssist() {
    // Only the most recent activation is deactivated, and the field keeps its old value
    // afterwards.
    if (PlatformUI.isWorkbenchRunning() && contentAssistHandlerActivation != null) {
      IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
      service.deactivateHandler(contentAssistHandlerActivation);
    }
  }
  
  /**
   * Re-parses first so the recognized parts match the text, then offers proposals for the first
   * part whose range holds the caret, using the text from the part start up to the caret; for a
   * part "java.util.Has" at 0 with length 13 and the caret at 9, the prefix is "java.util". A
   * caret right at the part end (13) still matches; if no part matches, nothing is shown.
   */
  private void showCurretOffsetContentAssist() {
    validateMethodSpec(methodEditor.getText());
    InputPart[] parts = methodValidator.getRecognizedParts();
    int curret = methodEditor.getTextControl().getCaretOffset();
    for (InputPart part : parts) {
      if (part.getStart() <= curret && curret - part.getStart() <= part.getLength()) {
        methodEditor.provideProposals(part.getContent().substring(0, curret - part.getStart()), new MethodEditorContentAssistSearchController(part, parts));
        break;
      }
    }
  }
  
  /**
   * Validates the static modifier and the currently edited signature.
   * @return true if the edited signature was validated successfully
   */
  private boolean validateMethodSpec(String spec) {
    // The static flag is recomputed on every validation from lastStaticValidatedSpec.
    mptDef.setStaticMethod(spec.equals(lastStaticValidatedSpec));
    methodValidator.process(spec);

    // Old marks are cleared first, so at most the current error mark remains.
    methodEditor.resetMarks(); // removes all marks
    if (!methodValidator.isValidInput()) {
      // set error mark
      methodEditor.markError(methodValidator.getErrStart(), methodValidator.getErrLength());
    }
    // A provisional value only; the wizard state further down sets the final one.
    setPageComplete(methodValidator.isInputComplete());

    // now update data model
    InputPart[] parts = methodValidator.getRecognizedParts();
    // Complete input hands over the validator's parts; partial input hands over a clone of each
    // part instead.
    if (methodValidator.isInputComplete()) {
      // take all
      mptDef.setMethodDef(parts, false);
    } else {
      // partial match
      InputPart clonedParts[] = new InputPart[parts.length];
      for (int i = 0; i < clonedParts.length; i++) {
        clonedParts[i] = parts[i].clone();
      }
      mptDef.setMethodDef(clonedParts, false);
    }

    // Only a non-blank validator message is shown, and the wizard state below sets the error
    // message again.
    String error = methodValidator.getErrorMessage();
    if (error != null && error.trim().length() > 0) {
      setErrorMessage(error);
    }
    
    // This runs after setMethodDef so the proposal is based on the new method definition.
    if (proposeMptSelection) {
      mptDef.proposeStaticMethodSelection();
      proposeMptSelection = false;
    }
    
    ValidationState state = ((MethodParameterWizard)getWizard()).validateMptDefinition();
    setErrorMessage(state.getErrorMsg());
    setMessage(state.getWarningMsg());
    // Final completeness needs a defined method and a valid method definition according to the
    // wizard.
    setPageComplete(state.isMethodDefined() && state.isValidMehodDefinition());
    
    // The result reflects the validator's parse of the spec, not the wizard's validation state.
    return methodValidator.isValidInput();
  }
  
  public boolean isMethodDefinitionComplete() {
    return methodValidator.isInputComplete();
  }
  
  public boolean isMethodDefined() {
    // True when the validator's last input has any non-whitespace character.
    return methodValidator.getInput().trim().length() > 0;
  }

  /**
   * The search controller implementation
   */
  private class MethodEditorInputSearchController implements SearchController {
    /**
     * Runs as the user types. For a class part it searches packages while the text before the
     * caret is no longer than the index of the part's last dot, and types after that: with
     * "java.util.HashMap" the last dot is at 9, "java.ut" (7) searches packages and "java.util.Ha"
     * (12) searches types. A part without a dot gives -1, so it always searches types. A caret
     * past the part's content starts no search.
     */
    public void searchFor(ProfilingTypeSearchJob searchJob, String searchPattern, TextProposalsController proposalsController) {
      validateMethodSpec(searchPattern);
      
      InputPart changedPart = findChangedMethodSpecPart();
      if (changedPart != null) {
        SearchListener propsSearchHandler = new SearchListener(methodEditor.getText(), changedPart, proposalsController);
        if (changedPart.getContentType() == ContentType.CLASS_DEF) {
          int packidx = changedPart.getContent().lastIndexOf('.');
          int curret = methodEditor.getTextControl().getCaretOffset();
          int offset = curret - changedPart.getStart();
          if (offset > changedPart.getContent().length()) {
            return;
          }
          String searchP = changedPart.getContent().substring(0, offset).trim();
          if (searchP.length() <= packidx) {
            changedPart = new InputPart(searchP, changedPart.getStart(), packidx);
            propsSearchHandler = new SearchListener(methodEditor.getText(), changedPart, proposalsController);
            searchJob.searchForPackages(searchP, propsSearchHandler);
          } else {
            changedPart = new InputPart(searchP, changedPart.getStart(), changedPart.getLength());
            propsSearchHandler = new SearchListener(methodEditor.getText(), changedPart, proposalsController);
            searchJob.searchForTypes(searchP, propsSearchHandler);
          }
        } else if (changedPart.getContentType() == ContentType.NAME_DEF) {
          // A dotted name could be a class or a method, so both searches report to the same
          // listener.
          searchJob.searchForTypes(changedPart.getContent(), propsSearchHandler);
          searchJob.searchForMethods(changedPart.getContent(), propsSearchHandler);
        } else{
          searchJob.searchForMethods(changedPart.getContent(), propsSearchHandler);
        }
      }
    }
    
    /**
     * True when the method-name part now reads "<init>" and used to read the class's simple name;
     * with class "java.util.HashMap" and old method text "HashMap", turning it into "<init>" is
     * not handled as a method-name edit. Needs at least two parts.
     */
    private boolean isConstructorAdapted(InputPart[] parts) {
      // method name being edited, but previous style
      String methodName = parts[1].getContent();
      if (methodName == null) {
        return false;
      }
      String className = parts[0].getContent();
      if (className == null) {
        return false;
      }
      int idx = className.lastIndexOf('.') + 1;
      className = idx > 0 ? className.substring(idx) : className;
      return methodName.equals("<init>") && className.equals(parts[1].getOldContent());
    }

    /**
     * Returns the first changed part in a fixed priority order: class or method prefix, return
     * class (part 2), then parameters (3 and up). It reads parts 1 and 2 whenever any part exists.
     */
    private InputPart findChangedMethodSpecPart() {
      InputPart[] parts = methodValidator.getRecognizedParts();
      if (parts != null && parts.length > 0) {
        InputPart result = new InputPart();
        if (methodValidator.getInput().equals(parts[1].getContent())) {
          // no class name has been specified, this method does define a class as prefix
          // 1. class name edited
          if (parts[0].hasChanged()) {
            result.update(parts[0], ContentType.CLASS_DEF);
            return result;
          }
          // 2. user type parts[1]. and we already have a prefix class that changed since parts[0] is now part of parts[1] - get the package instead
          if (parts[1].hasChanged()) {
            result.update(parts[0], ContentType.CLASS_DEF);
            return result;
          }
        } else {
          // parts[1] is part of the class spec - make sure that parts[0].parts[1] is one part to pass to the search engine
          // since parts[0].parts[1] changed also when either 1 or 2 has been changed.
          
          // 1. method name edited which is prefixed by a class name
          if (parts[1].hasChanged() && !isConstructorAdapted(parts)) {
            // Joins class and method into one search range: "java.util.HashMap" at 0 with length
            // 17 plus "put" with length 3 gives "java.util.HashMap.put", start 0, length 21.
            result.update(parts[0].getContent() + '.' + parts[1].getContent(), parts[0].getStart(), parts[0].getLength()+1+parts[1].getLength(), ContentType.NAME_DEF);
            return result;
          }
          // 2. class name edited
          if (parts[0].hasChanged()) {
            result.update(parts[0], ContentType.CLASS_DEF);
            return result;
          }
        }
        
        // 3. return class name
        if (parts[2].hasChanged()) {
          result.update(parts[2], ContentType.CLASS_DEF);
          return result;
        }
        
        // 4. parameter class names
        for (int i = 0; i < parts.length - 3; i++) {
          int idx = 3 + i;
          if (parts[idx].hasChanged()) {
            result.update(parts[idx], ContentType.CLASS_DEF);
            return result;
          }
        }
      }
      // Null when there are no parts or none has changed, so searchFor does nothing.
      return null;
    }
  }

  /**
   * The search controller implementation for content assist
   */
  private class MethodEditorContentAssistSearchController implements SearchController {
    /**
     * Fixed when content assist is invoked: the part under the caret and all recognized parts at
     * that moment.
     */
    private InputPart parts[];
    private InputPart part;
    public MethodEditorContentAssistSearchController(InputPart part, InputPart[] parts) {
      this.part = part;
      this.parts = parts;
    }
    /**
     * A method-name part searches methods as class plus typed pattern, and the replacement range
     * runs from the class start to the end of the method name: class at 0, name at 18 with length
     * 3 gives length 21. Class parts use the same package-or-type split on the pattern length as
     * the input controller. Other part types start no search.
     */
    public void searchFor(ProfilingTypeSearchJob searchJob, String searchPattern, TextProposalsController proposalsController) {
      InputPart pattern = null;
      if (part.getContentType()==ContentType.METHOD_NAME) {
        pattern = new InputPart(parts[0].getContent()+'.'+parts[1].getContent(), parts[0].getStart(), parts[1].getStart()+parts[1].getLength() - parts[0].getStart());
        SearchListener propsSearchHandler = new SearchListener(methodEditor.getText(), pattern, proposalsController);
        searchJob.searchForMethods(parts[0].getContent()+'.'+searchPattern, propsSearchHandler);
      } else if (part.getContentType() == ContentType.METHOD_CLASS || part.getContentType()==ContentType.RETURN_CLASS || part.getContentType()==ContentType.PARAM_CLASS) {
        int idx = part.getContent().lastIndexOf('.');
        if (searchPattern.length() <= idx) {
          pattern = new InputPart(searchPattern, part.getStart(), idx);
          SearchListener propsSearchHandler = new SearchListener(methodEditor.getText(), pattern, proposalsController);
          searchJob.searchForPackages(searchPattern, propsSearchHandler);
        } else {
          pattern = new InputPart(searchPattern, part.getStart(), part.getLength());
          SearchListener propsSearchHandler = new SearchListener(methodEditor.getText(), pattern, proposalsController);
          searchJob.searchForTypes(searchPattern, propsSearchHandler);
        }
      }
    }
  }
  
  /**
   * The search listener implementation
   */
  private class SearchListener extends ProfilingTypeSearchListener implements ContentProposalsDialogListener {
    
    /**
     * Caret position restored after a proposal is accepted.
     */
    int carretPos = 0;
    /**
     * Working text; only accepted proposals update it.
     */
    String textToChange;
    InputPart part;
    TextProposalsController propsDlg;
    boolean packageChanged;
    
    private SearchListener(String text, InputPart part, TextProposalsController propsDlg) {
      this.textToChange = text;
      this.part = part;
      this.propsDlg = propsDlg;
      // Removing the other listeners means only the newest search's listener gets dialog events.
      this.propsDlg.removeAllProposalsDialogListeners();
      this.propsDlg.addProposalsDialogListener(this);
    }
    
    protected TextProposalsController getPropsDialog() {
      return propsDlg;
    }

    /**
     * Applies the selected proposal to the text; the result is only kept when <code>change</code> is set.
     * @return always <code>0</code>
     */
    public int replace(Object selection, boolean change) {
      // A method replaces the whole text with its full name and puts the caret at its end. A type
      // or package replaces only its part's range when the text is longer than the part:
      // "HashM.put(Object, Object)" with the part at 0, length 5, and type "java.util.HashMap"
      // becomes "java.util.HashMap.put(Object, Object)" with the caret at 17.
      String paste = textToChange;
      int replacedCarret = 0;
      String foundReturnType = "";
      boolean foundStaticMethod = false;
      if (selection instanceof Method) {
        Method method = (Method)selection;
        paste = method.getFullQualifiedName();
        replacedCarret = paste.length();
        // Marks are set even for previews, so the editor highlights the range a selection would
        // replace.
        methodEditor.markModifyPart(0, textToChange.length(), MarkType.METHOD);
        foundStaticMethod = method.isStatic();
        foundReturnType = method.getReturnType();
      } else if (selection instanceof Type) {
        paste = ((Type)selection).getFullQualifiedName();
        replacedCarret = paste.length();
        if (textToChange.length() > this.part.getLength()) {
          StringBuilder txt = new StringBuilder(textToChange.substring(0, part.getStart()));
          txt.append(paste);
          replacedCarret = txt.length();
          txt.append(textToChange.substring(part.getStart()+part.getLength()));
          paste = txt.toString();
        }
        methodEditor.markModifyPart(part.getStart(), part.getLength(), MarkType.CLASS);
      } else if (selection instanceof Package) {
        paste = ((Package)selection).getPackageName();
        replacedCarret = paste.length();
        if (textToChange.length() > this.part.getLength()) {
          StringBuilder txt = new StringBuilder(part.getStart() > 0 ? textToChange.substring(0, part.getStart()) : "");
          txt.append(paste);
          replacedCarret = txt.length();
          // When packageChanged is set, the kept tail starts at the part's last dot instead of the
          // part's end.
          int sub = packageChanged ? part.getStart() + part.getContent().lastIndexOf('.') : part.getStart()+part.getLength(); 
          txt.append(textToChange.substring(sub));
          paste = txt.toString();
        }
        methodEditor.markModifyPart(part.getStart(), part.getLength(), MarkType.PACKAGE);
      }
      // Previews leave the working text, the caret and the static state unchanged.
      if (change) {
        // remember the replaced text in case it has been changed caused by a selection change event
        textToChange = paste;
        carretPos = replacedCarret;
        mptDef.setFoundReturnType(foundReturnType);
        // Accepting a static method remembers the resulting text and requests a static selection
        // proposal on the next validation; any other accepted proposal clears the static state.
        if (foundStaticMethod) {
          lastStaticValidatedSpec = textToChange;
          proposeMptSelection = true;
        } else {
          lastStaticValidatedSpec = null;
        }
      }
      return 0;
    }

    public void dialogClosed() {
      // Validates the working text, which is still the text captured when the listener was made if
      // nothing was accepted.
      validateMethodSpec(textToChange);
    }

    public void dialogOpened() {
      // Overwritten by the next accepted replace, which sets the caret from the replacement.
      carretPos = methodEditor.getTextControl().getCaretOffset();
    }

    public void itemSelected(String text, Object data) {
      // Replace runs first so the text and static state are set before validation, then the editor
      // text and caret are updated.
      replace(data, true);
      validateMethodSpec(textToChange);
      methodEditor.setText(textToChange);
      methodEditor.getTextControl().setCaretOffset(carretPos);
    }

    public void itemSelectionChanged(String text, Object data) {
      // A preview only: marks update, text stays.
      replace(data, false);
    }
  }
  
  public interface MPTNameProvider {
    public String getInitialName();
    public String getInitialDescription();
  }
}
