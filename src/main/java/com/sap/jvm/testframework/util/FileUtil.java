package com.sap.jvm.testframework.util;

import com.sap.jvm.testframework.logging.Logger;
import com.sap.jvm.testframework.logging.NullLogger;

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
import java.util.zip.ZipOutputStream;

/**
 * Utility and convenience functions dealing with Files and File funtions on SAP NetWeaver
 * 
 */
public class FileUtil {

	/** All relevant files of the Engine.
	 */
	public final static String[] ENGINE_LOG_FILES = {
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
		"stdout2"};

	/** All relevant files of the SCS (i.e. MessageServer, EnqueueServer).
	 */
	public final static String[] SCS_LOG_FILES = {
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
		"stdout2"};
	
	/**
	 * Copies a directory (including all files and subdirectories) to another 
	 * directory. The target directory will be created if it is not already
	 * created.
	 * 
	 * @param source The source directory. It must exist!
	 * @param destination The target directory. It will be created if it doesn't exist already.
	 * @throws IOException Thrown if an I/O-error occured during the copy process.
	 */
	public static void copyDirectory(File source, File destination) throws IOException{
		// A null filter copies every file.
		copyDirectory(source,destination,null);
	}

	/**
	 * Copies a directory (including all files and subdirectories) to another 
	 * directory. The target directory will be created if it is not already
	 * created.
	 * The files is selected by filtering
	 * 
	 * @param source The source directory. It must exist!
	 * @param destination The target directory. It will be created if it doesn't exist already.
	 * @param fileFilter Accepts the files to be copied
	 * @throws IOException Thrown if an I/O-error occurred during the copy process.
	 */
	public static void copyDirectory(File source, File destination, FileFilter fileFilter) throws IOException{
		// mkdirs also creates any missing parent directories of the destination.
		if(!destination.exists()){
			destination.mkdirs();
		}
		// The source must be an existing, readable directory; otherwise listFiles yields null.
		File[] list = source.listFiles();
		  
		for(int i=0;i<list.length;i++){
			File destFile = new File(destination,list[i].getName());
			// Subdirectories are always created and entered, because the filter is applied only to
			// regular files. Directories with no accepted files are still copied, empty.
			if(list[i].isDirectory()){
				destFile.mkdir();
				copyDirectory(list[i],destFile,fileFilter);
			} else if ((fileFilter == null)||(fileFilter.accept(list[i]))){
				copyFile(list[i],destFile);
			}
		}
	}

	/** Copies one file from one place to another.
	 * The destination file will be created if it does not exist. It will
	 * be overwritten if it exists.
	 * @param source The file to be copied.
	 * @param target The target file. It can reside in a different directory and/or hava different name.
	 * @throws IOException If anything crashes during the copy process.
	 */
	public static void copyFile(File source, File target) throws IOException {
		// FileOutputStream truncates an existing target.
		FileInputStream fis  = new FileInputStream(source);
		FileOutputStream fos = new FileOutputStream(target);
		
		FileChannel sourceChannel = fis.getChannel();
		FileChannel targetChannel = fos.getChannel();
		
		// A 1 MiB direct buffer is reused for every chunk.
		int readSize = 1024 * 1024;
		
		ByteBuffer buf = ByteBuffer.allocateDirect(readSize);
		buf.clear();
		// read returns -1 only at end of file. Each pass flips the buffer to drain what was read,
		// then clears it to refill.
		while (sourceChannel.read(buf) >= 0 ) {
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
	 * Finds all files in a directory and its subdirectories, that match a
	 * given FileFilter. Files are returned in a specific, yet unpredictable
	 * order.
	 * @param directory The directory to start searching in
	 * @param filter The filter that must be used to select the desired files.
	 * @return A <code>List</code> object with all files matching the filter.
	 */
	public static List findFilesRecursivly(File directory, FileFilter filter) {
		// A default depth of 40 bounds recursion in very deep or looping trees.
		final int maxDepth = 40;
		final boolean showTooDeepWarning = true;
		return findFilesRecursivly(directory, filter, maxDepth, showTooDeepWarning);
	}

	/**
	 * Finds all files in a directory and its subdirectories, that match a
	 * given FileFilter. Files are returned in a specific, yet unpredictable
	 * order.
	 * 
	 * @param directory The directory to start searching in
	 * @param filter The filter that must be used to select the desired files.
	 * @param maxDepth the maximum depth of subdirectories that may be searched (-1 for no limit)
	 * @param showTooDeepWarning if true and the maximum depth is reached, a warning is printed to the standard output
	 * @return A <code>List</code> object with all files matching the filter.
	 */
	public static List findFilesRecursivly(File directory, FileFilter filter,
			int maxDepth, boolean showTooDeepWarning) {
		// Results are collected depth-first in listFiles order, which the platform does not
		// define.
		List foundFiles = new LinkedList();
		File[] files;
		files = directory.listFiles();
		// A null result means the path is missing, is not a directory, or cannot be read.
		if(files == null){
			// directory was not found
			return foundFiles;
		}
		for(int i=0; i<files.length; i++){
			if(files[i].isDirectory()){
				// -1 means unlimited and is passed on unchanged. 0 skips subdirectories at this
				// level. Any other value recurses with one less. Example: maxDepth 1 returns files
				// in the directory and its direct subdirectories, but not deeper. Other negative
				// values never reach 0 or -1, so they also act as unlimited.
				switch(maxDepth){
				case -1:
					foundFiles.addAll(findFilesRecursivly(files[i], filter, -1, showTooDeepWarning));
					break;
				case 0:
					if(showTooDeepWarning){
						System.out.println("maximum recursion reached at " + files[i].getName());
					}
					break;
				default:
					foundFiles.addAll(findFilesRecursivly(files[i], filter, maxDepth-1, showTooDeepWarning));
				}
			} else {
				// Only regular files are added, never directories. A null filter accepts every
				// file.
				if(filter == null){
					foundFiles.add(files[i]);
				} else if(filter.accept(files[i])){
					foundFiles.add(files[i]);
				}
			}
		}
		return foundFiles;
	}
	
	/** 
	 * Deletes a directory tree. All files and directories in this
	 * directory are deleted. If one of the files cannot be
	 * deleted, the deletion continues with the remaining files.
	 * Note that this process may leave an half-deleted directory tree
	 * behind. Possible reasons why a file cannot be deleted include files that are
	 * locked. This applies especially to Windows systems.
	 * @param parent The File parent directory that points to the location where to start the deletion in.
	 * @return Returns false if not every file could be deleted, true in all other cases.
	 */
	public static boolean delTree(File parent){
		// NullLogger discards the error messages.
		Logger logger = new NullLogger();
		return delTree(logger, parent);
	}

	/** 
	 * Deletes a directory tree. All files and directories in this
	 * directory are deleted. If one of the files cannot be
	 * deleted, the deletion continues with the remaining files.
	 * Note that this process may leave an half-deleted directory tree
	 * behind. Possible reasons why a file cannot be deleted include files that are
	 * locked. This applies especially to Windows systems.
     * The error messages coming from this method are written to the logger specified.
	 * @param logger The logger to log error messages to.
	 * @param parent The File parent directory that points to the location where to start the deletion in.
	 * @return Returns false if not every file could be deleted, true in all other cases.
	 */
	public static boolean delTree(Logger logger, File parent){
		boolean success = true;
		// A symbolic link to a directory is deleted as a link and not followed. Files outside the
		// tree therefore stay in place.
		if(parent.isDirectory()  &&  ! isSymbolicLink(parent) ){
			File[] files = parent.listFiles();
			for(int i=0;i<files.length;i++){
				// The recursive call is on the left of &&, so it runs for every child even after
				// an earlier failure.
				success = delTree(logger,files[i]) && success;
			}
		}
		// A directory can only be deleted once it is empty. A failed child therefore also makes
		// its parent fail, and both are logged.
		if (! parent.delete()){
		       logger.error("Could not delete \"" + parent + "\"");
		       return false;
		}
		return success;
	}
	
	/**
	 * Returns true if the given file is a symbolic link.
	 * @param fileToCheck the file to check
	 * @return true if the given file is a symbolic link
	 */
	private static boolean isSymbolicLink(File fileToCheck) {
		// The parent is resolved canonically first, so only the last path component can make the
		// two paths differ. Links higher up in the path are not counted. An IOException reports
		// the file as not a link.
		boolean isLink = false ;
		try {
			File parent = fileToCheck.getAbsoluteFile().getParentFile().getCanonicalFile();
			File file = new File(parent, fileToCheck.getName());
			isLink = (! file.getAbsolutePath().equals(file.getCanonicalPath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isLink;
	}

	/**
	 * Provides a path to the build depot.
	 * Since the mount point depends on the platform, the platform has to be provided.
	 * The "sp" portion of SAPPL has to have the form "px_rel" or "nt_rel".
	 * @param sapPlatformName name of the platform (also known as "sp" portion of SAPPL)
	 * @return The path to the build depot
	 */
	public static File getPathToBas2Depot(String sapPlatformName) {
		// Windows platforms start with "nt"
		boolean isWindows = sapPlatformName.toLowerCase().startsWith("nt");
		// Case is ignored, so "NT..." also counts as Windows. Every other platform name selects
		// the Unix path.
		return getPathToBas2Depot(isWindows);
	}
	
	/**
	 * Provides a path to the build depot.
	 * Since the mount point depends on the platform, the platform has to be provided.
	 * @param isWindows flag for the SAP platform
	 * @return The path to the build depot
	 */
	public static File getPathToBas2Depot(boolean isWindows) {
		final File path ;
		// The path is fixed and is not checked for existence.
		if (isWindows) {
			// Two leading backslashes indicate a UNC path; each backslash is escaped in the literal.
			path = new File("\\\\depothost.example\\sapmnt\\depot\\bas2");
		} else {
			path = new File("/sapmnt/depot/bas2");
		}
		
		return path;
	}
	
	/**
	 * Creates a zip archive of the directory given.
	 * The archive is placed in the same directory as the
	 * directory to be archived.
	 * @param dirToZip the path to the directory to archive
	 * @return false if the archive could not be created due to some error
	 */
	public static boolean zipDirectory(File dirToZip) {
		File workdir;
		try {
			// The canonical form gives a relative name such as "." a real parent directory. If it
			// cannot be resolved, false is returned.
			workdir = dirToZip.getCanonicalFile().getParentFile();
		} catch (IOException e) {
			return false;
		}
		String zipFileName = dirToZip.getName() + ".zip";
		// Example: "/tmp/logs" is archived as "/tmp/logs.zip".
		return zipDirectory(dirToZip, new File(workdir, zipFileName));
	}

	/**
	 * Creates a zip archive of the directory given.
	 * @param dirToZip the path to the directory to archive
	 * @param newZipFile the path to the newly created zip file
	 * @return false if the archive could not be created due to some error
	 */
	public static boolean zipDirectory(File dirToZip, File newZipFile) {
		boolean success;

		FileOutputStream fos;
		try {
			// An existing file is truncated. False is returned if the file cannot be created.
			fos = new FileOutputStream(newZipFile);
		} catch (FileNotFoundException e1) {
			return false;
		}
		ZipOutputStream zos = new ZipOutputStream(fos);

		// Entry names begin with the directory's own name, e.g. "logs", the platform separator,
		// then "a.txt".
		success = zip(dirToZip, "", zos); // "" -> relative path in zip file

		// close both the zos and the underlying file output stream
		try {
			// Closing zos writes the archive's central directory. Errors there are ignored, so the
			// result reflects only the entries written. fos is closed again in any case so the
			// file handle is released.
			zos.close();
		} catch (IOException e) {
			// ignored
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				// this exception is harmless and can be ignored...
			}
		}
		return success;
	}

	/**
	 * Recursively zips the contents of the given file and all files in subdirectories.
	 * @param fileToZip the path of the file or directory to be added to the archive
	 * @param pathInZip the relative path of fileToZip in the archive
	 * @param zos the ZipOutputStream of the destination zip file
	 * @return false if an I/O error occurred
	 */
	private static boolean zip(File fileToZip, String pathInZip, ZipOutputStream zos) {
		boolean success;

		// An 8 KiB copy buffer is allocated on each call.
		byte[] buffer = new byte[8192];

		String pathPrefix;
		// The prefix is the parent path plus the platform separator, and is empty at the top
		// level.
		if (pathInZip != null && ! pathInZip.equals("")) {
			pathPrefix = pathInZip + File.separator;
		} else {
			pathPrefix = "";
		}

		if (fileToZip.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileToZip);
				// Only files get entries, so empty directories do not appear in the archive.
				ZipEntry anEntry = new ZipEntry(pathPrefix + fileToZip.getName());
				zos.putNextEntry(anEntry);
				// copy byte streams
				int bytesRead;
				while((bytesRead = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, bytesRead);
				}
				success = true;
			} catch (IOException e) {
				success = false;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					// this exception is harmless and can be ignored...
				}
			}
		}
		else { // is a directory
			File[] files = fileToZip.listFiles();
			if (files == null) {
				return false;
			}
			for (int i=0; i<files.length; i++) {
				success = zip(
						files[i], 
						pathPrefix + fileToZip.getName(),
						zos);
				
				// The first failure stops the whole walk. Entries written before it stay in the
				// stream.
				if (!success) {
					return false;
				}
			}
			success = true;
		}

		return success;
	}
}
