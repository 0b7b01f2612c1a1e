/*
 * Builds a scrollable wizard panel where the user picks which part of a traced method is used:
 * 'this' (index 0), parameter pN (index N) or the return value (index -2) with an editable return
 * class. Each choice is written into the shared MPTDefinition, after which the wizard validates
 * the definition, the page's error and warning messages are set, and the method info label is
 * redrawn. createControl must run first to build the widgets; updateView then rebuilds the
 * parameter radios and matches the controls to the current definition (it hides the return part
 * for constructors and shows a warning for static methods).
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.MPTDefinition;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.ValidationState;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizardProposalsEditorController.ValidationListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * View to select which part of the traced method (this, a parameter or the return value) is used.
 */
public class MethodParameterIndexView {

  private MethodParameterWizard                    wizard;
  private Composite                                parent;
  private MPTDefinition                            mptDef;
  /** the info label */
  private MethodParameterWizardViewMethodInfo      methodInfo;
  /** the editor for the custom return value */
  private MethodParameterWizardClassEditor         returnClassEditor;
  /** the button for selecting to activate the return value editor */
  private Button                                   butReturnType;
  /** the button for selecting the this parameter */
  private Button                                   butThisType;
  /** information for static methods */
  private Composite                                cmpThisWarning;
  /** the dynamically created buttons for parameters */
  private Button[]                                 butParameters;
  /** a helper composite to layout parameters vertically */
  private Composite                                cmpParameters;
  /** the composite that contain all the different selection abilities */
  private Composite                                cmpTypes;
  /** the total main composite */
  private Composite                                mainCmp;
  /** the scrolling composite */
  private ScrolledComposite                        scrollCmp;

  /** generic selection listener to listen for activation changed of custom buttons */
  final SelectionListener selectionListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Events from radios that are being deselected are ignored; a null event is a refresh from
      // updateView that records the current selection without validating.
      if (e != null && (!((Button) e.widget).getSelection())) {
        return;
      }
      if (e != null) {
        // The radios sit in different parent composites (cmpThis, cmpParameters, cmpTypes), and
        // SWT only groups radios that share a parent, so the listener clears the others itself.
        butThisType.setSelection(butThisType == e.widget);
        butReturnType.setSelection(butReturnType == e.widget);
        returnClassEditor.setEnabled(butReturnType.getSelection());
        if (butParameters != null) {
          for (Button but : butParameters) {
            but.setSelection(but == e.widget);
          }
        }
      }
      if (butReturnType.getSelection()) {
        mptDef.setFoundReturnType(returnClassEditor.getText());
        // -2 marks the return value, and the editor's current text is taken as the found return
        // type.
        mptDef.setParameterIndex(-2);
      } else {
        // Keeps the editor disabled whenever the return radio is off, on refreshes as well.
        returnClassEditor.setEnabled(false);
      }
      if (butThisType.getSelection()) {
        mptDef.setParameterIndex(0);
      }
      // Parameter indices are 1-based: the second button (i = 1) sets index 2. On a null event the
      // index stays as createParameters left it.
      if (e != null && butParameters != null) {
        Button selectedBut = (Button) e.widget;
        for (int i = 0; i < butParameters.length; ++i) {
          if (selectedBut == butParameters[i]) {
            mptDef.setParameterIndex(i + 1);
          }
        }
      }
      // Validation runs only for user events; a refresh passes null to the info label.
      ValidationState state = null;
      if (e != null) {
        state = validatePageState();
      }
      methodInfo.recreateMethodInfo(state);
      parent.layout(true, true);
    }
  };

  private ValidationState validatePageState() {
    // When validateModifiers returns true, the info label is redrawn here as well as by the
    // caller.
    boolean invalidChainTail = mptDef.validateModifiers();
    ValidationState state = wizard.validateMptDefinition();
    if (invalidChainTail) {
      methodInfo.recreateMethodInfo(state);
    }
    // The wizard's current page may be null, and in that case no messages are set.
    WizardPage page = (WizardPage) wizard.getContainer().getCurrentPage();
    if (page != null) {
      page.setErrorMessage(state.getErrorMsg());
      page.setMessage(state.getWarningMsg());
    }
    return state;
  }

  protected MethodParameterIndexView(MPTDefinition mptDef, Composite parent, MethodParameterWizard wizard) {
    this.mptDef = mptDef;
    this.parent = parent;
    this.wizard = wizard;
  }

  /**
   * createParameters runs first because it clamps the parameter index and syncs the 'this' and
   * return radios; the null-event pass then writes the resulting selection into the definition.
   */
  public void updateView() {
    createParameters();
    updateReturnType();
    updateThisType();
    selectionListener.widgetSelected(null);
    parent.layout(true, true);
    // The preferred height plus 20 pixels of padding is the scroll minimum.
    final int height = cmpTypes.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 20;
    scrollCmp.setMinHeight(height);
  }

  public void createControl() {
    /** create the main container */
    mainCmp = new Composite(parent, SWT.NONE);
    /** use default layout from wizard */
    GridLayout mainLayout = new GridLayout();
    mainLayout.marginWidth = 0;
    mainCmp.setLayout(mainLayout);
    /** adds an info label above the combination */
    Composite cmp = new Composite(mainCmp, SWT.BORDER | SWT.FLAT | SWT.WRAP);
    cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    cmp.setLayout(new FillLayout());
    // The info label fills a bordered composite above the scroll area.
    methodInfo = new MethodParameterWizardViewMethodInfo(cmp);
    methodInfo.setMPTDefinition(mptDef);

    /** surround the interface with a frame, to make it scrollable */
    scrollCmp = new ScrolledComposite(mainCmp, SWT.BORDER | SWT.FLAT | SWT.V_SCROLL);
    scrollCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    scrollCmp.setExpandHorizontal(true);
    scrollCmp.setExpandVertical(true);
    /** container to for the combination */
    cmpTypes = new Composite(scrollCmp, SWT.NONE);
    cmpTypes.setLayout(new GridLayout(2, false));
    scrollCmp.setContent(cmpTypes);

    /** create the this part */
    Composite cmpThis = new Composite(cmpTypes, SWT.NONE);
    cmpThis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    GridLayout gLayout = new GridLayout(2, false);
    gLayout.marginWidth = 0;
    gLayout.horizontalSpacing = 0;
    cmpThis.setLayout(gLayout);
    butThisType = new Button(cmpThis, SWT.RADIO);
    butThisType.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
    butThisType.setText(I18n._tss(TextType.XRBL, "method trace part ...", "this"));
    MethodParameterWizard.setAccsessible(butThisType.getText() + ',' + butThisType.getText(), butThisType);
    /** add text that warning is printed at a static method */
    RowLayout rLayout = new RowLayout();
    rLayout.marginWidth = 0;
    rLayout.spacing = 0;
    cmpThisWarning = new Composite(cmpThis, SWT.NONE);
    cmpThisWarning.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
    cmpThisWarning.setLayout(rLayout);
    final Color clLabel = cmpThisWarning.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
    // The italic font is derived from the first FontData of the composite's current font.
    FontData fData = cmpThisWarning.getFont().getFontData()[0];
    fData.setStyle(SWT.ITALIC);
    Font fLabel = new Font(cmpThis.getDisplay(), fData);
    Label lblThisWarning = new Label(cmpThisWarning, SWT.NONE);
    lblThisWarning.setText(" ("); //$NON-NLS-1$
    lblThisWarning.setFont(fLabel);
    lblThisWarning.setForeground(clLabel);
    lblThisWarning = new Label(cmpThisWarning, SWT.NONE);
    lblThisWarning.setImage(ProfilingIconsPlugin.getImage("decorators/warning.gif")); //$NON-NLS-1$
    lblThisWarning = new Label(cmpThisWarning, SWT.NONE);
    lblThisWarning.setFont(fLabel);
    lblThisWarning.setForeground(clLabel);
    lblThisWarning.setText(I18n._tss(TextType.XRBL, "method trace part ...", "Using 'this' parameter in static methods has no effect!"));
    lblThisWarning.setFont(fLabel);
    lblThisWarning.setForeground(clLabel);
    lblThisWarning = new Label(cmpThisWarning, SWT.NONE);
    lblThisWarning.setText(")"); //$NON-NLS-1$
    lblThisWarning.setFont(fLabel);
    lblThisWarning.setForeground(clLabel);

    /** create the parameter part */
    cmpParameters = new Composite(cmpTypes, SWT.NONE);
    cmpParameters.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
    RowLayout layout = new RowLayout(SWT.VERTICAL);
    layout.marginLeft = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    cmpParameters.setLayout(layout);

    /** create the return part */
    butReturnType = new Button(cmpTypes, SWT.RADIO);
    butReturnType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    butReturnType.setText(I18n._tss(TextType.XRBL, "method trace part ...", "Return Value"));
    MethodParameterWizard.setAccsessible(butReturnType.getText(), butReturnType);

    /** update all parameters */
    createParameters();

    /** create the return type editor */
    final Composite retClassCmp = new Composite(cmpTypes, SWT.NONE);
    retClassCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    // The editor starts with the definition's return class.
    returnClassEditor = new MethodParameterWizardClassEditor(retClassCmp, mptDef.getReturnClassDef());

    // Clicking the editor selects the return radio and sends a synthetic event through the same
    // listener, so it takes the same path as a real click before the editor gets focus.
    returnClassEditor.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        Event ev = new Event();
        ev.widget = butReturnType;
        butReturnType.setSelection(true);
        selectionListener.widgetSelected(new SelectionEvent(ev));
        returnClassEditor.forceFocus();
      }
    });

    // While the typed class is stored and validated, stopReturnTypeUpdate makes updateReturnType
    // return early; the finally block clears the flag even if validation throws.
    returnClassEditor.setValidationListener(new ValidationListener() {
      @Override
      public void validated(boolean isValid) {
        try {
          stopReturnTypeUpdate = true;
          mptDef.setFoundReturnType(returnClassEditor.getText());
          ValidationState state = validatePageState();
          methodInfo.recreateMethodInfo(state);
        } finally {
          stopReturnTypeUpdate = false;
        }
      }
    });

    /** initialize the selection */

    butThisType.setSelection(true);
    // 'this' starts selected; createParameters may have selected a parameter radio, which lies in
    // another composite.
    butReturnType.setSelection(false);

    /** registers the generic selection listener for all custom buttons */
    butThisType.addSelectionListener(selectionListener);
    butReturnType.addSelectionListener(selectionListener);

    // A first minimum height from the current bounds; updateView replaces it with the preferred
    // height plus 20.
    scrollCmp.setMinHeight(cmpTypes.getBounds().height);

  }

  private void updateThisType() {
    // The warning next to 'this' is shown only for static methods.
    if (mptDef.isStaticMethod()) {
      cmpThisWarning.setVisible(true);
    } else {
      cmpThisWarning.setVisible(false);
    }
  }

  /**
   * Set only during the return editor's validation callback.
   */
  private boolean stopReturnTypeUpdate = false;

  private void updateReturnType() {
    if (stopReturnTypeUpdate) {
      return;
    }
    // Constructors have no return value, so the return radio and editor are hidden and 'this' is
    // selected if the return radio was chosen.
    if (mptDef.isConstructor()) {
      if (butReturnType.getSelection()) {
        butThisType.setSelection(true);
      }
      butReturnType.setVisible(false);
      returnClassEditor.setVisible(false);
    } else {
      butReturnType.setVisible(true);
      returnClassEditor.setVisible(true);
      // For other methods the editor text is reloaded from the definition.
      returnClassEditor.setText(mptDef.getReturnClassDef());
    }
  }

  /**
   * Recreates the radio buttons for the parameters of the method <br>
   * The user can only select one type as parameter
   */
  private void createParameters() {
    // The parameter radios are rebuilt on each call, so the old ones are disposed first.
    Control[] children = cmpParameters.getChildren();
    for (Control c : children) {
      c.dispose();
    }

    if (mptDef.anyParameters()) {
      final String[] params = mptDef.getParameters();
      // An index above the parameter count is clamped to the last parameter, e.g. index 3 with two
      // parameters becomes 2; -2 and 0 are left unchanged.
      if (mptDef.getParameterIndex() > params.length) {
        mptDef.setParameterIndex(params.length);
      }
    } else if (mptDef.getParameterIndex() > 0) {
      // Without parameters a positive index falls back to 0 ('this'), while -2 (return value) is
      // kept.
      mptDef.setParameterIndex(0);
    }
    // The 'this' and return radios follow the possibly clamped index.
    butThisType.setSelection(mptDef.getParameterIndex() == 0);
    butReturnType.setSelection(mptDef.getParameterIndex() == -2);

    if (mptDef.anyParameters()) {
      cmpParameters.setVisible(true);
      final String[] params = mptDef.getParameters();
      /** add a radio button to a container for layouting */
      butParameters = new Button[params.length];
      for (int i = 0; i < params.length; ++i) {
        Button b = new Button(cmpParameters, SWT.RADIO);
        // Labels read, for example, "p2 (int)" for a second parameter whose type text is int.
        b.setText("p" + (i + 1) + " (" + params[i] + ")"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        b.addSelectionListener(selectionListener);
        butParameters[i] = b;
        // Preselects the radio matching the 1-based index from the definition.
        if (mptDef.getParameterIndex() == i + 1) {
          b.setSelection(true);
        }
      }
    } else {
      // A null array makes the listener skip its parameter loops.
      butParameters = null;
      cmpParameters.setVisible(false);
    }
  }
}
