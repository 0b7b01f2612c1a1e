/*
 * Writes a zip archive to the given file, with one entry for each added file or block of text.
 * Data is copied through a 4096-byte buffer that is reused for every entry. Entries appear in the
 * order they are added, and close must be called to finish the archive.
 */
package com.sap.jvm.profiling.ui.workbench.util;

import com.sap.jvm.util.log.LogCollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogDataCollector implements LogCollector {
  private final ZipOutputStream zos;
  /**
   * Reused by both add methods to copy data into the current entry.
   */
  private final byte[] buffer;
  
  public LogDataCollector(File file) throws IOException {
    buffer = new byte[4096];
    zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
  }
  
  public void close() throws IOException {
    zos.close();
  }
  
  public void addFile(File file) throws IOException {
    addFile(file, file.getName());
  }
  
  /**
   * The entry is named after alias, not the file; a duplicate entry name makes putNextEntry throw
   * a ZipException.
   */
  public void addFile(File file, String alias) throws IOException {
    zos.putNextEntry(new ZipEntry(alias));
    
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
    int length = 0;
    try{
      // Copies until read returns -1, so an empty file gives an empty entry.
      while((length = bis.read(buffer)) >= 0) {
        zos.write(buffer, 0, length);
      }
      zos.closeEntry();
    } finally {
      bis.close();
    }
  }
  
  public void addText(String file, String... lines) throws IOException {
    zos.putNextEntry(new ZipEntry(file));
    
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The lines are encoded with the platform default charset and line separator, since
    // PrintWriter over a byte stream uses both.
    PrintWriter pw = new PrintWriter(bos);
    for(String line : lines) {
      pw.println(line);
    }
    pw.close();
    
    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
    int length = 0;
    while((length = bis.read(buffer)) >= 0) {
      zos.write(buffer, 0, length);
    }
    zos.closeEntry();
  }
}
