/*
 * Generates an Icons.java source file that embeds each GIF or PNG image in a chosen directory as a
 * byte array and exposes it as an ImageIcon. main asks for a directory with a Swing chooser and
 * writes the class header. It then calls generateGetters, exportImage for each image and
 * generateInitializer, in that order, all printing to one shared PrintStream. The order matters
 * because the generated static block reads the BYTES_ arrays, so their declarations must come
 * before it in the emitted source.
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
    
    static final String HEXES = "0123456789ABCDEF";
    
	public static void main(String[] args) {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// showOpenDialog returns 0 only when the user approves; cancelling or an error ends
			// the program without writing anything.
			if (0 != chooser.showOpenDialog(null)) {
				return;
			}
			// The output goes into the same directory that is scanned for images; Icons.java
			// itself is not picked up because its name does not end in gif or png.
			File outFile = new File(chooser.getSelectedFile().getAbsolutePath(), "Icons.java");
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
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
            
            // The test is on the lowercased name's ending, so both "a.PNG" and "a.png" match.
            File[] imgFiles = outFile.getParentFile().listFiles(new FileFilter() {
                public boolean accept(File f) {
                    String name = f.getName().toLowerCase();
                    return name.endsWith("gif") || name.endsWith("png");
                }
            });
            
            String[] names = new String[imgFiles.length];
            for(int i = 0; i < names.length; i++) {
            	String name = imgFiles[i].getName().toUpperCase();
            	// The identifier is the uppercased name up to its first dot, so "arrow.up.png"
            	// becomes ARROW; exportImage derives it the same way, which keeps IMG_ and BYTES_
            	// names paired.
            	names[i] = name.substring(0, name.indexOf('.'));
            }
            
            generateGetters(names, out);
            
            for (File img : imgFiles) {
            	exportImage(img, out);
            }
            
            generateInitializer(names, out);
            
            out.println("}");
        	
        } catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private static void generateGetters(String[] names, PrintStream out) {

	    for (String name : names) {
    	    out.println("    private static ImageIcon IMG_" + name + ";");
	    }

	    for (String name : names) {
    		out.println();
    		out.println("    /**");
    		out.println("     * Returns the image " + name + " icon.");
    		out.println("     *");
    		out.println("     * @return " + name + " icon.");
    		out.println("     */");
    		// The getter keeps the first character and lowercases the rest, so ARROW_UP yields
    		// getArrow_upIcon().
    		out.println("    public static ImageIcon get" + name.charAt(0)
    				+ name.substring(1).toLowerCase() + "Icon() {");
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
		
        // All assignments sit in one try block, so an exception while decoding one image leaves
        // that icon and every later one null.
        for (String name : names) {
            out.println("            IMG_" + name
                    + " = new ImageIcon(ImageIO.read(");
            out.println("                new ByteArrayInputStream(BYTES_"
                    + name + ")));");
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
		// Fields are final static, so the arrays are initialised in textual order, before the
		// static block that follows them.
		out.println("    private final static byte[] BYTES_" + name + " = new byte[] {");

		try {
			InputStream in = new FileInputStream(img);
			int b;
			int rows = 0;
			// rows starts at 0, so a newline and indent go before the first byte and then after
			// every six; 13 bytes give lines of 6, 6 and 1. The trailing comma after the last byte
			// is legal in Java array initialisers.
			while ( (b = in.read() ) != -1 ) {
				if ( rows == 0 ) {
					out.print("\n        ");
					rows = 6;
				}
				out.print(getHex( b ));
				rows --;
			}
			out.println();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		out.println("    };");
	}

	/**
	 * Expects b in 0..255, as returned by InputStream.read; 171 gives " (byte)0xAB,". The cast is
	 * needed because values above 127 are not valid byte literals.
	 */
	public static String getHex(int b) {
        
		StringBuilder hex = new StringBuilder(2);
		hex.append(" (byte)0x").append(HEXES.charAt((b & 0xF0) >> 4)).append(
				HEXES.charAt((b & 0x0F))).append(',');
        
		return hex.toString();
	}

}
