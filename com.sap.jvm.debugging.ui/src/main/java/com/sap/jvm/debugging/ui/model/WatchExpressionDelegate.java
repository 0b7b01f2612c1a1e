/*
 * Evaluates a watch expression by using reflection to find the WatchExpression held in a field of
 * the listener, then passing it and the listener to the expression controller of the SAP JVM debug
 * target. The field found is cached, so later calls only read it. Lookup and access failures are
 * only logged, through a tracer bound to the target's trace context.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.lang.reflect.Field;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.internal.core.WatchExpression;

public class WatchExpressionDelegate implements IWatchExpressionDelegate {

	/**
	 * Kept across calls and reused for later listeners once it has been found.
	 */
	private Field watchExpressionField;

	@Override
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener) {
		WatchExpression watchExpression = null;

		if (watchExpressionField == null) {
			try {
				// The listener holds the WatchExpression that owns it: as "this$0" when it is an
				// inner class, as a captured argument ("arg$1") when it is a lambda.
				for (Field field : listener.getClass().getDeclaredFields()) {
					// If more than one field matches, the last one found is kept.
					if (field.getType() == WatchExpression.class) {
						watchExpressionField = field;
					}
				}
				// If no field matched, this throws a NullPointerException, which is caught below,
				// so the search runs again on the next call.
				watchExpressionField.setAccessible(true);
			} catch (Exception e) {
				getTracer(context).warn("Could not get field of watch listener");
			}
		}
		if (watchExpressionField != null) {
			try {
				watchExpression = (WatchExpression) watchExpressionField.get(listener);
			} catch (IllegalArgumentException e) {
				getTracer(context).warn("Illegal argument", e);
			} catch (IllegalAccessException e) {
				getTracer(context).warn("Could not access", e);
			}
		}
		// For any other kind of debug element, nothing is evaluated and the listener is not called
		// here.
		if (context instanceof SapJvmDebugElement) {
			SapJvmDebugElement element = (SapJvmDebugElement) context;
			element.getSapJvmDebugTarget().getExprController().evaluateExpression(watchExpression, listener);
		}
	}

	private static Tracer getTracer(IDebugElement context) {
		Object traceContext = null;
		// Without a SAP JVM target, the tracer gets a null trace context.
		if (context != null && context.getDebugTarget() instanceof AbstractSapJvmDebugTarget) {
			AbstractSapJvmDebugTarget target = (AbstractSapJvmDebugTarget) context.getDebugTarget();
			traceContext = target.getTraceContext();
		}
		return TracerFactory.get(traceContext, WatchExpressionDelegate.class.getName());
	}
}
