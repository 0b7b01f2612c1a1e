/*
 * Checks that the VM configured in an Eclipse launch configuration is an SAP JVM, and adapts such
 * a configuration to ProfilingLaunchConfiguration. testVmConfigued splits the configuration's VM
 * arguments with getArgs and starts the configured java executable with them through
 * SapJvmStartupTester. It then reads the test result from the process. If the check fails, the
 * user is asked on the UI thread, and the check repeats until it passes or the user gives up, in
 * which case the launch is removed. createLaunchConfiguration wraps a configuration so that
 * attribute reads swallow CoreException.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchConfiguration;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPropertiesDialog;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchGroupExtension;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.eclipse.jdt.internal.launching.StandardVMType;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaLaunchDelegate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

abstract class ProfilingLaunchDelegateUtils {
    /**
     * Tokenizer states: between tokens, inside a token, and inside a quoted section embedded in an
     * unquoted token, where spaces do not split.
     */
    enum ScanState {OUTSIDE, IN_ARG, IN_QUOTE};
	
	/**
	 * Splits the VM arguments line by line on spaces and backslash-escapes every quote left inside
	 * a token. For example, the line -Da="x y" -Xmx1g yields -Da=\"x y\" and -Xmx1g, while "a b"
	 * yields a b without quotes.
	 */
	private static String[] getArgs(ILaunchConfiguration cfg) throws CoreException {
		List<String> vmArgsList = new ArrayList<String>();
		// A missing attribute gives "", which is one empty line and so no tokens.
		String[] lines = cfg.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "").split("\n");
		for(String line : lines) {
			if ( line != null ) {
			    int linelen = line.length();
			    int curndx = 0; 
			    int token_start = 0;
			    boolean quoted_arg = false;
			    ScanState state = ScanState.OUTSIDE;
			    for (; curndx < linelen; curndx++) {
			        char c = line.charAt( curndx );
			        switch (state) {
			        case OUTSIDE:
			            switch (c) {
			            case ' '  :
			                continue;
			            // A leading quote starts a quoted argument whose text begins after the
			            // quote, so the quote itself is not part of the token.
			            case '\"' :
			                token_start = curndx + 1;
			                quoted_arg = true;
			                state = ScanState.IN_ARG;
			                continue;
			            default:
			                token_start = curndx;
			                quoted_arg = false;
			                state = ScanState.IN_ARG;
			                continue;
			            }
			            
			        case IN_ARG:
			            switch (c) {
			            case ' ' :
			                if (! quoted_arg) {
			                    // This guard skips empty tokens, such as "" (start equals end).
			                    if ( curndx > token_start )
			                        vmArgsList.add(line.substring(token_start, curndx).replace("\"", "\\\""));
			                    state = ScanState.OUTSIDE;
			                    continue;
			                }
			                else {
			                    continue;
			                }
			            // A quote inside an unquoted token opens an embedded section; the token
			            // continues until a space that follows its closing quote.
			            case '\"' :
			                if (quoted_arg) {
			                    if ( curndx > token_start )
			                        vmArgsList.add(line.substring(token_start, curndx).replace("\"", "\\\""));
			                    state = ScanState.OUTSIDE;
			                    continue;
			                }
			                else {
			                    state = ScanState.IN_QUOTE;
			                    continue;
			                }
			            default:
			                continue;
			            }
			            
			        // Every character except a closing quote is kept as part of the token.
			        case IN_QUOTE:
			            if ( c == '\"') { state = ScanState.IN_ARG; }
			        }
			    }
			    // A quoted argument, or an embedded quote still open when the line ends, is
			    // discarded here rather than emitted.
			    if ( ( state == ScanState.IN_ARG ) && !quoted_arg && ( curndx > token_start ) ) {
			        // If we're at the end of the string and were in an unquoted argument,
			        // tokenize and send to caller.
			        vmArgsList.add(line.substring(token_start, curndx).replace("\"", "\\\""));
			    }
			}
		}
		// The result is null, not an empty array, when no token was found.
		return vmArgsList.isEmpty() ? null : vmArgsList.toArray(new String[vmArgsList.size()]);
	}
	
	/**
	 * Returns test info for a configured SAP JVM, or null after removing the launch when the user
	 * declines or cancels; it loops while the user keeps fixing the configuration.
	 */
	static SapJvmStartupTester.VMTestInfo testVmConfigued(final ILaunchConfiguration cfg, ILaunch launch) throws CoreException {
		SapJvmStartupTester.VMTestInfo vmInfo = null;
		do {
	        JavaLaunchDelegate delegate = new JavaLaunchDelegate();
	        IVMInstall vm = delegate.verifyVMInstall(cfg);
	    
	        // For other VM install types no test runs, so on the first pass vmInfo stays null and
	        // the user is prompted.
	        if (vm.getVMInstallType() instanceof StandardVMType) {
	        	File installLocation = vm.getInstallLocation();
	        	final File javaExecutable = StandardVMType.findJavaExecutable(installLocation);
	        	String vmCommand = javaExecutable.getAbsolutePath();
	
	        	final String[] cmdLine = SapJvmStartupTester.createExecutionEnvironment(vmCommand, getArgs(cfg));
	        	Process p = null;
	            try {
					p = Runtime.getRuntime().exec(cmdLine);
	    			IProcess process = DebugPlugin.newProcess(new Launch(null, ILaunchManager.RUN_MODE, null), p, "Library Detection");
	    			// Polls at most 200 times at 50 ms, about 10 seconds in all; an interrupt is
	    			// only logged and polling goes on.
	    			for (int i = 0; i < 200 && !process.isTerminated(); ++i) {
	    				try {
	    					Thread.sleep(50);
	    				} catch (InterruptedException e) {
	    		            Trace.error("Thread interrupted.", new Object[] { e });	    			
	    				}
	    			}
	    			
	    			// The info is read whether or not the process ended within the wait.
	    			vmInfo = SapJvmStartupTester.getVmTestInfo(process);
				} catch (IOException ioe) {
		            Trace.error(ioe.getMessage(), new Object[] { ioe });
				} finally {
					if (p != null) {
						// The test VM is always destroyed here, so it cannot outlive the check.
						p.destroy();
					}
				}
	        }
	        
	        if (vmInfo == null || vmInfo.isSapJvm() == false) { 
                // One-element arrays let the anonymous Runnable read and set values across
                // syncExec. exit starts true, so only an OK in the properties dialog keeps the
                // launch.
                final boolean[] exit = new boolean[] { true };
                final boolean[] vmStartError = new boolean[] { vmInfo != null && vmInfo.isVmStartupError() };
                final String[] errorMsg = new String[] { vmInfo != null ? vmInfo.getErrorMessage() : "" };
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // On a VM startup error the user only sees a warning (if a message exists)
                        // and is not offered the configuration dialog.
                        if ( vmStartError[ 0 ] ) {
                            if ( errorMsg[ 0 ].length() > 0 ) { 
                                MessageDialog.openWarning(ProfilingWorkbenchPlugin.getShell(), "Cannot launch VM!", errorMsg[ 0 ]);
                            }
                            return;
                        }
                        if ( MessageDialog.openQuestion(ProfilingWorkbenchPlugin.getShell(), I18n._s("Wrong Java VM type"), I18n._s("Can only connect to a SAP JVM.\nDo you want to adapt your configuration properties for the VM executable?")) ) {
                            LaunchGroupExtension group = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup("com.sap.jvm.profiling.ui.launchGroup.profiling");
                            if (group != null) {
                                // The dialog is first opened without blocking and its JRE tab made
                                // active, then opened again blocking to wait for the user's
                                // choice.
                                LaunchConfigurationPropertiesDialog dialog = new LaunchConfigurationPropertiesDialog(DebugUIPlugin.getShell(), cfg, group);
                                dialog.setInitialStatus(null);
                                dialog.setBlockOnOpen( false );
                                dialog.open();
                                for( ILaunchConfigurationTab tab : dialog.getTabs() ) {
                                    if ( tab instanceof JavaJRETab ) {
                                        dialog.setActiveTab( tab );
                                        break;
                                    }
                                }
                                dialog.setBlockOnOpen( true );
                                if ( Window.OK == dialog.open() ) {
                                    exit[ 0 ] = false;
                                }
                                return;
                            }
                        }
                    }
                });
                // Removing the launch and returning null tells the caller to abort.
                if (exit[0]) {
                	DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
                	return null;
                }
	        }
		} while( vmInfo == null || !vmInfo.isSapJvm() );
		return vmInfo;
	}
	
    static ProfilingLaunchConfiguration createLaunchConfiguration(ILaunchConfiguration configuration) {
        return new LaunchConfiguration(configuration);
    }
	
    /**
     * Read-only adapter that exposes an ILaunchConfiguration's name and attributes through
     * ProfilingLaunchConfiguration.
     */
    private static class LaunchConfiguration implements ProfilingLaunchConfiguration {
        private ILaunchConfiguration configuration;
        
        LaunchConfiguration( ILaunchConfiguration configuration ) {
            this.configuration = configuration;
        }

        public String getName() {
            return configuration.getName();
        }
        public String getStringValue(String key) {
            try {
                // A missing key yields "", while a failed read yields null.
                return configuration.getAttribute(key, "");
            } catch( CoreException e ) {
                return null;
            }
        }
        public boolean getBooleanValue(String key) {
            try {
                // Both a missing key and a failed read yield false.
                return configuration.getAttribute(key, false);
            } catch( CoreException e ) {
                return false;
            }
        }
    }
}
