package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Represents an attribute (such as time, name, description and type) as part of a typed result.
 * Attributes can optionally have one or more sub attributes. Use the method {@link #hasSubAttributes()} to check if
 * this attribute has sub attributes and use the method {@link #getSubAttributes(Object)} to access them.
 * @param <T> the type of the element this attribute is part of
 */
public interface Attribute<T> {
  
  /**
   * Returns a {@link Class} describing the type of values of this attribute.
   */
  public Class<? extends ProviderEntry> getType();
  /** 
   * Returns the {@link ProviderEntry} representing this attribute.
   * @param element the element 
   * @return the value of the attribute
   */
  public ProviderEntry getValue(T element);
  /**
   * Returns a short description for this attribute.
   */
  public String getShortDescription();
  /**
   * Returns a long description for this attribute.
   */
  public String getLongDescription();
  /**
   * Returns <code>true</code> if this attribute has sub attributes and <code>false</code> otherwise.
   */
  public boolean hasSubAttributes();
  /**
   * Returns the sub attributes of this attribute.
   */
  public Attribute<T>[] getSubAttributes(T context);
  /**
   * Returns the time series index of this attribute.
   */
  public int getTimeSeriesIndex();

}
