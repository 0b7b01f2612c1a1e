/*
 * Static helpers that delete a file tree recursively and copy directory trees or single files.
 * delTree uses isSymbolicLink so that it deletes a link itself without descending into what it
 * points to. copyDirectory walks the source recursively and hands each accepted file to copyFile,
 * which streams bytes through a 1 MiB direct buffer.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.hprof;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Recursively deletes and copies files and dirs.
 * Deletion is robust for links
 *
 */
public class FileUtil {

    /**
     * Detected from the separator character. It only enables the long-path retry in delTree.
     */
    private static final boolean isWindows=(File.separatorChar=='\\');

    private static boolean isSymbolicLink(File fileToCheck) {
        boolean isLink=false;
        try {        
            // Only the parent is canonicalized before the name is re-appended, so links in
            // ancestors are ignored. Example: for /a/b where b links to /c, the path /a/b differs
            // from canonical /c, so b counts as a link.
            File parent=fileToCheck.getAbsoluteFile().getParentFile().getCanonicalFile();
            File file=new File(parent, fileToCheck.getName());
            isLink=!file.getAbsolutePath().equals(file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
            //if a I/O exception resolving the path, act as if this is not a link
        }
        return isLink;
    }

    public static boolean delTree(File parent) {
        boolean success=true; 
        // A link is removed itself, but its target's contents are never visited or deleted.
        if (parent.isDirectory() && !isSymbolicLink(parent)) {
            File[] files=parent.listFiles();
            if (files!=null)    {
                for (File f:files)  {
                    // delTree runs before the && so every child is attempted even after an earlier
                    // failure.
                    success=delTree(f) && success;
                }
            }    
        }
        if (!parent.delete()) {
            if (isWindows) {
                // The \\?\ prefix lifts the Windows path length limit for a second delete attempt.
                // If it succeeds, true is returned even if a child failed.
                File f=new File("\\\\?\\" + parent.getAbsolutePath());
                //try to delete a second time using a path for long file names
                if (f.delete())
                    return true;
            }
            return false;
        }
        return success;
    }


    public static void copyDirectory(File source, File destination, FileFilter fileFilter) throws IOException {
        // create if it's not already there
        if (!destination.exists())
            destination.mkdirs();
        // listFiles yields null when source is not a directory or cannot be read. In that case
        // nothing is copied, but destination has already been created.
        File[] files = source.listFiles();
        if (files != null) {
            for (File f : files) {
                File destFile = new File(destination,f.getName());
                if (f.isDirectory()) {
                    destFile.mkdir();
                    copyDirectory(f, destFile,fileFilter);
                } else {
                    // The filter applies only to files. Directories are always created and walked,
                    // so filtered-out subtrees leave empty directories behind.
                    if (fileFilter==null || fileFilter.accept(f))
                        copyFile(f, destFile);
                }
            }
        }
    }

    public static void copyDirectory(File source, File destination) throws IOException {
        copyDirectory(source,destination,null);
    }


    /**
     * With append true the bytes are added after the target's existing content; otherwise the
     * target is truncated.
     */
    public static void copyFile(File source, File target, boolean append) throws IOException {
        FileInputStream  fis = new FileInputStream (source);
        FileOutputStream fos = new FileOutputStream (target,append);

        FileChannel      sourceChannel = fis.getChannel();
        FileChannel      targetChannel = fos.getChannel();

        int readSize=1024*1024;
        ByteBuffer buf=ByteBuffer.allocateDirect(readSize);


        buf.clear();
        // read returns -1 only at end of stream. flip limits the write to the bytes just read, and
        // clear readies the buffer for the next read.
        while (sourceChannel.read(buf)>=0) {
            buf.flip();
            targetChannel.write(buf);
            buf.clear();    
        }
        sourceChannel.close();
        targetChannel.close();
        fis.close();
        fos.flush();
        fos.close();
    }


    public static void copyFile(File source, File target) throws IOException {
        copyFile(source,target,false);
    }
}
