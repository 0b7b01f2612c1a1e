/*
 * Shows an error text in a modal Swing dialog. On systems other than macOS, show calls popUp
 * directly in this JVM. On macOS it starts a second Java process that runs this class's main,
 * writes the text to that process's standard input and waits for it to exit. main reads standard
 * input back into one string and passes it to popUp, so the same dialog appears on either path.
 */
package com.sap.jvm.profiling.startup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/*====================================================================================
 *   class DisplayErrorPopup
 *==================================================================================*/
public class DisplayErrorPopup { 

  /*------------------------------------------------------------------------------------
   *   popUp
   *----------------------------------------------------------------------------------*/
  private static void popUp(final String text) {
    // The text goes into a JTextArea so that each "\n"-separated line shows on its own row; the
    // call blocks until the user closes the dialog.
    JOptionPane.showMessageDialog(null,  new JTextArea(text),  "Error", JOptionPane.ERROR_MESSAGE);
  }

  /*------------------------------------------------------------------------------------
   *   show
   *----------------------------------------------------------------------------------*/
  static void show(String text) {
    if(!JvmProfiler.theOS.isMacOs())
      popUp(text);
    else 
      try {
        List<String> commandLine = new ArrayList<String>(4);
        commandLine.add(JvmProfiler.javaHome + (JvmProfiler.theOS.isWindows() ? "/bin/javaw" : "/bin/java"));
        // The child JVM must be able to find this class: a modular JDK gets it by adding the
        // profiling tools module, otherwise the tools jar under javaHome is put on the classpath.
        if (JvmProfiler.isJDKModularized) {
          commandLine.add("--add-modules=sapjvm.profiling.tools");
        } else {
          commandLine.add("-cp");
          commandLine.add(JvmProfiler.javaHome + "/lib/jvmx_tools_impl.jar");
        }
        commandLine.add(DisplayErrorPopup.class.getName());
        Process p = new ProcessBuilder(commandLine).start();
        
        BufferedReader r = new BufferedReader(new StringReader(text));
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
        // Lines are rejoined with a single "\n" and no trailing newline, so "a\r\nb\n" is sent as
        // "a\nb".
        String line = r.readLine();
        if(line != null) {
          w.write(line);
          line = r.readLine();
        }
        for(;  line != null;  line = r.readLine())
          w.write("\n"+line);              
        // Closing the stream ends the child's standard input, which lets the read loop in main
        // finish and the dialog appear.
        w.close();
        
        // Waiting is retried after an interrupt, so show returns only after the child process has
        // exited.
        while(p.isAlive()) {
          try {
            p.waitFor();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      } catch (IOException e) {
        // If the process cannot be started or written to, the text is printed to standard error
        // instead.
        System.err.println("Caught IOException when forking a new process to display a Popup.");
        e.printStackTrace();
        System.err.println("Wanted to say this:");
        System.err.println(text);
      }
  }

  /*------------------------------------------------------------------------------------
   *   main
   *----------------------------------------------------------------------------------*/
  /** 
   * Reads the contents from the standard input and displays a popup message with whatever 
   * the contents are. Invoked in a separate process from the show method.
   **/ 
  public static void main(String[] args) {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    StringBuilder  sb = new StringBuilder();
    try {
      String line = in.readLine();
      if(line != null) {
        sb.append(line);
        line = in.readLine();
      }
      for(;  line != null;  line = in.readLine())
        sb.append("\n"+line); 
    } catch (IOException e) {
    	// A read failure keeps the lines already read and adds the error message after them on a
    	// new line.
    	if (sb.length() != 0)
    	  sb.append("\n");
    	sb.append("DisplayErrorPopup: Caught IOException reading input: "+ e.getMessage());
    }
    popUp(sb.toString());
  }  
}
