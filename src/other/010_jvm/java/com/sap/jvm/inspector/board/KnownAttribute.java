package com.sap.jvm.inspector.board;

/** Known statical attributes for a board instance
 *
 */
public enum KnownAttribute {
    ARCHITECTURE,
    BUILDUSER,
    BUILD_DATE,
    /**
     * BUILDTARGET, UID and EUID are the only constants built with true, so only these report
     * isOptional().
     */
    BUILDTARGET(true),
    CLASSPATH,
    CODELINE,
    SAPJVM_TYPE,
    EXECUTABLE,
    HOTSPOT_VERSION,
    JAVA_ARGUMENTS,
    JAVA_HEAP_RESERVED,
    JAVA_HOME,
    JAVA_JAR_MAINCLASS,
    JAVA_MAINCLASS,
    JDK_VERSION,
    JVM_PAGE_SIZE,
    JVM_TAG,
    LASTCHANGE,
    PID,
    PLATFORM,
    USER_NAME,
    WORKINGDIR,
    PARENT_PID,
    SIZE_ARENAS,
    PEAK_SIZE_ARENAS,
    SIZE_ARENAS_JIT,
    PEAK_SIZE_ARENAS_JIT,
    UID(true),
    EUID(true),
    CHILD_PROCESSES_CREATED,
    CHILD_PROCESSES_FAILED,
    JIT_NUM_THREADS,
    NUM_JAVA_THREADS,
    NUM_JVMTI_THREADS,
    NUM_SYSTEM_THREADS,
    HOSTNAME;
    
    /**indicates that attribute is optional, e.g. for UNIX
     *  system attributes that need not be present for 
     *  Windows.
     */
    private final boolean isOptional;   
    
    /**private constructor
     * 
     */
    private KnownAttribute() {
        // Every constant declared without an argument is mandatory.
        this.isOptional = false;
    }
    
    private KnownAttribute(boolean isOptional) {
        this.isOptional = isOptional;
    }
    
    /**the attribute is optional,
     * that is to be present depending on the context
     * or platform, e.g. unix specific attributes
     * @return <code>true</code> the attribute is optional,
     *                           that is to be present depending 
     *                           on the context
     *                           or platform, e.g. unix specific 
     *                           attributes
     *         <code>false</code> the attribute is a mandatory 
     *                            attribute.
     */
    public boolean isOptional() {
        return this.isOptional;
    }
}
