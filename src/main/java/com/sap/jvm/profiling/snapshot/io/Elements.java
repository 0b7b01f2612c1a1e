/*
 * Declares the element types of an I/O trace snapshot as nested final classes, each marked with
 * its own ResourceNameElementTag string. Most are empty subclasses of GenericResourceNameElement
 * that differ only in class and tag. The rest pass their constructor arguments unchanged to one of
 * four other base classes, taking a ResourceName, an int id or a MethodFilter array. Each class
 * that declares constructors declares a pair: one builds the element from a value, and the other
 * reads it from a ResourceReader and passes any IOException on. The classes fall into plain,
 * "called" and "calling" families of file, method, thread and time-series statistics, and
 * IOSnapshotElement also carries the IO snapshot type.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.elements.SnapshotTypeTag;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Has no members of its own and only groups the nested element classes; every tag string below
 * differs from all the others, so a new element needs both a new nested class and a tag not used
 * here.
 */
public class Elements
{
    /**
     * An empty body gets only Java's implicit no-argument constructor, which calls the no-argument
     * constructor of GenericResourceNameElement; the class name and this tag are all that set it
     * apart.
     */
    @ResourceNameElementTag( "create file statistic for the io trace" )
    public static final class CreateFileStatistic extends GenericResourceNameElement
    {
    }

    /**
     * Same empty shape as the file statistic above, but for statistics grouped by I/O stack.
     */
    @ResourceNameElementTag( "create I/O stack statistic" )
    public static final class CreateStackStatistic extends GenericResourceNameElement
    {
    }

    /**
     * Detailed variant of the file statistic, still with no state of its own.
     */
    @ResourceNameElementTag( "create detailed file statistic for the io trace" )
    public static final class CreateDetailedFileStatistic extends GenericResourceNameElement
    {
    }

    /**
     * Unlike the plain file statistic, this element holds a ResourceName given to
     * GenericElementWithResourceName, either directly or by reading it from a stream.
     */
    @ResourceNameElementTag( "create open file statistic for the io trace" )
    public static final class CreateOpenFileStatistic extends GenericElementWithResourceName
    {
        /**
         * Hands an in-memory ResourceName to the superclass unchanged.
         */
        public CreateOpenFileStatistic( ResourceName resource )
        {
            super( resource );
        }

        /**
         * Rebuilds the element from a ResourceReader; any IOException from reading reaches the
         * caller and no element is created.
         */
        public CreateOpenFileStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    /**
     * Empty subclass whose tag names an open-file filter rather than a statistic.
     */
    @ResourceNameElementTag( "create open file filter for the io trace" )
    public static final class CreateOpenFileFilter extends GenericResourceNameElement
    {
    }

    /**
     * First of five "called method" variants, for whole methods and then grouped by class, class
     * loader, package and package tree, all with empty bodies.
     */
    @ResourceNameElementTag( "create called method statistic for the io trace" )
    public static final class CreateCalledMethodStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called method statistic by class for the io trace" )
    public static final class CreateCalledMethodStatisticByClass extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called method statistic by class loader for the io trace" )
    public static final class CreateCalledMethodStatisticByClassLoader extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called method statistic by package for the io trace" )
    public static final class CreateCalledMethodStatisticByPackage extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called method statistic by package tree for the io trace" )
    public static final class CreateCalledMethodStatisticByPackageTree extends GenericResourceNameElement
    {
    }

    /**
     * The thread id and thread name statistics are plain empty elements; only the thread
     * annotation variant below takes an argument.
     */
    @ResourceNameElementTag( "create thread id statistic for the io trace" )
    public static final class CreateThreadIdStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create thread name statistic for the io trace" )
    public static final class CreateThreadNameStatistic extends GenericResourceNameElement
    {
    }

    /**
     * Holds an int id passed to GenericThreadAnnotationElement, either given directly or read from
     * a stream.
     */
    @ResourceNameElementTag( "create thread annotation statistic for the io trace" )
    public static final class CreateThreadAnnotationStatistic extends GenericThreadAnnotationElement
    {
        /**
         * The id goes to the superclass unchanged, with no range check here.
         */
        public CreateThreadAnnotationStatistic( int id )
        {
            super( id );
        }

        /**
         * Reads the element back from a ResourceReader; an IOException propagates.
         */
        public CreateThreadAnnotationStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    /**
     * Holds an array of MethodFilter handed to GenericMethodFilterElement; CreateCalledFilterTree
     * below has the same shape under a different tag.
     */
    @ResourceNameElementTag( "create called filter statistic for the io trace" )
    public static final class CreateCalledFilterStatistic extends GenericMethodFilterElement
    {
        /**
         * The filter array is passed to the superclass unchanged.
         */
        public CreateCalledFilterStatistic( MethodFilter[] filters )
        {
            super( filters );
        }

        public CreateCalledFilterStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    @ResourceNameElementTag( "create called filter tree for the io trace" )
    public static final class CreateCalledFilterTree extends GenericMethodFilterElement
    {
        public CreateCalledFilterTree( MethodFilter[] filters )
        {
            super( filters );
        }

        public CreateCalledFilterTree( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    /**
     * From here the "called" family repeats the file, open-file, detailed-file and thread
     * statistics of the plain family; again only the open-file and thread-annotation variants take
     * constructor arguments.
     */
    @ResourceNameElementTag( "create called file statistic for the io trace" )
    public static final class CreateCalledFileStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called open file statistic for the io trace" )
    public static final class CreateCalledOpenFileStatistic extends GenericElementWithResourceName
    {
        public CreateCalledOpenFileStatistic( ResourceName resource )
        {
            super( resource );
        }

        public CreateCalledOpenFileStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    @ResourceNameElementTag( "create called detailed file statistic for the io trace" )
    public static final class CreateCalledDetailedFileStatistic extends GenericResourceNameElement
    {
    }

    /**
     * Thread id and thread name statistics of the "called" family, both empty.
     */
    @ResourceNameElementTag( "create called thread id statistic for the io trace" )
    public static final class CreateCalledThreadIdStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called thread name statistic for the io trace" )
    public static final class CreateCalledThreadNameStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called thread annotation statistic for the io trace" )
    public static final class CreateCalledThreadAnnotationStatistic extends GenericThreadAnnotationElement
    {
        public CreateCalledThreadAnnotationStatistic( int id )
        {
            super( id );
        }

        public CreateCalledThreadAnnotationStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    /**
     * Time-series and method-tree elements of the "called" family, with no state of their own.
     */
    @ResourceNameElementTag( "create called time series collection for the io trace" )
    public static final class CreateCalledTimeSeriesCollection extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create called method tree for the io trace" )
    public static final class CreateCalledMethodTree extends GenericResourceNameElement
    {
    }

    /**
     * The "calling" family mirrors the "called" one, with argument-taking variants for open files
     * and thread annotations.
     */
    @ResourceNameElementTag( "create calling file statistic for the io trace" )
    public static final class CreateCallingFileStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling open file statistic for the io trace" )
    public static final class CreateCallingOpenFileStatistic extends GenericElementWithResourceName
    {
        public CreateCallingOpenFileStatistic( ResourceName resource )
        {
            super( resource );
        }

        public CreateCallingOpenFileStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    @ResourceNameElementTag( "create calling detailed file statistic for the io trace" )
    public static final class CreateCallingDetailedFileStatistic extends GenericResourceNameElement
    {
    }

    /**
     * Calling-side method tree, an empty element like its called-side counterpart.
     */
    @ResourceNameElementTag( "create calling method tree for the io trace" )
    public static final class CreateCallingMethodTree extends GenericResourceNameElement
    {
    }

    /**
     * From here the tags read "I/O trace" instead of "io trace"; each string still differs from
     * every other tag in the class.
     */
    @ResourceNameElementTag( "create calling method statistic for the I/O trace" )
    public static final class CreateCallingMethodStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling method statistic by package tree for the I/O trace" )
    public static final class CreateCallingMethodStatisticByPackageTree extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling method statistic by package for the I/O trace" )
    public static final class CreateCallingMethodStatisticByPackage extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling method statistic by class for the I/O trace" )
    public static final class CreateCallingMethodStatisticByClass extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling method statistic by class loader for the I/O trace" )
    public static final class CreateCallingMethodStatisticByClassLoader extends GenericResourceNameElement
    {
    }

    /**
     * Calling-side thread id and thread name statistics, both empty.
     */
    @ResourceNameElementTag( "create calling thread id statistic for the I/O trace" )
    public static final class CreateCallingThreadIdStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling thread name statistic for the I/O trace" )
    public static final class CreateCallingThreadNameStatistic extends GenericResourceNameElement
    {
    }

    @ResourceNameElementTag( "create calling thread annotation statistic for the I/O trace" )
    public static final class CreateCallingThreadAnnotationStatistic extends GenericThreadAnnotationElement
    {
        public CreateCallingThreadAnnotationStatistic( int id )
        {
            super( id );
        }

        public CreateCallingThreadAnnotationStatistic( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }

    /**
     * Time-series element of the plain family, with no state of its own.
     */
    @ResourceNameElementTag( "create time series collection for the io trace" )
    public static final class CreateIOTimeSeriesCollection extends GenericResourceNameElement
    {
    }

    /**
     * The only element here that also carries a SnapshotTypeTag, naming SnapshotType.IO_SNAPSHOT;
     * it is built from an int id or read from a stream through GenericSnapshotElement.
     */
    @ResourceNameElementTag( "io snapshot element" )
    @SnapshotTypeTag( SnapshotType.IO_SNAPSHOT )
    public static final class IOSnapshotElement extends GenericSnapshotElement
    {
        public IOSnapshotElement( int id )
        {
            super( id );
        }

        public IOSnapshotElement( ResourceReader reader ) throws IOException
        {
            super( reader );
        }
    }
}
