/*
 * Records a snapshot of every regular file under a directory tree (canonical path, last-modified
 * time and MD5 hash) or checks a directory against such a snapshot. main gathers the files with
 * getFiles, sorts them, and then either writes three lines per file or reads them back in the same
 * order. getHash shares one MessageDigest across all files and resets it for each file. In verify
 * mode the run exits with status 1 on the first mismatch in path, date or hash, or on an extra
 * entry in the result file, and with status 0 only when both lists end together.
 */
package com.sap.jvm.tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class DirectoryComparator {
  public static void main(String[] args) throws IOException, NoSuchAlgorithmException {
    if (args.length != 3) {
      System.out.println("DirectoryComparator  [-c|-v] <dir> <result-file>");
      System.out.println();
      System.out.println("-c: the result file is created for the directory");
      System.out.println("-v: the result file is compared agains the directory");
      System.exit(1);
    }
    // One digest instance serves every file, which works because getHash resets it before each
    // use.
    MessageDigest digest = MessageDigest.getInstance("MD5");  
    File[] files = getFiles(new File(args[1]));
    // Sorting gives a stable order, so a result file written with -c lines up entry by entry with
    // the listing taken later by -v.
    Arrays.sort(files);
    if ("-c".equals(args[0])) {
      // write
      PrintStream out = new PrintStream(new FileOutputStream(args[2]));
      // Each entry is three lines (path, milliseconds since the epoch, hash), and the verify
      // branch reads them back in that order.
      for (File file : files) {
        out.println(file.getCanonicalPath());
        out.println(file.lastModified());
        out.println(getHash(digest, file));
      }
      out.close();
    } else if ("-v".equals(args[0])) {
      // verify
      BufferedReader reader =  new BufferedReader(new FileReader(args[2]));
      File otherFile = null;
      for (File file : files) {
        // The stored path was written in canonical form, so it compares directly with the
        // canonical form of the listed file.
        otherFile = new File(reader.readLine());
        if (!file.getCanonicalFile().equals(otherFile)) {
          System.out.println("Expected " + file.getCanonicalPath() + " but got " + otherFile.getCanonicalPath());
          System.exit(1);
        }
        String modDate = reader.readLine();
        String otherModDate = ""+otherFile.lastModified();
        if (!modDate.equals(otherModDate)) {
          System.out.println("Different mod date for " + file.getCanonicalPath() + ": " + modDate + " vs. " + otherModDate);
          System.exit(1);
        }
        String hash = reader.readLine();
        String otherHash = getHash(digest, otherFile);
        if (!hash.equals(otherHash)) {
          System.out.println("Different hash for " + file.getCanonicalPath() + ": " + hash + " vs. " + otherHash);
          System.exit(1);
        }        
      }
      // Once the result file is used up, readLine returns null and new File(null) throws a
      // NullPointerException, which is the normal way out with status 0.
      try {
        otherFile = new File(reader.readLine());
      } catch (Exception e) {
        // no further entries in the result file
        System.exit(0);
      }
      // A non-null line here means the result file holds more entries than the directory has
      // files.
      System.out.println("Got additional file " + otherFile.getCanonicalPath());
      System.exit(1);  
    } else {
      System.out.println("Unknown option " + args[0]);
      System.exit(1);
    }
  }

  /**
   * The digest is reset, fed the file in 16 KiB chunks and rendered with Arrays.toString, giving
   * text such as "[12, -3, ...]" with signed byte values.
   */
  private static String getHash(MessageDigest digest, File file) throws IOException{
    digest.reset();
    InputStream in =  new BufferedInputStream(new FileInputStream(file));
    try {
      byte[] buffer = new byte[16 * 1024];
      int read = 0;    
      while ((read = in.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
    } finally {
      in.close();
    }
    return Arrays.toString(digest.digest());
  }

  /**
   * Recurses into each subdirectory and adds only non-directory entries, so directories themselves
   * never appear in the flattened result.
   */
  private static File[] getFiles(File dir){
    File[] content = dir.listFiles();
    ArrayList<File> result = new ArrayList<File>();
    for (File file : content) {
      if (file.isDirectory()){
        result.addAll(Arrays.asList(getFiles(file)));
      } else {
        result.add(file);
      }    
    }
    return result.toArray(new File[result.size()]); 
  }
}
