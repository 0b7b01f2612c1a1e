package com.sap.jvm.testframework.util;

import com.sap.jvm.testframework.logging.Logger;
import com.sap.jvm.testframework.logging.NullLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 
 * A util class for File operations.
 * 
 *
 */
public class FileUtil {
	public static final String[] ENGINE_LOG_FILES = new String[] {
		"dev_bootstrap",
		"dev_deployment",
		"dev_flightrec",
		"dev_icm",
		"dev_icm.new",
		"dev_jstart",
		"dev_jstart.new",
		"dev_sapstart",
		"dev_server0",
		"dev_server0.new",
		"jvm_bootstrap.out",
		"jvm_deployment.out",
		"jvm_server0.out",
		"sapstart.log",
		"sapstartsrv.log",
		"std_bootstrap.out",
		"std_deployment.out",
		"std_flightrec.out",
		"std_server0.out",
		"stderr1",
		"stderr2",
		"stdout1",
		"stdout2"
	};
	public static final String[] SCS_LOG_FILES = new String[] {
		"dev_enqadm",
		"dev_enqio_0",
		"dev_enqio_1",
		"dev_enqio_2",
		"dev_enqio_3",
		"dev_enqlisten",
		"dev_enqsig",
		"dev_enqsrv",
		"dev_enqwork",
		"dev_krnlreg",
		"dev_ms",
		"dev_ms.new",
		"dev_rd",
		"dev_rd.new",
		"dev_sldregk", 
		"enquelog",
		"sapstart.log",
		"sapstart.sem",
		"stderr0",
		"stderr1",
		"stderr2",
		"stdout0",
		"stdout1",
		"stdout2"
	};
	
    private static final int BUFFER_SIZE = 4096;

    /**
     * Copy contents of the source directory to destination directory,
     * creates a new destination directory if necessary
     * 
     * @param source Source Directory
     * @param destination destination Directory
     * @throws IOException
     */
    public static void copyDirectory (File source, File destination ) throws IOException {
    	copyDirectory(source, destination, null);
    }
    /**
     * Copy contents of the source directory to destination directory,
     * creates a new destination directory if necessary
     * 
     * @param source Source Directory
     * @param destination destination Directory
     * @param fileFilter FileFilter used to filter the files that will be copied
     * @throws IOException
     */
    public static void copyDirectory (File source, File destination, FileFilter fileFilter) throws IOException {
        if ( !destination.exists() )
            destination.mkdirs();
        // source must be a directory that can be listed, because listFiles returns null otherwise.
        File[] list = source.listFiles();
        for ( int i =0; i<list.length;i++ ) {
        	File destFile = new File( destination,list[i].getName() );
            if ( list[i].isDirectory() ) {
                destFile.mkdir();
                copyDirectory(list[i], destFile, fileFilter);
            } else {
            	// The filter applies only to files. Every subdirectory is recreated and entered,
            	// so rejected files can leave empty directories behind.
            	if (fileFilter == null || fileFilter.accept(list[i])) {
            		FileUtil.copyFile(list[i], destFile);
            	}
            }
        }
    }
    public static void copyFile(File source, File target) throws IOException {
    	copyFile(source, target, false);
    }
    /**
     * With append true, the source bytes go after the target's existing content; otherwise the
     * target is truncated first.
     */
    public static void copyFile(File source, File target, boolean append) throws IOException {
    	FileInputStream fis = new FileInputStream(source);
    	FileOutputStream fos = new FileOutputStream(target,append); 
    	FileChannel sourceChannel = fis.getChannel();
        FileChannel targetChannel = fos.getChannel();
        int readSize = 1024*1024;
        ByteBuffer buf = ByteBuffer.allocateDirect(readSize);
        buf.clear();
        // read returns -1 only at end of file. Clearing after each write makes the whole 1 MiB
        // buffer available again.
        while (sourceChannel.read(buf) >= 0) {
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

    /**
     * searches recursive in a directory for all files accepted by the given FileFilter
     * recursion is limited to 40 directory levels
     * @param directory
     * @param filter
     * @return
     */
    public static List findFilesRecursivly(File directory, FileFilter filter) {
        // With 40, files are collected down to 40 directory levels below directory.
        return findFilesRecursivly(directory, filter, 40, true);
    }

    /**
     * searches recursive in a directory for all files accepted by the given FileFilter
     * @param directory
     * @param filter
     * @param maxDepth
     * @param informOnAbort
     * @return
     */
    public static List findFilesRecursivly(File directory, FileFilter filter, int maxDepth, boolean informOnAbort) {
        List foundFiles = new LinkedList();

        File[] files = directory.listFiles();
        // A path that is not a readable directory gives an empty list, not an exception.
        if (files == null) {
            return foundFiles;
        }

        for  (int i = 0; i <  files.length;  i++) {
            if (files[i].isDirectory()) {
                // A maxDepth of -1 means no limit, 0 means subdirectories are not entered, and a
                // positive value is lowered by one per level. Other negative values move away from
                // 0 and never stop either. Files of the directory itself are always collected,
                // even at 0.
                switch (maxDepth) {
                case -1:
                    foundFiles.addAll(findFilesRecursivly(files[i], filter,
                            -1, informOnAbort));
                    break;
                case 0:
                    if (informOnAbort) {
                        System.out.println("maximum recursion reached at "
                                + files[i].getName());
                    }
                    break;
                default:
                    foundFiles.addAll(findFilesRecursivly(files[i], filter,
                            maxDepth - 1, informOnAbort));
                    break;
                }
            } else {
                if (filter == null) {
                    foundFiles.add(files[i]);
                } else {
                    if (filter.accept(files[i])) {
                        foundFiles.add(files[i]);
                    }
                }
            }
        }

        return foundFiles;

    }
    
    public static boolean delTree(File parent) {
    	return delTree(new NullLogger(), parent);
    }
    public static boolean delTree(Logger logger, File parent) {
        boolean success = true;
        // A link to a directory is not followed. Only the link itself is deleted below, and the
        // target's contents stay.
        if (parent.isDirectory() && !isSymbolicLink(parent)) {
            File[] files = parent.listFiles();
            if (files != null) {
                for (int i = 0;  i <  files.length;  i++) {
                    // The recursive call comes first so that every child is attempted even after
                    // an earlier failure. Once any deletion fails, success stays false.
                    success = delTree(logger, files[i]) && success;
                }
            }
        }
        if (!parent.delete()) {
        	logger.error("Could not delete \""+parent+"\"");
            return false;
        }
        return success;
    }

    /**
     * A symbolic link can be deleted via File.delete. However, for a List of
     * Files that might contain symbolic links, we have to filter out all
     * symbolic links
     * 
     * @param fileToCheck
     * @return
     */
    private static boolean isSymbolicLink(File fileToCheck) {
        boolean isLink = false;
        try {
            // Only the parent is made canonical, so links in the parent path are resolved. Any
            // remaining difference can come only from the last component itself.
            File parent = fileToCheck.getAbsoluteFile().getParentFile()
                    .getCanonicalFile();
            File file = new File(parent, fileToCheck.getName());
            isLink = !file.getAbsolutePath().equals(file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isLink;
    }
    
    /**
     * @param os SAP platform name, Windows platforms start with "nt"
     * @return File object pointing to the bas2 depot network share for windows and /sapmnt/depot/bas2 for unix
     */
    public static File getPathToBas2Depot(String os) {
    	// os must not be null, and the "nt" prefix test ignores case.
    	boolean isWindows = os.toLowerCase().startsWith("nt");
    	return getPathToBas2Depot(isWindows);
    }

    /**
     * @param isWindows true to get the windows network share path
     * @return File object pointing to the bas2 depot network share for windows and /sapmnt/depot/bas2 for unix
     */
    public static File getPathToBas2Depot(boolean isWindows) {
    	File path;
    	if (isWindows) {
    		path = new File("\\\\fileserver.example\\sapmnt\\depot\\bas2");
    	} else {
    		path = new File("/sapmnt/depot/bas2");
    	}
    	return path;
    }

    public static boolean zipDirectory(File dirToZip){
                File workdir;
                try {
                        // The zip is placed next to the directory, in its canonical parent:
                        // "/data/logs" gives "/data/logs.zip".
                        workdir = dirToZip.getCanonicalFile().getParentFile();
                } catch (IOException e) {
                        return false;
                }
                String zipFileName = dirToZip.getName()+ ".zip";

                return zipDirectory(dirToZip, new File(workdir, zipFileName));

    }
    
        
    private static void extractFile(ZipInputStream in, File outdir, String name) throws IOException
    {
    byte[] buffer = new byte[BUFFER_SIZE];
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(outdir, name)));
    int count = -1;
    // ZipInputStream.read returns -1 at the end of the current entry, so this copies exactly one
    // entry's data. An existing file of that name is overwritten.
    while ((count = in.read(buffer)) != -1)
    out.write(buffer, 0, count);
    out.close();
    }
     
    private static void mkdirs(File outdir,String path)
    {
    File d = new File(outdir, path);
    if( !d.exists() )
    d.mkdirs();
    }
     
    private static void checkInside(File outdir, String name) throws IOException
    {
    String base = outdir.getCanonicalPath();
    String target = new File(outdir, name).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    // Canonical paths resolve ".." and links before the test. The prefix ends in a separator so
    // that "/out2/x" does not count as inside "/out". An entry that resolves to outdir itself is
    // allowed.
    if (!target.equals(base) && !target.startsWith(prefix))
    throw new IOException("Zip entry is outside of the target directory: " + name);
    }
     
    private static String dirpart(String name)
    {
    // With '/' as separator, "foo/bar/x.txt" gives "foo/bar". A name with no separator gives null.
    int s = Math.max( name.lastIndexOf( '/' ), name.lastIndexOf( File.separatorChar ) );
    return s == -1 ? null : name.substring( 0, s );
    }

		/***
	     * Extract zipfile to outdir with complete directory structure
	     * @param zipfile Input .zip file
	     * @param outdir Output directory
	     */
	    public static void unzip(File zipfile, File outdir)
	    {
	    try
	    {
	    ZipInputStream zin = new ZipInputStream(new FileInputStream(zipfile));
	    ZipEntry entry;
	    String name, dir;
	    while ((entry = zin.getNextEntry()) != null)
	    {
	    name = entry.getName();
	    // Each entry is checked before anything is written for it. An entry outside outdir ends
	    // the whole extraction there, and entries already written stay.
	    checkInside(outdir, name);
	    if( entry.isDirectory() )
	    {
	    mkdirs(outdir,name);
	    continue;
	    }
	    /* this part is necessary because file entry can come before
	    * directory entry where is file located
	    * i.e.:
	    * /foo/foo.txt
	    * /foo/
	    */
	    dir = dirpart(name);
	    if( dir != null )
	    mkdirs(outdir,dir);
	     
	    extractFile(zin, outdir, name);
	    }
	    zin.close();
	    }
	    catch (IOException e)
	    {
	    e.printStackTrace();
	    }
	    }

    /**
     * Zips a file or directory and places the resulting zip file at newZipFile
     *
     * @param dirToZip file or directory to zip
     * @param newZipFile zip file to create
     * @return true if all files were added to the zip file
     */
    public static boolean zipDirectory(File dirToZip, File newZipFile) {
        FileOutputStream fos; 
		try {
			fos = new FileOutputStream(newZipFile);
		} catch (FileNotFoundException e1) {
			return false;
		}
        ZipOutputStream zos = new ZipOutputStream(fos);
        // Only failures while adding entries affect the result; errors on closing are ignored.
        boolean success = zip(dirToZip, "", zos);
        try {
			zos.close();
		} catch (IOException e) {
			
		} finally {
			try {
				fos.close();
			} catch (IOException e1) {
				
			}
		}
		return success;
    }
   

    /**
     * Zip it
     * @param fileToZip fileToZip
     * @param pathInZip prefix used within zip (null or empty string for root)
     * @param zos ZipOutputStream
     */
    private static boolean zip(File fileToZip, String pathInZip, ZipOutputStream zos) {
        
    	byte[] buffer = new byte[8192];
    	String pathPrefix;
    	if (pathInZip == null || pathInZip.equals("")) {
    		pathPrefix = "";
    	} else {
    		pathPrefix = pathInZip+File.separator;
    	}
    	if (fileToZip.isFile()) {
    		FileInputStream fis=null; 
    		try {
    			int bytesRead;
    			fis = new FileInputStream(fileToZip);
    			// Entry names join path parts with File.separator, and the name of the top-level
    			// fileToZip is their first part. Zipping directory "logs" that holds "a.txt" gives
    			// entry "logs/a.txt" on Unix. Directories get no entry of their own, so empty ones
    			// are left out.
    			ZipEntry anEntry = new ZipEntry(pathPrefix+fileToZip.getName());
    			zos.putNextEntry(anEntry);
    			while ((bytesRead = fis.read(buffer)) != -1) {
    				zos.write(buffer, 0, bytesRead);
    			}
    			return true;		
    		} catch (IOException e) {
    			return false;
    		} finally {
    			try {
					if (fis != null) fis.close();
				} catch (IOException e) {
				}
    		}
    	} else {
    		File[] files = fileToZip.listFiles();
    		if (files == null) {
    			return false;
    		}
    		for (int i = 0; i < files.length; i++) {
    			// The first child that fails stops the walk and makes the whole result false.
    			if (!zip(files[i], pathPrefix + fileToZip.getName(), zos)) {
    				return false;
    			}
    		}
    		return true;
    	}
    }
}
