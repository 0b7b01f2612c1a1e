package com.sap.jvm.profiling.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.junit.Test;

/**
 * The method names that the profiling filters match against come from the Java model of the
 * workspace: fully qualified, without blanks, with parameter and return types.
 */
public class ProfilingTypeNamesProviderImplTest {

	/** A Java model element that answers the given calls by method name, all other calls with null, false or 0. */
	private static <T> T element(Class<T> type, Map<String, Object> answers) {
		// Methods without an answer return a default that unboxing accepts; a null for a boolean
		// or int return would throw NullPointerException in the caller.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (answers.containsKey(method.getName())) {
				return answers.get(method.getName());
			}
			Class<?> result = method.getReturnType();
			return result == boolean.class ? Boolean.FALSE : result == int.class ? Integer.valueOf(0) : null;
		}));
	}

	/**
	 * Looks up the nested class and its IMethod constructor by name; setAccessible lifts the
	 * access check so the test can call the constructor from outside.
	 */
	private static ProfilingTypesProvider.Method methodOf(IMethod method) throws Exception {
		Constructor<?> constructor = Class.forName(ProfilingTypeNamesProviderImpl.class.getName() + "$MethodImpl")
				.getDeclaredConstructor(IMethod.class);
		constructor.setAccessible(true);
		return (ProfilingTypesProvider.Method) constructor.newInstance(method);
	}

	@Test
	public void methodNamesAreFullyQualifiedWithoutBlanks() throws Exception {
		Map<String, Object> type = new HashMap<String, Object>();
		type.put("getFullyQualifiedName", "a.b.Caller");
		Map<String, Object> method = new HashMap<String, Object>();
		method.put("getDeclaringType", element(IType.class, type));
		method.put("getElementName", "call");
		// String, int and long[] in signature form; each expected string below shows the converted
		// form, for example "[J" becomes "long[]".
		method.put("getParameterTypes", new String[] { "Ljava.lang.String;", "I", "[J" });
		// The type argument <Ljava.lang.String;> is expected to be removed, which leaves
		// java.util.List.
		method.put("getReturnType", "Ljava.util.List<Ljava.lang.String;>;");

		ProfilingTypesProvider.Method names = methodOf(element(IMethod.class, method));

		assertEquals("a.b.Caller.call(java.lang.String,int,long[])", names.getFullQualifiedName());
		assertEquals("java.lang.String,int,long[]", names.getSignature());
		// Only the parameter types lose their package; the declaring type and the method name stay
		// fully qualified.
		assertEquals("a.b.Caller.call(String,int,long[])", names.getFullNameWithSimpleTypes());
		assertEquals("java.util.List", names.getReturnType());
		assertFalse(names.isConstructor());
	}
}
