/*
 * Builds the rows of the VM Explorer's general section from VM attributes read through inherited
 * getters. Each private method reads one or more attributes, falls back to an "unknown" content
 * when a value is absent, and wraps a localized key node with tooltip, an icon path and the
 * content in an Entry. addAllEntriesImpl emits the full list in a fixed order followed by alert
 * rows grouped by severity, while addDynamicEntriesImpl rebuilds only the start time, uptime and
 * debugging rows. Class paths and argument lists become one line per element plus a one-line short
 * form.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.providers;

import com.sap.jvm.profiling.core.event.StorableAlertSummary;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.Date;

/**
 * The {@link VmDataProvider}'s implementation for the general section of the
 * VM Explorer.
 */
public class GeneralSectionProvider extends VmDataProvider {
	
	/**
	 * Matched against every VM argument and flag in getVmTag; the text after it becomes the tag.
	 */
	private static final String VM_TAG_PREFIX = "-Dcom.sap.jvm.vmtag=";

	@Override
	protected void addAllEntriesImpl(ArrayList<Entry> entries) {
		// The add order fixes the row order; alert rows always follow the debugging row, severity
		// 4 first down to 1, each with its own icon.
		entries.add(getVmVersion());
		entries.add(getStartTime());
		entries.add(getUptime());
		entries.add(getExecutable());
		entries.add(getVmTag());
		entries.add(getWorkingDirectory());
		entries.add(getBootstrapClassPath());
		entries.add(getAppClassPath());
		entries.add(getVmArguments());
		entries.add(getJavaArguments());
		entries.add(getDebuggingInfo());
		// alert severities, from most to least severe
		addAlertInfo(entries, 4, "types/param_apply_error.gif");
		addAlertInfo(entries, 3, "decorators/warning.gif");
		addAlertInfo(entries, 2, "decorators/info.gif");
		addAlertInfo(entries, 1, "profiling/debug.gif");
	}
	
	@Override
	protected void addDynamicEntriesImpl(ArrayList<Entry> entries) {
		// Rebuilds only three rows, in the same relative order they have in the full list.
		entries.add(getStartTime());
		entries.add(getUptime());
		entries.add(getDebuggingInfo());
	}
	
	private Entry getVmVersion() {
		String vmVersion = this.getDetailedVmVersion();
		Node key = newNode(I18n._s("VM Version"), I18n._s("The detailed VM version"));
		return new Entry(key, "decorators/info.gif", newContent(vmVersion));
	}

	private Entry getStartTime() {
		// The default -1 marks a missing timestamp; otherwise the value is passed to Date, which
		// takes milliseconds since the epoch.
		long startTime = this.getLongAttribute("STARTING_TIMESTAMP", -1);
		Content content;
		if (startTime == -1) {
			content = getUnknown();
		} else {
			Date date = new Date(startTime);
			// The short date is the visible text and the long date its tooltip.
			content = new Content(newNode(getShortDate(date), getLongDate(date)));
		}
		Node key = newNode(I18n._s("Started"), I18n._s("The time at which the VM was started"));
		return new Entry("StartTime", key, "decorators/dates.gif", content);
	}
	
	private Entry getExecutable() {
		String exe = this.getStringAttribute("EXECUTABLE", null);
		Content content;
		// The literal "NOT AVAILABLE" is handled the same as a missing attribute.
		if (exe == null || "NOT AVAILABLE".equals(exe)) {
			content = getUnknown();
		} else {
			content = newContent(exe, I18n._s("The VM is running in the process named '{0}'", new Object[]{exe}));
		}
		Node key = newNode(I18n._s("Executable"), I18n._s("The name of the executable in which the VM is running"));
		return new Entry(key, "vm_monitor/vm_executable.png", content);
	}
	
	/**
	 * Gets the VM tag from either JVM_TAG, if this value is present, or from
	 * the system property com.sap.jvm.vmtag, if this property was set via a command
	 * line argument.
	 * 
	 * @return the entry showing the VM tag as either set from JVM_TAG or from a
	 *         command line argument, or "&lt;none&gt;" if no VM tag can be determined
	 */
	private Entry getVmTag() {
		// The empty default means a missing and an empty JVM_TAG both lead to the command-line
		// scan.
		String tag = this.getStringAttribute("JVM_TAG", "");
		if (tag.length() == 0) {
			ArrayList<String> args = new ArrayList<String>();
			this.addNumberedParams("JVM_ARGUMENT", args);
			this.addNumberedParams("JVM_FLAG", args);
			// Arguments are scanned before flags and each match overwrites the tag, so the last
			// match wins; "-Dcom.sap.jvm.vmtag=prod" gives "*prod*", the asterisks marking a tag
			// taken from the command line.
			for (String arg : args) {
				if (arg.startsWith(VM_TAG_PREFIX)) {
					tag = "*" + arg.substring(VM_TAG_PREFIX.length()) + "*";
				}
			}
		}
		Content content;
		// An argument with nothing after the prefix still yields "**", which is not empty and is
		// shown as the tag.
		if (tag.length() == 0) {
			content = new Content(newNode(I18n._s("<none>"), I18n._s("No tag was set")));
		} else {
			content = newContent(tag);
		}
		Node key = newNode(I18n._s("VM Tag"), I18n._s("The tag of the VM as set via the system property 'com.sap.jvm.vmtag'"));
		return new Entry(key, "vm_monitor/vm_tag.png", content);
	}
	
	private Entry getWorkingDirectory() {
		String workingDir = this.getStringAttribute("WORKINGDIR", null);
		Content content;
		if (workingDir == null) {
			content = getUnknown();
		} else {
			content = newContent(workingDir);
		}
		Node key = newNode(I18n._s("Working directory"), I18n._s("The working directory of the VM"));
		return new Entry(key, "decorators/dir.gif", content);
	}
	
	/**
	 * Zero entries give a message, one entry a single line, and more entries every line plus a
	 * short form of the last path components separated by two spaces.
	 */
	private Content getContentForClassPath(String[] path) {
		if (path.length == 0) {
			return newContent(I18n._s("no class path entries"));
		} else if (path.length == 1) {
			return new Content(addToolTips(newNodes(path)));
		} else {
			// 	return all entries in separate lines and also return a short version 
			Node[] lines = addToolTips(newNodes(path));
			StringBuilder shortForm = new StringBuilder();
			for (int i = 0; i < path.length; ++i) {
				if (i > 0) {
					shortForm.append("  ");
				}
				// The jar check is case-insensitive and looks at the whole entry, before any
				// trailing separators are stripped.
				boolean isJar = path[i].toLowerCase().endsWith(".jar");
				String lastPart = path[i];
				// Stripping trailing separators makes "/opt/classes/" yield "classes" instead of
				// an empty name.
				while (lastPart.endsWith("/") || lastPart.endsWith("\\")) {
					lastPart = lastPart.substring(0, lastPart.length()-1);
				}
				// Either separator style counts; with none, index is -1 and substring(0) keeps the
				// whole entry, so "C:\lib\a.jar" gives "a.jar" and "/opt/classes/" gives
				// "classes/".
				int index = Math.max(lastPart.lastIndexOf('\\'), lastPart.lastIndexOf('/'));
				lastPart = lastPart.substring(index + 1);
				if (isJar) {
					shortForm.append(lastPart);
				} else {
					shortForm.append(lastPart + "/");
				}
			}
			// The short form reuses the first line's tooltip.
			return new Content(lines, newNode(shortForm.toString(), lines[0].getToolTip()));
		}
	}

	private Content getContentForArguments(String[] arguments) {
		// An empty argument list shows an empty string, not "unknown".
		if (arguments.length == 0) {
			return newContent("");
		} else if (arguments.length == 1) {
			return new Content(addToolTips(newNodes(arguments)));
		} else {
			//	return all entries in separate lines and also return a short version 
			
			Node[] lines = addToolTips(newNodes(arguments));
			StringBuilder shortForm = new StringBuilder();
			// The short form is the arguments joined by single spaces, e.g. {"-Xmx1g", "-ea"}
			// gives "-Xmx1g -ea".
			for (int i = 0; i < arguments.length; ++i) {
				if (i > 0) {
					shortForm.append(" ");
				}
				shortForm.append(arguments[i]);
			}
			return new Content(lines, newNode(shortForm.toString(), lines[0].getToolTip()));
		}
	}
	
	private Entry getBootstrapClassPath() {
		String bootstrapPath = this.getStringAttribute("CLASSPATH", null);
		Content content;
		if (bootstrapPath == null) {
			content = getUnknown();
		} else {
			// The split itself is done by the inherited splitClassPath.
			content = getContentForClassPath(splitClassPath(bootstrapPath));
		}
		Node key = newNode(I18n._s("Bootstrap Class Path"), I18n._s("The bootstrap class path of of the VM"));
		return new Entry("BootstrapClassPath", key, "vm_monitor/native_lib_path.gif", content);
	}
	
	private Entry getAppClassPath() {
		String appPath = this.getStringAttribute("JAVA_CLASS_PATH", null);
		Content content;
		if (appPath == null) {
			content = getUnknown();
		} else {
			content = getContentForClassPath(splitClassPath(appPath));
		}
		Node key = newNode(I18n._s("Application Class Path"), I18n._s("The application class path of of the VM.\nThis is usually specified via the -classpath or -cp option."));
		return new Entry("AppClassPath", key, "vm_monitor/classpath.gif", content);
	}
	
	private Entry getJavaArguments() {
		ArrayList<String> args = new ArrayList<String>();
		this.addNumberedParams("JAVA_ARGUMENT", args);
		// Numbered JAVA_ARGUMENT values take precedence; only when none exist is JAVA_ARGUMENTS
		// split at each single space, so two adjacent spaces produce an empty argument.
		if (args.size() == 0) {
			// no numbered arguments, fall back to splitting JAVA_ARGUMENTS
			String argumentsLine = this.getStringAttribute("JAVA_ARGUMENTS", null);
			if (argumentsLine != null) {
				for (String arg : argumentsLine.split(" ")) {
					args.add(arg);
				}
			}
		}
		Node key = newNode(I18n._s("Java Arguments"), I18n._s("The arguments which are not VM arguments.\nThe first one usually is the name of the main class and the other arguments are\npassed to the main class as arguments."));
		Content content = getContentForArguments(args.toArray(new String[args.size()]));
		return new Entry("javaArguments", key, "vm_monitor/java_args.gif", content);
	}
	
	private Entry getVmArguments() {
		ArrayList<String> args = new ArrayList<String>();
		// Arguments come before flags, the same order getVmTag scans them in.
		this.addNumberedParams("JVM_ARGUMENT", args);
		this.addNumberedParams("JVM_FLAG", args);
		Node key = newNode(I18n._s("VM Arguments"), I18n._s("The arguments passed to the VM, not the Java program"));
		Content content = getContentForArguments(args.toArray(new String[args.size()]));
		return new Entry("vmArguments", key, "vm_monitor/vm_args.gif", content);
	}

	private Entry getDebuggingInfo() {
		String text = getDebuggingInfoText();
		Content content;
		// A null text from getDebuggingInfoText is shown as unknown.
		if (text == null) {
			content = getUnknown();
		} else {
			content = newContent(text);
		}
		Node key = newNode(I18n._s("Debugging"), I18n._s("Information about the VM in regards to debugging"));
		return new Entry("Debugging", key, "profiling/debug.gif", content);
	}
	
	/**
	 * Walks all alert summaries on each call, so the four calls in addAllEntriesImpl walk the list
	 * four times; summaries with a count below one produce no row because content stays null.
	 */
	private void addAlertInfo(ArrayList<Entry> entries, int severity, String iconKey) {
		for (StorableAlertSummary summary : getStorableAlertSummaries()) {
			if (summary.getSeverity() == severity) {
				Content content = null;
				int count = summary.getCount();
				// Occurrence times are multiplied by 1E06 and truncated before being formatted as
				// microseconds, e.g. 2.5 becomes 2500000.
				String firstTime = DataFormatter.getMicrosDurationText((long) (1E06 * summary.getFirstOccuranceTime()));
				String lastTime = DataFormatter.getMicrosDurationText((long) (1E06 * summary.getLastOccuranceTime()));
				if (count == 1) {
					// occurred once
					RendererNode startNode = viewer.newTextNode(I18n._s("Occurred {0} after VM start", new Object[]{firstTime}));
					// Without last-occurrence info the row is one line; otherwise it adds a label
					// line and the message line.
					if (summary.getLastOccuranceInfo().length() == 0) {
						content = new Content(new Node(startNode));
					} else {
						content = new Content(addToolTips(newNodes(
								startNode,
								viewer.newTextNode(I18n._s("Message:")),
								viewer.newTextNode(summary.getLastOccuranceInfo()))));
					}
				} else if (count > 1) {
					// occurred multiple times
					RendererNode startNode = viewer.newTextNode(I18n._s("Occurred {0} times, first {1} and last {2} after VM start", 
							new Object[]{Integer.valueOf(count), firstTime, lastTime}));
					if (summary.getLastOccuranceInfo().length() == 0) {
						content = new Content(new Node(startNode));
					} else {
						content = new Content(addToolTips(newNodes(
								startNode,
								viewer.newTextNode(I18n._s("Message of the last occurrence:")),
								viewer.newTextNode(summary.getLastOccuranceInfo()))));
					}
				}
				if (content != null) {
					// The row id is "alert" followed by the summary type, and the key shows the
					// summary description with its tooltip.
					entries.add(new Entry("alert" + summary.getType(), 
							newNode(summary.getDescription(), summary.getToolTip()), iconKey, content));
				}
			}
		}
	}
	
}
