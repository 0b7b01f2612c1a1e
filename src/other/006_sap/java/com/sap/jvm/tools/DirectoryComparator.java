/*
 * Takes or checks a snapshot of a directory tree. Both modes list every regular file under args[1]
 * recursively and sort the list. With -c, each file writes three lines to args[2]: canonical path,
 * lastModified and an MD5 digest. With -v, the same three lines are read back in the same order
 * and compared, and the first mismatch or a leftover entry ends the program with status 1.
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

public class DirectoryComparator
{
	public static void main(String args[]) throws IOException, NoSuchAlgorithmException
	{
		if (args.length != 3)
		{
			System.out.println("DirectoryComparator  [-c|-v] <dir> <result-file>");
			System.out.println();
			System.out.println("-c: the result file is created for the directory");
			System.out.println("-v: the result file is compared agains the directory");
			System.exit(1);
		}
		
		// One digest object is shared by every getHash call, which resets it first.
		MessageDigest digest = MessageDigest.getInstance("MD5");
		File[] files = getFiles(new File(args[1]));
		Arrays.sort(files);
		
		if ("-c".equals(args[0]))
		{
			PrintStream out = new PrintStream(new FileOutputStream(args[2]));
			
			for (File file: files)
			{
				out.println(file.getCanonicalPath());
				out.println(file.lastModified());
				out.println(getHash(digest, file));
			}
			out.close();
		}
		else if ("-v".equals(args[0]))
		{
			BufferedReader reader = new BufferedReader(new FileReader(args[2]));
			File otherFile = null;
			
			for (File file: files)
			{
				// Stored paths are canonical, so they are compared with the canonical form of the
				// current file.
				otherFile = new File(reader.readLine());
				if (!file.getCanonicalFile().equals(otherFile))
				{
					System.out.println("Expected " + file.getCanonicalPath() + " but got " + otherFile.getCanonicalPath());
					reader.close();
					System.exit(1);
				}
				
				String modDate = reader.readLine();
				String otherModDate = "" + otherFile.lastModified();
				if (!modDate.equals(otherModDate))
				{
					System.out.println("Different mod date for " + file.getCanonicalPath() + ": " + modDate + " vs. " + otherModDate);
					reader.close();
					System.exit(1);
				}
				
				String hash = reader.readLine();
				String otherHash = getHash(digest, otherFile);
				if (!hash.equals(otherHash))
				{
					System.out.println("Different hash for " + file.getCanonicalPath() + ": " + hash + " vs. " + otherHash);
					reader.close();
					System.exit(1);
				}
			}
			try
			{
				// At the end of the result file readLine returns null and new File(null) throws
				// NullPointerException, which is the success path and exits with status 0.
				otherFile = new File(reader.readLine());
			}
			catch (Exception e)
			{
				reader.close();
				System.exit(0);
			}
			System.out.println("Got additional file " + otherFile.getCanonicalPath());
			reader.close();
			System.exit(1);
		}
		else
		{
			System.out.println("Unknown option " + args[0]);
			System.exit(1);
		}
	}
	
	private static String getHash(MessageDigest digest, File file) throws IOException
	{
		digest.reset();
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try
		{
			byte[] buffer = new byte[16 * 1024];
			int read = 0;
			while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
			// The digest is stored as Arrays.toString of its signed bytes, a bracketed comma list,
			// and compared as text.
			return Arrays.toString(digest.digest());
		}
		finally
		{
			in.close();
		}
	}
	
	private static File[] getFiles(File dir)
	{
		// dir must be a directory the process can list, because the array is iterated without a
		// null check; subdirectories are flattened into the result and are not listed themselves.
		File[] content = dir.listFiles();
		ArrayList<File> result = new ArrayList<File>();
		for (File file: content)
		{
			if (file.isDirectory()) result.addAll(Arrays.asList(getFiles(file)));
			else result.add(file);
		}
		return result.toArray(new File[result.size()]);
	}	
}
