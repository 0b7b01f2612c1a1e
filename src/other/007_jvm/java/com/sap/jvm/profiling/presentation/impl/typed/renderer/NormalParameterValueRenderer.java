/*
 * Renders traced parameter values that arrive either as persisted entries
 * (NormalParameterValuePers) or as live NormalParameterValue entries. Class values and method
 * values are handed to an owned NormalClassRenderer and NormalMethodAndReceiverRenderer, so they
 * look like class and method entries. Any other value becomes text in one shared text node,
 * returned inside one of two theme-decorated roots; the error root is chosen when the parameter
 * reports an error type. Tooltips follow the same dispatch, with fixed messages for known error
 * kinds and otherwise the quoted display value.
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

/**
 * Implementation of the renderer for parameter value entries.
 */
public final class NormalParameterValueRenderer extends EntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	private static final String TAG = "paramValue";
	
	/**
	 * The tag used to look up the renderer theme for error entries.
	 */
	private static final String ERROR_TAG = "paramValue.error";
	
	/**
	 * The node for the value text.
	 */
	private final TextNode value;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * The root node for errors.
	 */
	private final RendererNode errorRoot;
	
	/**
	 * Renderer for class parameters.
	 */
	private final NormalClassRenderer classRenderer;
	
	/**
	 * Renderer for method and receiver parameters.
	 */
	private final NormalMethodAndReceiverRenderer methodRenderer;

	/**
	 * Creates the parameter value renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalParameterValueRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// Registers the count templates for combined, other and skipped value groups with the base
		// class.
		setCombinedTexts(I18n.___2("{0} values"),
		                I18n.___2("{0} other values"),
		                I18n.___2("{0} skipped values"),
		                viewer);
		
		// One text node backs both roots, so setting its text once is enough whichever root is
		// then returned.
		value = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, value);
		// The error root differs from the normal root only in the theme tag used for decoration.
		errorRoot = theme.decorate(ERROR_TAG, viewer, value);
		// The sub-renderers get the same viewer and theme but build their own nodes, so delegated
		// results never touch this renderer's text node.
		classRenderer = new NormalClassRenderer(viewer, theme);
		methodRenderer = new NormalMethodAndReceiverRenderer(viewer, theme);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		// Uses fixed long sample text and always returns the normal root, never the error root.
		value.setText("A very long and synthetic valuevaluevaluevalue");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		value.setText("ThisIsATypicalValueValueValue");
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
	                                ColumnContext columnContext) {
		// Persisted values are checked as class, then method. Anything else must be a Parameter,
		// or the cast throws ClassCastException.
		if (entry instanceof NormalParameterValuePers) {
			NormalParameterValuePers paramEntry = (NormalParameterValuePers) entry;
			if (paramEntry.getValue() instanceof NormalClassPers) {
				return classRenderer.getRenderer((NormalClassPers) paramEntry.getValue(), context, columnContext);
			} else if (paramEntry.getValue() instanceof NormalMethodPers) {
				return methodRenderer.getRenderer((NormalMethodPers) paramEntry.getValue(), context, columnContext);
			} else {
				Parameter param = (Parameter) paramEntry.getValue();
				// Wraps the raw parameter in a NormalParameterValue so persisted values get the
				// same display formatting as live ones.
				value.setText(new NormalParameterValue(param).getDisplayValue());
				// The root is picked after the text is set, so an error value shows its display
				// text inside the error decoration.
				if (param.isErrorType()) {
					return errorRoot;
				} else {
					return root;
				}
			}
		} else {
			// Any entry that is not persisted must be a NormalParameterValue, or the cast throws
			// ClassCastException.
			NormalParameterValue paramEntry = (NormalParameterValue) entry;
			if (paramEntry.getValue() instanceof ClassParameter) {
				// A live class parameter is converted into a NormalClass built from its value, so
				// the class renderer sees the same kind of entry it renders elsewhere.
				return classRenderer.getRenderer(new NormalClass(((ClassParameter)paramEntry.getValue()).getValue()), context, columnContext);
			} else if (paramEntry.getValue() instanceof MethodParameter) {
				MethodParameter methodParam = (MethodParameter) paramEntry.getValue();
				// The method and its receiver class are paired into a NormalMethodAndReceiver
				// before delegation.
				return methodRenderer.getRenderer(new NormalMethodAndReceiver(methodParam.getMethod(), methodParam.getReceiverClass()), context, columnContext);
			} else {
				value.setText(paramEntry.getDisplayValue());
				if (paramEntry.getValue().isErrorType()) {
					return errorRoot;
				} else {
					return root;
				}
			}
		}
	}
	
	/**
	 * Produces the tooltip with the same dispatch as getRenderer, so a value rendered by a
	 * sub-renderer also gets that renderer's tooltip.
	 */
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context,
	                         ColumnContext columnContext) {
		// A persisted entry is handled like getRenderer: class and method values go to their
		// renderers, any other value is wrapped in a NormalParameterValue.
		if (entry instanceof NormalParameterValuePers) {
			NormalParameterValuePers persEntry = (NormalParameterValuePers) entry;
			if (persEntry.getValue() instanceof NormalClassPers) {
				return classRenderer.getToolTip((NormalClassPers) persEntry.getValue(), context, columnContext);
			} else if (persEntry.getValue() instanceof NormalMethodPers) {
				return methodRenderer.getToolTip((NormalMethodPers) persEntry.getValue(), context, columnContext);
			}
			// Reassigning entry lets the remaining code treat persisted and live values alike; the
			// final message also reads the display value from this wrapper.
			entry = new NormalParameterValue((Parameter) persEntry.getValue());
		}
		NormalParameterValue paramEntry = (NormalParameterValue) entry;
		Parameter param = paramEntry.getValue();
		if (param instanceof ClassParameter) {
			return classRenderer.getToolTip(new NormalClass(((ClassParameter)paramEntry.getValue()).getValue()), context, columnContext);
		} else if (param instanceof MethodParameter) {
			MethodParameter methodParam = (MethodParameter) paramEntry.getValue();
			return methodRenderer.getToolTip(new NormalMethodAndReceiver(methodParam.getMethod(), methodParam.getReceiverClass()), context, columnContext);
		} else {
			// Error types listed in the switch get a fixed explanation. An error type not listed
			// falls through to the display-value message below, like a normal value.
			if (param.isErrorType()) {
				switch (param.getType()) {
				case EXCEPTION_DURING_CALL:
					return I18n._t(I18n.TextType.XMSG, "An exception occured during a call from one of the modifiers");
				case INDEX_OUT_OF_BOUNDS:
					return I18n._t(I18n.TextType.XMSG, "An array index was out of bounds of a [] modifier");
				case NULL:
					return I18n._t(I18n.TextType.XMSG, "The parameter to trace was null");
				case CLASS_CAST_EXCEPTION:
					return I18n._t(I18n.TextType.XMSG, "A class cast exception occured during a cast specified by the modifiers");
				case UNKNOWN:
					return I18n._t(I18n.TextType.XMSG, "The method was already active when the trace was enabled, so the parameter value could not be determined");
				case NULL_INVOCATION_DURING_CALL:
					return I18n._t(I18n.TextType.XMSG, "Tried to apply a modfier for a null value");
				case ENABLE_FAILED:
					return I18n._t(I18n.TextType.XMSG, "Enabling the trace failed for at least one method");
				default:
					break;
				}

			}
			String valueStr = paramEntry.getDisplayValue();
			// An empty display value yields "No value" rather than empty quotes; a display value
			// of 42 would give "Parameter value '42'".
			if (valueStr.length() == 0) {
				return I18n.___2("No value");
			} else {
				return I18n.___3("Parameter value '{0}'", ((NormalParameterValue) entry).getDisplayValue());
			}
		}
	}
}
