package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Immutable representation of a method filter that can be written to a
 * project. Implements efficient caching of existing filters and
 * equals and hashCode implementations.
 */
public class MethodFilter
  implements SessionAssociated
{
  private final MethodFilterImpl filter;
  private final String name;
  private final int hashCode;

  /**
   * Create a new atomic method filter from an expression
   * @throws FilterParseException if the expression cannot be parsed successfully
   */
  public MethodFilter(ProfilingSession session, String name, String expression)
    throws FilterParseException
  {
    assert name != null;
    // Interning gives equal implementations one shared instance, so equals can compare by
    // identity. The hash is computed once because the instance is immutable.
    filter = FilterCache.intern(new MethodFilterImpl(session, expression));
    hashCode = filter.hashCode();
    this.name = name;
  }

  /**
   * Private, so method-list filters are created through createForMethods.
   */
  private MethodFilter(ProfilingSession session, String name, MethodObject... methods)
  {
    assert name != null;
    filter = FilterCache.intern(new MethodFilterImpl(session, methods));
    hashCode = filter.hashCode();
    this.name = name;
  }

  public MethodFilter(ClassFilter classFilter, String name)
  {
    assert name != null;
    filter = FilterCache.intern(new MethodFilterImpl(classFilter));
    hashCode = filter.hashCode();
    this.name = name;
  }

  public MethodFilter(ResourceReader reader) throws IOException
  {
    // Reads the implementation first and the name second, the same order in which write stores
    // them.
    filter = FilterCache.intern(new MethodFilterImpl(reader));
    hashCode = filter.hashCode();
    name = reader.readString();
  }

  private MethodFilter(MethodFilterImpl filter, String name)
  {
    assert name != null;
    this.filter = FilterCache.intern(filter);
    // The hash comes from the argument, not from the interned instance. Both must have equal
    // hashes, or equals and hashCode disagree.
    hashCode = filter.hashCode();
    this.name = name;
  }

  public static MethodFilter createForMethods(ProfilingSession session, String name, MethodObject[] methods)
  {
    return new MethodFilter(session, name, methods);
  }

  /**
   * Create a new logical method filter from an array of existing filters
   */
  public static MethodFilter createNarrow(String name, MethodFilter[] filters, boolean reuseFilter)
  {
    return new MethodFilter(new MethodFilterImpl(filters, reuseFilter, true), name);
  }

  public static MethodFilter createWide(String name, MethodFilter[] filters, boolean reuseFilter)
  {
    return new MethodFilter(new MethodFilterImpl(filters, reuseFilter, false), name);
  }

  /**
   * Parses the given filter expression
   * @return the parse error or <code>null</code> if the expression is valid
   */
  public static FilterParseException getParseException(String filterExpression)
  {
    try {
      // The parsed result is discarded; the parse is run only for its exception.
      new MethodFilterParser().parse(filterExpression);
      return null;
    } catch (FilterParseException e) {
      return e;
    }
  }
  
  /**
   * Creates the negation of this filter.
   * @param newName the name of the negated filter, must not be <code>null</code>
   * @return negated filter
   */
  public MethodFilter negate(final String newName){
    return new MethodFilter(filter.negate(), newName);
  }

  public boolean matches(MethodObject method) {
    return filter.matches(method);
  }

  /**
   * Creates a new logical method filter representing the combination of the
   * receiver with other
   */
  public MethodFilter narrow(String newName, MethodFilter other, boolean reuseFilter) {
    return narrow(newName, new MethodFilter[] { other }, reuseFilter);
  }

  /**
   * Creates a new logical method filter representing the combination of the
   * receiver with other
   */
  public MethodFilter narrow(String newName, MethodFilter[] others, boolean reuseFilter)
  {
    MethodFilter[] filters = new MethodFilter[1 + others.length];
    // This filter goes first, followed by the others in their given order.
    System.arraycopy(others, 0, filters, 1, others.length);
    filters[0] = this;
    // true selects the narrowing combination, as in createNarrow; widen passes false.
    return new MethodFilter(new MethodFilterImpl(filters, reuseFilter, true), newName);
  }

  /**
   * Creates a new logical method filter representing the combination of the
   * receiver with other
   */
  public MethodFilter widen(String newName, MethodFilter other, boolean reuseFilter)
  {
    return widen(newName, new MethodFilter[] { other }, reuseFilter);
  }

  /**
   * Creates a new logical method filter representing the combination of the
   * receiver with other
   */
  public MethodFilter widen(String newName, MethodFilter[] others, boolean reuseFilter)
  {
    MethodFilter[] filters = new MethodFilter[1 + others.length];
    System.arraycopy(others, 0, filters, 1, others.length);
    filters[0] = this;
    return new MethodFilter(new MethodFilterImpl(filters, reuseFilter, false), newName);
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the filter expression.
   * 
   * @return filter expression
   */
  public String asString(){
    return this.filter.asString();
  }
  
  /**
   * @param writer writer
   * @throws IOException - error
   */
  public void write(final ResourceWriter writer) throws IOException {
    filter.write(writer);
    // The name is written after the filter. The ResourceReader constructor depends on this order.
    writer.writeString(name);
  }

  MethodFilterImpl getImpl()
  {
    return filter;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof MethodFilter) {
      MethodFilter other = (MethodFilter) obj;
      // Interning guarantees that equal implementations are the same object, which this assertion
      // checks.
      assert filter.equals(other.filter) == (filter == other.filter);
      // The name is ignored, so filters with different names but the same implementation are
      // equal.
      return filter == other.filter;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return hashCode;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public ProfilingSession getSession() {
    return filter.getSession();
  }

}
