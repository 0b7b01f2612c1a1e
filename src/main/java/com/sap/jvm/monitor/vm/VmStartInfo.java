package com.sap.jvm.monitor.vm;

/**
 * This interface contains the information about the start of the VM, such as
 * used command line arguments etc.
 */
public interface VmStartInfo {

    /**
     * Returns the JVM version.
     *
     * @return the version number of the current jvm.
     */
    public String getVmVersion();

    /**
     * Returns the directory form where the JVM was started.
     * 
     * @return the startup path of the JVM.
     */
    public String getWorkingDirectory();

    /**
     * Returns an Array with the VM arguments.
     * The VM arguments are passed to the java process
     * before the main class or jar file is specified.
     * 
	 * @deprecated Use getVmArguments instead.
     * @return the VM arguments passed to the java executable or null, if none are passed.
     */
	@Deprecated
    public String[] getVmFlags();

    /**
     * Returns an Array with the VM arguments.
     * The VM arguments are passed to the java process
     * before the main class or jar file is specified.
     * 
     * @return the VM arguments passed to the java executable or null, if none are passed.
     */
	public String[] getVmArguments();

    /**
     * Returns the java arguments.
     * The java arguments are passed to the java process
     * after the main class or jar file is specified.
     * 
     * @return the Java arguments passed to the java executable or null, if none are passed.
     */
	public String getJavaArguments();
    
    /**
     * Returns the tag of this VM.
     */
    public String getVmTag();
    
    /**
     * Returns the class name of the currently running application (main thread)
     */
    public String getMainClass();
    
    /**
     * Returns the java arguments of this VM, already tokenized. 
     */
    public String[] getJavaArgumentsAsArray();
    
    /**
     * No contract is stated for a VM started without a jar file, so check the implementation
     * before relying on null or an empty string.
     */
    public String getJarFilename();
    
    /**
     * There is no documented meaning. The result comes from the implementation as is.
     */
    public boolean isRunningWithAMonitoringBoard();
    
    /**
     * There is no documented meaning. Do not infer the VM version from this flag; use getVmVersion
     * for that.
     */
    public boolean hasMetaspace();

}
