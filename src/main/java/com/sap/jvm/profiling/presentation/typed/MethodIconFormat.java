package com.sap.jvm.profiling.presentation.typed;

/**
 * Specifies where a method icon should be displayed. 
 */
public enum MethodIconFormat {
  /** Always show the method icon. */
  ALWAYS,
  /** Show the method icon only if it is the only icon associated
   *  with an item. */
  IF_ONLY_ICON,
  /** Never show method icons. */
  NEVER;
}
