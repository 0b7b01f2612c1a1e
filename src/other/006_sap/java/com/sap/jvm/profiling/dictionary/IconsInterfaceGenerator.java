/*
 * Generates an Icons.java source file that embeds every gif and png image in a chosen directory as
 * a byte array. The chosen directory is both where the output goes and where the images are read
 * from. Getters are written first, then the byte arrays, then a static initializer that decodes
 * each array with ImageIO into an ImageIcon.
 */
package com.sap.jvm.profiling.dictionary;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.JFileChooser;

public class IconsInterfaceGenerator {

  public static void main(String[] args) {
    try {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Any result other than 0, the approve option, such as cancel, ends without writing
      // anything.
      if (0 != chooser.showOpenDialog(null)) { return; }

      File outFile = new File(chooser.getSelectedFile().getAbsolutePath(), "Icons.java");
      if (!outFile.exists()) {
        outFile.createNewFile();
      }

      // Writing through PrintStream truncates an existing Icons.java, so the file is fully
      // regenerated each run.
      PrintStream out = new PrintStream(outFile);
      out.println("package com.sap.jvm.profiling.dictionary;");
      out.println();
      out.println("import javax.imageio.ImageIO;");
      out.println("import javax.swing.ImageIcon;");
      out.println("import java.io.ByteArrayInputStream;");
      out.println();
      out.println("/**");
      out.println(" * This interface has been generated and should not be");
      out.println(" * altered manually.");
      out.println(" */");
      out.println("public class Icons {");
      out.println();

      File[] imgFiles = outFile.getParentFile().listFiles(new FileFilter() {
        @Override
        public boolean accept(File f) {
          String name = f.getName().toLowerCase();
          return name.endsWith("gif") || name.endsWith("png"); //$NON-NLS-1$
        }
      });

      // Generate the getter
      String[] names = new String[imgFiles.length];
      for (int i = 0; i < names.length; i++) {
        String name = imgFiles[i].getName().toUpperCase();
        // The constant name is the upper-cased file name up to its first dot, so "save.png" and
        // "save.gif" would both give SAVE.
        names[i] = name.substring(0, name.indexOf('.'));
      }
      generateGetters(names, out);

      // Export the images
      for (File img : imgFiles) {
        exportImage(img, out);
      }

      // Initialization
      generateInitializer(names, out);

      out.println("}");

    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  private static void generateGetters(String[] names, PrintStream out) {
    // Icons
    for (String name : names) {
      out.println("    private static ImageIcon IMG_" + name + ";");
    }

    // Methods
    for (String name : names) {
      out.println();
      out.println("    /**");
      out.println("     * Returns the image " + name + " icon.");
      out.println("     *");
      out.println("     * @return " + name + " icon.");
      out.println("     */");
      // Keeps the first letter upper case and lowers the rest; SAVE becomes getSaveIcon and JAR
      // becomes getJarIcon.
      out.println("    public static ImageIcon get" + name.charAt(0) + name.substring(1).toLowerCase() + "Icon() {");
      out.println("        return IMG_" + name + ";");
      out.println("    }");
    }
  }

  private static void generateInitializer(String[] names, PrintStream out) {
    out.println();
    out.println("    /**");
    out.println("     * Loading the icons.");
    out.println("     */");
    out.println("    static {");
    out.println("        try {");
    // All icons load inside one try, so a decode failure leaves that icon and every later one
    // null.
    for (String name : names) {
      out.println("            IMG_" + name + " = new ImageIcon(ImageIO.read(");
      out.println("                new ByteArrayInputStream(BYTES_" + name + ")));");
    }
    out.println("        } catch (Exception e) {");
    out.println("            e.printStackTrace();");
    out.println("        }");
    out.println("    }");
  }

  private static void exportImage(File img, PrintStream out) {
    String name = img.getName().toUpperCase();
    name = name.substring(0, name.indexOf('.'));
    out.println();
    out.println("    private final static byte[] BYTES_" + name + " = new byte[] {");
    try {
      InputStream in = new FileInputStream(img);

      try {
        int b, rows = 0;
        while ((b = in.read()) != -1) {
          // Starts a new indented line every six bytes, counting down from six.
          if (rows == 0) {
            out.print("\n        ");
            rows = 0x6;
          }

          out.print(getHex(b));
          rows--;
        }
        out.println();
      } finally {
        in.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    out.println("    };");
  }

  final static String HEXES = "0123456789ABCDEF"; //$NON-NLS-1$

  public static String getHex(int b) {
    final StringBuilder hex = new StringBuilder(2);
    // Writes the high and low nibble as hex digits, so 255 becomes " (byte)0xFF,"; the cast keeps
    // values above 127 legal, and the trailing comma is allowed in an array initializer.
    hex.append(" (byte)0x").append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))).append(',');
    return hex.toString();
  }

}
