/*
 * Holds the fixed program name and version text of this analyzer.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.util;

public class Version {
  public final static String VERSION = "HANADumpAnalyzer Version 1.0.202205050001";
  
}
