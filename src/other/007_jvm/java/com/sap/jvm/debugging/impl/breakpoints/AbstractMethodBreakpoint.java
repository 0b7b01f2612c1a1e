package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodBreakpoint;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class that encapsulates a MethodBreakpointSpec string.
 */
public abstract class AbstractMethodBreakpoint extends AbstractBreakpoint
    implements MethodBreakpoint {
  private final String methodSpec;

  /**
   * Creates a breakpoint for the given method spec.
   * 
   * @param manager
   *          The breakpoint manager associated with this method breakpoint
   * @param methodSpec
   *          The method that should be matched by this breakpoint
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

  @Override
  public String getClassName() {
    // Drops any signature first, then cuts at the last dot. For example, "a.b.C.m(I)V" becomes
    // "a.b.C.m" and then "a.b.C". The spec must contain a dot before any '('.
    String name = methodSpec;
    int index = name.indexOf('(');
    if (index >= 0) {
      name = name.substring(0, index);
    }
    index = name.lastIndexOf('.');
    return name.substring(0, index);
  }

  @Override
  public boolean isForClass(ReferenceType refType) {
    // This is a prefix test. A type whose name is a prefix of the spec's class (type a.b.C for
    // spec a.b.CD.m) also passes, and getMethods then finds nothing.
    return methodSpec.startsWith(refType.name());
  }

  /**
   * Get a list of methods in <code>refType</code> that are matched by this
   * breakpoint's method specification.
   * 
   * @param refType
   *          The reference type that should be searched
   * @return A list of methods in <code>refType</code> that are matched by this
   *         breakpoint's method specification
   */
  protected ArrayList<Method> getMethods(ReferenceType refType) {
    List<Method> methods = refType.allMethods();
    Iterator<Method> it = methods.iterator();
    ArrayList<Method> result = new ArrayList<Method>();
    while (it.hasNext()) {
      Method m = it.next();
      // allMethods includes inherited methods. The name is built from the declaring type, so the
      // spec must name the class that declares the method.
      String shortName = m.declaringType().name() + "." + m.name();
      // match the plain name, or the full name with signature
      if (methodSpec.equals(shortName)) {
        result.add(m);
      } else if (methodSpec.equals(shortName + m.signature())) {
        result.add(m);
      }
    }
    return result;
  }

  @Override
  protected void handleNewEnableState() {
    if (isEnabled()) {
      manager.addMethodBreakpoint(this);
    } else {
      manager.removeMethodBreakpoint(this);
    }
  }
}
