package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.util.FormatUtils;
import com.sap.jvm.util.misc.SignatureHelper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Pattern;

/**
 * A simple {@link ProfilingPrintStream} that offers the possibity to do some basic formatting.
 *
 */
public class SimpleProfilingPrintStream implements ProfilingPrintStream, Appendable
{
  private BufferedWriter writer;
  private Formatter formatter;
  /**
   * Column count used to detect the start of a line; the Appendable methods and addIndent raise
   * it, and the line-ending methods reset it to 0.
   */
  private int linePos;
  private static final Pattern pattern = Pattern.compile(Pattern.quote("%*"));
  private int indent;
  private String ls;
  private boolean usePrintCompilationFormatForMethods;
  
  public SimpleProfilingPrintStream(OutputStream os)
  {
    try
    {
      // Output is always UTF-8, whatever the platform default encoding is.
      this.writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
    }
    catch(UnsupportedEncodingException e)
    {
      // UTF-8 always supported => fatal error
      throw new RuntimeException("NO UTF-8?", e);
    }
    
    // The formatter writes straight to this writer, so replacing the writer also needs a new
    // formatter.
    this.formatter = new Formatter(this.writer);
    this.ls = System.getProperty("line.separator");
  }

  /**
   * Switch to the format used by PrintCompilation mode.
   * In this mode the signature of a method is printed in the form "className::method((Pararmeter1Type ParameterSeparatorTypes...)ReturnType)"
   */
  public void usePrintCompilationFormatForMethods()
  {
    this.usePrintCompilationFormatForMethods = true;
  }
  
  /**
   * Returns the indention for each printed line
   */
  protected int getIndent()
  {
    return this.indent;
  }

  /**
   * Set indention for each printed line
   *
   * @param indent The number of spaces
   */
  protected void setIndent(int indent)
  {
    this.indent = indent;
  }
  
  /**
   * Prints a formatted string
   *
   * @param format The format of the string
   * @param args The format arguments
   */
  @Override
  public void format(String format, Object ... args)
  {
    addIndent();
    this.formatOur(format, args);
  }

  /**
   * Prints a formatted string and an new line
   *
   * @param format The format of the string
   * @param args The format arguments
   */
  @Override
  public void formatln(String format, Object ... args)
  {
    addIndent();
    formatOur(format, args);
    print(null, true);
    
    this.linePos = 0;
  }

  /**
   * Prints a string
   *
   * @param msg The String to print
   */
  @Override
  public void print(String msg)
  {
    addIndent();
    print(msg, false);
  }

  /**
   * Prints a string and an new line
   *
   * @param msg The String to print
   */
  @Override
  public void println(String msg)
  {
    addIndent();
    print(msg, true);
    
    this.linePos = 0;
  }

  /**
   * Prints a new line
   */
  @Override
  public void println()
  {
    addIndent();
    print(null, true);
    
    this.linePos = 0;
  }

  /**
   * Write errors are dropped here; print, println and the format methods report no failure.
   */
  private void print(String msg, boolean newLine)
  {
    try
    {
      if(msg != null)
      {
        this.writer.write(msg);
      }

      if(newLine)
      {
        this.writer.write(ls);
      }
    }
    catch(IOException ioe)
    {
      // Suppress
    }
  }
  
  /**
   * Prints the response header information with formatted date
   *
   * @param response The response
   */
  @Override
  public void printlnResponseHeader(Response response)
  {
    println(response.getPacketName());
    println("id     : " + response.getId());
    println("success: " + response.isSuccess());
    println("Time   : " + new Date(response.getTime()));
    // The error line appears only for failed responses.
    if(response.isSuccess() == false)
    {
      println("error  : " + response.getErrorMessage());
    }
    
    this.linePos = 0;
  }

  /**
   * Prints the packet header information
   *
   * @param packet The packet
   */
  @Override
  public void printlnPacketHeader(ProfilingPacket packet)
  {
    println(packet.getPacketName());
  }

  /**
   * Prints a size value in bytes as formatted string
   *
   * @param nrOfBytes The size in bytes
   */
  protected void printBytes(long nrOfBytes)
  {
    print( DataFormatter.getNrOfBytesText(nrOfBytes));
  }

  /**
   * Prints a duration in nano seconds as formatted string
   *
   * @param nanoseconds The duration
   */
  protected void printDuration(long nanoseconds)
  {
    print(FormatUtils.formattedDuration(nanoseconds));
  }

  /**
   * Prints a raw time stamp in nano seconds as formatted string
   *
   * @param nanoseconds The time stamp
   */
  protected void printRawTimeStamp(long nanoseconds)
  {
    print(FormatUtils.formattedTimeStamp(nanoseconds));
  }

  /**
   * Prints a time stamp in nano seconds after start
   *
   * @param nanoseconds The time stamp in ns
   */
  protected void printTimeStampAfterStart(long nanoseconds)
  {
    print(nanoseconds + " ns after start");
  }

  /**
   * Prints a class object as string
   *
   * @param clazz The requested class object
   * @param pos The range in the original string
   */
  protected void printClassObject(ClassObject clazz, int pos)
  {
    if(clazz == null)
    {
      print("<none>");
    }
    else
    {
      print(clazz.getFullName());
    }
  }
  
  /**
   * Prints a classloader as string
   *
   * @param classLoaderObject The classloader to print
   * @param pos The range in the original string
   * */
  protected void printClassLoader(ClassLoaderObject classLoaderObject, int pos) 
  {
    // Order matters: a bootstrap loader is shown as "<bootstrap>" whatever its name, and an
    // unnamed loader falls back to its class object and id.
    if (classLoaderObject.isBootstrapClassLoader())
    {
      print("<bootstrap>");
    }
    else if (!classLoaderObject.getName().isEmpty() )
    {
      print("'" + classLoaderObject.getName() + "' (id " + classLoaderObject.getId() + ")");
    }
    else 
    {
      print("@" + classLoaderObject.getClassObject() + " (id " + classLoaderObject.getId() + ")");
    }
  }

  /**
   * Prints a class objects index as string
   *
   * @param classIndex The requested class objects index
   * @param pos The range in the original string
   */
  protected void printClassIndex(int classIndex, int pos)
  {
    print("Class index: " + classIndex);
  }

  /**
   * Prints a method object as string
   *
   * @param method The requested method object
   * @param pos The range in the original string
   */
  protected void printMethodObject(MethodObject method, int pos)
  {
    if(method == null)
    {
      print("<none>");
    }
    else
    {
      if (this.usePrintCompilationFormatForMethods)
      {
        // PrintCompilation form: the declaring class, "::", the name, then the descriptor
        // SignatureHelper builds from the parameter signature and return type.
        print(
          method.getMethodClass().getFullName() + "::" + method.getName() +
          SignatureHelper.toInternalSignature("(" + method.getSignature() + ")" + method.getReturnType()));
      }
      else 
      {
      print(method.getFullName());
  }
  }
  }

  /**
   * Prints a method objects index as string
   *
   * @param methodIndex The requested method objects index
   * @param pos The range in the original string
   */
  protected void printMethodIndex(int methodIndex, int pos)
  {
    print("Method index: " + methodIndex);
  }

  /**
   * Prints a method location as string
   *
   * @param methodLoc The requested method location object
   * @param pos The range in the original string
   */
  protected void printMethodLocation(MethodLocation methodLoc, int pos)
  {
    if(methodLoc == null)
    {
      print("<none>");
    }
    else
    {
      print(methodLoc.toString());
    }
  }

  /**
   * Prints a method locations index as string
   *
   * @param methodLocIndex The requested method location objects index
   * @param pos The range in the original string
   */
  protected void printMethodLocationIndex(int methodLocIndex, int pos)
  {
    print("Method location index: " + methodLocIndex);
  }

  /**
   * Prints a stack trace region
   *
   * @param stackTraceIndex The stack trace identifier
   * @param pos The range in the original string
   */
  protected void printStackTrace(int stackTraceIndex, int pos)
  {
    print("index " + stackTraceIndex);
  }

  /**
   * Prints a date value as string
   *
   * @param date The date
   */
  protected void printDate(long date)
  {
    print(new Date(date).toString());
  }
  
  /**
   * Prints information of a thread
   * 
   * @param threadIndex The index of the thread that should be printed
   * @param pos The range in the original string
   */
  protected void printThread(int threadIndex, int pos)
  {
    print("index " + threadIndex);
  }

  /**
   * Formats with support for the custom "%*X" specifiers, where X selects one of the
   * print methods above; all other parts go to the standard formatter.
   */
  private void formatOur(String format, Object[] args)
  {
    // Formats with a '*' anywhere are scanned for the custom "%*X" specifiers; all others go
    // straight to the standard formatter with the full argument array.
    int found = format.indexOf('*');
    if(found < 0)
    {
      this.formatter.format(format, args);
    }
    else
    {
      // Splitting on the literal "%*" leaves every part after the first starting with its
      // specifier letter. Example: "%*M took %d ms" gives the parts "" and "M took %d ms".
      String[] parts = pattern.split(format);
      // A '*' with no '%' before it leaves a single part, so the format is passed through
      // unchanged.
      if(parts.length <= 1)
      {
        this.formatter.format(format, args);
      }
      else
      {
        // start is the index of the next unused argument; each custom specifier and each plain '%'
        // conversion consumes one, in format order.
        int start = 0;
        for(int i = 0; i < parts.length; i++)
        {
          String part = parts[i];
          if(part.length() == 0)
          {
            // Nothing to print
          }
          else
          {
            StringBuilder newPart = new StringBuilder();

            boolean addRange = false;
            // The first part has no specifier letter; later parts print their custom argument here
            // before the rest of the part is formatted.
            if(i > 0)
            {

              switch(parts[i].charAt(0))
              {
                case 'A':
                  // 'A', 'B', 'r', 'D', 't' and 'S' accept any Number, while 'c', 'm' and 'l' cast
                  // to Integer, so a Long there throws ClassCastException.
                  printDate(((Number)args[start]).longValue());
                  break;
                case 'B':
                  printBytes(((Number)args[start]).longValue());
                  break;
                case 'c':
                  printClassIndex(((Integer)args[start]).intValue(), this.linePos);
                  break;
                case 'd':
                  printClassLoader((ClassLoaderObject)args[start], this.linePos);
                  break;
                case 'S':
                  printStackTrace(((Number)args[start]).intValue(), this.linePos);
                  break;
                case 'm':
                  printMethodIndex(((Integer)args[start]).intValue(), this.linePos);
                  break;
                case 'M':
                  printMethodObject((MethodObject)args[start], this.linePos);
                  break;
                case 'C':
                  printClassObject((ClassObject)args[start], this.linePos);
                  break;
                case 'l':
                  printMethodLocationIndex(((Integer)args[start]).intValue(), this.linePos);
                  break;
                case 'L':
                  printMethodLocation((MethodLocation)args[start], this.linePos);
                  break;
                case 'r':
                  printRawTimeStamp(((Number)args[start]).longValue());
                  break;
                case 'D':
                  printDuration(((Number)args[start]).longValue());
                  break;
                case 't':
                  printTimeStampAfterStart(((Number)args[start]).longValue());
                  break;
                case 'T':
                {
                  if(args[start] instanceof Character)
                  {
                    // A Character argument is used by its char code as the thread index.
                    printThread((int)((Character)args[start]).charValue(), this.linePos);
                  }
                  else
                  {
                    printThread(((Number)args[start]).intValue(), this.linePos);
                  }
                  break;
                }
                default: 
                {
                  // Unknown
                  assert(false);
                  break;
                }
              }

              start++;
              addRange = true;
            }

            int curr = start;

            // Skips the specifier letter when one was handled, then counts the arguments this part
            // uses. Example: for "%*M took %d%%" with args {m, 5}, 'M' takes args[0], "%d" takes
            // args[1] and "%%" takes none, so the sub-array is {5}.
            for(int j = (addRange ? 1 : 0) ; j < part.length(); j++)
            {
              char ch = part.charAt(j);
              if(ch == '%')
              {
                if(part.charAt(j + 1) == '%' || part.charAt(j + 1) == 'n')
                {
                  // Escaped percent sign or line separator, consumes no argument
                  newPart.append(ch);
                  newPart.append(part.charAt(j + 1));
                  j++;
                }
                else
                {
                  curr++;
                  newPart.append(ch);
                }
              }
              else
              {
                newPart.append(ch);
              }
            }

            // Only the arguments counted for this part are passed, so the standard formatter sees
            // them starting at index 0.
            Object[] argsSubArr = new Object[curr - start];
            System.arraycopy(args, start, argsSubArr, 0, argsSubArr.length);

            // Call internal simple formatter
            this.formatter.format(newPart.toString(), argsSubArr);
            start = curr;
          }
        }

        // With assertions enabled, checks that the counted arguments match the length of the
        // argument array.
        assert(start == args.length);
      }
    }
  }

  /**
   * Appends a character
   *
   * @param ch The character
   * @return The appendable
   * @throws IOException If any error occurs
   */
  @Override
  public Appendable append(char ch) throws IOException
  {
    this.linePos++;
    this.writer.append(ch);
    return this;
  }

  /**
   * Appends a formatted character sequence
   *
   * @param cs The character sequence
   * @param start The start value
   * @param end The end value
   * @return The appendable
   * @throws IOException If any error occurs
   */
  @Override
  public Appendable append(CharSequence cs, int start, int end) throws IOException
  {
    this.linePos += (end - start);
    this.writer.append(cs, start, end);
    return this;
  }

  /**
   * Appends a character sequence
   *
   * @param cs The character sequence
   * @return The appendable
   * @throws IOException If any error occurs
   */
  @Override
  public Appendable append(CharSequence cs) throws IOException
  {
    this.linePos += cs.length();
    this.writer.append(cs);
    return this;
  }

  private void addIndent()
  {
    // The indent is written only at the start of a line; raising linePos stops later print calls
    // on the same line from indenting again. Every method that ends a line must reset linePos to
    // 0.
    if(this.linePos == 0)
    {
      for(int i = 0; i < this.indent; i++)
      {
        try
        {
          this.writer.append(' ');
        }
        catch(IOException ioe)
        {
          // Ignore
        }
      }
      this.linePos += this.indent;
    }
  }
  
  /**
   * Returns the Printstreams writer
   * 
   * @return The Writer
   */
  public BufferedWriter getWriter()
  {
    // Flushes first so text buffered so far reaches the stream before the caller writes to the
    // writer directly.
    this.flush();
    
    return this.writer;
  }
  
  /**
   * Replaces the underlying writer 
   * 
   * @param writer The writer that should be used
   */
  public void setWriter(BufferedWriter writer)
  {
    // Flush data of old writer
    this.flush();
    
    // Set new writer
    this.writer = writer;
    // The old formatter is bound to the old writer and would keep writing there.
    this.formatter = new Formatter(writer);
  }
  
  
  /**
   * Closes the Writer of the PrintStream
   */
  public void close()
  {
    this.flush();
    
    try
    {
      this.writer.close();
    }
    catch(IOException ioe)
    {
      // Ignore
    }
  }
  
  /**
   * Flushes the writer
   */
  public void flush()
  {
    try
    {
      this.writer.flush();
    }
    catch(IOException ioe)
    {
      // Ignore
    }
  }
}
