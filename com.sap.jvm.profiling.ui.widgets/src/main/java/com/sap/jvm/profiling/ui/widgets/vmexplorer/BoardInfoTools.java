/*
 * Turns the attributes that a BoardAccessor exposes for a running JVM into what a VM explorer view
 * shows: an ApplicationType, a readable application name, an icon key and URI, and a sentence on
 * the debugging state. getVmApplicationType and getVmApplicationName share one chain of checks.
 * Eclipse detection from the launch arguments and class path comes first, then exact main-class
 * comparisons through the is* predicates, and for accessors that are not board based a final match
 * against the JAVA_ARGUMENTS string. The icon key is derived from the type, and the name adds
 * extras such as the workspace, an engine name or a quoted JVM tag. All methods are static, and
 * the only shared state is two precompiled regular expressions.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no per-board state; every method reads the attributes it needs from the accessor passed in
 * on each call.
 */
public class BoardInfoTools {
	
	/**
	 * Classification result. Each constant carries the text that getVmApplicationName appends
	 * directly for the fixed tool types and that begins Eclipse names. ECLIPSE_37_41 and
	 * ECLIPSE_38_44 cover launcher versions that cannot tell two release lines apart.
	 */
	public static enum ApplicationType {
		AS_JAVA(I18n._s("SAP AS JAVA")), 
		EQUINOX(I18n._s("Equinox")), 
		ECLIPSE(I18n._s("Eclipse")), 
		ECLIPSE_33(I18n._s("Eclipse 3.3")), 
		ECLIPSE_34(I18n._s("Eclipse 3.4")), 
		ECLIPSE_35(I18n._s("Eclipse 3.5")),
		ECLIPSE_36(I18n._s("Eclipse 3.6")),
		ECLIPSE_37(I18n._s("Eclipse 3.7")),
		ECLIPSE_37_41(I18n._s("Eclipse 3.7/4.1")),
		ECLIPSE_38(I18n._s("Eclipse 3.8")),
		ECLIPSE_38_44(I18n._s("Eclipse 3.8/4.2/4.3/4.4")), 
		ECLIPSE_41(I18n._s("Eclipse 4.1")),
		ECLIPSE_42(I18n._s("Eclipse 4.2")),
		ECLIPSE_43(I18n._s("Eclipse 4.3")),
		ECLIPSE_44(I18n._s("Eclipse 4.4")),
		ECLIPSE_45(I18n._s("Eclipse 4.5")),
		ECLIPSE_46(I18n._s("Eclipse 4.6")),
		ECLIPSE_47(I18n._s("Eclipse 4.7")),
		PROFILER_RCP(I18n._s("SAPJVM Profiler")), 
		JVMMOND(I18n._s("jvmmond")),
		JVMMON(I18n._s("jvmmon")),
		JVMMON_GUI(I18n._s("jvmmon-gui")),
		JVMPROF(I18n._s("jvmprof")),
		JVMPROF_CONTROLLER(I18n._s("jvmprof controller")),
		TEST_EXECUTER(I18n._s("SAP JVM grmpf Tester")),
		TEST(I18n._s("Test")),
		JAR(I18n._s("Java Application JAR")),
		OTHER(I18n._s("Java Application"));
		
		/**
		 * Set once from I18n._s when the enum constants are created.
		 */
		private final String description;
		ApplicationType(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
	}
	
	/**
	 * Captures the run of digits and dots after the platform bundle name; for example,
	 * "org.eclipse.platform_3.7.0.v2011" yields "3.7.0." because the match stops at the letter.
	 * The trailing dot is harmless, since String.split drops trailing empty parts.
	 */
	private static Pattern splashPattern = Pattern
			.compile("org[.]eclipse[.]platform_([0-9.]*)");

	/**
	 * Same shape as splashPattern but for the launcher bundle in the class path; for example,
	 * "org.eclipse.equinox.launcher_1.0.101.R34x" yields "1.0.101.".
	 */
	private static Pattern equinoxLauncherPattern = Pattern
			.compile("org[.]eclipse[.]equinox[.]launcher_([0-9.]*)");

	
	/**
	 * @return {@link ApplicationType#OTHER} if the application type cannot be determined.
	 */
	public static ApplicationType getVmApplicationType(BoardAccessor board) {
		// Eclipse detection runs first, so a JVM recognised as Eclipse or Equinox is never
		// reported as any of the main-class types below.
		ApplicationType eclipseType = getEclipseVersion(board);
		if (eclipseType != null) {
			return eclipseType;
		}
		if (isAsJava(board)) {
			return ApplicationType.AS_JAVA;
		}
		if (isProfilerRCP(board)) {
			return ApplicationType.PROFILER_RCP;
		}
		if (isJvmmond(board)) {
			return ApplicationType.JVMMOND;
		}
		if (isJvmmon(board)) {
			return ApplicationType.JVMMON;
		}
		if (isJvmmonGui(board)) {
			return ApplicationType.JVMMON_GUI;
		}
		if (isJvmprof(board)) {
			return ApplicationType.JVMPROF;
		}
		if (isJvmprofController(board)) {
			return ApplicationType.JVMPROF_CONTROLLER;
		}
		if (isTest(board)) {
			return ApplicationType.TEST;
		}
		if (isTestExecutor(board)) {
			return ApplicationType.TEST_EXECUTER;
		}
		if (isJarApp(board)) {
			return ApplicationType.JAR;
		}
		// this part of the code cannot be reached if the class
		// is JvmMon, JVMMon-gui, JVMProf, JVMProf-Controller,
		// -> extract application type from java arguments
		if (!board.isBoardBased() && board.getAttrStrValue("JAVA_ARGUMENTS", "").length() > 0) {
			String javaArguments = board.getAttrStrValue("JAVA_ARGUMENTS", "");
			if (isJvmmond(javaArguments)) {
				return ApplicationType.JVMMOND;
			}
			if (isJvmmon(javaArguments)) {
				return ApplicationType.JVMMON;
			}
			if (isJvmmonGui(javaArguments)) {
				return ApplicationType.JVMMON_GUI;
			}
			if (isJvmprof(javaArguments)) {
				return ApplicationType.JVMPROF;
			}
			if (isJvmprofController(javaArguments)) {
				return ApplicationType.JVMPROF_CONTROLLER;
			}
			if (isTestExecutor(javaArguments)) {
				return ApplicationType.TEST_EXECUTER;
			}
		}
		return ApplicationType.OTHER;
	}

	
	/**
	 * @return <code>null</code> if not based on Eclipse.
	 */
	public static String getEclipseWorkspace(BoardAccessor board) {
		// EQUINOX also passes this test, but its workspace attribute is then empty, so the method
		// returns null below.
		ApplicationType eclipseType = getEclipseVersion(board);
		if (eclipseType == null) {
			// not an Eclipse
			return null;
		}
		String workspace = board.getAttrStrValue("ECLIPSE_WORKSPACE", "");
		// Only a "file:/" URL is accepted, and its six-character prefix is cut off. For example,
		// "file:/C:/ws" gives "C:/ws" and "file:/home/u/ws" gives "home/u/ws"; any other scheme or
		// an empty value gives null.
		if (workspace.startsWith("file:/")) {
			return workspace.substring(6);
		} else {
			return null;
		}
	}

	/**
	 * Builds the display name in almost the same precedence as getVmApplicationType, adding
	 * per-type extras. When a JVM tag is set, it appends a space and the tag in double quotes;
	 * with nothing recognised, the name is the "Unknown VM Application" text.
	 */
	public static String getVmApplicationName(BoardAccessor board) {
		StringBuilder result = new StringBuilder();
		String vmTag = board.getAttrStrValue("JVM_TAG", "");
		ApplicationType eclipseType = getEclipseVersion(board);
		if (eclipseType != null) {
			String workspace = board.getAttrStrValue("ECLIPSE_WORKSPACE", "");
			// With a file workspace, the description and the path after "file:/" fill the "{0}
			// Workspace {1}" template; otherwise only the description is used.
			if (workspace.startsWith("file:/")) {
				result.append(I18n._s("{0} Workspace {1}",
						new Object[]{eclipseType.description, workspace.substring(6)}));
			} else {
				result.append(eclipseType.description);
			}
		} else {
			// Read once and used by the Test, JAR and generic branches. An absent main class
			// defaults to the empty string, which every equality check rejects.
			String mainClass = board.getMainClass("");
			// Unlike getVmApplicationType, there is no PROFILER_RCP branch. A profiler RCP main
			// class falls through to the generic branch, where smartAppName swaps in the launcher
			// name.
			if (isAsJava(board)) {
				result.append(getEngineVMName(board));
			} else if (isJvmmond(board)) {
				result.append(ApplicationType.JVMMOND.description);
			} else if (isJvmmon(board)) {
				result.append(ApplicationType.JVMMON.description);
			} else if (isJvmmonGui(board)) {
				result.append(ApplicationType.JVMMON_GUI.description);
			} else if (isJvmprof(board)) {
				result.append(ApplicationType.JVMPROF.description);
			} else if (isJvmprofController(board)) {
				result.append(ApplicationType.JVMPROF_CONTROLLER.description);
			} else if (isTestExecutor(board)) {
				result.append(ApplicationType.TEST_EXECUTER.description);
			} else if (isTest(board)) {
				result.append(I18n._s("Test: "));
				if (mainClass.length() > 0) {
					result.append(smartAppName(board, mainClass));
				} else {
					result.append(I18n._s("Unknown"));
				}
			} else if(isJarApp(board)) {
				// Shows the main class as shortened by smartAppName, followed by the
				// JAVA_MAINCLASS value in parentheses.
				String mainJar = board.getAttrStrValue("JAVA_MAINCLASS", "");
				result.append(smartAppName(board, mainClass));
				result.append(" (").append(mainJar).append(")");
			} else if (mainClass.length() > 0) {
				// generic application
				result.append(smartAppName(board, mainClass));
			} else if (!board.isBoardBased() && board.getAttrStrValue("JAVA_ARGUMENTS", "").length() > 0) {
				// Same fallback as in getVmApplicationType, except that an argument string
				// matching no tool is shown verbatim instead of a generic label.
				String javaArguments = board.getAttrStrValue("JAVA_ARGUMENTS", "");
				if (isJvmmond(javaArguments)) {
					result.append(ApplicationType.JVMMOND.description);
				} else if (isJvmmon(javaArguments)) {
					result.append(ApplicationType.JVMMON.description);
				} else if (isJvmmonGui(javaArguments)) {
					result.append(ApplicationType.JVMMON_GUI.description);
				} else if (isJvmprof(javaArguments)) {
					result.append(ApplicationType.JVMPROF.description);
				} else if (isJvmprofController(javaArguments)) {
					result.append(ApplicationType.JVMPROF_CONTROLLER.description);
				} else if (isTestExecutor(javaArguments)) {
					result.append(ApplicationType.TEST_EXECUTER.description);
				} else {
					result.append(board.getAttrStrValue("JAVA_ARGUMENTS", ""));
				}
			} else {
				result.append(I18n._s("Unknown VM Application"));
			}
		}
		// The tag is appended after every branch, including the Eclipse and engine names.
		if (vmTag.length() > 0) {
			result.append(" \"").append(vmTag);
			result.append("\"");
		}
		return result.toString();
	}
	
	/**
	 * Maps the type to a path under "applications/". Every branch picks the "_not_connectable"
	 * variant when the board reports it is not connectable, and JAR and OTHER both fall to the
	 * default pair. A new enum constant lands in the default branch unless it is added to a case
	 * list.
	 */
	public static String getVmApplicationIconKey(BoardAccessor board) {
        ApplicationType type = getVmApplicationType(board);
        switch (type) {
            case ECLIPSE:
            case ECLIPSE_33:
            case ECLIPSE_34:
            case ECLIPSE_35:
            case ECLIPSE_36:
            case ECLIPSE_37:
            case ECLIPSE_38:
            case ECLIPSE_37_41:
            case ECLIPSE_38_44:
            case ECLIPSE_41:
            case ECLIPSE_42:
            case ECLIPSE_43:
            case ECLIPSE_44:
            case ECLIPSE_45:
            case ECLIPSE_46:
            case ECLIPSE_47:
                return board.isConnectable() ? "applications/app_eclipse.png" : "applications/app_eclipse_not_connectable.png";
            case EQUINOX:
                return board.isConnectable() ? "applications/app_equinox.png" : "applications/app_equinox_not_connectable.png";
            case AS_JAVA:
                return board.isConnectable() ? "applications/app_asjava.png" : "applications/app_asjava_not_connectable.png";
            case PROFILER_RCP:
            case JVMMOND:
            case JVMPROF:
            case JVMPROF_CONTROLLER:
                return board.isConnectable() ? "applications/app_profiler.png" : "applications/app_profiler_not_connectable.png";
            case JVMMON_GUI:
            case JVMMON:
                return board.isConnectable() ? "applications/app_monitoring.png" : "applications/app_monitoring_not_connectable.png";
            case TEST_EXECUTER:
            case TEST:
                return board.isConnectable() ? "applications/app_test.png" : "applications/app_test_not_connectable.png";
            default:
                return board.isConnectable() ? "applications/app_default.png" : "applications/app_default_not_connectable.png";
        }
    }
	
	/**
	 * The URI comes from ImageRepository for the key chosen above.
	 */
	public static URI getVmApplicationIcon(BoardAccessor board) {
        return ImageRepository.getImageURI(getVmApplicationIconKey(board));
    }
	
    /**
     * Returns a sentence for DEBUGGING_MODE 0 to 3, and null for any other mode, including the -1
     * used when the attribute is missing. Mode 0 describes the inactive state from the on-demand
     * and restricted flags. Modes 1 and 2 describe plain and restricted debugging on the port,
     * waiting or with a client, and mode 3 reports a profiler client on the debugging port.
     */
    public static String getDebuggingInfo(BoardAccessor board) {
        // A missing port attribute is shown as -1 in the texts.
        int port = board.getAttrIntValue("DEBUGGING_PORT", -1);
        int mode = board.getAttrIntValue("DEBUGGING_MODE", -1);
        String DEBUGGING_ON_DEMAND_ENABLED = "DEBUGGING_ON_DEMAND_ENABLED";
        String DEBUGGING_USE_RESTRICTED_DEBUGGING = "DEBUGGING_USE_RESTRICTED_DEBUGGING";
        String client = board.getAttrStrValue("DEBUGGING_CLIENT", "");
        // parseBoolean of the default "" is false, so a missing flag reads as disabled unless the
        // override below applies.
        boolean onDemand = Boolean.parseBoolean(board.getAttrStrValue(DEBUGGING_ON_DEMAND_ENABLED, ""));
        // if the 'DEBUGGING_ON_DEMAND_ENABLED' attribute is not present we assume that
        // debugging on demand is enabled
        if (!board.isBoardBased() && board.getBoard().get(DEBUGGING_ON_DEMAND_ENABLED) == null) {
          onDemand = true;
        }
        boolean restricted = Boolean.parseBoolean(board.getAttrStrValue(DEBUGGING_USE_RESTRICTED_DEBUGGING, "")); 
        // Records whether the restricted flag exists at all. When it is absent, the mode 0 texts
        // leave out the restricted-debugging sentence, so with on-demand enabled both restricted
        // branches give the same text.
        boolean restrictedInfoExit = 
          board.getBoard().get(DEBUGGING_USE_RESTRICTED_DEBUGGING) != null;
        // Consulted only for modes 1 and 2 when no client is attached, to choose "locally" over
        // "globally".
        boolean localOnly = Boolean.parseBoolean(board.getAttrStrValue("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", ""));

        String text = null;
        if (mode == 0) {
            if (onDemand && restricted) {
                if (restrictedInfoExit) {
                    text = I18n._s("Debugging on demand enabled, but not active. " +
                                   "Restricted debugging is allowed."); 
                } else {
                    text = I18n._s("Debugging on demand enabled, but not active.");
                }
            } else if (onDemand && !restricted) {
                if (restrictedInfoExit) {
                    text = I18n._s("Debugging on demand enabled, but not active. " +
                                   "Restricted debugging is disabled.");
                } else {
                    text = I18n._s("Debugging on demand enabled, but not active.");
                }
            } else if (!onDemand && restricted) {
                if (restrictedInfoExit) {
                    text = I18n._s("Debugging on demand disabled. " +
                                   "Restricted debugging is allowed.");
                } else {
                    text = I18n._s("Debugging on demand disabled.");
                }
            } else {
                if (restrictedInfoExit) {
                    text = I18n._s("Debugging on demand and restricted debugging is disabled");
                } else {
                    text = I18n._s("Debugging on demand is disabled");
                }
            }
        } else if (mode == 1) {
            // An empty client name means no debugger is attached; DEBUGGING_CLIENT defaults to "".
            if (client.length() == 0) {
                if (localOnly) {
                    text = I18n._s("Debugging enabled locally on port {0} and no client connected",
                            new Object[]{Integer.valueOf(port)});
                } else {
                    text = I18n._s("Debugging enabled globally on port {0} and no client connected",
                            new Object[]{Integer.valueOf(port)});
                }
            } else {
                text = I18n._s("Debugger client {0} attached on port {1}", new Object[]{client, Integer.valueOf(port)});
            }
        } else if (mode == 2) {
            if (client.length() == 0) {
                if (localOnly) {
                    text = I18n._s("Restricted debugging enabled locally on port {0} and no " +
                            "client connected", new Object[]{Integer.valueOf(port)});
                } else {
                    text = I18n._s("Restricted debugging enabled globally on port {0} and " +
                            "no client connected", new Object[]{Integer.valueOf(port)});
                }
            } else {
                text = I18n._s("Restricted debugger client {0} attached on port {1}",
                        new Object[]{client, Integer.valueOf(port)});
            }
        } else if (mode == 3) {
            // Mode 3 always names the client, even when the attribute is empty.
            text = I18n._s("Profiler client {0} attached on debugging port {1}",
                    new Object[]{client, Integer.valueOf(port)});
        }
        return text;
    }
    
    /**
     * Case-insensitive substring test on the executable path, so a path ending in "JStart.exe"
     * counts as well as one containing "jlaunch".
     */
    public static boolean isAsJava(BoardAccessor board) {
    	String executable = board.getAttrStrValue("EXECUTABLE", "");
		return executable.toLowerCase().contains("jlaunch")
				|| executable.toLowerCase().contains("jstart");
    }
	
    /**
     * Any non-empty JAVA_JAR_MAINCLASS counts; the value itself is not inspected.
     */
    public static boolean isJarApp(BoardAccessor board) {
    	return board.getAttrStrValue("JAVA_JAR_MAINCLASS", "").length() > 0;
    }
    
	public static boolean isEquinox(BoardAccessor board) {
		return isEquinox(board.getMainClass(""));
	}
	
	public static boolean isEquinox(String mainClass) {
		return mainClass.equals("org.eclipse.equinox.launcher.Main");
	}

	public static boolean isProfilerRCP(BoardAccessor board) {
		return isProfilerRCP(board.getMainClass(""));
	}

	public static boolean isProfilerRCP(String mainClass) {
		return mainClass.equals("com.sap.jvm.profiling.startup.Main");
	}
	
	public static boolean isJvmmond(BoardAccessor board) {
		return isJvmmond(board.getMainClass(""));
	}
	
	/**
	 * Two different server class names both count as JVMMOND; like the other string overloads,
	 * only an exact full-string match succeeds.
	 */
	public static boolean isJvmmond(String mainClass) {
		return mainClass.equals("com.sap.jvm.tools.monitor.jvmmond.RemoteServer")
			|| mainClass.equals("com.sap.jvm.impl.monitor.remoteCluster.RemoteServer");
	}
	
	public static boolean isJvmmon(BoardAccessor board) {
		return isJvmmon(board.getMainClass(""));
	}
	
	public static boolean isJvmmon(String mainClass) {
		return mainClass.equals("com.sap.jvm.tools.monitor.jvmmon.JvmMon");
	}
	
	public static boolean isJvmmonGui(BoardAccessor board) {
		return isJvmmonGui(board.getMainClass(""));
	}
	
	public static boolean isJvmmonGui(String mainClass) {
		return mainClass.equals("com.sap.jvm.tools.monitor.jvmmon.gui.JvmMonGui");
	}
	
	public static boolean isJvmprof(BoardAccessor board) {
		return isJvmprof(board.getMainClass(""));
	}
	
	public static boolean isJvmprof(String mainClass) {
		return mainClass.equals("com.sap.jvm.profiling.tools.jvmprof.JvmProf");
	}
	
	public static boolean isTestExecutor(BoardAccessor board) {
		return isTestExecutor(board.getMainClass(""));
	}

	public static boolean isTestExecutor(String mainClass) {
		return mainClass.equals("com.sap.jvm.testframework.control.exec.TestExecutor");
	}
	
	public static boolean isJvmprofController(BoardAccessor board) {
		return isJvmprofController(board.getMainClass(""));
	}
	
	public static boolean isJvmprofController(String mainClass) {
		return mainClass.equals("com.sap.jvm.profiling.tools.jvmprof.controller.JvmProfController");
	}
	
	public static boolean isTest(BoardAccessor board) {
		return isTest(board.getMainClass(""));
	}
	
	/**
	 * A prefix test, unlike the other predicates. "test.foo.Runner" matches, while "testing.X"
	 * does not.
	 */
	public static boolean isTest(String mainClass) {
		return mainClass.startsWith("test.");
	}
	
	/**
	 * Builds "<system>_<two-digit number>_<instance>" for an engine JVM, or returns the raw
	 * -DSAPINFO value if one is found. Values come first from the working directory. The
	 * JVM_ARGUMENT0, JVM_ARGUMENT1, ... attributes are scanned only when that leaves the system
	 * name or the instance unknown.
	 */
	private static String getEngineVMName(BoardAccessor board) {
		int sapSystem = board.getAttrIntValue("SAP_SYSTEM", -1);
		String workingDir = board.getAttrStrValue("WORKINGDIR", "");
		String systemName = null;
		String whoami = null;
		// Backslashes become slashes so backslash-separated paths match the same markers. The
		// lower-cased copy wd is used only for searching, while substrings are cut from workingDir
		// to keep their case.
		workingDir = workingDir.replace('\\', '/');
		String wd = workingDir.toLowerCase();
		// Takes the three characters after "usr/sap/" as the system name and the text after
		// "/cluster/" as the instance. For example, "C:/usr/sap/ABC/J00/j2ee/cluster/server0"
		// gives "ABC" and "server0", and with SAP_SYSTEM 0 the result is "ABC_00_server0".
		int idx = wd.indexOf("usr/sap/");
		if (idx >= 0) {
			idx += 8;
			systemName = workingDir.substring(idx, idx + 3);
			// A path ending in "sdm/program" names the instance "sdm", and this check takes
			// precedence over a "/cluster/" part.
			if (wd.endsWith("sdm/program")) {
				whoami = "sdm";
			} else if ((idx = wd.indexOf("/cluster/")) >= 0) {
				whoami = workingDir.substring(idx + 9);
			}
		}
		
		String sapInfo = null;
		// The scan stops at the first missing JVM_ARGUMENT<i>, so arguments must be numbered from
		// 0 without gaps. A later argument of the same kind overwrites an earlier one.
		if (systemName == null || whoami == null) {
			// lookup in java arguments
			int i = 0;
			while (true) {
				String attrName = "JVM_ARGUMENT" + i;
				Attribute attribute = board.getBoard().get(attrName);
				if (attribute == null) {
					break;
				}
				try {
					String argument = attribute.getValue().getAsString().trim();
					String arg = argument.toUpperCase();
					// Prefixes are matched on the upper-cased copy, so "-dsapinfo=" also matches.
					// Values are cut from the original argument to keep their case, at offsets
					// equal to the prefix lengths, e.g. 10 for "-DSAPINFO=".
					if (arg.startsWith("-DSAPINFO=")) {
						sapInfo = argument.substring(10);
					} else if (arg.startsWith("-DSAPSYSTEMNAME=")) {
						systemName = argument.substring(16);
					} else if (arg.startsWith("-DSAPSYSTEM=")) {
						// A SAP_SYSTEM attribute wins over the argument; an unparsable value is
						// logged and leaves the number at -1.
						if (sapSystem < 0) {
							String sapSystemStr = argument.substring(12);
							try {
								sapSystem = Integer.parseInt(sapSystemStr);
							} catch (NumberFormatException e) {
								Trace.error("Could not parse SAPSYSTEM argument " + argument);
							}
						}
					} else if (arg.startsWith("-DJSTARTUP.WHOAMI=")) {
						String whoamiArg = argument.substring(18);
						// e.g. server0, server1, etc. Keep the longer one
						if (whoami != null && whoami.toLowerCase().startsWith("server")) {
							whoami = whoami.length() > whoamiArg.length() ? whoami : whoamiArg;
						}
					}
				} catch (MonitorBoardFormatException e) {
					// A failing attribute value is logged and skipped, and the scan continues with
					// the next index.
					Trace.error("Could not get VM Arguments from board.", new Object[]{e});
				}
				i++;
			}
		}
		
		StringBuilder result = new StringBuilder();
		// A found SAPINFO value replaces the whole composed name.
		if (sapInfo != null) {
			result.append(sapInfo);
		} else {
			if (systemName == null) {
				systemName = I18n._s("Unknown system");
			}
			if (whoami == null) {
				whoami = "";
			}
			result.append(systemName);
			result.append('_');
			// Numbers 0 to 9 get a leading zero, so 5 gives "05". An unknown number stays -1, so a
			// board with nothing usable yields the unknown-system text followed by "_-1_".
			if (sapSystem >= 0 && sapSystem < 10) {
				result.append('0');
			}
			result.append(sapSystem);
			result.append('_');
			result.append(whoami);
		}
		return result.toString();
	}
	
	/**
	 * Shortens a fully qualified class name to its simple name, so "com.acme.tools.Viewer" gives
	 * "Viewer". A name without a dot is returned as is, and for a profiler RCP board the launcher
	 * name is returned regardless of className.
	 */
	private static String smartAppName(BoardAccessor board, String className) {
		if (isProfilerRCP(board)) {
			// special treatment for profiler RCP
			return getProfilerLauncherName(board);
		}
		int lastDot = className.lastIndexOf('.');
		if (lastDot < 0) {
			return className;
		}
		// Catches a trailing dot, which would leave an empty simple name. For "com.acme.", lastDot
		// 8 exceeds length 9 minus 2.
		if (lastDot > className.length() - 2) {
			// malformed class name
			Trace.warn("Malformed class name \"" + className + "\"");
			return className;
		}
		String appName = className.substring(lastDot + 1);
		// "com.acme.Main" stays whole, and since the comparison ignores case, "com.acme.MAIN" does
		// too.
		if (appName.equalsIgnoreCase("Main")) {
			// we cannot be sure whether it is <package>.Main or <class>.Main
			// => return fully qualified name
			appName = className;
		}
		return appName;
	}
		
	/**
	 * Checks the executable path for version markers from most to least specific. The plain
	 * "jvmprofiler" test must come last because it is contained in every other marker.
	 */
	private static String getProfilerLauncherName(BoardAccessor board) {
		String executable = board.getAttrStrValue("EXECUTABLE", "");
		if (executable.contains("jvmprofiler-1.6")) {
			return I18n._s("SAP JVM Profiler 1.6 RCP");
		} else if (executable.contains("jvmprofiler-1.8")) {
			return I18n._s("SAP JVM Profiler 1.8 RCP");
		} else if (executable.contains("jvmprofiler-2.0")) {
			return I18n._s("SAP JVM Profiler 2.0 RCP");
		} else if (executable.contains("jvmprofiler-alpha")) {
			return I18n._s("SAP JVM Profiler Alpha RCP");
		} else if (executable.contains("jvmprofiler")) {
			return I18n._s("SAP JVM Profiler RCP");
		} else {
			return I18n._s("SAP JVM Profiler");
		}
	}

	/**
	 * 
	 * @return <code>null</code>, if no Eclipse application was recognized.
	 */
	private static ApplicationType getEclipseVersion(BoardAccessor board) {
		String javaArguments = board.getAttrStrValue("JAVA_ARGUMENTS", "");
		
		int eclipseMajor = -1;
		int eclipseMinor = -1;
		int eclipseMicro = -1;

		// check for splash screen first
		int splashStart = javaArguments.indexOf("-showsplash");
		if (splashStart >= 0) {
			// Only the text from the first "-showsplash" on is searched, so a platform bundle
			// named earlier in the arguments is ignored.
			Matcher matcher = splashPattern.matcher(javaArguments.substring(splashStart));
			if (matcher.find()) {
				// Fewer than three parts, such as "3.7", leave the version unknown. A non-numeric
				// part leaves only the parts before it set, because the assignments stop at the
				// failing parse.
				String[] versionParts = matcher.group(1).split("[.]");
				if (versionParts.length >= 3) {
					try {
						eclipseMajor = Integer.parseInt(versionParts[0]);
						eclipseMinor = Integer.parseInt(versionParts[1]);
						eclipseMicro = Integer.parseInt(versionParts[2]);
					} catch (NumberFormatException e) {
						// ignore version, will try via org.eclipse.equinox.launcher version
					}
				}
			}
		}
		
		// if we were able to detect via splash screen, we go ahead..
		if (eclipseMajor >= 0) {
			if (eclipseMajor == 3) {
				if (eclipseMinor == 3) {
					return ApplicationType.ECLIPSE_33;
				} else if (eclipseMinor == 4) {
					return ApplicationType.ECLIPSE_34;
				} else if (eclipseMinor == 5) {
					return ApplicationType.ECLIPSE_35;
				} else if (eclipseMinor == 6) {
					return ApplicationType.ECLIPSE_36;
				} else if (eclipseMinor == 7) {
					return ApplicationType.ECLIPSE_37;
				} else if (eclipseMinor == 8) {
					return ApplicationType.ECLIPSE_38;
				}
			}
			if (eclipseMajor == 4) {
				if (eclipseMinor == 1) {
					return ApplicationType.ECLIPSE_41;
				} else if (eclipseMinor == 2){
					return ApplicationType.ECLIPSE_42;
				} else if (eclipseMinor == 3){
					return ApplicationType.ECLIPSE_43;
				} else if (eclipseMinor == 4){
					return ApplicationType.ECLIPSE_44;
				}else if(eclipseMinor == 5) {
					return ApplicationType.ECLIPSE_45;
				}else if(eclipseMinor == 6) {
					return ApplicationType.ECLIPSE_46;
				}
			}
			// other versions: general Eclipse
			return ApplicationType.ECLIPSE;
		} 

		// consider org.eclipse.equinox.launcher version
		if (board.getAttrStrValue("JAVA_CLASS_PATH", null) != null) {
			Matcher matcher = equinoxLauncherPattern.matcher(board.getAttrStrValue("JAVA_CLASS_PATH"));
			if (matcher.find()) {
				String eclipseWorkspace = board.getAttrStrValue("ECLIPSE_WORKSPACE", null);
				// An existing but empty workspace attribute marks a plain Equinox runtime; an
				// absent attribute goes on to version detection.
				if (eclipseWorkspace != null && "".equals(eclipseWorkspace)) {
					// no main eclipse application but pure Equinox
					return ApplicationType.EQUINOX;
				}
				String[] versionParts = matcher.group(1).split("[.]");
				if (versionParts.length >= 3) {
					try {
						eclipseMajor = Integer.parseInt(versionParts[0]);
						eclipseMinor = Integer.parseInt(versionParts[1]);
						eclipseMicro = Integer.parseInt(versionParts[2]);
					} catch (NumberFormatException e) {
						// ignore version
					}
				}
				// Launcher 1.0.x splits by micro: below 100 gives ECLIPSE_33, 100 to 199 gives
				// ECLIPSE_34 (e.g. 1.0.101), and 200 or more gives ECLIPSE_35. Minors 2 and 3 span
				// more than one release line, hence the combined types.
				if (eclipseMajor == 1) {
					if (eclipseMinor == 0) {
						if (eclipseMicro < 100) {
							return ApplicationType.ECLIPSE_33;
						} else if (eclipseMicro < 200) {
							return ApplicationType.ECLIPSE_34;
						} else {
							return ApplicationType.ECLIPSE_35;
						}
					} else if (eclipseMinor == 1) {
						return ApplicationType.ECLIPSE_36;
					} else if (eclipseMinor == 2) {
						// could be 3.7.x, but also 4.1.x => conservative solution
						return ApplicationType.ECLIPSE_37_41;
					} else if (eclipseMinor == 3) {
						if (eclipseMicro < 100) {
							// could be 3.8.x but also 4.2.x, 4.3.x and 4.4.x
							// => conservative solution
							return ApplicationType.ECLIPSE_38_44;
						} else if (eclipseMicro < 200) {
							return ApplicationType.ECLIPSE_45;
						} else {
							return ApplicationType.ECLIPSE_46;
						}
					} else if(eclipseMinor == 4) {
						return ApplicationType.ECLIPSE_47;
					}else if (eclipseMinor == 5) {
						//eclipse board type for 4.4
						return ApplicationType.ECLIPSE_44;
					}
				}
			}
		}

		// Reached for a launcher major other than 1, for major 1 with a minor outside 0 to 5, or
		// when only the major parsed.
		if (eclipseMajor >= 0) {
			return ApplicationType.ECLIPSE;
		}

		// Null means no platform or launcher version was found, or the launcher matched with fewer
		// than three version parts.
		return null;
	}

}
