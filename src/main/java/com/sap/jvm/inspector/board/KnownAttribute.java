package com.sap.jvm.inspector.board;

/** SAP-JVM specific attributes, that each SAP-JVM is capable to publish. 
 * These attributes will be named accordingly. 
 * 
 * 
 */
public enum KnownAttribute {
    /** The arch of the vm */
    ARCHITECTURE,

    /** The user who has built this vm. */
    BUILDUSER,

    /** The time when the vm has been built. */
    BUILD_DATE,

    /** The build target (bmp). */
    BUILDTARGET,

    /** The classpath. */
    CLASSPATH,

    /** The name of the codeline. Product code does not change the code of the VM internally 
     * and therefore always returns the same value. */
    CODELINE,

    /** The type of the SAP JVM. */
    SAPJVM_TYPE,

    /** The name of the executable. */
    EXECUTABLE,

    /** The string, describing the version of the hotspotcode of the JVM. */
    HOTSPOT_VERSION,

    /** The string, describing the arguments that have been passed to the vm. This string might change dynamically. */
    JAVA_ARGUMENTS,

    /** The reserved java memory in bytes. */
    JAVA_HEAP_RESERVED,

    /** The base address of the memory zone of the VM Java Heap. */
    JAVA_HEAP_MEMORY_BASE_ZONE,

    /** The state of whether the Java Heap is pinned in RAM. */
    JAVA_HEAP_MEMORY_IS_PINNED,

    /** The number of pages of the Java heap used. */
    JAVA_HEAP_MEMORY_NUM_PAGES,

    /** SmallPageSize, LargePageSize*/
    JAVA_HEAP_MEMORY_PAGE_SIZE,

    /** Integer value (as printed by UseCompressedOops)*/
    JAVA_HEAP_MEMORY_SUPPORTED_COOPS_MODE,

    /** The java home. */
    JAVA_HOME,

    /** The main class, if java jar was called. */
    JAVA_JAR_MAINCLASS,

    /** The main class, that has been executed (this means either the main class specific on the cmdline, or the main class defined in the manifest of the jar file that has been executed). */
    JAVA_MAINCLASS,

    /** The version of the VM. */
    JDK_VERSION,

    /** The used page size of the VM. */
    JVM_PAGE_SIZE,

    /** The JVMTag.*/
    JVM_TAG,

    /** The timestamp, indicating when the last change in the monitor board has occurred. */
    LASTCHANGE,

    /** The PID of the VM. */
    PID,

    /** The system/architecture the vm has been built for (x86_linux, ...). */
    PLATFORM,

    /** The system user name. */
    USER_NAME,

    /** The working directory of the VM. */
    WORKINGDIR,

    /** The parent process id (0 in linux for example). */
    PARENT_PID,

    /** An approximation for the size of the arena data allocated on the different platforms (used_arena on linux for example). */
    SIZE_ARENAS,

    /** Peak approximation for the size of the arena data allocated on the different platforms (used_arena on linux for example). */
    PEAK_SIZE_ARENAS,

    /** An approximation for the size of the arena data allocated (only for the data from the jit code). */
    SIZE_ARENAS_JIT,

    /** Peak approximation for the size of the arena data allocated (only for the data from the jit code). */
    PEAK_SIZE_ARENAS_JIT,

    /** The user id. This is an optional attribute. */
    UID(true),

    /** The effective user id. This is an optional attribute. */
    EUID(true),

    /** The number of child processes, that have been successfully created by the VM. */
    CHILD_PROCESSES_CREATED,

    /** The number of created child processes, that have been created by the VM, but the VM was not able to start them successfully. */
    CHILD_PROCESSES_FAILED,

    /** Number of jit threads. */
    JIT_NUM_THREADS,

    /** Number of java threads. */
    NUM_JAVA_THREADS,

    /** Number of jvmti threads. */
    NUM_JVMTI_THREADS,

    /** Number of system threads (non java threads). */
    NUM_SYSTEM_THREADS,

    /** The hostname. */
    HOSTNAME,

    /**
     * The lone semicolon ends the constant list and starts the class body, so new constants go
     * above it. A constant declared without an argument uses the no-argument constructor and is
     * never optional.
     */
    ;

    /**
     * This is fixed per constant when the enum is initialized. It describes the kind of attribute,
     * not whether a particular board contains it.
     */
    private final boolean isOptional;

    /**
     * This is the default for every constant without an argument. Such an attribute is not marked
     * as possibly missing on some platforms.
     */
    KnownAttribute() {
        this.isOptional = false;
    }

    /**
     * Only UID and EUID pass true, so they are the only constants for which isOptional() returns
     * true. Code looking them up with Board.get must allow for a null result.
     */
    KnownAttribute(boolean isOptional) {
        this.isOptional = isOptional;
    }

    /** Returns whether this attribute is optional, i.e. it may be
     * missing on some platforms. */
    public boolean isOptional() {
        // This tells only whether the attribute may be absent. Whether a given board actually
        // holds it is answered by Board.get returning null or not.
        return this.isOptional;
    }
}
