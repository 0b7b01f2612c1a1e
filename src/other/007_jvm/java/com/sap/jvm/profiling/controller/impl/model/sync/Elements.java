/*
 * Declares the marker types for the synchronization context. Each is a final nested class, and
 * what sets it apart is the text of its ResourceNameElementTag annotation and the superclass it
 * extends. Most are empty subclasses of GenericResourceNameElement. The thread annotation
 * statistic types extend GenericThreadAnnotationElement, and the filter tree and filter statistic
 * types extend GenericMethodFilterElement; these pass an int refCount, a MethodFilter array or a
 * ResourceReader straight to their superclass. The file keeps no state of its own and needs no
 * order of calls, so any behavior an instance shows comes from the superclass it extends.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Acts only as a namespace for the nested types: it has no fields or methods of its own. Because
 * it declares no constructor, the compiler supplies a public no-argument one.
 */
public final class Elements {

	// NOTE: The following annotations define the controllers available in the synchronization context

    @ResourceNameElementTag("create blocking thread name statistic controller")
    public static final class CreateBlockingThreadNameStatisticController extends GenericResourceNameElement {}

    /**
     * The nested classes with empty bodies get an implicit no-argument constructor that calls
     * super(). Each such class therefore compiles only while GenericResourceNameElement keeps an
     * accessible no-argument constructor.
     */
    @ResourceNameElementTag("create blocked called thread name statistic controller for the synchronization trace")
    public static final class CreateBlockedCalledThreadNameStatisticController extends GenericResourceNameElement {}

    /**
     * This tag differs from the one on CreateBlockedCalledThreadNameStatisticController only in
     * "blocking" versus "blocked". Editing that single word makes the two tags identical.
     */
    @ResourceNameElementTag("create blocking called thread name statistic controller for the synchronization trace")
    public static final class CreateBlockingCalledThreadNameStatisticController extends GenericResourceNameElement {}

    /**
     * Unlike the called and calling variants, this tag and the one on
     * CreateBlockingThreadNameStatisticController have no "for the synchronization trace" ending.
     * They must be matched exactly as written, in the shorter form.
     */
    @ResourceNameElementTag("create blocked thread name statistic controller")
    public static final class CreateBlockedThreadNameStatisticController extends GenericResourceNameElement {}

    /**
     * "calling" and "called" are separate tag words, so
     * CreateBlockingCallingThreadNameStatisticController and
     * CreateBlockingCalledThreadNameStatisticController carry distinct tags even though their
     * class names differ by only a few letters.
     */
    @ResourceNameElementTag("create blocking calling thread name statistic controller for the synchronization trace")
    public static final class CreateBlockingCallingThreadNameStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling thread name statistic controller for the synchronization trace")
    public static final class CreateBlockedCallingThreadNameStatisticController extends GenericResourceNameElement {}

    /**
     * The thread id group has the same set of plain, called and calling blocked and blocking
     * variants as the thread name group. Only the word "id" replaces "name" in each tag.
     */
    @ResourceNameElementTag("create blocking thread id statistic controller")
    public static final class CreateBlockingThreadIdStatisticController extends GenericResourceNameElement {}

    /**
     * Like its blocking twin, this thread id tag has no "for the synchronization trace" ending,
     * matching the plain thread name tags.
     */
    @ResourceNameElementTag("create blocked thread id statistic controller")
    public static final class CreateBlockedThreadIdStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called thread id statistic controller for the synchronization trace")
    public static final class CreateBlockedCalledThreadIdStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking called thread id statistic controller for the synchronization trace")
    public static final class CreateBlockingCalledThreadIdStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling thread id statistic controller for the synchronization trace")
    public static final class CreateBlockingCallingThreadIdStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling thread id statistic controller for the synchronization trace")
    public static final class CreateBlockedCallingThreadIdStatisticController extends GenericResourceNameElement {}

    /**
     * Adds no fields, so an instance holds only what GenericThreadAnnotationElement stores. Both
     * constructors forward their single argument unchanged.
     */
    @ResourceNameElementTag("create blocking thread annotation statistic controller")
    public static final class CreateBlockingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        /**
         * This constructor checks nothing, so any int, including zero or a negative value, reaches
         * the superclass constructor as given.
         */
        public CreateBlockingThreadAnnotationStatisticController(int refCount) {super(refCount);}
        /**
         * Declares IOException because it delegates to the superclass constructor that takes a
         * ResourceReader. If that call throws, construction aborts and the exception reaches the
         * caller with no object returned.
         */
        public CreateBlockingThreadAnnotationStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    /**
     * Blocked counterpart of CreateBlockingThreadAnnotationStatisticController. It has the same
     * two constructor shapes, and its tag likewise has no "for the synchronization trace" ending.
     */
    @ResourceNameElementTag("create blocked thread annotation statistic controller")
    public static final class CreateBlockedThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        public CreateBlockedThreadAnnotationStatisticController(int refCount) {super(refCount);}
        public CreateBlockedThreadAnnotationStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    /**
     * The called and calling thread annotation types repeat the same constructor pair. Whatever
     * the superclass requires of refCount or of the reader applies to all of them alike.
     */
    @ResourceNameElementTag("create blocked called thread annotation statistic controller for the synchronization trace")
    public static final class CreateBlockedCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        public CreateBlockedCalledThreadAnnotationStatisticController(int refCount) {super(refCount);}
        public CreateBlockedCalledThreadAnnotationStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    @ResourceNameElementTag("create blocking called thread annotation statistic controller for the synchronization trace")
    public static final class CreateBlockingCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        public CreateBlockingCalledThreadAnnotationStatisticController(int refCount) {super(refCount);}
        public CreateBlockingCalledThreadAnnotationStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    @ResourceNameElementTag("create blocking calling thread annotation statistic controller for the synchronization trace")
    public static final class CreateBlockingCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        public CreateBlockingCallingThreadAnnotationStatisticController(int refCount) {super(refCount);}
        /**
         * Propagates IOException from the superclass reader constructor in the same way as the
         * other ResourceReader constructors here.
         */
        public CreateBlockingCallingThreadAnnotationStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    @ResourceNameElementTag("create blocked calling thread annotation statistic controller for the synchronization trace")
    public static final class CreateBlockedCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        public CreateBlockedCallingThreadAnnotationStatisticController(int refCount) {super(refCount);}
        public CreateBlockedCallingThreadAnnotationStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    /**
     * The time series types cover blocking, blocked, blocking called and blocked called. There is
     * no calling variant among them.
     */
    @ResourceNameElementTag("create blocking time series controller for the synchronization trace")
    public static final class CreateBlockingTimeSeriesController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called time series controller for the synchronization trace")
    public static final class CreateBlockedCalledTimeSeriesController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking called time series controller for the synchronization trace")
    public static final class CreateBlockingCalledTimeSeriesController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked time series controller for the synchronization trace")
    public static final class CreateBlockedTimeSeriesController extends GenericResourceNameElement {}

    /**
     * The waiting types are the only ones here without a blocked or blocking twin. Their tags also
     * have no "for the synchronization trace" ending.
     */
    @ResourceNameElementTag("create waiting thread name statistic controller")
    public static final class CreateWaitingThreadNameStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create waiting thread id statistic controller")
    public static final class CreateWaitingThreadIdStatisticController extends GenericResourceNameElement {}

    /**
     * The event, reentrant lock and monitor statistic types each come as a blocking and blocked
     * pair. Every tag in these pairs carries the "for the synchronization trace" ending.
     */
    @ResourceNameElementTag("create blocking event statistic controller for the synchronization trace")
    public static final class CreateBlockingEventStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked event statistic controller for the synchronization trace")
    public static final class CreateBlockedEventStatisticController extends GenericResourceNameElement {}

    /**
     * The reentrant lock and monitor pairs differ in their tags by the words "reentrant lock"
     * versus "monitor". These are separate types even though both concern waiting on a lock.
     */
    @ResourceNameElementTag("create blocking reentrant lock statistic controller for the synchronization trace")
    public static final class CreateBlockingReentrantLockStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked reentrant lock statistic controller for the synchronization trace")
    public static final class CreateBlockedReentrantLockStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking monitor statistic controller for the synchronization trace")
    public static final class CreateBlockingMonitorStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked monitor statistic controller for the synchronization trace")
    public static final class CreateBlockedMonitorStatisticController extends GenericResourceNameElement {}

    /**
     * The method statistic types form a grid of blocking or blocked, called or calling, and an
     * optional grouping of by class, by class loader, by package or by package tree. Each cell of
     * that grid has its own class and tag.
     */
    @ResourceNameElementTag("create blocking called method statistic controller for the synchronization trace")
    public static final class CreateBlockingCalledMethodStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called method statistic controller for the synchronization trace")
    public static final class CreateBlockedCalledMethodStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling method statistic controller for the synchronization trace")
    public static final class CreateBlockingCallingMethodStatisticController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling method statistic controller for the synchronization trace")
    public static final class CreateBlockedCallingMethodStatisticController extends GenericResourceNameElement {}

    /**
     * Tags for "by class" and "by class loader" share all their text up to "class". A match on
     * shortened tag text would not tell the two groupings apart.
     */
    @ResourceNameElementTag("create blocking called method statistic by class controller for the synchronization trace")
    public static final class CreateBlockingCalledMethodStatisticByClassController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called method statistic by class controller for the synchronization trace")
    public static final class CreateBlockedCalledMethodStatisticByClassController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling method statistic by class controller for the synchronization trace")
    public static final class CreateBlockingCallingMethodStatisticByClassController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling method statistic by class controller for the synchronization trace")
    public static final class CreateBlockedCallingMethodStatisticByClassController extends GenericResourceNameElement {}

    /**
     * Class loader grouping. Its tag adds the word "loader" to the corresponding "by class" tag
     * and is otherwise the same.
     */
    @ResourceNameElementTag("create blocking called method statistic by class loader controller for the synchronization trace")
    public static final class CreateBlockingCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called method statistic by class loader controller for the synchronization trace")
    public static final class CreateBlockedCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling method statistic by class loader controller for the synchronization trace")
    public static final class CreateBlockingCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling method statistic by class loader controller for the synchronization trace")
    public static final class CreateBlockedCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement {}

    /**
     * "by package" and "by package tree" are separate groupings with separate tags. The tree tags
     * insert "tree" before "controller".
     */
    @ResourceNameElementTag("create blocking called method statistic by package controller for the synchronization trace")
    public static final class CreateBlockingCalledMethodStatisticByPackageController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called method statistic by package controller for the synchronization trace")
    public static final class CreateBlockedCalledMethodStatisticByPackageController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling method statistic by package controller for the synchronization trace")
    public static final class CreateBlockingCallingMethodStatisticByPackageController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling method statistic by package controller for the synchronization trace")
    public static final class CreateBlockedCallingMethodStatisticByPackageController extends GenericResourceNameElement {}

    /**
     * Package tree grouping, with the same blocking/blocked and called/calling split as the other
     * groupings.
     */
    @ResourceNameElementTag("create blocking called method statistic by package tree controller for the synchronization trace")
    public static final class CreateBlockingCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked called method statistic by package tree controller for the synchronization trace")
    public static final class CreateBlockedCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling method statistic by package tree controller for the synchronization trace")
    public static final class CreateBlockingCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling method statistic by package tree controller for the synchronization trace")
    public static final class CreateBlockedCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement {}

    /**
     * The method tree types use "method tree" rather than "method statistic" in the tag. They
     * extend GenericResourceNameElement, so they carry no MethodFilter array, unlike the filter
     * tree types.
     */
    @ResourceNameElementTag("create blocked called method tree controller for the synchronization trace")
    public static final class CreateBlockedCalledMethodTreeController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking called method tree controller for the synchronization trace")
    public static final class CreateBlockingCalledMethodTreeController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocked calling method tree controller for the synchronization trace")
    public static final class CreateBlockedCallingMethodTreeController extends GenericResourceNameElement {}

    @ResourceNameElementTag("create blocking calling method tree controller for the synchronization trace")
    public static final class CreateBlockingCallingMethodTreeController extends GenericResourceNameElement {}

    /**
     * Filter tree and filter statistic types extend GenericMethodFilterElement. Each one passes
     * its MethodFilter array or ResourceReader straight to the superclass and adds no state of its
     * own.
     */
    @ResourceNameElementTag("create blocked called filter tree controller for the synchronization trace")
    public static final class CreateBlockedCalledFilterTreeController extends GenericMethodFilterElement {
        /**
         * The array reference is handed over as received, with no check here for null, for an
         * empty array or for null entries.
         */
        public CreateBlockedCalledFilterTreeController(MethodFilter[] filterCandidate) {super(filterCandidate);}
        /**
         * A failure while the superclass reads from the ResourceReader surfaces as IOException
         * from this constructor.
         */
        public CreateBlockedCalledFilterTreeController(ResourceReader in) throws IOException {super(in);}
    }

    @ResourceNameElementTag("create blocking called filter tree controller for the synchronization trace")
    public static final class CreateBlockingCalledFilterTreeController extends GenericMethodFilterElement {
        public CreateBlockingCalledFilterTreeController(MethodFilter[] filterCandidate) {super(filterCandidate);}
        public CreateBlockingCalledFilterTreeController(ResourceReader in) throws IOException {super(in);}
    }

    /**
     * The filter statistic types mirror the filter tree types in constructors and superclass.
     * Their tags say "filter statistic" instead of "filter tree".
     */
    @ResourceNameElementTag("create blocked called filter statistic controller for the synchronization trace")
    public static final class CreateBlockedCalledFilterStatisticController extends GenericMethodFilterElement {
        public CreateBlockedCalledFilterStatisticController(MethodFilter[] filterCandidate) {super(filterCandidate);}
        public CreateBlockedCalledFilterStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    /**
     * Only the called direction appears among the filter types, for both blocking and blocked.
     * There is no calling filter type.
     */
    @ResourceNameElementTag("create blocking called filter statistic controller for the synchronization trace")
    public static final class CreateBlockingCalledFilterStatisticController extends GenericMethodFilterElement {
        public CreateBlockingCalledFilterStatisticController(MethodFilter[] filterCandidate) {super(filterCandidate);}
        /**
         * Same forwarding reader constructor as the other filter types; nothing is read or
         * validated in this class itself.
         */
        public CreateBlockingCalledFilterStatisticController(ResourceReader in) throws IOException {super(in);}
    }

    /**
     * The only tag here that does not start with "create", and the class has no blocked or
     * blocking variant. Lookups by tag text must use this exact shorter string, not one derived
     * from the class name.
     */
    @ResourceNameElementTag("synchronization snapshot controller")
    public static final class CreateSynchronizationSnapshotController extends GenericResourceNameElement {}
}
