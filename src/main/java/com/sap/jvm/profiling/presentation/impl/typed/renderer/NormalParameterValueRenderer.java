/*
 * Renders a traced parameter value and accepts two entry forms: NormalParameterValuePers, whose
 * value is a NormalClassPers, NormalMethodPers or Parameter, and NormalParameterValue, which wraps
 * a Parameter. Class and method values are handed to an owned NormalClassRenderer or
 * NormalMethodAndReceiverRenderer, whose nodes and tooltips are returned as they are. Any other
 * value is shown as text in one shared node. That node is reached through either the normal root
 * or an error-decorated root, depending on the parameter's error flag. The tooltip follows the
 * same dispatch and adds a fixed message for each listed error type.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodAndReceiver;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValuePers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalParameterValueRenderer extends EntryRendererBase
{
  private final RendererNode root;
  private final RendererNode errorRoot;
  private final TextNode value;

  private final NormalClassRenderer classRenderer;
  private final NormalMethodAndReceiverRenderer methodRenderer;

  private static final String TAG = "paramValue";
  /**
   * Evaluates to "paramValue.error"; it is used only as the decoration tag of errorRoot.
   */
  private static final String ERROR_TAG = TAG + ".error";

  public NormalParameterValueRenderer(final ModelViewer modelViewer, final RendererThemeImpl theme)
  {
    super(modelViewer, theme);
    setCombinedTexts(I18n.___2("{0} values"), I18n.___2("{0} other values"), I18n.___2("{0} skipped values"));
    value = modelViewer.newTextNode(null);
    root = theme.decorate(TAG, modelViewer, value);
    // Both roots wrap the same text node, so setting value changes what either root shows; the
    // choice of root decides only the decoration.
    errorRoot = theme.decorate(ERROR_TAG, modelViewer, value);

    // The delegate renderers are built with the same viewer and theme and are kept for this
    // renderer's lifetime.
    classRenderer = new NormalClassRenderer(modelViewer, theme);
    methodRenderer = new NormalMethodAndReceiverRenderer(modelViewer, theme);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    // Fixed sample texts; the context arguments are ignored.
    value.setText("A very long and synthetic valuevaluevaluevalue");
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    value.setText("ThisIsATypicalValueValueValue");
    return root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    // In the persisted form, class and method values are passed unchanged to the delegates.
    if (entry instanceof NormalParameterValuePers)
    {
      NormalParameterValuePers paramEntry = (NormalParameterValuePers) entry;
      if (paramEntry.getValue() instanceof NormalClassPers)
        return classRenderer.getRenderer((NormalClassPers) paramEntry.getValue(), entryContext, columnContext);
      if (paramEntry.getValue() instanceof NormalMethodPers)
        return methodRenderer.getRenderer((NormalMethodPers) paramEntry.getValue(), entryContext, columnContext);
      // Any other persisted value is cast to Parameter; a value of another type throws
      // ClassCastException.
      Parameter param = (Parameter) paramEntry.getValue();
      // Wrapping the value in a NormalParameterValue reuses its display formatting for the text.
      value.setText(new NormalParameterValue(param).getDisplayValue());
      if (param.isErrorType())
        return errorRoot;
      else
        return root;
    }

    // In the non-persisted form, class and method parameters become new NormalClass or
    // NormalMethodAndReceiver entries before delegation; the latter carries both the method and
    // its receiver class.
    NormalParameterValue paramEntry = (NormalParameterValue) entry;
    if (paramEntry.getValue() instanceof ClassParameter)
      return classRenderer.getRenderer(new NormalClass(((ClassParameter) paramEntry.getValue()).getValue()), entryContext, columnContext);
    if (paramEntry.getValue() instanceof MethodParameter)
    {
      MethodParameter methodParam = (MethodParameter) paramEntry.getValue();
      return methodRenderer.getRenderer(new NormalMethodAndReceiver(methodParam.getMethod(), methodParam.getReceiverClass()), entryContext, columnContext);
    }
    // For plain values, the text goes into the shared node and isErrorType picks errorRoot or
    // root.
    value.setText(paramEntry.getDisplayValue());
    if (paramEntry.getValue().isErrorType())
      return errorRoot;
    else
      return root;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    if (entry instanceof NormalParameterValuePers)
    {
      NormalParameterValuePers persEntry = (NormalParameterValuePers) entry;
      if (persEntry.getValue() instanceof NormalClassPers)
        return classRenderer.getToolTip((NormalClassPers) persEntry.getValue(), entryContext, columnContext);
      if (persEntry.getValue() instanceof NormalMethodPers)
        return methodRenderer.getToolTip((NormalMethodPers) persEntry.getValue(), entryContext, columnContext);
      // Reassigning entry turns the remaining persisted case into the non-persisted form, so the
      // rest of the method, including the final cast, handles both forms alike.
      entry = new NormalParameterValue((Parameter) persEntry.getValue());
    }
    NormalParameterValue paramEntry = (NormalParameterValue) entry;
    Parameter param = paramEntry.getValue();
    if (param instanceof ClassParameter)
      return classRenderer.getToolTip(new NormalClass(((ClassParameter) paramEntry.getValue()).getValue()), entryContext, columnContext);
    else if (param instanceof MethodParameter)
    {
      MethodParameter methodParam = (MethodParameter) paramEntry.getValue();
      return methodRenderer.getToolTip(new NormalMethodAndReceiver(methodParam.getMethod(), methodParam.getReceiverClass()), entryContext, columnContext);
    }
    else if (param.isErrorType())
    {
      // Each listed error type returns a fixed message; a type not listed in the switch falls
      // through to the display-value text below.
      switch (param.getType())
      {
        case CLASS_CAST_EXCEPTION:
          return I18n._t(I18n.TextType.XMSG, "A class cast exception occured during a cast specified by the modifiers");
        case ENABLE_FAILED:
          return I18n._t(I18n.TextType.XMSG, "Enabling the trace failed for at least one method");
        case EXCEPTION_DURING_CALL:
          return I18n._t(I18n.TextType.XMSG, "An exception occured during a call from one of the modifiers");
        case INDEX_OUT_OF_BOUNDS:
          return I18n._t(I18n.TextType.XMSG, "An array index was out of bounds of a [] modifier");
        case NULL:
          return I18n._t(I18n.TextType.XMSG, "The parameter to trace was null");
        case NULL_INVOCATION_DURING_CALL:
          return I18n._t(I18n.TextType.XMSG, "Tried to apply a modfier for a null value");
        case UNKNOWN:
          return I18n._t(I18n.TextType.XMSG, "The method was already active when the trace was enabled, so the parameter value could not be determined");
      }
    }

    String valueStr = paramEntry.getDisplayValue();
    // An empty display value gives "No value"; otherwise the display value fills the '{0}' of the
    // message.
    return valueStr.length() == 0 ? I18n.___2("No value") : I18n.___2("Parameter value '{0}'", ((NormalParameterValue) entry).getDisplayValue());
  }
}
