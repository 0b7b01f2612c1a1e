/*
 * Turns typed filter text into method, type and package proposals by running a search over the
 * profiling session's types and converting each hit into a labelled result with an icon.
 * findParameterProposals ignores the keyword and forwards the parameter text to
 * findPatternProposals. findPatternProposals normalizes the text and starts the search, whose
 * listener callbacks add the results. Closing the proposals dialog cancels the search; the other
 * dialog events are ignored.
 */
package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchJob;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.text.ContentProposalsController;
import com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener;
import com.sap.jvm.profiling.ui.text.ProfilingProposalsSearchListener;

/**
 * A completion provider implementation that is able to register proposals for
 * profiler-session specific types.
 * 
 */
public class MethodFilterCompletionProvider implements
		FilterCompletionProvider, ContentProposalsDialogListener {
	private final ProfilingTypeSearchJob searchJob;

	/**
	 * Creates a new provider instance.
	 * 
	 * @param session
	 *            the working profiling session
	 */
	public MethodFilterCompletionProvider(ProfilingSession session) {
		searchJob = new ProfilingTypeSearchJob(session);
	}

	/**
	 * @see FilterCompletionProvider#findParameterProposals(String, String,
	 *      ContentProposalsController)
	 */
	public void findParameterProposals(@SuppressWarnings("unused") final String keyword,
			final String parameter,
			final ContentProposalsController proposalsAssist) {
		findPatternProposals(parameter, proposalsAssist);
	}

	/**
	 * @see FilterCompletionProvider#findPatternProposals(String,
	 *      ContentProposalsController)
	 */
	public void findPatternProposals(String rawPattern,
			final ContentProposalsController proposalsAssist) {
		// Removes every space and puts one space before each comma, so "a.B.m(int, long)" becomes
		// "a.B.m(int ,long)"; the prefix checks below compare against this normalized form.
		final String pattern = rawPattern.replaceAll(" ", "").replaceAll(",",
				" ,");
		// A '(' in the pattern means the user is typing a signature, so method labels then show
		// the real signature instead of the "(*)" wildcard.
		final boolean withSig = pattern.indexOf('(') != -1;
		searchJob.searchForMethods(pattern, new ProfilingProposalsSearchListener(
				pattern, proposalsAssist) {
			@Override
			public void encounteredMethod(ProfilingTypesProvider.Method method) {
				StringBuffer methodName = new StringBuffer();
				// If the qualified name does not start with the pattern, the label is "*." plus
				// the bare method name; otherwise it is the full qualified method name.
				if (!method.getFullQualifiedName().startsWith(pattern)) {
					methodName.append("*.");
					methodName.append(method.getMethodName());
				} else {
					methodName.append(method.getFullQualifiedMethodName());
				}
				if (!withSig) {
					methodName.append("(*)");
				} else {
					methodName.append('(');
					methodName.append(method.getSignature());
					methodName.append(')');
				}
				if (!isLabelIn(methodName.toString())) {
					addResult(new ProfilingTypeSearchListener.SearchResult(methodName.toString(), ProfilingIconsPlugin
							.getImage("types/method_body.gif"), method));
				}
			}

			@Override
			public void encounteredType(ProfilingTypesProvider.Type type) {
				String typeName = type.getFullQualifiedName() + ".*";
				if (!isLabelIn(typeName)) {
					String iconName;
					if (type.isClass()) {
						iconName = "types/class.gif";
					} else if (type.isInterface()) {
						iconName = "types/interface.gif";
					} else if (type.isEnum()) {
						iconName = "types/enum.gif";
					} else {
						// A type that is neither a class, an interface nor an enum is shown with
						// the warning icon.
						iconName = "decorators/warning.gif";
					}
					addResult(new ProfilingTypeSearchListener.SearchResult(typeName, ProfilingIconsPlugin
							.getImage(iconName), type));
				}
			}

			@Override
			public void encounteredPackage(ProfilingTypesProvider.Package pack) {
				// An empty package name is labelled "<default>".
				final String packageName = pack.getPackageName().length() == 0 ? "<default>"
						: pack.getPackageName();
				if (!isLabelIn(packageName)) {
					addResult(new ProfilingTypeSearchListener.SearchResult(packageName + ".*", ProfilingIconsPlugin
							.getImage("types/package.gif"), pack));
					// add prefix packages too
					String name = pack.getPackageName();
					int idx = 0;
					// Walks up the parent packages; for package "a.b.c" and pattern "a" it adds
					// "a.b.*" and then "a.*". It stops at the first parent that no longer starts
					// with the pattern, so pattern "a.b" adds only "a.b.*".
					while ((idx = name.lastIndexOf('.')) > -1) {
						name = name.substring(0, idx);
						if (!name.startsWith(pattern)) {
							break;
						}
						if (!isLabelIn(name) && name.trim().length() > 0) {
							final String packName = name;
							// Parent packages have no package object of their own, so a minimal
							// one that only returns the name is built.
							addResult(new ProfilingTypeSearchListener.SearchResult(packName + ".*",
									ProfilingIconsPlugin
											.getImage("types/package.gif"),
									new ProfilingTypesProvider.Package() {
										public String getPackageName() {
											return packName;
										}
									}));
						}
					}
				}
			}
		});
	}

	/**
	 * @see FilterCompletionProvider#enableAutoCompletion()
	 */
	public boolean enableAutoCompletion() {
		return true;
	}

	/**
	 * @see ContentProposalsDialogListener#dialogClosed()
	 */
	public void dialogClosed() {
		// Stops the running type search once the proposals dialog closes.
		searchJob.cancel();
	}

	/**
	 * @see ContentProposalsDialogListener#dialogOpened()
	 */
	public void dialogOpened() {
		// ignore
	}

	/**
	 * @see ContentProposalsDialogListener#itemSelected(String, Object)
	 */
	public void itemSelected(String text, Object data) {
		// ignore
	}

	/**
	 * @see ContentProposalsDialogListener#itemSelectionChanged(String, Object)
	 */
	public void itemSelectionChanged(String text, Object data) {
		// ignore
	}
}
