/*
 * Seeds a profiling filter store with a fixed tree of default directories, class filters, method
 * filters and method-parameter definitions, chosen by the kind of store. addDefaults dispatches on
 * the store type to one populating routine. That routine starts at the store's root, obtains or
 * creates nested directories through getOrAddDirectory, and hangs leaf definitions under the
 * entries those calls return. Each addition first looks its name up in the intended parent and is
 * skipped when an entry of that name exists, so seeding an already seeded store adds nothing and
 * leaves existing entries as they are. The store passed in is the only state touched, and a
 * directory must be obtained before anything is placed under it.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

/**
 * Add default filter definitions to a filter definition store, skipping entries that are already present.
 *
 */
public final class DefaultProfilingFilterAdder {

    /**
     * Runs exactly one populating routine per call, so a store only ever receives the defaults of
     * its own kind. The type is compared with == against four enum constants in turn. Any other
     * value, including null, falls through to the final branch. The store itself must be non-null,
     * because every routine begins by calling getRoot on it.
     */
    public static void addDefaults(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingRuntime.ProfilingFilterStoreType _filterStoreType) {
        // Categorization stores get the large tree of package-based method filters; none of the
        // other routines add to it.
        if (_filterStoreType == ProfilingRuntime.ProfilingFilterStoreType.CATEGORIZATION) {
            addCategorizationDefaults(_filterStore);
        } else if (_filterStoreType == ProfilingRuntime.ProfilingFilterStoreType.ALLOCATED_CLASS) {
            // Allocated-class stores get only the exception class filters, under their own
            // top-level directory.
            addAllocatedClassDefaults(_filterStore);
        } else if (_filterStoreType == ProfilingRuntime.ProfilingFilterStoreType.INLINING) {
            // The inlining store type is seeded with JDK class filters rather than exception or
            // logging filters, through the routine named for top-of-stack finding.
            addTopOfStackFinderDefaults(_filterStore);
        } else if (_filterStoreType == ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS) {
            // Method-parameter stores get parameter-tracing definitions rather than class or
            // method filters, so they go through a separate helper with a different argument list.
            addMethodParameterDefaults(_filterStore);
        } else {
            // Reached by every remaining store type and by a null type: adds the exception filters
            // plus the logging group.
            addOtherDefaults(_filterStore);
        }
    }

    /**
     * Builds three top-level directories under the root, nested subdirectories, and method filters
     * as leaves. Each getOrAddDirectory call returns the entry that later calls use as their
     * parent, so a subdirectory line must stay below the line that assigns its parent variable.
     * Moving one above would not compile, because the variable would not yet be declared.
     */
    private static void addCategorizationDefaults(final ProfilingFilterStoreImpl _filterStore) {

        // Every top-level directory in this routine hangs directly off this root entry, which the
        // store supplies.
        final ProfilingFilterStoreEntryImpl rootEntry = _filterStore.getRoot();

        // The directory name is the text returned by the I18n lookup. getOrAddDirectory reuses an
        // existing child only when its name equals that returned text, otherwise a new directory
        // is created.
        final ProfilingFilterStoreEntryImpl applicationServices = getOrAddDirectory(_filterStore,
                rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Application Services"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filters for application services."));

        // Reused below as the parent of the Connectivity, Core Services and Persistence
        // directories and of the Security filter, so it is the deepest branch of this tree.
        final ProfilingFilterStoreEntryImpl javaServerCore = getOrAddDirectory(_filterStore,
                rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Java Server Core"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the core components of the Java Server."));

        // Parent of the first UI filter and of the Portal directory created further down.
        final ProfilingFilterStoreEntryImpl javaServerUI = getOrAddDirectory(_filterStore,
                rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Java Server UI"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the UI components of the Java Server."));

        // application services
        addMethodFilterIfNotPresent(_filterStore, applicationServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName: knowledge management", "KM"),
                "com.sapportals.wdf.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the knowledge management component."));

        // Skipped when applicationServices already holds any entry of this name, even one whose
        // pattern differs. A stored entry with an edited pattern is therefore left unchanged by
        // reseeding.
        addMethodFilterIfNotPresent(_filterStore, applicationServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "TREX"),
                "com.sapportals.trex.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the TREX search engine."));

        // connectivity
        final ProfilingFilterStoreEntryImpl connectivity = getOrAddDirectory(_filterStore, javaServerCore,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Connectivity"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the communication components of the Java Server."));

        // The pattern joins two package wildcards with '||'. The embedded newline makes each
        // alternative after the first start on its own line of the pattern text, and the same
        // layout recurs in the multi-package filters below.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "JCO"),
                "com.sap.mw.jco.*  ||\ncom.sap.conn.jco.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Java Connector."));

        // Single package wildcard; like every leaf in this routine it becomes a method filter, so
        // by its text it matches methods of classes under that package.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Connector"),
                "com.sap.engine.services.connector.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the J2EE Engine Connector architecture."));

        // Two alternative package prefixes are grouped under one name, so both appear as a single
        // filter definition in the Connectivity directory.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "P4"),
                "com.sap.engine.services.cross.* ||\ncom.sap.engine.services.rmi_p4.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the P4 Service."));

        // Pairs a messaging package with its connector package under one name, using the same '||'
        // plus newline form as the filters above.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "JMS"),
                "com.sap.jms.* ||\ncom.sap.engine.services.jmsconnector.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Java Messaging Service."));

        // The second alternative is a class-name wildcard without a package prefix, unlike the
        // package wildcards used elsewhere in this directory.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Web Services"),
                "com.sap.engine.services.webservices.* ||\nSoapServlet.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Web Service infrastructure."));

        // Unlike the package wildcards around it, this pattern names one method of one class with
        // a '(*)' argument list, so by its text it targets a single method with any arguments.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "FCA Server"),
                " com.sap.bc.proj.jstartup.fca.FCAServer.accept(*)",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the fast channel architecture server."));

        // The last leaf in Connectivity; two request-processing packages are combined into one
        // filter.
        addMethodFilterIfNotPresent(_filterStore, connectivity,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Web Container"),
                "com.sap.engine.services.httpserver.* ||\ncom.sap.engine.services.servlets_jsp.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the HTTP request processing."));

        // core services
        final ProfilingFilterStoreEntryImpl coreServices = getOrAddDirectory(_filterStore, javaServerCore,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Core Services"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the core services of the Java server."));

        // Nested under coreServices, so it sits three levels below the root: Java Server Core,
        // then Core Services, then Locking.
        final ProfilingFilterStoreEntryImpl locking = getOrAddDirectory(_filterStore, coreServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Locking"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the core locking services."));

        // First of two locking filters; both go into the Locking subdirectory rather than into
        // coreServices itself.
        addMethodFilterIfNotPresent(_filterStore, locking,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Enqueue Client"),
                "com.sap.bc.krn.enqu.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the enqueue client."));

        // Same parent as the filter above, so the name check is against the Locking directory's
        // children only.
        addMethodFilterIfNotPresent(_filterStore, locking,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Locking Service"),
                "com.sap.engine.core.locking.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the locking service."));

        // Added to coreServices directly, not to a subdirectory, so it appears beside the Locking,
        // Thread Management and Classloading directories.
        addMethodFilterIfNotPresent(_filterStore, coreServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Session Management"),
                "com.sap.engine.session.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the session management."));

        // Also a direct child of coreServices; its name is checked only against that directory, so
        // the same name elsewhere in the tree would not block it.
        addMethodFilterIfNotPresent(_filterStore, coreServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Configuration Management"),
                "com.sap.engine.core.configuration.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the configuration management."));

        // A subdirectory that receives only the thread-pool filter below.
        final ProfilingFilterStoreEntryImpl threadManagement = getOrAddDirectory(_filterStore, coreServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Thread Management"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for thread management."));

        // The single leaf of Thread Management.
        addMethodFilterIfNotPresent(_filterStore, threadManagement,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Thread Pool"),
                "com.sap.engine.core.thread.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the thread pool service."));

        // Another direct child of coreServices, placed between the Thread Management and
        // Classloading subdirectories in call order.
        addMethodFilterIfNotPresent(_filterStore, coreServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Transaction Service"),
                "com.sap.engine.services.ts.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the transaction service."));

        // Third subdirectory of Core Services; it holds one package filter and one single-method
        // filter.
        final ProfilingFilterStoreEntryImpl classLoading = getOrAddDirectory(_filterStore, coreServices,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Classloading"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the class loading services."));

        // Package wildcard for the engine's class-loading service.
        addMethodFilterIfNotPresent(_filterStore, classLoading,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Engine Classloading Service"),
                "com.sap.engine.boot.loader.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the engine class loading service."));

        // Unlike the wildcards above, this pattern names a single method with an empty argument
        // list.
        addMethodFilterIfNotPresent(_filterStore, classLoading,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Java Classloading"),
                "java.lang.Class.getClassLoader()",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Java Classloading implementation."));

        // Second subdirectory of javaServerCore; it receives both a direct filter and two further
        // subdirectories.
        final ProfilingFilterStoreEntryImpl persistence = getOrAddDirectory(_filterStore, javaServerCore,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Persistence"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for persistence frameworks."));

        // Created before the DB Pool filter is placed on persistence itself. The four driver
        // filters below reach this directory through the returned variable.
        final ProfilingFilterStoreEntryImpl databaseDrivers = getOrAddDirectory(_filterStore, persistence,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Database Drivers"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the database drivers."));

        // Placed on persistence, not on databaseDrivers, so it sits beside the Database Drivers
        // and Frameworks directories.
        addMethodFilterIfNotPresent(_filterStore, persistence,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "DB Pool Service"),
                "com.sap.engine.services.dbpool.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the database pool service."));

        // First of four driver filters in this subdirectory; each checks its name only against
        // databaseDrivers' children.
        addMethodFilterIfNotPresent(_filterStore, databaseDrivers,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "MaxDB JDBC Driver"),
                "com.sap.dbtech.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the MaxDB JDBC Driver."));

        addMethodFilterIfNotPresent(_filterStore, databaseDrivers,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "DB2 JDBC Driver"),
                "com.ibm.db2.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the DB2 JDBC Driver."));

        // Combines two driver packages under one name with the '||' plus newline form.
        addMethodFilterIfNotPresent(_filterStore, databaseDrivers,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "MS SQL JDBC Driver"),
                "com.microsoft.sqlserver.jdbc.* ||\ncom.sap.nwmss.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the MS SQL JDBC Driver."));

        // Two package alternatives under one driver name, as with the filter above.
        addMethodFilterIfNotPresent(_filterStore, databaseDrivers,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Oracle JDBC Driver"),
                "oracle.jdbc.* ||\noracle.net.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Oracle JDBC Driver."));

        // Third child of persistence; it collects the persistence-framework filters that follow.
        final ProfilingFilterStoreEntryImpl persistenceFrameworks = getOrAddDirectory(_filterStore, persistence,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Frameworks"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the persistence frameworks."));

        // Leaf of Frameworks; the name check is scoped to that directory.
        addMethodFilterIfNotPresent(_filterStore, persistenceFrameworks,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "JPA"),
                "com.sap.engine.services.orpersistence.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Java persistence architecture."));

        // Package wildcard for the SQL abstraction layer, under the same Frameworks parent.
        addMethodFilterIfNotPresent(_filterStore, persistenceFrameworks,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "OpenSQL"),
                "com.sap.sql.jdbc.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the SQL abstraction layer of the SAP Java Server."));

        // Last of the three Frameworks leaves.
        addMethodFilterIfNotPresent(_filterStore, persistenceFrameworks,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "EJB"),
                "com.sap.engine.services.ejb3.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the enterprise Java beans implementation."));

        // Four package wildcards joined by '||' form one filter placed directly under
        // javaServerCore, beside its three subdirectories.
        addMethodFilterIfNotPresent(_filterStore, javaServerCore,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Security"),
                "com.sap.engine.services.security.login.* ||\ncom.sap.engine.interfaces.security.* ||\ncom.sap.engine.services.security.* ||\ncom.sap.security.core.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the security framework implementation."));

        // ui components
        addMethodFilterIfNotPresent(_filterStore, javaServerUI,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Web Dynpro"),
                "com.sap.tc.webdynpro.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Web Dynpro framework."));

        // portal
        final ProfilingFilterStoreEntryImpl portal = getOrAddDirectory(_filterStore, javaServerUI,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Portal"),
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definitions for the portal components."));

        // Each portal filter pairs the same sub-package under two different root package prefixes,
        // joined by '||'.
        addMethodFilterIfNotPresent(_filterStore, portal,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Portal Runtime"),
                "com.sap.portal.prt.* ||\ncom.sapportals.portal.prt.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the portal runtime."));

        // Same two-prefix layout as the runtime filter above, with an extra space before '||' in
        // the pattern text.
        addMethodFilterIfNotPresent(_filterStore, portal,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Portal PageBuilder"),
                "com.sap.portal.pb.*  ||\ncom.sapportals.portal.pb.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Portal PageBuilder."));

        // Two-prefix pattern for the navigation packages.
        addMethodFilterIfNotPresent(_filterStore, portal,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Portal Navigation"),
                "com.sap.portal.navigation.*  ||\ncom.sapportals.portal.navigation.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the Portal Navigation."));

        // Last leaf of the categorization tree.
        addMethodFilterIfNotPresent(_filterStore, portal,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "HTMLB"),
                "com.sapportals.htmlb.* ||\ncom.sapportals.portal.htmlb.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Filter definition for the HTMLB implementation."));
    }

    /**
     * Seeds the allocated-class store with one directory under the root and the three exception
     * class filters inside it.
     */
    private static void addAllocatedClassDefaults(final ProfilingFilterStoreImpl _filterStore) {

        final ProfilingFilterStoreEntryImpl rootEntry = _filterStore.getRoot();

        // The directory text here is 'Exceptions', while addOtherDefaults uses 'Exception'. The
        // two routines therefore create directories whose names differ, and each one's check finds
        // only its own.
        final ProfilingFilterStoreEntryImpl exception = getOrAddDirectory(_filterStore, rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Exceptions"), I18n._ts(I18n.TextType.XTOL,
                                "Filters matching every kind of Exception and Throwable."));

        // Shares addExceptionFilters with addOtherDefaults, so both store kinds receive the same
        // three filter definitions.
        addExceptionFilters(_filterStore, exception);
    }

    /**
     * Seeds the inlining store with a single JDK directory and its class filters.
     */
    private static void addTopOfStackFinderDefaults(final ProfilingFilterStoreImpl _filterStore) {

        final ProfilingFilterStoreEntryImpl rootEntry = _filterStore.getRoot();

        // Whatever getOrAddDirectory returns, whether new or existing, becomes the parent of every
        // JDK filter.
        final ProfilingFilterStoreEntryImpl jdkFilters = getOrAddDirectory(_filterStore, rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "JDK classes"), I18n._ts(I18n.TextType.XTOL,
                                "Matches all classes supplied by the JDK"));

        // The filters are added even when the directory already existed, each still guarded by its
        // own name check.
        addJDKFilters(_filterStore, jdkFilters);
    }

    /**
     * Fallback seeding for store types without a dedicated routine: an exception group and a
     * logging group, both directly under the root.
     */
    private static void addOtherDefaults(final ProfilingFilterStoreImpl _filterStore) {

        final ProfilingFilterStoreEntryImpl rootEntry = _filterStore.getRoot();

        final ProfilingFilterStoreEntryImpl exception = getOrAddDirectory(_filterStore, rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Exception"), I18n._ts(I18n.TextType.XTOL,
                                "Filters matching every kind of Exception and Throwable."));

        // Runs before the logging group is created. The two groups have separate parents, so this
        // order has no effect on their name checks.
        addExceptionFilters(_filterStore, exception);

        // Second top-level directory; its description says it is dedicated to Java logging.
        final ProfilingFilterStoreEntryImpl logging = getOrAddDirectory(_filterStore, rootEntry,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Logging"), I18n._ts(I18n.TextType.XTOL,
                                "Filters dedicated to Java logging"));

        // Adds one class filter and one method filter to the logging directory.
        addLoggingFilters(_filterStore, logging);
    }

    /**
     * Adds three class filters under _parent. Their pattern texts split throwables into Error
     * subclasses, RuntimeException subclasses, and Exception subclasses that are not
     * RuntimeExceptions.
     */
    private static void addExceptionFilters(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent) {
        // By its text this pattern matches any subclass of java.lang.Error, e.g. OutOfMemoryError.
        addClassFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Errors"), "instanceof java.lang.Error",
                I18n._ts(I18n.TextType.XTOL,
                        "Matches Errors"));
        // Matches RuntimeException and its subclasses, e.g. IllegalArgumentException.
        addClassFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Unchecked Exceptions"),
                "instanceof java.lang.RuntimeException",
                I18n._ts(I18n.TextType.XTOL,
                        "Matches unchecked Exceptions"));
        // Combines two conditions with '&&' and '!'. By the pattern text, IOException matches
        // because it extends Exception but not RuntimeException, while IllegalArgumentException
        // fails the second condition. A class extending Throwable directly matches none of the
        // three filters.
        addClassFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Checked Exceptions"),
                "instanceof java.lang.Exception && ! instanceof java.lang.RuntimeException",
                I18n._ts(I18n.TextType.XTOL,
                        "Matches checked Exceptions"));
    }

    /**
     * Adds five JDK-related class filters under _parent. Two of them take their name and pattern
     * from InlineByPredefinedFilter.PredefinedFilter constants, and so does the network one, so
     * those stored entries carry exactly the text the constants hold.
     */
    private static void addJDKFilters(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent) {
        // Name and pattern come from the JDK_CLASSES constant rather than from literals. Only the
        // description is looked up here.
        addClassFilterIfNotPresent(
                _filterStore,
                _parent,
                InlineByPredefinedFilter.PredefinedFilter.JDK_CLASSES.displayName,
                InlineByPredefinedFilter.PredefinedFilter.JDK_CLASSES.pattern,
                I18n._ts(I18n.TextType.XTOL,
                        "All classes in the JDK."));

        // Literal wildcard for the java package tree.
        addClassFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Java classes"), "java.*",
                I18n._ts(I18n.TextType.XTOL,
                        "The basic Java classes"));
        // A separate filter is needed because 'javax.' packages do not start with the 'java.'
        // prefix the filter above names.
        addClassFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "JavaX classes"), "javax.*",
                I18n._ts(I18n.TextType.XTOL,
                        "The classes in the javax package"));
        // Name and pattern come from the JDK_IO_CLASSES constant. Per its description, this entry
        // is the one used to inline JDK methods in file I/O statistics.
        addClassFilterIfNotPresent(
                _filterStore,
                _parent,
                InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES.displayName,
                InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES.pattern,
                I18n._ts(I18n.TextType.YMSG,
                        "JDK classes for I/O operations. "
                                + "This filter definition is used to inline JDK methods in File I/O statistics."));

        // Same construction from the JDK_NETWORK_CLASSES constant. Its description ties it to
        // network I/O statistics.
        addClassFilterIfNotPresent(
                _filterStore,
                _parent,
                InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES.displayName,
                InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES.pattern,
                I18n._ts(I18n.TextType.YMSG,
                        "JDK classes for network I/O operations. "
                                + "This filter definition is used to inline JDK methods in network I/O statistics."));
    }

    /**
     * Adds two logging entries of different kinds under _parent: a class filter for the logging
     * package, then a method filter for specific log methods.
     */
    private static void addLoggingFilters(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent) {
        // Added through the class-filter helper, so it becomes a class filter rather than a method
        // filter.
        addClassFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Logging Classes"),
                "com.sap.tc.logging.*",
                I18n._ts(I18n.TextType.XTOL,
                        "Logging Classes"));

        // Each '||' alternative is prefixed with 'overwrites'. By the pattern text, the filter
        // targets the log and logThrowableT methods of the Category class with any arguments.
        addMethodFilterIfNotPresent(_filterStore, _parent,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "Category Log Methods"),
                "overwrites com.sap.tc.logging.Category.log(*) ||\noverwrites com.sap.tc.logging.Category.logThrowableT(*)",
                I18n._ts(I18n.TextType.XTOL,
                        "Category log methods"));
    }

    /**
     * Returns the child of _parent named _name, creating a directory with _description only when
     * getEntry yields null. An existing entry with that name is returned as it is, whatever its
     * kind, and its description is not updated. Repeated calls with the same parent and name
     * therefore return the same entry.
     */
    private static ProfilingFilterStoreEntryImpl getOrAddDirectory(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent, final String _name, final String _description) {
        // The lookup is scoped to _parent's children, so equal names under different parents
        // resolve to different entries.
        ProfilingFilterStoreEntryImpl result = _parent.getEntry(_name);
        if (result == null) {
            // The entry returned by addDirectory becomes the parent that callers use for their
            // following additions.
            result = _filterStore.addDirectory(_parent, _name, _description);
        }
        return result;
    }

    /**
     * Adds a class filter only when _parent holds no entry named _name. A present name, whatever
     * its pattern or kind, causes the call to do nothing. The two trailing booleans are passed the
     * same way for every class filter in this class.
     */
    private static void addClassFilterIfNotPresent(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent,
            final String _name, final String _pattern, final String _description) {

        // containsName is the only duplicate check, so a filter with the same pattern under a new
        // name is still added.
        if (!_parent.containsName(_name)) {
            _filterStore.addClassFilter(_parent, _name,
                    _pattern, _description, true, false);
        }
    }

    /**
     * Method-filter counterpart of addClassFilterIfNotPresent: same name check against _parent,
     * same trailing boolean constants, but addMethodFilter is called instead.
     */
    private static void addMethodFilterIfNotPresent(final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent,
            final String _name, final String _pattern, final String _description) {

        // A name already present under _parent skips the addition entirely; nothing in the
        // existing entry is replaced or merged.
        if (!_parent.containsName(_name)) {
            _filterStore.addMethodFilter(_parent, _name,
                    _pattern, _description, true, false);
        }
    }

    /**
     * The nls token suppresses warnings about string literals that are not externalized. Several
     * entry names and all method signatures below are plain literals.
     */
    @SuppressWarnings("nls")
    private static void addMethodParameterDefaults(final ProfilingFilterStoreImpl _filterStore) {
        // The method-parameter tree starts, like the others, at the store's root.
        final ProfilingFilterStoreEntryImpl root = _filterStore.getRoot();
        // Every method-parameter entry in this routine lives under this 'Defaults' directory or
        // its subdirectories.
        final ProfilingFilterStoreEntryImpl mptDefaults = getOrAddDirectory(_filterStore, root, I18n._tss(
                I18n.TextType.XFLD, "FilterDefinitionName", "Defaults"),
                I18n._ts(I18n.TextType.XTOL, "Default Method Parameters."));

        // Class Loading groups two further subdirectories, one per traced ClassLoader method
        // family.
        final ProfilingFilterStoreEntryImpl classLoading = getOrAddDirectory(_filterStore, mptDefaults, I18n._tss(
                I18n.TextType.XFLD, "MPT directory for class loading related filters", "Class Loading"),
                I18n._ts(I18n.TextType.XTOL, "Contains definitions to trace class loading."));

        // Parent of the four findLoadedClass entries below, which share one method signature.
        final ProfilingFilterStoreEntryImpl classLoaderFindLoadedClass = getOrAddDirectory(_filterStore,
                classLoading, I18n._tss(I18n.TextType.XFLD,
                        "MPT directory for filters related to ClassLoader.findLoadedClass()",
                        "ClassLoader.findLoadedClass"), I18n._ts(I18n.TextType.XTOL,
                                "Contains definitions to trace ClassLoader.findLoadedClass()"));

        // The four entries below share this method signature and differ in position, modifier
        // chain and result class; each description states what its combination records. This one
        // uses position 1 with an empty chain and a String result class.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderFindLoadedClass,
                "ClassLoader.findLoadedClass() Class Name",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the name of the class searched by ClassLoader.findLoadedClass()"),
                "java.lang.ClassLoader.findLoadedClass(java.lang.String)java.lang.Class",
                1,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                new String[] {},
                "java.lang.String",
                false);

        // Position 0 with the chain 'long uniqueId' and result class long, which the description
        // reads as the loader's id.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderFindLoadedClass,
                "ClassLoader.findLoadedClass() Loader Id",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (via id) used in the ClassLoader.findLoadedClass() call"),
                "java.lang.ClassLoader.findLoadedClass(java.lang.String)java.lang.Class",
                0,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                new String[] { "long uniqueId" },
                "long",
                false);

        // Same position 0 as the entry above, but the chain 'toString()java.lang.String' yields a
        // String. Per the description, this records the loader through its toString().
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderFindLoadedClass,
                "ClassLoader.findLoadedClass() Loader toString()",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (via toString()) used in the ClassLoader.findLoadedClass() call"),
                        "java.lang.ClassLoader.findLoadedClass(java.lang.String)java.lang.Class",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // -2 is the only negative position used in this file. The description calls the value the
        // class returned by the call, and the toString() chain turns it into a String.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderFindLoadedClass,
                "ClassLoader.findLoadedClass() Found Class",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the found class returned by ClassLoader.findLoadedClass()"),
                        "java.lang.ClassLoader.findLoadedClass(java.lang.String)java.lang.Class",
                        -2,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Sibling of the findLoadedClass directory under Class Loading. It holds the entries for
        // the three defineClass variants.
        final ProfilingFilterStoreEntryImpl classLoaderDefineClass = getOrAddDirectory(_filterStore, classLoading,
                I18n._tss(I18n.TextType.XFLD,
                        "MPT directory for filters related to ClassLoader.defineClassX()",
                        "ClassLoader.defineClass"), I18n._ts(I18n.TextType.XTOL,
                                "Contains definitions to trace ClassLoader.defineClassX()"));

        // defineClass0 entries follow the same pattern as findLoadedClass: position 1 for the
        // class name, position 0 with either the id chain or the toString() chain.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass0() Class Name",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the name of the class defined by ClassLoader.defineClass0()"),
                "java.lang.ClassLoader.defineClass0(java.lang.String,byte[],int,int,java.security.ProtectionDomain)",
                1,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                new String[] {},
                "java.lang.String",
                false);

        // Id variant for defineClass0, with the same chain and long result class as the
        // findLoadedClass id entry.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass0() Loader Id",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (by Id) used in ClassLoader.defineClass0()"),
                "java.lang.ClassLoader.defineClass0(java.lang.String,byte[],int,int,java.security.ProtectionDomain)",
                0,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                new String[] { "long uniqueId" },
                "long",
                false);

        // toString() variant for the loader of defineClass0.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass0() Loader toString()",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (by toString()) used in ClassLoader.defineClass0()"),
                        "java.lang.ClassLoader.defineClass0(java.lang.String,byte[],int,int,java.security.ProtectionDomain)",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // defineClass1's signature text adds a trailing String parameter compared with
        // defineClass0, which allows the extra source entry further down.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass1() Class Name",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the name of the class defined by ClassLoader.defineClass1()"),
                        "java.lang.ClassLoader.defineClass1(java.lang.String,byte[],int,int,java.security.ProtectionDomain,java.lang.String)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // Loader id entry for defineClass1, built like the defineClass0 one.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass1() Loader Id",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (by Id) used in ClassLoader.defineClass1()"),
                        "java.lang.ClassLoader.defineClass1(java.lang.String,byte[],int,int,java.security.ProtectionDomain,java.lang.String)",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "long uniqueId" },
                        "long",
                        false);

        // Loader toString() entry for defineClass1.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass1() Loader toString()",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (by toString()) used in ClassLoader.defineClass1()"),
                        "java.lang.ClassLoader.defineClass1(java.lang.String,byte[],int,int,java.security.ProtectionDomain,java.lang.String)",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Position 6 appears only for defineClass1 and defineClass2. Their signature texts list
        // six parameters, the last a String, and the description calls this value the source.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass1() Source",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the source used in ClassLoader.defineClass1()"),
                        "java.lang.ClassLoader.defineClass1(java.lang.String,byte[],int,int,java.security.ProtectionDomain,java.lang.String)",
                        6,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // defineClass2 differs from defineClass1 in the second parameter of its signature text, a
        // ByteBuffer instead of byte[]. The four entries otherwise mirror those of defineClass1.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass2() Class Name",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the name of the class defined by ClassLoader.defineClass2()"),
                        "java.lang.ClassLoader.defineClass2(java.lang.String,java.nio.ByteBuffer,int,int,java.security.ProtectionDomain,java.lang.String)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // Loader id entry for defineClass2.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass2() Loader Id",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (by Id) used in ClassLoader.defineClass2()"),
                        "java.lang.ClassLoader.defineClass2(java.lang.String,java.nio.ByteBuffer,int,int,java.security.ProtectionDomain,java.lang.String)",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "long uniqueId" },
                        "long",
                        false);

        // Loader toString() entry for defineClass2.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass2() Loader toString()",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the loader (by toString()) used in ClassLoader.defineClass2()"),
                        "java.lang.ClassLoader.defineClass2(java.lang.String,java.nio.ByteBuffer,int,int,java.security.ProtectionDomain,java.lang.String)",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Source entry for defineClass2 at position 6, matching the last String in its signature
        // text.
        addMethodParameterIfNotPresent(
                _filterStore,
                classLoaderDefineClass,
                "ClassLoader.defineClass2() Source",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the source used in ClassLoader.defineClass2()"),
                        "java.lang.ClassLoader.defineClass2(java.lang.String,java.nio.ByteBuffer,int,int,java.security.ProtectionDomain,java.lang.String)",
                        6,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // Placed directly under mptDefaults rather than a subdirectory. The parameter is already a
        // String, so the chain is empty.
        addMethodParameterIfNotPresent(
                _filterStore,
                mptDefaults,
                "InitialContext.lookup(String)",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the strings used as keys in JNDI lookup using the initial context"),
                        "javax.naming.InitialContext.lookup(String)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // The overload taking a Name needs the toString() chain to produce the declared String
        // result class, unlike the String overload above.
        addMethodParameterIfNotPresent(
                _filterStore,
                mptDefaults,
                "InitialContext.lookup(Name)",
                I18n._ts(I18n.TextType.XTOL,
                        "Traces the strings used as keys in JNDI lookup using the initial context"),
                        "javax.naming.InitialContext.lookup(Name)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Position 0 with a two-step chain: per the description, it reads the parseinfo field of
        // the statement and then the sqlCmd field of that object, yielding a String.
        addMethodParameterIfNotPresent(
                _filterStore,
                mptDefaults,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "SAP DB Callable Statement executeQuery()"),
                I18n._ts(
                        I18n.TextType.YMSG,
                        "Tracks the queries used in the CallableStatementSapDB.executeQuery() method. "
                                + "In addition it shows how you can add modifiers which take the value of a field. "
                                + "In this case we first use the parseinfo field from the callable statement and then "
                                + "use the sqlCmd field of the object stored in the "
                                + "parseinfo field."),
                                "com.sap.dbtech.jdbc.CallableStatementSapDB.executeQuery()",
                                0,
                                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                                new String[] { "com.sap.dbtech.jdbc.Parseinfo parseinfo",
                        "java.lang.String sqlCmd" },
                        "java.lang.String",
                        false);

        // The name is a looked-up text but the description is a literal. Position 1 with an empty
        // chain records the String argument as is.
        addMethodParameterIfNotPresent(_filterStore, mptDefaults, I18n._tss(
                I18n.TextType.XFLD, "FilterDefinitionName", "SAP DB prepareCall(String)"),
                "",
                "com.sap.dbtech.jdbc.trace.Connection.prepareCall(java.lang.String)",
                1,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                new String[] {},
                "java.lang.String",
                false);

        // The method text uses '<init>', the class-file name of a constructor, as the description
        // explains. The File argument is turned into a String through the toString() chain.
        addMethodParameterIfNotPresent(
                _filterStore,
                mptDefaults,
                "FileInputStream(File)",
                I18n._ts(
                        I18n.TextType.YMSG,
                        "Tracks the creation of file input streams using File objects. "
                                + "Note that if you want to trace a constructor, you have to use '<init>' as the name of the constructor, "
                                + "since this is the name of a constructor in the .class file."),
                                "java.io.FileInputStream.<init>(File)",
                                1,
                                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                                new String[] { "toString()java.lang.String" },
                                "java.lang.String",
                                false);

        // String-argument constructor of FileInputStream. It still applies the toString() chain,
        // unlike other String-parameter entries that use an empty chain.
        addMethodParameterIfNotPresent(
                _filterStore,
                mptDefaults,
                "FileInputStream(String)",
                I18n._ts(I18n.TextType.YMSG,
                        "Tracks the creation of file input streams using String objects. "
                                + "Note that if you want to trace a constructor, you have to use '<init>' as the name of the constructor, "
                                + "since this is the name of a constructor in the .class file."),
                                "java.io.FileInputStream.<init>(String)",
                                1,
                                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                                new String[] { "toString()java.lang.String" },
                                "java.lang.String",
                                false);

        // Position 1 with an empty chain records the first parameter of the three-parameter
        // signature text.
        addMethodParameterIfNotPresent(
                _filterStore,
                mptDefaults,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "ZipFile open"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks the opening of zip files."),
                        "java.util.zip.ZipFile.open(String, int, long)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // Subdirectory of mptDefaults grouping the entries that track system property changes.
        final ProfilingFilterStoreEntryImpl systemProperties = getOrAddDirectory(_filterStore, mptDefaults,
                I18n._tss(I18n.TextType.XFLD,
                        "FilterDefinitionName", "System Properties"),
                I18n._ts(I18n.TextType.XTOL,
                        "System Property Modification Method Parameters."));

        // The final argument true is passed as the helper's _ignoreCase. In this directory, only
        // this entry, setProperties and the two key entries for setProperty pass true.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "System clearProperty"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks clearing of a System Property through the System class."),
                        "java.lang.System.clearProperty(String)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        true);

        // setProperties takes a Properties object, so the toString() chain converts it into the
        // declared String result class.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "System setProperties"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks setting of all System Properties through the System class."),
                        "java.lang.System.setProperties(java.util.Properties)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        true);

        // Key entry for System.setProperty: position 1 with _ignoreCase true.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "System setProperty (key)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks setting of one System Property (key) through the System class."),
                        "java.lang.System.setProperty(String, String)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        true);

        // Value entry for the same method: position 2 marks the second parameter, and _ignoreCase
        // is false while the key entry above passes true.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "System setProperty (value)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks setting of one System Property (value) through the System class."),
                        "java.lang.System.setProperty(String, String)",
                        2,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // Properties counterpart of the System.setProperty key entry, also passing true.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties setProperty (key)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks setting of one System Property (key) through the Properties class."),
                        "java.util.Properties.setProperty(String, String)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        true);

        // Value entry for Properties.setProperty at position 2, passing false like the System
        // value entry.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties setProperty (value)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks setting of one System Property (value) through the Properties class."),
                        "java.util.Properties.setProperty(String, String)",
                        2,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] {},
                        "java.lang.String",
                        false);

        // clear() has no parameters. The entry uses position 0 with the toString() chain, as the
        // loader entries do.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties clear"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks clearing of all System Property through the Properties class."),
                        "java.util.Properties.clear()",
                        0,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Properties.put takes Object parameters, so unlike setProperty(String, String) the chain
        // ends with toString() to give the declared String result class.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties put (key)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks adding/setting of one System Property (key) through the Properties class."),
                        "java.util.Properties.put(Object, Object)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Value counterpart of the put entry at position 2, with the same toString() chain.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties put (value)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks adding/setting of one System Property (value) through the Properties class."),
                        "java.util.Properties.put(Object, Object)",
                        2,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // remove(Object) records its single argument at position 1 through toString().
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties remove"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks removing of one System Property through the Properties class."),
                        "java.util.Properties.remove(Object)",
                        1,
                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                        new String[] { "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // A three-step chain: the lastReturned field of the enumerator, the key field of that
        // entry, then toString(). The description warns that the removed entry may not be a system
        // property.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties remove (iterator)"),
                I18n._ts(
                        I18n.TextType.XTOL,
                        "Tracks removing of one entry through the Hashtable iterator class.\n"
                                + "This may or may not be a System Property."),
                                "java.util.Hashtable$Enumerator.remove()",
                                0,
                                MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                                new String[] { "java.util.Hashtable$Entry lastReturned",
                        "java.lang.Object key", "toString()java.lang.String" },
                        "java.lang.String",
                        false);

        // Uses position 1, the Object argument. The chain starts with a parenthesized type instead
        // of a field declaration, followed by the same key and toString() steps as the enumerator
        // entry above.
        addMethodParameterIfNotPresent(
                _filterStore,
                systemProperties,
                I18n._tss(I18n.TextType.XFLD, "FilterDefinitionName", "Properties remove (entrySet)",
                        false),
                        I18n._ts(
                                I18n.TextType.XTOL,
                                "Tracks removing of one entry through the Hashtable entry set class.\n"
                                        + "This may or may not be a System Property."),
                                        "java.util.Hashtable$EntrySet.remove(Object)",
                                        1,
                                        MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
                                        new String[] { "(java.util.Hashtable$Entry)",
                                "java.lang.Object key", "toString()java.lang.String" },
                                "java.lang.String",
                                false);
    }

    /**
     * Adds one method-parameter definition under _parent unless an entry named _name is already
     * there. The arguments are forwarded in the same order, followed by three boolean constants
     * that are the same for every call made from this class.
     */
    private static void addMethodParameterIfNotPresent(
            final ProfilingFilterStoreImpl _filterStore,
            final ProfilingFilterStoreEntryImpl _parent,
            final String _name,
            final String _description,
            final String _parentMethod,
            final int _position,
            final MethodParameterIncludeType _includeType,
            final String[] _modifierChain,
            final String _className,
            final boolean _ignoreCase) {
        // As with the filter helpers, only the name is compared: an existing entry with a
        // different method or position still blocks this one.
        if (!_parent.containsName(_name)) {
            // The trailing true, false, false are fixed here, so callers control only the ten
            // parameters of this helper.
            _filterStore.addMethodParameter(_parent, _name, _description, _parentMethod,
                    _position, _includeType, _modifierChain, _className, _ignoreCase, true, false, false);
        }
    }
}
