package com.sap.jvm.profiling.ui.workbench;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

/**
 * Listeners of a <code>ProfilingSessionManager</code> must implement this interface 
 */
public interface ProfilingSessionListener
{
   /**
    * This method is called when a new profiling session adds itself
    * @param session profiling session
    * @param configuration currently new configuration
    * @param initializeAtStartup flag to indicate that initialization must be performed at workbench startup
    */
	void sessionAdding(final ProfilingSession session, final Configuration configuration, final boolean initializeAtStartup);
   
   /**
    * This method is called when the state of a session changes
    * @param profSession the session
    * @param configuration the configuration of the session
    * @param maxProgressStates total number of progress states
    */
   void sessionUpdated(final ProfilingSession profSession, final Configuration configuration, final int maxProgressStates);
   
   
   /**
    * This method is called when a profiling session has fully configured itself
    * @param session    the new profiling session 
    * @param configuration the configuration of the session
    * @param initializeAtStartup flag to indicate that initialization must be performed at workbench startup
    */
   void sessionAdded(final ProfilingSession session, final Configuration configuration, final boolean initializeAtStartup);
   

   /**
    * This method is called when a profiling session starts to remove itself
    * @param session the profiling session
    * @param configuration the configuration of the session
    */
   void sessionRemoving(final ProfilingSession session, final Configuration configuration);
   

   /**
    * This method is called when a profiling session has finished removing itself
    * @param session the profiling session
    * @param configuration the configuration of the session
    */
   void sessionRemoved(final ProfilingSession session, final Configuration configuration);
   
   /**
    * This method is called, if an error occurs in loading the configuration
    * 
    * @param title title of the node to be loaded
    * @param configId Id of the node to be loaded
    */
   void sessionLoadingError(final String title, final String configId);
}
