package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Utility class which provides some common functions
 */
public class Util
{
    /**
     * The main model
     */
    private HanaDumpAnalyzerModel model;

    /**
     * The sub folder name under the temporary folder in which HANADumpAnalyzer
     * saved its cache files
     */
    public static final String ANALYSIS_FOLDER = "HANADumpAnalyzer";

    /**
     * The HashMap stores all valid chars
     */
    private static HashMap<String, String> validCharMap = new HashMap<String, String>();
    /**
     * Whitelist used by validSecureFilePath. Any character without a key here is dropped from a
     * path. Both '/' and '\' are rewritten to File.separator, so mixed-separator input comes out
     * uniform.
     */
    static
    {
        // A-Z, a-z, 0-9 and a set of punctuation characters; '/' and '\' map to File.separator
        validCharMap.put("a", "a");
        validCharMap.put("b", "b");
        validCharMap.put("c", "c");
        validCharMap.put("d", "d");
        validCharMap.put("e", "e");
        validCharMap.put("f", "f");
        validCharMap.put("g", "g");
        validCharMap.put("h", "h");
        validCharMap.put("i", "i");
        validCharMap.put("j", "j");
        validCharMap.put("k", "k");
        validCharMap.put("l", "l");
        validCharMap.put("m", "m");
        validCharMap.put("n", "n");
        validCharMap.put("o", "o");
        validCharMap.put("p", "p");
        validCharMap.put("q", "q");
        validCharMap.put("r", "r");
        validCharMap.put("s", "s");
        validCharMap.put("t", "t");
        validCharMap.put("u", "u");
        validCharMap.put("v", "v");
        validCharMap.put("w", "w");
        validCharMap.put("x", "x");
        validCharMap.put("y", "y");
        validCharMap.put("z", "z");
        validCharMap.put("A", "A");
        validCharMap.put("B", "B");
        validCharMap.put("C", "C");
        validCharMap.put("D", "D");
        validCharMap.put("E", "E");
        validCharMap.put("F", "F");
        validCharMap.put("G", "G");
        validCharMap.put("H", "H");
        validCharMap.put("I", "I");
        validCharMap.put("J", "J");
        validCharMap.put("K", "K");
        validCharMap.put("L", "L");
        validCharMap.put("M", "M");
        validCharMap.put("N", "N");
        validCharMap.put("O", "O");
        validCharMap.put("P", "P");
        validCharMap.put("Q", "Q");
        validCharMap.put("R", "R");
        validCharMap.put("S", "S");
        validCharMap.put("T", "T");
        validCharMap.put("U", "U");
        validCharMap.put("V", "V");
        validCharMap.put("W", "W");
        validCharMap.put("X", "X");
        validCharMap.put("Y", "Y");
        validCharMap.put("Z", "Z");
        validCharMap.put("1", "1");
        validCharMap.put("2", "2");
        validCharMap.put("3", "3");
        validCharMap.put("4", "4");
        validCharMap.put("5", "5");
        validCharMap.put("6", "6");
        validCharMap.put("7", "7");
        validCharMap.put("8", "8");
        validCharMap.put("9", "9");
        validCharMap.put("0", "0");
        validCharMap.put(" ", " ");
        validCharMap.put(".", ".");
        validCharMap.put("(", "(");
        validCharMap.put(")", ")");
        validCharMap.put(",", ",");
        validCharMap.put("_", "_");
        validCharMap.put("-", "-");
        validCharMap.put(";", ";");
        validCharMap.put("@", "@");
        validCharMap.put("!", "!");
        validCharMap.put("$", "$");
        validCharMap.put("%", "%");
        validCharMap.put("^", "^");
        validCharMap.put("&", "&");
        validCharMap.put("+", "+");
        validCharMap.put("~", "~");
        validCharMap.put("`", "`");
        validCharMap.put("'", "'");
        validCharMap.put("|", "|");
        validCharMap.put("[", "[");
        validCharMap.put("]", "]");
        validCharMap.put("{", "{");
        validCharMap.put("}", "}");
        validCharMap.put("=", "=");
        validCharMap.put(":", ":");
        validCharMap.put("/", File.separator);
        validCharMap.put("\\", File.separator);
    }

    /**
     * The final trace level which is matched with the trace level in the trace
     * calls wrapper: trc0, trc1, trc2 and trc3, Setting this variable to a
     * different bigger level from a small level. Setting this variable to 0 or -1
     * will turn off all the traces.
     */
    private static int traceLevel = 0;

    public static int getTraceLevel()
    {
        return traceLevel;
    }

    public static void setTraceLevel(int traceLevel)
    {
        int tempTraceLevel = Util.traceLevel;
        Util.traceLevel = traceLevel;

        // The message is written at level 1, so a change is only reported when the new level is 1
        // or higher.
        if (Util.traceLevel != tempTraceLevel)
        {
            writeTrace("The trace level is set to: " + Util.traceLevel, 1);
        }
    }

    /**
     * Constructor
     *
     * @param model, current model
     */
    public Util(HanaDumpAnalyzerModel model)
    {
        this.model = model;
    }

    public Util()
    {
    }

    /**
     * Get the picture
     *
     * @param name, the name of the picture
     * @return the picture
     */
    static ImageIcon getPicture(String name)
    {
        try
        {
            // Images are looked up on the classpath under /images/. On an IOException null is
            // returned, so callers must accept a null icon.
            Image img = ImageIO.read(Util.class.getResource("/images/" + name));
            return new ImageIcon(img);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Create a ZIP file with the content of a folder and it's subfolders
     * It uses the HTML file name as root node and files will be zipped with
     * the folder path relative to it
     *
     * @param sourceResources contains absolute path of files
     * @param targetZipFileName zip file name
     * @throws IOException an I/O error has occurred
     */
    public void zipReport(ArrayList<String> sourceResources, String targetZipFileName) throws IOException
    {
        ZipOutputStream out = null;
        FileOutputStream fos = null;

        // write to the ZIP file
        try
        {
            fos = new FileOutputStream(targetZipFileName);
            out = new ZipOutputStream(fos);
            // The model file name without ".trc" becomes the root folder of every entry.
            zip(out, sourceResources, model.getFileName().replaceAll(".trc", ""));
        }
        finally
        {
            // The ZIP stream is closed before the file stream because its close writes the
            // archive's trailing central directory into fos. In the reverse order the archive
            // would be truncated and the error swallowed by safeClose.
            safeClose(out);
            safeClose(fos);
        }
    }

    /**
     * Zip files to the out put stream
     *
     * @param out the ZIP output stream
     * @param files, files that are going to zip
     * @param base, the parent folder of the files
     * @throws IOException an I/O error has occurred
     */
    private void zip(ZipOutputStream out, ArrayList<String> files, String base) throws IOException
    {
        for (String fileName : files)
        {
            File file = new File(fileName);
            if (file.isDirectory())
            {
                File[] children = file.listFiles();
                if (children == null)
                {
                    return;
                }

                final String childBase = (base.length() == 0 ? "" : base + File.separator) + file.getName();
                // A name ending in the separator marks a directory entry.
                out.putNextEntry(new ZipEntry(childBase + File.separator));
                // Example: with base "dump" and a directory "res", the entry "dump/res/" is written
                // and the children are zipped with base "dump/res".

                ArrayList<String> subFiles = new ArrayList<String>();
                for (int i = 0; i < children.length; i++)
                {
                    subFiles.add(children[i].getAbsolutePath());
                }

                zip(out, subFiles, childBase);
            }
            else
            {
                // Check if it is the HTML file or an image
                // The ZIP tree will be: /FOLDERNAME of the FSD File/HTML File
                // /FOLDERNAME of the FSD File/HANADumpAnalyzer/ other files
                if (file.getName().equals("analysis.html") || file.getAbsolutePath().contains("images"))
                {
                    // The "images" test is a substring match on the whole absolute path. With base
                    // "dump" this gives "dump/analysis.html" for the report and
                    // "dump/HANADumpAnalyzer/x.css" for other files.
                    out.putNextEntry(new ZipEntry(base + File.separator + file.getName()));
                }
                else
                {
                    out.putNextEntry(new ZipEntry(base + File.separator + Util.ANALYSIS_FOLDER + File.separator + file.getName()));
                }

                FileInputStream in = null;
                try
                {
                    in = new FileInputStream(file);
                    int buffer;
                    while ((buffer = in.read()) != -1)
                    {
                        out.write(buffer);
                    }
                    // The close in finally only matters when read or write threw; a second close
                    // is harmless.
                    in.close();
                    out.closeEntry();
                }
                finally
                {
                    safeClose(in);
                }
            }
        }
    }

    /**
     * Extract a resource file from jar
     *
     * @throws IOException, an I/O error has occurred
     */
    static void extractResources(String resourceName, String targetName) throws IOException
    {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try
        {
            // The resource is resolved from the classpath root. A missing resource gives a null
            // stream and the first read fails.
            bis = new BufferedInputStream(HanaDumpAnalyzer.class.getResourceAsStream("/" + resourceName));
            File targetFile = new File(validSecureFilePath(System.getProperty("user.home")) + File.separator + targetName);
            // The file lands directly in the filtered user home. deleteOnExit removes it only when
            // the JVM ends normally.
            targetFile.deleteOnExit();
            fos = new FileOutputStream(targetFile);
            bos = new BufferedOutputStream(fos);
            int length;
            byte buffer[] = new byte[1024];
            while ((length = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, length);
            }
        }
        finally
        {
            // bos must be closed before fos because its close flushes the last buffered bytes into
            // fos. Closing fos first would lose that tail, and the error would be swallowed.
            safeClose(bis);
            safeClose(bos);
            safeClose(fos);
        }
    }

    /**
     * Change the library path of the system, this path is important for JNI
     * method calling
     *
     * @param pathToAdd, if this path is not added before, it will be added into
     *        the library path
     * @throws IllegalArgumentException should not happen
     * @throws IllegalAccessException should not happen
     * @throws NoSuchFieldException should not happen
     * @throws SecurityException should not happen
     */
    static void addLibraryPath(String pathToAdd) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException
    {
        // usr_paths is the JDK's private cache of library directories searched by
        // System.loadLibrary. Changing the java.library.path property alone does not update it. A
        // runtime without this field throws NoSuchFieldException.
        final Field usrPathsField = ClassLoader.class.getDeclaredField("usr_paths");
        usrPathsField.setAccessible(true);
        final String[] paths = (String[]) usrPathsField.get(null);

        // Check if PathToAdd is already in Library Path
        for (String path : paths)
        {
            // This is an exact string comparison, so a path that differs only in case or in a
            // trailing separator is appended again.
            if (path.equals(pathToAdd))
            {
                return;
            }
        }

        // Add PathToAdd into Library Path
        final String[] newPaths = Arrays.copyOf(paths, paths.length + 1);
        // The new path goes last, so directories already listed are searched first.
        newPaths[newPaths.length - 1] = pathToAdd;
        // The field is static, hence the null receiver.
        usrPathsField.set(null, newPaths);
    }

    /**
     * Encode the string to HTML
     *
     * @param text, the string to be encoded
     * @return encoded string
     */
    public static String encode(String text)
    {
        // Escapes the characters that matter in element text and in double-quoted attributes;
        // single quotes pass through. Newlines become <br/>, e.g. "a<b\nc" gives "a&lt;b<br/>c".
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            switch (text.charAt(i))
            {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            case '\n':
                result.append("<br/>");
                break;
            default:
                result.append(text.charAt(i));
                break;
            }
        }
        return result.toString();
    }

    /**
     * Encode the string to HTML(fast and furious: encode one charchter by one
     * charchter), line breaks are dropped
     *
     * @param text, the string to be encoded
     * @return encoded string
     */
    public static String encodeFF(String text)
    {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            switch (text.charAt(i))
            {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            // Same escaping as encode, but '\n' is dropped instead of becoming <br/>. '\r' is
            // kept.
            case '\n':
                break;
            default:
                result.append(text.charAt(i));
                break;
            }
        }
        return result.toString();
    }

    /**
     * Valid the file path, only characters contained in validCharMap are kept
     * and ".." sequences are removed
     *
     * @param filepath, file path
     * @return a secure file path
     */
    public static String validSecureFilePath(String filepath)
    {
        // Null input yields an empty path rather than an exception.
        if(filepath == null)
        {
            return "";
        }

        String temp = "";
        for (int i = 0; i < filepath.length(); i++)
        {
            // Characters absent from validCharMap are removed silently, e.g. "a*b" becomes "ab".
            if (Util.validCharMap.get(filepath.charAt(i) + "") != null)
            {
                // Remove the parent path character: go up a directory, ".."
                if (filepath.charAt(i) == '.' && i - 1 >= 0)
                {
                    // A '.' is dropped when the preceding input character is also '.', so a run of
                    // dots collapses to one: "a/../b" becomes "a/./b". The check looks at the
                    // original string, not at temp. A dot at index 0 is always kept.
                    if (filepath.charAt(i - 1) != '.')
                    {
                        temp += Util.validCharMap.get(filepath.charAt(i) + "");
                    }
                }
                else
                {
                    temp += Util.validCharMap.get(filepath.charAt(i) + "");
                }
            }
        }
        return temp;
    }

    /**
     * Get system default temporary folder
     *
     * @return system default temporary folder
     */
    public static String getTempDir()
    {
        // The system temp directory, passed through the same character filter.
        return Util.validSecureFilePath(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Safe closing of a closeable object. Closes the stream and ignores any
     * exception.
     *
     * @param closeable The stream that shall be closed. Null objects will be
     *        ignored.
     */
    public static void safeClose(final Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                // Only IOException is swallowed; runtime exceptions from close still propagate.
                closeable.close();
            }
            catch (IOException ioe)
            {
                // do nothing
            }
        }
    }

    /**
     * Trace string
     *
     * @param line normal message, error message
     */
    public static void trace(String line)
    {
        // Prints regardless of traceLevel.
        System.out.println(line);
    }

    /**
     * Trace stack trace
     *
     * @param t the throwable
     */
    public static void traceStack(Throwable t)
    {
        if (t != null)
        {
            t.printStackTrace();
        }
    }

    /**
     * Write trace level 0
     *
     * @param trace
     */
    public static void trc0(String trace)
    {
        // Level 0 prints at the default traceLevel of 0; only a negative level silences it.
        writeTrace(trace, 0);
    }

    /**
     * Write trace level 1: normal trace method
     *
     * @param trace
     */
    public static void trc1(String trace)
    {
        writeTrace(trace, 1);
    }

    /**
     * Write trace level 2
     *
     * @param trace
     */
    public static void trc2(String trace)
    {
        writeTrace(trace, 2);
    }

    /**
     * Write trace level 3
     *
     * @param trace
     */
    public static void trc3(String trace)
    {
        writeTrace(trace, 3);
    }


    /**
     * Trace error message
     *
     * @param msg, error message
     */
    public static void trcErr(String msg)
    {
        trc1("ERROR: " + msg);
    }

    /**
     * Trace warning message
     *
     * @param msg
     */
    public static void trcWarn(String msg)
    {
        trc1("WARNING: " + msg);
    }


    /**
     * Trace state of a thread
     *
     * @param thread, the thread which will be traced
     * @param reason, the reason why the thread will be traced, if empty the
     *        default reason "trace the call stack of" plus the thread is used
     */
    public static void trcThread(Thread thread, String reason)
    {
        if (thread == null)
        {
            return;
        }

        if (reason == null || reason.isEmpty())
        {
            reason = "trace the call stack of " + thread.toString();
        }
        // getAllStackTraces covers live threads only, so a finished thread has no entry and
        // nothing is printed.
        final Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        final StackTraceElement[] stackTraces = allStackTraces.get(thread);
        if (stackTraces != null)
        {
            trc1("=== " + reason + " ===");
            for (StackTraceElement stackTraceElement : stackTraces)
            {
                trc1("\t" + stackTraceElement.toString());
            }
        }
    }

    /**
     * Trace exception
     *
     * @param t, the exception
     */
    public static void trcThrowable(Throwable t)
    {
        // For the throwable object, trace out the message as an error message
        trc1("Exception happened: " + t.getMessage());
        // The stack trace goes to System.err under the same level-1 condition as the message.
        if (traceLevel >= 1)
        {
            t.printStackTrace();
        }
    }

    /**
     * Write trace information
     *
     * @param trace trace information string for write
     * @param tracelevel the level of this trace
     */
    public static void writeTrace(String trace, int tracelevel)
    {
        // Prints when the global level is at least the message level. With traceLevel 2, trc0 to
        // trc2 print and trc3 does not.
        if (traceLevel >= tracelevel)
        {
            printInfo(trace);
        }
    }


    /**
     * Write the trace information without a new line
     *
     * @param trace, trace information string for write
     * @param level
     */
    public static void writeTraceWithoutNewline(String trace, int level)
    {
        if (traceLevel >= level)
        {
            // Uses System.out directly instead of printInfo, so no newline is added.
            System.out.print(trace);
        }
    }

    /**
     * Print a trace line to the command line
     *
     * @param str
     */
    public static void printInfo(final String str)
    {
        // Write trace via System.out.println
        System.out.println(str);
    }

    /**
     * Ignore all exception on purpose
     */
    public static void ignoreEmptyExceptionBlockOnPurpose()
    {
        // Do nothing on purpose
    }

    /**
     * getRWXOwnerOnly - gets Posix permisison for the owner with R-W-X
     * (Read-write-execute)
     *
     * @return PosixFilePermission set
     */
    public static Set<PosixFilePermission> getRWXOwnerOnly()
    {
        // Equivalent to mode 0700 (rwx------). A new mutable set is returned on each call.
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();

        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        perms.add(PosixFilePermission.OWNER_EXECUTE);

        return perms;
    }

    /**
     * Get the output dir
     *
     * @param ifDefaultTmpFolder if the target folder will be the default temporary
     *        folder or not
     * @param modelFileName the trc file name
     * @param targetFolder the target folder customer set up
     * @param commandline if run as command line
     * @return the final output folder
     * @throws IOException
     */
    public static String getOutputDir(boolean ifDefaultTmpFolder, String modelFileName, String targetFolder, boolean commandline) throws IOException
    {
        String tmpDirName = "";
        String outputFileDir = "";
        // Get the file name
        if (modelFileName.lastIndexOf("/") != -1)
        {
            // Only '/' is treated as a separator, and every ".trc" occurrence is removed
            // literally. For example, "/hana/trace/dump.trc" gives "dump".
            tmpDirName = modelFileName.substring(modelFileName.lastIndexOf("/") + 1).replace(".trc", "");
        }
        else
        {
            tmpDirName = modelFileName.replace(".trc", "");
        }

        if (ifDefaultTmpFolder)
        {
            // get the default tmp folder
            final File targetTmpFolder = new File(validSecureFilePath(Util.getTempDir() + File.separator + ANALYSIS_FOLDER));
            // Check if the main tmp folder is exist
            if (targetTmpFolder.exists() == false)
            {
                // createDirectory creates one level only, and it throws if the folder appears
                // between the exists check and this call.
                Files.createDirectory(targetTmpFolder.toPath());
                // The shared parent is made writable for all users so another user can add a
                // subfolder; each subfolder is then restricted to its owner.
                targetTmpFolder.setWritable(true, false);
            }

            // The returned path ends with a separator so callers can append a file name directly.
            // The folder is created from the filtered form of this string, and that filtered
            // form is returned.
            outputFileDir = validSecureFilePath(Util.getTempDir() + File.separator + ANALYSIS_FOLDER + File.separator + tmpDirName + File.separator);
            final File newFolder = new File(outputFileDir);
            Util.createSetFolderPosixRWXOwnerOnly(newFolder, commandline);
            if (newFolder.toPath().getFileSystem().supportedFileAttributeViews().contains("posix")
                    && !Files.getOwner(newFolder.toPath(), LinkOption.NOFOLLOW_LINKS).equals(newFolder.toPath().getFileSystem()
                            .getUserPrincipalLookupService().lookupPrincipalByName(System.getProperty("user.name"))))
            {
                throw new IOException("The folder " + outputFileDir + " is not owned by the current user.");
            }
        }
        else if(ifDefaultTmpFolder == false && targetFolder != null && targetFolder.length() > 0)
        {
            // get the customer set up folder
            if (targetFolder.endsWith(File.separator) == false)
            {
                // Ensures exactly one separator between targetFolder and ANALYSIS_FOLDER.
                targetFolder += File.separator;
            }

            outputFileDir = validSecureFilePath(targetFolder + ANALYSIS_FOLDER + File.separator + tmpDirName + File.separator);

            // Create the folder if it is missing
            final File newFolder = new File(outputFileDir);
            // Only the last level is created, so targetFolder/HANADumpAnalyzer must already exist
            // or an IOException is thrown.
            Util.createSetFolderPosixRWXOwnerOnly(newFolder, commandline);
        }
        else if (ifDefaultTmpFolder == false &&  (targetFolder == null  || targetFolder.length() <= 0))
        {
            // get the default runtime folder
            outputFileDir = Util.ANALYSIS_FOLDER + "/" + tmpDirName;
        }

        // The runtime-folder branch returns a relative path joined with '/', without a trailing
        // separator, and creates nothing.
        return outputFileDir;
    }

    /**
     * Create and set a folder with posix RWX for the owner only
     *
     * @param filePath the file path
     * @param commandline if run as command line
     * @throws IOException an I/O error has occurred
     */
    public static void createSetFolderPosixRWXOwnerOnly(File filePath, boolean commandline) throws IOException
    {
        // An existing folder is left as it is, and its permissions are not changed.
        if (filePath.exists() == false)
        {
            Files.createDirectory(filePath.toPath());

            // If we are under Unix or MAC OS then set the access to rwx for owner
            // only!
            // Under Windows this will not work...
            if (filePath.toPath().getFileSystem().supportedFileAttributeViews().contains("posix"))
            {
                try
                {
                    Files.setPosixFilePermissions(filePath.toPath(), Util.getRWXOwnerOnly());
                }
                catch (final IOException e)
                {
                    // A failure to restrict permissions is only reported; the folder keeps its
                    // default permissions.
                    Util.trace("WARNING: A problem happens when setting the folder " + filePath.getPath() + " with Posix RWX for"
                            + " owner only perssions. " + e.getMessage());
                }
            }

            if (commandline == false)
            {
                // Delete this folder and it's content on exit, works only for the
                // folder is empty
                try
                {
                    // deleteOnExit processes paths in reverse registration order. Files registered
                    // later inside this folder are therefore removed first, and the folder can
                    // then go if nothing else remains.
                    filePath.deleteOnExit();
                }
                catch (Exception e)
                {
                    Util.trace("WARNING: A problem happens when setting the folder " + filePath.getPath() + " to be deleted on exit. " + e.getMessage());
                }
            }
        }
    }
}
