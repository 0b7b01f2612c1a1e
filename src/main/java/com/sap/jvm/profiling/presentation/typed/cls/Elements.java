/*
 * Groups the resource-name element types for the class statistic trace as static nested classes.
 * Each extends GenericResourceNameElement and declares no members, so the types differ only in
 * class and ResourceNameElementTag text. They fall into three sets: dump value by generation, dump
 * value by class loader in total and per young, perm and old generation, and called classes by
 * class loader per generation and in total.
 */
package com.sap.jvm.profiling.presentation.typed.cls;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Classifier for the class trace
 *
 */
public final class Elements {

  /**
   * Declares no constructor, so Java supplies one that calls GenericResourceNameElement's
   * no-argument constructor; the same holds for every class here.
   */
  @ResourceNameElementTag("create class statistic value statistic provider for the class statistic by class loader trace")
  public static final class CreateClassStatisticDumpValueGenerationProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Young, perm and old variants of the generation dump value element follow, one class per
   * generation.
   */
  @ResourceNameElementTag("create class statistic resource name for young generation trace")
  public static final class CreateClassStatisticDumpValueByYoungGenerationProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create class statistic resource name for perm generation trace")
  public static final class CreateClassStatisticDumpValueByPermGenerationProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create class statistic resource name for old generation trace")
  public static final class CreateClassStatisticDumpValueByOldGenerationProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Class-loader dump value element; the three after it split the same view by young, perm and old
   * generation.
   */
  @ResourceNameElementTag("create class statistic value statistic provider for the class statistic trace")
  public static final class CreateClassStatisticDumpValueByClassLoaderProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("class statistic value provider by class loader for the young generation")
  public static final class CreateClassStatisticDumpValueByClassLoaderInYoungProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("class statistic value provider by class loader for the perm generation")
  public static final class CreateClassStatisticDumpValueByClassLoaderInPermProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create class statistic value provider by class loader for the old generation")
  public static final class CreateClassStatisticDumpValueByClassLoaderInOldProvider extends
                                                              GenericResourceNameElement {
  }

  /**
   * Called classes by class loader, per generation in the order old, young, perm, followed by the
   * element covering all generations.
   */
  @ResourceNameElementTag("create called class statistic provider by class loader for the old generation")
  public static final class CreateCalledClassesByClassLoaderInOldProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called class statistic provider by class loader for the young generation")
  public static final class CreateCalledClassesByClassLoaderInYoungProvider extends
                                                              GenericResourceNameElement {
  }

  @ResourceNameElementTag("create called class statistic provider by class loader for the perm generation")
  public static final class CreateCalledClassesByClassLoaderInPermProvider extends
                                                              GenericResourceNameElement {
  }
  
  /**
   * Its tag names no generation, unlike the three before it.
   */
  @ResourceNameElementTag("create called class statistic provider by class loader")
  public static final class CreateCalledClassesByClassLoaderProvider extends
                                                              GenericResourceNameElement {
  }
}
