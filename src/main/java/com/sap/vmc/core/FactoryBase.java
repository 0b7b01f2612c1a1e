package com.sap.vmc.core;

import com.sap.vmc.util.collection.Node;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the base class for all factories. It provides static attributes
 * and methods that are relatively independent of the concrete objects created
 * by the concrete factories.
 *
 */
@Deprecated
public class FactoryBase {

    /**
     * The common prefix of all implementation packages.
     */
    private static final String PKG_BASE = "com.sap.vmc.core.impl";

    /**
     * The prefix of the implementation class name for the DW layer.
     */
    private static final String PKG_DW = PKG_BASE + ".dw";

    /**
     * The prefix of the implementation class name for the DWJ layer.
     */
    private static final String PKG_DWJ = PKG_BASE + ".dwj";

    /**
     * The prefix of the implementation class name in a SAP VMContainer Lite
     * Environment.
     */
    private static final String PKG_LITE = PKG_BASE + ".lite";

    /**
     * The prefix of the implementation class name in a SAP VMContainer
     * Environment.
     */
    private static final String PKG_VMCONTAINER = PKG_BASE + ".vmcontainer";

    /**
     * The prefix of the implementation class name in a CVM.
     */
    private static final String PKG_CVM = PKG_BASE + ".cvm";

    /**
     * The prefix of the implementation class name in a SAP JVM.
     */
    private static final String PKG_SAPJVM = PKG_BASE + ".sapjvm";

    /**
     * The prefix of the implementation class name in a generic VM.
     */
    private static final String PKG_GENERIC = PKG_BASE + ".generic";

    /**
     * The infix of the implementation class name which denotes all administrate
     * classes.
     */
    private static final String PKG_PART_ADMIN = "admin";

    /**
     * The infix of the implementation class name which denotes all internal
     * classes.
     */
    private static final String PKG_PART_INTERNAL = "internal";

    /**
     * The prefix to identify API Packages.
     */
    protected static final String PKG_API = "com.sap.vmc.core";

    /**
     * Output stream to write any erroneous state to (system up and running but
     * some feature is broken due to a problem).
     */
    protected static PrintStream out = System.err;

    /**
     * The lookup table to determine the name of the appropriate implementation
     * package (indexed by values from {@link SystemInfo#getEngineType()}).
     */
    private static final Node[] LOOKUP_TABLE = new Node[7];

    /**
     * The list of packages where to search for the implementation of an
     * interface.
     */
    protected static String[] searchOrder = null;

    /**
     * The cache for the class objects.
     */
    protected static Map<Class<?>, Class<?>> implClassCache = Collections.synchronizedMap(new HashMap<Class<?>, Class<?>>());

    /**
     * The type of the current system (values from {@link SystemInfo}).
     */
    protected static int type = SystemInfo.getEngineType();

    /**
     * The type of the current VM (values from {@link SystemInfo}).
     */
    protected static int vmType = SystemInfo.getVMType();

    static {
        // Must stay below the type and vmType initializers: static initialization runs in textual
        // order, and reInitialize reads vmType.
        reInitialize();
    }

    /**
     * Fills the lookup table with the prefixes.
     */
    protected static void reInitialize() {
        // Builds the tree in which each node's parent is the next more general implementation
        // package. On an SAP JVM the chain from dw is dw, dwj, vmcontainer, sapjvm, generic. When
        // vmType is TYPE_GENERIC, the cvm and sapjvm nodes stay detached and act as their own
        // roots.
        Node generic = new Node(PKG_GENERIC);
        Node cvm = new Node(PKG_CVM);
        Node sapjvm = new Node(PKG_SAPJVM);
        Node vmcontainer = new Node(PKG_VMCONTAINER);
        Node lite = new Node(PKG_LITE);
        Node dwj = new Node(PKG_DWJ);
        Node dw = new Node(PKG_DW);

        switch (vmType) {
        case SystemInfo.TYPE_CVM:
            generic.addChild(cvm);
            cvm.addChild(vmcontainer);
            break;
        case SystemInfo.TYPE_GENERIC:
            generic.addChild(vmcontainer);
            break;
        case SystemInfo.TYPE_SAPJVM:
            generic.addChild(sapjvm);
            sapjvm.addChild(vmcontainer);
        break;
        default:
            // Any other VM type fails class initialization.
            throw new InternalError("cannot happen"); //$NON-NLS-1$
        }
        vmcontainer.addChild(lite);
        vmcontainer.addChild(dwj);
        dwj.addChild(dw);

        // Indexed by the SystemInfo TYPE_ constants 0 to 6, which is why the table has seven
        // slots.
        LOOKUP_TABLE[SystemInfo.TYPE_DWJ] = dwj;
        LOOKUP_TABLE[SystemInfo.TYPE_DW] = dw;
        LOOKUP_TABLE[SystemInfo.TYPE_LITE] = lite;
        LOOKUP_TABLE[SystemInfo.TYPE_VMCONTAINER] = vmcontainer;
        LOOKUP_TABLE[SystemInfo.TYPE_CVM] = cvm;
        LOOKUP_TABLE[SystemInfo.TYPE_GENERIC] = generic;
        LOOKUP_TABLE[SystemInfo.TYPE_SAPJVM] = sapjvm;
    }

    protected static void setPrintStream(PrintStream psout) {
        if (psout == null) {
            throw new NullPointerException("psout");//$NON-NLS-1$
        }
        out = psout;
    }

    /**
     * Returns a search order (an array of prefixes),
     * using the starting prefix depending on the type of the current
     * system.
     * @return the search order
     */
    protected static String[] getSearchOrder() {
        // Computed once and then cached; reInitialize does not reset it.
        if (searchOrder == null) {
            Node start = LOOKUP_TABLE[type];
            List<String> list = new ArrayList<String>();
            // Walks from the system's node up to the root, most specific package first. Starting
            // at sapjvm gives impl.sapjvm, then impl.generic.
            do {
                list.add(start.getName());
                start = start.getParent();
            } while (start != null);
            searchOrder = list.toArray(new String[list.size()]);
        }
        return searchOrder;
    }

    /**
     * Returns the class name of the implementation class for the given
     * interface name.
     * @param interfName the interface name
     * @return the implementation class name
     */
    protected static String getImplementationName(String interfName) {
        if (interfName == null) {
            throw new NullPointerException("interfName");//$NON-NLS-1$
        }
        return interfName + "Impl";//$NON-NLS-1$
    }

    /**
     * Returns the reduced base name of the implementation class (without prefix, suffix and arguments).
     * This method will always return null for headless api.*
     * @param interfName the interface name
     * @return the implementation class base name, or <code>null</code>
     */
    protected static String getBaseName(String interfName) {
        // Names outside com.sap.vmc.core give null. "com.sap.vmc.core.trace.Tracer" gives
        // "trace.Tracer". A null name throws NullPointerException.
        if (!interfName.startsWith(PKG_API + ".")) {
            return null; /* headless API */
        }

        return interfName.substring(PKG_API.length() + 1);
    }

    /**
     * Returns the semi-flat base name of the implementation class.
     *
     * @param interfName
     *            the interface name
     * @return the class base name, or <code>null</code>
     */
    protected static String getSemiFlatBaseName(String interfName) {

        String baseName = getBaseName(interfName);

        if (baseName == null) {
            return null; /* headless API */
        }

        // This is a plain prefix test on the base name. For admin and internal names, the first
        // and last segments are kept with the dot, so "admin.a.b.Foo" becomes "admin.Foo". Other
        // names keep only the simple name, so "trace.Tracer" becomes "Tracer".
        if (baseName.startsWith(PKG_PART_ADMIN) || baseName.startsWith(PKG_PART_INTERNAL)) {
            int firstDot = baseName.indexOf('.');
            int lastDot = baseName.lastIndexOf('.');

            if (firstDot != lastDot) {
                baseName = baseName.substring(0, firstDot) + baseName.substring(lastDot);
            }
        } else {
            int lastDot = baseName.lastIndexOf('.');
            if (lastDot > -1) {
                baseName = baseName.substring(lastDot + 1);
            }
        }

        return baseName;
    }

    /**
     * Returns the flat name of the implementation class (some properties of the
     * interface name are removed).
     *
     * @param interfName the interface name
     * @return the implementation class name, or <code>null</code>
     */
    protected static String getFlatName(String interfName) {

        if (!interfName.startsWith(PKG_API + ".")) {
            return null; /* headless API */
        }

        // Only the simple name remains: "com.sap.vmc.core.trace.Tracer" gives "Tracer".
        int lastDot = interfName.lastIndexOf('.');

        return interfName.substring(lastDot + 1);
    }

    
    /**
     * Returns the implemented class for the given
     * implementation name (searching in the search order).
     * @param searchOrder the search order
     * @param implName the implementation name
     * @return the implementing class, or <code>null</code>
     */
    private static Class<?> findImplementation(String[] searchOrder, String implName) {
        // The first package in the search order that holds the class wins. Only
        // ClassNotFoundException moves on to the next package; other errors from loading
        // propagate.
        Class<?> implClass = null;
        for (int i = 0; i < searchOrder.length; i++) {
            String className = searchOrder[i] + "." + implName; //$NON-NLS-1$
            try {
                implClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException e) {
                // not in this package, try the next one
            }
        }
        return implClass;
    }

    /**
     * Finds the class that implements the given interface. The class can be
     * found, if...
     * <ul>
     * <li>there is a to the interface corresponding class or interface (i.e. it
     * implements the interface) .
     * <li>the full qualified class name follows the naming convention described
     * below.
     * <li>the implementing class is in the classpath.
     * </ul>
     * The class name of an interface interface can be constructed as follows:
     * <ol>
     * <li>Take the full qualified interface name
     * and replace "com.sap.vmc.core" with a target environment specific prefix
     * with respect to the search order described by {@link #LOOKUP_TABLE}.
     * <li>For that new name append "Impl", e.g.
     * <code>foo.bar.TestImpl</code>. If there is a class with this name in the
     * classpath, this class will be used as the implementing class of the
     * interface.
     * </ol>
     *
     * @param interf the interface to search the implementing class object for.
     * @return the implementation class object.
     * @throws ClassNotFoundException if the implementing class is not in the
     *             classpath.
     */
    protected static Class<?> findImplementationClass(Class<?> interf) throws ClassNotFoundException {

        // On a cache miss, three names are tried in order: full base name, semi-flat name, flat
        // name, each against the whole search order. For an interface outside com.sap.vmc.core,
        // getBaseName returns null and getImplementationName throws NullPointerException.
        Class<?> implClass = implClassCache.get(interf);

        if (implClass == null) {
            final String[] searchOrder = getSearchOrder();
            String ifName = getBaseName(interf.getName());
            String implName = getImplementationName(ifName);
            implClass = findImplementation(searchOrder, implName);
            if (implClass == null) {
                ifName = getSemiFlatBaseName(interf.getName());
                implName = getImplementationName(ifName);
                implClass = findImplementation(searchOrder, implName);
            }
            if (implClass == null) {
                ifName = getFlatName(interf.getName());
                implName = getImplementationName(ifName);
                implClass = findImplementation(searchOrder, implName);
            }
        }
        if (implClass != null) {
            implClassCache.put(interf, implClass);
            return implClass;
        }
        // Thrown without a message when none of the three names resolves.
        throw new ClassNotFoundException();
    }

    /**
     * Creates implementation object for the given interface using the interface
     * specific factory.
     * @param interf the interface to get the implementation object for.
     * @return the implementation object or <code>null</code> if the
     *               implementation could not be created.
     * @throws ClassNotFoundException if the implementing class for the given interface
     * was not found. 
     */
    public static final Object createImplementation(Class<?> interf) throws ClassNotFoundException {
        // Declared outside the try so the catch messages can name the class. It is non-null in
        // every catch except ClassNotFoundException, because findImplementationClass either
        // returns a class or throws.
        Class<?> implClass = null;
        try {
            implClass = findImplementationClass(interf);
            if (interf.isAssignableFrom(implClass)) {
                // Needs an accessible no-argument constructor.
                Object instance = implClass.newInstance();
                return instance;
            } else {
                // Routed to the catch below, so a class that does not implement the interface
                // yields null instead of an exception. Only ClassNotFoundException reaches the
                // caller.
                throw new ClassCastException();
            }
        } catch (InstantiationException ex) {
            out.println("InstantiationException during creation of implementation for interface '" + interf.getName() //$NON-NLS-1$
                    + "'. Name of implementation class is '" + implClass.getName() //$NON-NLS-1$
                    + "'. Exception message: " + ex.getMessage()); //$NON-NLS-1$
        } catch (ClassCastException ex) {
            out.println("Found implementation does not implement the interface '" //$NON-NLS-1$
                    + interf.getName() + "'. Name of implementation class is '" + implClass.getName() //$NON-NLS-1$
                    + "'."); //$NON-NLS-1$
        } catch (IllegalAccessException ex) {
            out.println("IllegalAccessException during creation of implementation for interface '" //$NON-NLS-1$
                    + interf.getName() + "'. Name of implementation class is '" + implClass.getName() //$NON-NLS-1$
                    + "'. Exception message: " + ex.getMessage()); //$NON-NLS-1$
        } catch (ClassNotFoundException ex) {
            out.println("Implementation class for interface '" + interf.getName() //$NON-NLS-1$
                    + "' could not be found. . Exception message: " + ex.getMessage());//$NON-NLS-1$
            throw ex;
        }
        return null;
    }

}
