/*
 * Keeps the remote VM's breakpoint list in step with the Eclipse breakpoint manager. On
 * construction it registers as a listener, sends the global skip flag, and then sends the full
 * list. Every add, remove or change of a supported breakpoint resends the complete list rather
 * than a delta. getBreakpointSpecs turns each breakpoint into one or more backend specifications
 * according to its type, and setStandardAttributes copies the suspend policy, hit count, condition
 * and enablement onto each one. getBreakpointsForName maps names and types reported by the backend
 * back to Eclipse breakpoints. dispose unregisters both listeners.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.controller.packets.breakpoints.ExceptionBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.WatchPointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointNameWithType;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaExceptionBreakpoint;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaMethodBreakpoint;
import org.eclipse.jdt.debug.core.IJavaStratumLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaWatchpoint;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Controller that synchronizes breakpoints defined in Eclipse with the
 * breakpoints set up in the remote machine.
 * 
 */
public class BreakPointController implements IBreakpointListener, IBreakpointManagerListener {

	public static final int BP_STATE_ADDED = 0;

	public static final int BP_STATE_REMOVED = 1;

	public static final int BP_STATE_CHANGED = 2;

	private final IThreadsStateModel threadsModel;

	private final IBreakpointManager breakpointManager;

	/**
	 * Created lazily, only when a stratum breakpoint with a marker has to be named.
	 */
	private WebProjectHelper webProjectHelper;

	private final Tracer tracer;

	public BreakPointController(IThreadsStateModel threadsModel) {
		this.threadsModel = threadsModel;

		tracer = Trace.get(BreakPointController.class.getName(), threadsModel.getDebugTarget().getTraceContext());

		breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		// Listeners are registered before the initial sync, so a change made meanwhile also leads
		// to a full resend.
		breakpointManager.addBreakpointListener(this);
		breakpointManager.addBreakpointManagerListener(this);

		/*
		 * Make sure to align the backend with the state of the current
		 * breakpoint manager
		 */
		breakpointManagerEnablementChanged(breakpointManager.isEnabled());

		sendAllBreakpoints();
	}

	/**
	 * Without this, the global breakpoint manager keeps calling this controller after the debug
	 * target is gone.
	 */
	public void dispose() {
		IBreakpointManager dbgMgr = DebugPlugin.getDefault().getBreakpointManager();
		dbgMgr.removeBreakpointListener(this);
		dbgMgr.removeBreakpointManagerListener(this);
	}

	public static boolean supportsBreakpoint(IBreakpoint breakPoint) {
		return breakPoint instanceof IJavaBreakpoint || breakPoint instanceof AbstractSapJvmBreakpoint;
	}

	/**
	 * A CoreException is traced, and whatever specs were added before it are returned, so the list
	 * can be empty or hold only the entry spec of a method breakpoint.
	 */
	private List<BreakpointSpecification> getBreakpointSpecs(IBreakpoint bp) {

		List<BreakpointSpecification> result = new ArrayList<BreakpointSpecification>();

		try {

			// Tested first because this type also implements IJavaLineBreakpoint and would
			// otherwise fall into the type-line branch below.
			if (bp instanceof AbstractSapJvmBreakpoint) {

				final AbstractSapJvmBreakpoint lineBp = (AbstractSapJvmBreakpoint) bp;

				// Uses the "method:bci" spec stored on the marker by the breakpoint's constructor.
				BreakpointSpecification spec = BreakpointParser.deserialize(BreakpointType.METHOD_BYTE_CODE_INDEX,
						lineBp.getBreeakpointSpec());

				result.add(setStandardAttributes(lineBp, spec, false)); /** Create method-byte-code-breakpoint **/
			}
			else if (bp instanceof IJavaExceptionBreakpoint) {
				IJavaExceptionBreakpoint exBP = (IJavaExceptionBreakpoint) bp;
				ExceptionBreakpointSpecification spec = (ExceptionBreakpointSpecification) BreakpointParser
						.deserialize(BreakpointType.EXCEPTION, exBP.getTypeName());

				spec = spec.setNotifyOnCaught(exBP.isCaught());
				spec = spec.setNotifyOnUncaught(exBP.isUncaught());

				String[] inclusionFilters = exBP.getInclusionFilters();

				// Locations are set only for non-empty filter arrays; otherwise the spec keeps its
				// defaults.
				if (inclusionFilters != null && inclusionFilters.length > 0) {
					final BreakpointLocation[] included = new BreakpointLocation[inclusionFilters.length];
					for (int i = 0; i < included.length; i++) {
						included[i] = new BreakpointLocation(inclusionFilters[i]);
					}
					spec = (ExceptionBreakpointSpecification) spec.setIncludedLocations(included);
				}

				String[] exclusionFilters = exBP.getExclusionFilters();

				if (exclusionFilters != null && exclusionFilters.length > 0) {

					final BreakpointLocation[] excluded = new BreakpointLocation[exclusionFilters.length];
					for (int i = 0; i < excluded.length; i++) {
						excluded[i] = new BreakpointLocation(exclusionFilters[i]);
					}
					spec = (ExceptionBreakpointSpecification) spec.setIgnoredLocations(excluded);
				}

				/**
				 * We don't have an official method from eclipse jdt debug api,
				 * but there is a method on
				 * org.eclipse.jdt.internal.debug.core.breakpoints.
				 * JavaExceptionBreakpoint@isSuspendOnSubclasses
				 **/
				boolean subtypes = false;
				// Reflection on the concrete class; if the method is absent or fails, the error is
				// traced and subtypes stays false.
				try {
					Method method = bp.getClass().getMethod("isSuspendOnSubclasses");
					subtypes = (Boolean) method.invoke(exBP);
				}
				catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
						| InvocationTargetException e) {
					tracer.error(e);
				}

				spec = spec.setNotifyOnSubtypes(subtypes);

				result.add(setStandardAttributes(exBP, spec, false));
			}
			else if (bp instanceof IJavaStratumLineBreakpoint
					&& ((IJavaStratumLineBreakpoint) bp).getTypeName() == null) {
				IJavaStratumLineBreakpoint stratumBP = (IJavaStratumLineBreakpoint) bp;
				StringBuilder name = new StringBuilder();
				if (stratumBP.getMarker() != null) {
					initializeWebProjectHelper();

					name.append(webProjectHelper.getPath(stratumBP.getMarker().getResource()));
				}
				// Falls back to the source name when there is no marker or the resource is not
				// under the web content root.
				if (name.length() == 0) {
					name.append(stratumBP.getSourceName());
				}
				name.append(':');
				name.append(stratumBP.getLineNumber());
				result.add(setStandardAttributes(stratumBP,
						BreakpointParser.deserialize(BreakpointType.LINE, name.toString()), false));
			}
			else if (bp instanceof IJavaLineBreakpoint) {
				IJavaLineBreakpoint lineBP = (IJavaLineBreakpoint) bp;
				StringBuilder name = new StringBuilder(lineBP.getTypeName());

				if (bp instanceof IJavaMethodBreakpoint) {
					IJavaMethodBreakpoint methodBP = (IJavaMethodBreakpoint) bp;

					name.append('.');
					name.append(methodBP.getMethodName());
					name.append(methodBP.getMethodSignature());

					final String n = name.toString();
					// One method breakpoint yields an entry spec and an exit spec, and the side
					// not requested is sent disabled through forceDisable; e.g. an entry-only
					// breakpoint sends a disabled exit spec.
					result.add(setStandardAttributes(lineBP,
							BreakpointParser.deserialize(BreakpointType.METHOD_ENTRY, n), !methodBP.isEntry()));
					result.add(setStandardAttributes(lineBP,
							BreakpointParser.deserialize(BreakpointType.METHOD_EXIT, n), !methodBP.isExit()));
				}
				else if (bp instanceof IJavaWatchpoint) {
					IJavaWatchpoint wp = (IJavaWatchpoint) bp;
					name.append('.');
					name.append(wp.getFieldName());
					// The watchpoint name is "Type.field", e.g. "a.b.Foo.count".
					WatchPointSpecification spec = (WatchPointSpecification) BreakpointParser.deserialize(
							BreakpointType.WATCH_POINT, name.toString());
					spec = spec.setNotifyOnAccess(wp.isAccess());
					spec = spec.setNotifyOnModification(wp.isModification());
					result.add(setStandardAttributes(lineBP, spec, false));
				}
				else {
					// A plain line breakpoint becomes "Type:line", e.g. "a.b.Foo:42".
					name.append(':');
					name.append(lineBP.getLineNumber());
					result.add(setStandardAttributes(lineBP,
							BreakpointParser.deserialize(BreakpointType.TYPE_LINE, name.toString()), false));
				}
			}
		}
		catch (CoreException e) {
			tracer.error(e);
		}

		return result;
	}

	private BreakpointSpecification setStandardAttributes(IJavaBreakpoint bp, BreakpointSpecification spec,
			boolean forceDisable) throws CoreException {
		BreakpointSpecification result = spec;

		// Only SUSPEND_THREAD maps to true; any other policy suspends more than the thread on the
		// backend side.
		result = result.setSuspendThread(bp.getSuspendPolicy() == IJavaBreakpoint.SUSPEND_THREAD);
		// Hit counts of 0 or -1 leave the spec's default untouched.
		if (bp.getHitCount() > 0) {
			result = result.setHitCount(bp.getHitCount());
		}
		// A condition is copied only while it is enabled; a disabled condition is simply omitted.
		if (bp instanceof IJavaLineBreakpoint && ((IJavaLineBreakpoint) bp).isConditionEnabled()) {
			IJavaLineBreakpoint lineBP = (IJavaLineBreakpoint) bp;
			result = result.setCondition(lineBP.getCondition(), lineBP.isConditionSuspendOnTrue());
		}
		// E.g. an enabled breakpoint with forceDisable true is sent disabled.
		result = result.setEnabled(bp.isEnabled() && !forceDisable);

		return result;
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {

		// Any supported change triggers a full resend, so the backend always receives the complete
		// current list.
		if (supportsBreakpoint(breakpoint)) {
			sendAllBreakpoints();
		}
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {

		if (supportsBreakpoint(breakpoint)) {
			sendAllBreakpoints();
		}
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {

		if (supportsBreakpoint(breakpoint)) {
			sendAllBreakpoints();
		}
	}

	private void sendBackendCommand(List<BreakpointSpecification> specs) {

		// An empty list is still sent, because only null is skipped.
		if (specs != null) {
			threadsModel.getDebugTarget().sendBackendCommand(
					new BreakpointListPacketImpl(specs.toArray(new BreakpointSpecification[specs.size()])));
		}
	}

	private void sendAllBreakpoints() {
		List<BreakpointSpecification> breakpoints = new ArrayList<BreakpointSpecification>();

		// Breakpoints from other debug models are filtered out by supportsBreakpoint.
		for (IBreakpoint breakPoint : breakpointManager.getBreakpoints()) {
			if (supportsBreakpoint(breakPoint)) {

				breakpoints.addAll(getBreakpointSpecs(breakPoint));
			}
		}

		sendBackendCommand(breakpoints);
	}

	@Override
	public void breakpointManagerEnablementChanged(boolean enabled) {
		/*
		 * Note: the request enables/disables skipping ALL breakpoints -
		 * regardless of any individual enable/disable flags. If the flag is set
		 * in the backend, the backend will skip regardless of any enabled
		 * flags.
		 */
		threadsModel.getDebugTarget().sendBackendCommand(new SkipAllBreakpointsPacketImpl(!enabled));
	}

	/**
	 * Rebuilds a map from every Java breakpoint's specs on each call; names not found are ignored,
	 * and a breakpoint matched by several names appears once.
	 */
	public IBreakpoint[] getBreakpointsForName(BreakpointNameWithType... names) {
		Set<IBreakpoint> result = new HashSet<IBreakpoint>();

		// When two breakpoints yield the same name and type, the one visited later wins.
		Map<BreakpointNameWithType, IBreakpoint> breakpoints = new HashMap<BreakpointNameWithType, IBreakpoint>();
		for (IBreakpoint breakpoint : breakpointManager.getBreakpoints()) {
			if (breakpoint instanceof IJavaBreakpoint) {
				for (BreakpointSpecification spec : getBreakpointSpecs(breakpoint)) {
					breakpoints.put(new BreakpointNameWithType(spec.getName(), spec.getType()), breakpoint);
				}
			}
		}

		for (BreakpointNameWithType n : names) {
			IBreakpoint bp = breakpoints.get(n);
			if (bp != null) {
				result.add(bp);
			}
		}

		return result.toArray(new IBreakpoint[result.size()]);
	}

	/**
	 * Lazy so that the XML factories are only created once a stratum breakpoint needs them.
	 */
	private void initializeWebProjectHelper() {
		if (webProjectHelper == null) {
			webProjectHelper = new WebProjectHelper();
		}
	}

	/**
	 * Our helper class for Web Projects. In case of web projects, there is a
	 * configuration file that tells where the content root of the web
	 * Application resides in the project. This might not be called /WebContent
	 * in all cases. Users sometimes change the name of the directory that
	 * contains the web stuff to something else. Requirement for this case is the
	 * presence of the configuration file.
	 */
	private final class WebProjectHelper {

		/**
		 * One factory is shared across calls; its entity features are set again before each parse.
		 */
		private final DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();

		private final XPathFactory xPathFactory = XPathFactory.newInstance();

		/**
		 * Weak keys let entries for discarded projects go away; a root is computed once per
		 * project and is not re-read if the file changes later.
		 */
		private final Map<IProject, String> contentRoots = Collections
				.synchronizedMap(new WeakHashMap<IProject, String>());

		/**
		 * Retrieves the path to the given <code>IResource</code> in the web
		 * project the resource is located in, without the content root of this
		 * project
		 */
		public String getPath(IResource resource) {

			IProject project = resource.getProject();
			String webRoot = contentRoots.get(project);
			if (webRoot == null) {

				// "WebContent" is kept when the file is missing, cannot be parsed, or does not
				// give exactly one root.
				IFile config = project.getFile(".settings/org.eclipse.wst.common.component");
				webRoot = "WebContent"; // Default value

				if (config.exists()) {
					try {
						InputStream is = config.getContents();

						try {
							// External entity resolution and expansion are switched off before the
							// project file is parsed.
							documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							documentFactory.setExpandEntityReferences(false);
							DocumentBuilder builder = documentFactory.newDocumentBuilder();

							Document document = builder.parse(is);
							XPath xPath = xPathFactory.newXPath();
							XPathExpression xPathExpression = xPath
									.compile("/project-modules/wb-module/wb-resource[@deploy-path='/']/@source-path");
							NodeList attributes = (NodeList) xPathExpression.evaluate(document,
									XPathConstants.NODESET);
							// Zero or several resources deployed at "/" leave the default in
							// place.
							if (attributes.getLength() == 1) {
								Attr attr = (Attr) attributes.item(0);
								webRoot = attr.getValue();
								// E.g. "/src/main/webapp" becomes "src/main/webapp", so it can be
								// matched segment by segment below.
								if (webRoot.startsWith("/")) {
									webRoot = webRoot.substring(1);
								}
							}
						}
						finally {
							// Closed in finally so the stream is released even when parsing
							// throws.
							is.close();
						}
					}
					catch (Exception e) {
						tracer.error(e, "Error while trying to retrieve web content root directory");
						// We don't need to consider this as a fatal error
					}
				}

				// The default is cached too, so a project without a usable file is not probed
				// again.
				contentRoots.put(project, webRoot);
			}

			// Consumes the root segment by segment and copies what follows it; e.g.
			// /proj/src/main/webapp/pages/a.jsp with root "src/main/webapp" narrows the root to
			// "main/webapp", then "webapp", and returns "pages/a.jsp".
			IPath path = resource.getFullPath();

			boolean found = false;
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < path.segmentCount(); i++) {
				String segment = path.segment(i);
				if (found) {
					result.append(segment);
					result.append('/');
				}
				else if (webRoot.startsWith(segment)) {
					if (webRoot.length() == segment.length()) {
						found = true;
					}
					else if (webRoot.charAt(segment.length()) == '/') {
						webRoot = webRoot.substring(segment.length() + 1);
					}
				}
			}
			// Drops the trailing '/'; if the root was never found, an empty string is returned and
			// the caller uses the source name instead.
			if (found && result.length() > 0)
				result.setLength(result.length() - 1);

			return result.toString();
		}

	}
}
