/*
 * Evaluates expressions through ExpressionEvaluationManager against a stack frame built from
 * dynamic proxies. The locals map holds names and values, fakeVm creates mirrors of primitives and
 * strings, and fakeFrame resolves variable names through that map. Each evaluation is bracketed by
 * threadStarted and threadStopped for thread id 1, so the manager's per-thread evaluating state
 * can be checked afterwards.
 */
package com.sap.jvm.debugging.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.ByteValue;
import com.sap.jvm.jdi.CharValue;
import com.sap.jvm.jdi.DoubleValue;
import com.sap.jvm.jdi.FloatValue;
import com.sap.jvm.jdi.IntegerValue;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.LongValue;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ShortValue;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Type;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.tools.example.debug.expr.ParseException;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Breakpoint conditions and watch expressions are evaluated through the evaluation manager
 * against the locals of a suspended frame. The debuggee here is a small in-memory fake of the
 * JDI mirrors a frame with two locals needs.
 */
public class ExpressionEvaluationManagerTest {

	/**
	 * The frame proxy reads this map on every lookup, so a test can change a local between
	 * evaluations without building a new frame.
	 */
	private final Map<String, Value> locals = new HashMap<>();
	private final VirtualMachine vm = fakeVm();
	private final ExpressionEvaluationManager manager = new ExpressionEvaluationManager(this);

	private Value evaluate(String expression) throws Exception {
		// A fresh frame for each evaluation; the supplier passed on returns this same frame on
		// every call.
		StackFrame frame = fakeFrame();
		manager.threadStarted(1L);
		try {
			return manager.evaluate(expression, vm, () -> frame, 1L);
		} finally {
			manager.threadStopped(1L);
		}
	}

	@Test
	public void conditionOverLocalsIsEvaluatedWithJavaPrecedenceAndShortCircuit() throws Exception {
		locals.put("i", vm.mirrorOf(5));
		locals.put("flag", vm.mirrorOf(true));
		// With i = 5: 5 * 2 + 1 = 11, 11 > 10 is true, and true && flag gives true. This holds
		// only if * binds tighter than +, and both bind tighter than > and &&.
		assertTrue(((BooleanValue) evaluate("i * 2 + 1 > 10 && flag")).booleanValue());
		// Concatenation runs left to right: "i=" + 5 gives "i=5", then '!' is appended as a
		// character, not as its numeric code.
		assertEquals("i=5!", ((StringReference) evaluate("\"i=\" + i + '!'")).value());

		// the right side of || is not evaluated once the left side is true: no division by zero
		locals.put("i", vm.mirrorOf(0));
		assertTrue(((BooleanValue) evaluate("i == 0 || 10 / i == 2")).booleanValue());
		// Once evaluate has returned, the manager no longer reports thread 1 as evaluating.
		assertFalse(manager.isEvaluatingExpression(1L));
	}

	@Test
	public void unknownNameIsReportedAsParseException() throws Exception {
		try {
			evaluate("missing + 1");
			fail("ParseException expected");
		} catch (ParseException e) {
			// The message has to name the unresolved identifier; the fake frame returns no
			// variable for it because it is not in locals.
			assertTrue(e.getMessage(), e.getMessage().contains("missing"));
		}
	}

	// ---- fake debuggee

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		// Each fake is a JDK proxy for one interface. A method its handler does not name returns
		// null, so each fake answers only the methods listed in its handler.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
	}

	private Type fakeType(String signature, String name) {
		// Answers signature with the type descriptor, and every other method, name included, with
		// the readable name.
		return proxy(Type.class, (p, m, a) -> m.getName().equals("signature") ? signature : name);
	}

	private Value fakePrimitive(Class<? extends Value> type, String signature, String name, Object value) {
		Type t = fakeType(signature, name);
		// equals and hashCode go by identity, so each mirror is equal only to itself. toString
		// prints the wrapped value.
		return proxy(type, (p, m, a) -> {
			switch (m.getName()) {
				case "type":
					return t;
				case "virtualMachine":
					return vm;
				case "equals":
					return p == a[0];
				case "hashCode":
					return System.identityHashCode(p);
				case "toString":
					return String.valueOf(value);
				case "booleanValue":
					return value;
				case "charValue":
					// A Character is returned as is; a number is narrowed through int, so 65 gives
					// 'A'.
					return value instanceof Character ? value : (char) ((Number) value).intValue();
				default:
					// The remaining accessors convert through Number, with a Character first
					// widened to its code, so a mirrored 'A' gives intValue 65. Any unlisted
					// method falls through to doubleValue.
					Number n = value instanceof Character ? (int) (Character) value : (Number) value;
					switch (m.getName()) {
						case "byteValue": return n.byteValue();
						case "shortValue": return n.shortValue();
						case "intValue": return n.intValue();
						case "longValue": return n.longValue();
						case "floatValue": return n.floatValue();
						default: return n.doubleValue();
					}
			}
		});
	}

	private VirtualMachine fakeVm() {
		return proxy(VirtualMachine.class, (p, m, a) -> {
			// Returns an empty list, so no class can be found by name in this fake VM.
			if (m.getName().equals("classesByName")) {
				return Collections.emptyList();
			}
			// Every other call is treated as a mirrorOf overload and dispatched on the type of its
			// single parameter.
			Class<?> arg = m.getParameterTypes()[0];
			if (arg == String.class) {
				Type t = fakeType("Ljava/lang/String;", "java.lang.String");
				// The string mirror answers type, value (the mirrored string) and identity equals;
				// every other method returns null.
				return proxy(StringReference.class, (q, n, b) -> n.getName().equals("type") ? t
						: n.getName().equals("value") ? a[0] : n.getName().equals("equals") ? q == b[0] : null);
			}
			if (arg == boolean.class) return fakePrimitive(BooleanValue.class, "Z", "boolean", a[0]);
			if (arg == char.class) return fakePrimitive(CharValue.class, "C", "char", a[0]);
			if (arg == byte.class) return fakePrimitive(ByteValue.class, "B", "byte", a[0]);
			if (arg == short.class) return fakePrimitive(ShortValue.class, "S", "short", a[0]);
			if (arg == int.class) return fakePrimitive(IntegerValue.class, "I", "int", a[0]);
			if (arg == long.class) return fakePrimitive(LongValue.class, "J", "long", a[0]);
			if (arg == float.class) return fakePrimitive(FloatValue.class, "F", "float", a[0]);
			// After the checks above, only double is left, so it is the fallback.
			return fakePrimitive(DoubleValue.class, "D", "double", a[0]);
		});
	}

	private StackFrame fakeFrame() {
		// The location's declaring type is named Demo; every other member of these two fakes
		// returns null.
		ReferenceType declaringType = proxy(ReferenceType.class, (p, m, a) -> m.getName().equals("name") ? "Demo" : null);
		Location location = proxy(Location.class, (p, m, a) -> m.getName().equals("declaringType") ? declaringType : null);
		return proxy(StackFrame.class, (p, m, a) -> {
			switch (m.getName()) {
				case "visibleVariableByName":
					String name = (String) a[0];
					// Returns null for a name absent from locals. Otherwise it returns a variable
					// that answers only name().
					return !locals.containsKey(name) ? null
							: proxy(LocalVariable.class, (q, n, b) -> n.getName().equals("name") ? name : null);
				case "getValue":
					// Looks the value up again by name at call time, so the result reflects locals
					// as they are now.
					return locals.get(((LocalVariable) a[0]).name());
				case "location":
					return location;
				case "virtualMachine":
					return vm;
				default:
					return null;
			}
		});
	}
}
