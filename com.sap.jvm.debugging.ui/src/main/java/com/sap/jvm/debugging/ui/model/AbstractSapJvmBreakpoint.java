/*
 * Models a breakpoint set on a line of a disassembled class, and keeps all of its state as
 * attributes on a marker attached to the workspace root rather than to a source file. The
 * constructor turns a disassembly line and a packet into a method and bytecode index through a
 * subclass hook. It then stores the class, the method, a display name and a "method:bci" spec on
 * the marker. Getters read these attributes back and fall back to defaults when no marker is set,
 * and setters write only when the value changes. isSame matches a line and packet against the
 * stored attributes, and the filter and listener methods of the Java breakpoint interface are
 * no-ops.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.LineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaThread;

public abstract class AbstractSapJvmBreakpoint extends LineBreakpoint implements IJavaLineBreakpoint {

	/**
	 * Keys of the marker attributes that hold this breakpoint's state; the getters below read them
	 * back with a fallback when they are absent.
	 */
	private static final String NAME = "name";

	private static final String METHOD = "method";

	private static final String CLASS = "class";

	private static final String BCI = "bci";

	private static final String BP_SPEC = "bp_spec";

	/**
	 * Key under which getHitCount and setHitCount keep the hit count.
	 */
	private static final String BP_HIT_COUNT = "bp_hot_count";

	private static final String BP_SUSPEND = "bp_suspend";

	private static final String BP_CONDITION = "bp_condition";

	private static final String BP_CONDITION_SUSPEND = "bp_condition_suspend";

	private static final String BP_CONDITION_VALUE = "bp_condition_value";

	/**
	 * Creates a breakpoint with no marker; until one is set, the getters return their fallbacks,
	 * and methods that go through ensureMarker, such as getHitCount, throw.
	 */
	public AbstractSapJvmBreakpoint() {
	}

	public AbstractSapJvmBreakpoint(int line, DisassembledClassPacket packet) throws CoreException {

		/** The marker is attached to the workspace root. **/
		IResource wpRes = ResourcesPlugin.getWorkspace().getRoot();

		// getMarkerType runs from this constructor before any subclass field initializers, so an
		// override must not depend on subclass instance state.
		IMarker marker = wpRes.createMarker(getMarkerType());

		// The marker must be set first, because every ensureMarker call below requires it.
		this.setMarker(marker);
		this.setEnabled(true);
		this.setPersisted(true);

		/** Line number is from disassembly file! **/
		ensureMarker().setAttribute(IMarker.LINE_NUMBER, line);

		ensureMarker().setAttribute("org.eclipse.debug.core.id", "com.sap.jvm.debugging.ui.RemoteDebuggingPresentation");

		// The result is used directly, so a subclass must return a non-null index for any line a
		// breakpoint is created on.
		DisassembledClassPacket.MethodByteCodeIndex methodIndex = getMethodByteCodeIndex(packet, line);

		String clazz = packet.getClassName();
		ensureMarker().setAttribute(CLASS, clazz);
		ensureMarker().setAttribute(METHOD, methodIndex.getMethod());
		ensureMarker().setAttribute(NAME, createName(clazz, methodIndex, line));
		ensureMarker().setAttribute(BCI, methodIndex.getByteCodeIndex());
		// A hit count of 0 is not forwarded, because BreakPointController only copies hit counts
		// above 0 into the backend spec.
		ensureMarker().setAttribute(BP_HIT_COUNT, 0);
		/** SUSPEND_THREAD - see IJavaBreakpoint.getSuspendPolicy **/
		ensureMarker().setAttribute(BP_SUSPEND, 2);

		// The method string must contain '('; with no '(' this index is -1 and the substring call
		// throws.
		int signatureStart = methodIndex.getMethod().indexOf('(');

		// The spec keeps the method name without its signature, e.g. method "run(int)" at bytecode
		// index 12 gives "run:12".
		String spec = methodIndex.getMethod().substring(0, signatureStart) + ":" + methodIndex.getByteCodeIndex();

		ensureMarker().setAttribute(BP_SPEC, spec);

	}

	protected abstract String getMarkerType();

	public abstract DisassembledClassPacket.MethodByteCodeIndex getMethodByteCodeIndex(DisassembledClassPacket packet,
			int line);

	/**
	 * Checks the cheap stored values before asking the subclass for a method index, and returns
	 * false on a null packet, a different line, class, method or bytecode index, or a line with no
	 * method index.
	 */
	public boolean isSame(int lineNumber, DisassembledClassPacket packet) throws CoreException {

		if (packet == null) {
			return false;
		}

		if (getLineNumber() != lineNumber) {
			return false;
		}

		if (!packet.getClassName().equals(getClassName())) {
			return false;
		}

		DisassembledClassPacket.MethodByteCodeIndex methodIndex = getMethodByteCodeIndex(packet, lineNumber);

		if (methodIndex == null) {
			return false;
		}

		if (!methodIndex.getMethod().equals(getMethod())) {
			return false;
		}

		if (methodIndex.getByteCodeIndex() != getByteCodeIndex()) {
			return false;
		}

		return true;
	}

	protected String createName(String clazz, DisassembledClassPacket.MethodByteCodeIndex methodIndex, int line) {

		StringBuilder text = new StringBuilder();

		text.append(shortenTypeName(clazz));

		text.append(" [line: ");
		text.append(line);
		text.append("] - ");

		text.append(shortenMethodName(methodIndex.getMethod()));

		return text.toString();
	}

	/**
	 * Parameter types are shortened only when a comma is present, so "run(java.lang.String)" keeps
	 * its single parameter unshortened; the text between the first '(' and the first ')' is taken
	 * as the parameter list.
	 */
	protected Object shortenMethodName(String method) {

		StringBuilder text = new StringBuilder();

		String methodname = method.substring(0, method.indexOf('('));

		text.append(shortenTypeName(methodname));
		text.append('(');

		String params = method.substring(method.indexOf('(') + 1, method.indexOf(')')).trim();

		if (params.indexOf(',') != -1) {

			boolean separate = false;

			String[] p = params.split(",");

			for (String type : p) {

				if (separate) {
					text.append(", ");
				}

				text.append(shortenTypeName(type.trim()));
				separate = true;
			}
		}
		else {
			text.append(params);
		}

		text.append(')');

		return text.toString();
	}

	/**
	 * Keeps the part after the last dot, so "a.b.Foo" becomes "Foo" and "Foo" is returned
	 * unchanged.
	 */
	protected String shortenTypeName(String clazz) {
		if (clazz.lastIndexOf('.') != -1) {
			return clazz.substring(clazz.lastIndexOf('.') + 1);
		}
		return clazz;
	}

	public String getModelIdentifier() {
		return "com.sap.jvm.debugging.ui.RemoteDebuggingPresentation";
	}

	/**
	 * "???" is returned when there is no marker or no stored name.
	 */
	public String getName() {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(NAME, "???");
		}
		return "???";
	}

	public String getClassName() {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(CLASS, "???");
		}
		return "???";
	}

	public String getMethod() {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(METHOD, "???");
		}
		return "???";
	}

	/**
	 * -1 is returned when there is no marker or no stored index.
	 */
	public int getByteCodeIndex() {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(BCI, -1);
		}
		return -1;
	}

	/**
	 * null is returned when there is no marker or no stored spec; BreakPointController passes this
	 * value to BreakpointParser.
	 */
	public String getBreeakpointSpec() {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(BP_SPEC, null);
		}
		return null;
	}

	@Override
	public String getTypeName() throws CoreException {
		return getClassName();
	}

	/**
	 * Always reported as installed, whatever the state of the remote VM.
	 */
	public boolean isInstalled() throws CoreException {
		return true;
	}

	@Override
	public int getHitCount() throws CoreException {
		// Uses ensureMarker, so this throws without a marker instead of returning a fallback; a
		// missing attribute gives -1.
		return ensureMarker().getAttribute(BP_HIT_COUNT, -1);
	}

	public void setHitCount(int count) throws CoreException {
		// Skips the write when the value is unchanged, so no marker change is reported; such a
		// change would make BreakPointController resend the whole breakpoint list.
		if (getHitCount() != count) {
			ensureMarker().setAttribute(BP_HIT_COUNT, count);
		}
	}

	public void setSuspendPolicy(int suspendPolicy) throws CoreException {
		if (suspendPolicy != getSuspendPolicy()) {
			ensureMarker().setAttribute(BP_SUSPEND, suspendPolicy);
		}
	}

	@Override
	public int getSuspendPolicy() throws CoreException {
		IMarker m = getMarker();
		if (m != null) {
			// The fallback matches the value the constructor writes for BP_SUSPEND.
			return m.getAttribute(BP_SUSPEND, IJavaBreakpoint.SUSPEND_THREAD);
		}
		return IJavaBreakpoint.SUSPEND_THREAD;
	}

	public boolean supportsCondition() {
		return true;
	}

	@Override
	public boolean isConditionEnabled() throws CoreException {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(BP_CONDITION, false);
		}
		return false;
	}

	/**
	 * Without a marker the new value is silently dropped.
	 */
	public void setConditionEnabled(boolean enabled) throws CoreException {
		if (enabled != isConditionEnabled()) {
			IMarker m = getMarker();
			if (m != null) {
				m.setAttribute(BP_CONDITION, enabled);
			}
		}
	}

	@Override
	public String getCondition() throws CoreException {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(BP_CONDITION_VALUE, null);
		}
		return null;
	}

	public void setCondition(String condition) throws CoreException {
		// The condition must not be null, because equals is called on it.
		if (!condition.equals(getCondition())) {
			IMarker m = getMarker();
			if (m != null) {
				m.setAttribute(BP_CONDITION_VALUE, condition);
			}
		}
	}

	@Override
	public boolean isConditionSuspendOnTrue() throws CoreException {
		IMarker m = getMarker();
		if (m != null) {
			return m.getAttribute(BP_CONDITION_SUSPEND, false);
		}
		return false;
	}

	public void setConditionSuspendOnTrue(boolean suspendOnTrue) throws CoreException {
		if (suspendOnTrue != isConditionSuspendOnTrue()) {
			IMarker m = getMarker();
			if (m != null) {
				m.setAttribute(BP_CONDITION_SUSPEND, suspendOnTrue);
			}
		}
	}

	/**
	 * Filters are not supported, so BreakPointController never forwards instance or thread
	 * restrictions for this type.
	 */
	public boolean supportsInstanceFilters() {
		return false;
	}

	public boolean supportsThreadFilters() {
		return false;
	}

	public IJavaThread getThreadFilter(IJavaDebugTarget target) throws CoreException {
		return null;
	}

	public void setThreadFilter(IJavaThread thread) throws CoreException {
		/** This breakpoint type can't be restricted, no operation. **/
	}

	public void removeThreadFilter(IJavaDebugTarget target) throws CoreException {
		/** This breakpoint type can't be restricted, no operation. **/
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	public IJavaThread[] getThreadFilters() throws CoreException {
		return null;
	}

	/**
	 * Adds an instance filter. If this breakpoint supports filtering and this
	 * instance is contained in same JVM as this breakpoint, only events
	 * occurring in that instance will trigger this breakpoint.
	 **/
	public void addInstanceFilter(IJavaObject object) throws CoreException {
		/** This breakpoint type can't be restricted, no operation. **/
	}

	public void removeInstanceFilter(IJavaObject object) throws CoreException {
		/** This breakpoint type can't be restricted, no operation. **/
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	public IJavaObject[] getInstanceFilters() throws CoreException {
		return null;
	}

	/**
	 * 
	 * @return no listeners registered so far
	 **/
	public String[] getBreakpointListeners() throws CoreException {
		// null rather than an empty array.
		return null;
	}

	public void addBreakpointListener(String identifier) throws CoreException {
		/** Breakpoint listeners are not supported, no operation. **/
	}

	/**
	 * Always false, because addBreakpointListener never registers anything.
	 */
	public boolean removeBreakpointListener(String identifier) throws CoreException {
		return false;
	}

}
