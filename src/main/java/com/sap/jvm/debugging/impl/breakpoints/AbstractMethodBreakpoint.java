package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodBreakpoint;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Partial implementation of the common functionalities shared by different breakpoint types for methods.
 */
public abstract class AbstractMethodBreakpoint extends AbstractBreakpoint implements MethodBreakpoint {

	/** Specifies the method where this breakpoint was set. */
    private final String methodSpec;
 
    /**
     * Creates a new method breakpoint object for use by the given manager.
     * 
     * @param manager
     *            the breakpoint manager object used to keep track of all set breakpoints
     * @param methodSpec
     *            the method specification the breakpoint object should work on
     */
    public AbstractMethodBreakpoint(BreakpointManager manager,
    							    String methodSpec) {
    	super(manager);
        this.methodSpec = methodSpec;
    }
    
    @Override
    public String getMethodSpec() {
        return methodSpec;
    }

	/**
	 * Example: "a.b.C.m(I)V" gives "a.b.C". The spec must contain a '.' before any '('; otherwise
	 * substring throws StringIndexOutOfBoundsException.
	 */
	public String getClassName() {
    	String name = methodSpec;
    	
        // Cut off arguments list if there is any.
        int index = name.indexOf('(');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        
        // Cut off method name at end, leaves the fully qualified class name in name.
        index = name.lastIndexOf('.');
        return name.substring(0, index);
	}

    @Override
    public boolean isForClass(ReferenceType type) {
        // A prefix test on the type name; which methods actually match is decided in getMethods.
        return methodSpec.startsWith(type.name());
    }

    /**
     * Returns the list of methods from the given type that match
     * the specification given in the breakpoint.
     */
    protected List<Method> getMethods(ReferenceType type) {
    	List<Method> result = new ArrayList<Method>();
    	for (Method method : type.allMethods()) {
    		// Uses the declaring type, so inherited methods match only when the spec names the
    		// class that declares them.
    		String shortName = method.declaringType().name() + "." + method.name();
        	// A spec without a signature, such as "a.b.C.m", matches every overload. "a.b.C.m(I)V"
        	// matches only the method whose signature is exactly "(I)V".
        	if (methodSpec.equals(shortName)) {
        		result.add(method);
        	}
        	else if (methodSpec.equals(shortName + method.signature())) {
        		result.add(method);
        	}
        }
    	return result;
    }
    	
    @Override
    protected void handleNewEnableState() {
        // Delegate to manager.
        if (isEnabled()) {
        	// The manager keeps the set of active method breakpoints; enabling adds this
        	// breakpoint and disabling removes it.
        	manager.addMethodBreakpoint(this);
        }
        else {
        	manager.removeMethodBreakpoint(this);
        }
    }
    
}
