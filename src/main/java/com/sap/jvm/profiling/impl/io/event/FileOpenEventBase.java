/*
 * Holds the fields shared by file-open events, plus two helpers their readers use while decoding.
 * The first resolves the unique file id, asking the mapping information to create one when the
 * packet carries -1. The second turns a raw file name into an absolute normalized path. Subclasses
 * read the fields and pass them to the constructor, and the values do not change afterwards.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.util.io.FileUtils;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;

public abstract class FileOpenEventBase extends ProfilingPacketImpl implements FileOpenEvent
{
    private final UTF8String	filename;
    private final int			stackTraceIndex;
    private final char			threadIndex;
    private final long          timestamp;
    private final long			fd;
    private final long			id;

    protected FileOpenEventBase(UTF8String filename, long timestamp, long fd, long id, char threadIndex, int stackTraceIndex)
    {
        this.filename = filename;
        this.threadIndex = threadIndex;
        this.stackTraceIndex = stackTraceIndex;
        this.timestamp = timestamp;
        this.fd = fd;
        this.id = id;
    }

    @Override
    public UTF8String getFilename()
    {
        return filename;
    }

    @Override
    public long getFd()
    {
        return fd;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public char getThreadIndex()
    {
        return threadIndex;
    }

    @Override
    public int getStackTraceIndex()
    {
        return stackTraceIndex;
    }

    @Override
    public long getTimeStamp()
    {
        return timestamp;
    }

    /**
     * An id of -1 in the packet makes the mapping information create a new id; any other value is
     * kept as read.
     */
    protected static long readUniqueFileId(ResourceReader in, MappingInformation mapInfo) throws IOException
    {
        long tmpId = in.readUniqueFileId();
        return (tmpId == -1) ? mapInfo.createUniqueFileId() : tmpId;
    }

    protected static UTF8String convertInAbsoluteFilename(String workingDirectory, UTF8String in,
                                                                 char inOutSeparatorCharacter)
    {
        String inStr = UTF8Util.asString(in.getBytes());

        // special file names like "<stdin>", "<stdout>" or "<stderr>" should not be converted into absolute file names
        if ( inStr != null && inStr.length() > 0 )
        {
            if ( inStr.charAt(0) == '<' && inStr.charAt(inStr.length()-1) == '>' )
            {
                // With assertions enabled, any other bracketed name such as "<pipe>" fails here;
                // without them it is returned unchanged, like the three listed names.
                assert("<stdin>".equals(inStr) || "<stdout>".equals(inStr) || "<stderr>".equals(inStr));
                return in;
            }
        }

        String absoluteFilename =
          FileUtils.concat(workingDirectory, inStr, inOutSeparatorCharacter);
        String normalizedFilename =
          FileUtils.normalize(absoluteFilename, inOutSeparatorCharacter);
        return UTF8Creator.create(normalizedFilename);
    }
}
