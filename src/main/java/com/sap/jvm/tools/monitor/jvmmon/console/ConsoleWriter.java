/*
 * Holds a PrintWriter for console output, either over a stream (System.out by default) or over a
 * buffered file stream. The file name is kept only in the file case, so hasDumpFile() tells the
 * two apart. Callers write through getPrintWriter(); output reaches the file only once that writer
 * is flushed.
 */
package com.sap.jvm.tools.monitor.jvmmon.console;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class ConsoleWriter
{
    private     PrintWriter theWriter = null;
    private     String      fileName = null;


    public ConsoleWriter()
    {
        this(System.out);
    }

    public ConsoleWriter(OutputStream outputStream)
    {
        theWriter = new PrintWriter(outputStream);
        this.fileName = null;
    }

    public ConsoleWriter(String fileName, boolean append)
                                          throws FileNotFoundException
    {
        // With append false an existing file is truncated. If the file cannot be opened, the
        // constructor throws FileNotFoundException.
        FileOutputStream fos = new FileOutputStream(fileName, append);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        this.theWriter = new PrintWriter(bos);
        this.fileName = fileName;
    }




    public String getDumpFileName()
    {
        return fileName;
    }

    public boolean hasDumpFile()
    {
        return fileName != null;
    }

    public PrintWriter getPrintWriter()
    {
        return this.theWriter;
    }

}
