/*
 * Tracks every working directory and file controller created while reports run, so that cleanUp
 * can close and delete them all at the end. create makes a new temporary directory, passes it to
 * the controller factory, runs the controller's processing with a progress reporter and returns
 * the processed controller. The directory and the controller are both recorded before processing
 * can fail, so cleanUp also releases the ones left by failed reads. Interactive runs print
 * progress text around each read.
 */
package com.sap.jvm.profiling.tools.report;

import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class SessionRegistry
{
    private final Set<File> directories;
    private final Set<FileController> controllers;
    
    public SessionRegistry()
    {
        directories = new HashSet<>();
        controllers = new HashSet<>();
    }
    
    public FileController create(String file, boolean isInteractive)
        throws JvmProfReportException
    {
        File dir = createTempDir();
        // Recorded before the factory call, so the directory is still deleted on cleanUp if
        // reading fails.
        directories.add(dir);
        
        if (isInteractive)
        {
            System.out.print("Reading file '" + file + "'... ");
        }
        try
        {
            FileController fc =
                ControllerFactory.create(file, dir.getAbsolutePath(),
                                         dir);

            // Added before processing, so a controller whose processing throws is still closed by
            // cleanUp.
            controllers.add(fc);

            ProgressReporter reporter = new ProgressReporter();

            fc.process(reporter);
            reporter.finish();
            if (isInteractive)
            {
                System.out.println("finished.");
            }
            return fc;
        }
        catch (IOException e)
        {
            if (isInteractive)
            {
                System.out.println("failed.");
            }
            throw new JvmProfReportException("I/O error while processing file '"
                                             + file + "': " + e.getMessage());
        }
    }

    /**
     * Closes every controller before deleting the working directories; both sets are cleared, so a
     * second call finds nothing left to do.
     */
    public void cleanUp()
    {
        for (FileController fc : controllers)
        {
            fc.close(true);
        }

        controllers.clear();

        for (File dir : directories)
        {
            // A directory that cannot be removed is reported and skipped; the loop goes on with
            // the remaining ones.
            if (!deleteFile(dir))
            {
                System.err.println("Could not delete working directory: " + dir);
            }
        }

        directories.clear();
    }

    /**
     * Tries suffixes 0 to 999 after a millisecond stamp, for example jvmprof-report-12345-0, then
     * -1 if mkdir returns false because that name exists; after 1000 failures it throws.
     */
    private File createTempDir()
        throws JvmProfReportException
    {
        File tmpDir = new File(System.getProperty("java.io.tmpdir"));

        String name = "jvmprof-report-" + System.currentTimeMillis() + '-';

        for (int i = 0; i < 1000; i++)
        {
            File result = new File(tmpDir, name + i);

            if (result.mkdir())
            {
                return result;
            }
        }

        throw new JvmProfReportException("Could not create temporary directory in " + tmpDir);
    }

    /**
     * Deletes depth-first: children go before their directory, because a directory must be empty
     * to be deleted. Returns false if any entry in the tree could not be removed.
     */
    private boolean deleteFile(File file)
    {
        boolean result = true;

        if (file.isDirectory())
        {
            File[] files = file.listFiles();

            if (files != null)
            {
                for (File f : files)
                {
                    // The recursive call comes first in the condition, so an earlier failure does
                    // not short-circuit the deletion of the remaining siblings.
                    result = deleteFile(f) && result;
                }
            }
        }

        if (!file.delete())
        {
            // A directory's own failure is printed only when its children were all deleted, so a
            // failure that follows from an undeletable child is not reported twice.
            if (result)
            {
                System.out.println("Could not delete file '" + file + "'");
            }

            result = false;
        }

        return result;
    }
}
