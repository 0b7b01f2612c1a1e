package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.elements.UndoLastStackExtractorStep;
import com.sap.jvm.profiling.snapshot.elements.UseNonFilteredAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

/**
 * Helper methods for the calling controllers of the network I/O trace.
 */
public final class CallingUtils {

	/**
	 * Adds a filter inliner to the stack name {@code parent}.
	 *
	 * @param parent
	 *            the name to be changed
	 * @param filters
	 *            the filters to be added as inliner
	 * @return the new controller
	 * @throws IOException
	 *             in case of an error
	 */
	public static ResourceController<?> addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		// Delegates to the called side, so the inliner element chain is the same for called and
		// calling views.
		return CalledUtils.addFilterInliner(parent, filters);
	}

	/**
	 * Removes all inliners from the stack name {@code parent}.
	 *
	 * @param parent the name to be changed
	 * @return the new controller
	 * @throws IOException in case of an error
	 */
	public static ResourceController<?> removedInliners(ResourceName parent) throws IOException {
		// Delegates to the called side, so calling views remove inliners the same way called views
		// do.
		return CalledUtils.removedInliners(parent);
	}

	/**
	 * Adds an inliner for networking-related JDK classes, and adds a calling
	 * root finder if {@code parent} ends with a
	 * {@link Elements.CreateCallingMethodTreeController}
	 * 
	 * @param parent
	 *            The corresponding {@link ResourceName}
	 * @return the corresponding {@link ResourceController}
	 * @throws IOException
	 */
	public static ResourceController<?> addJdkNetworkInliner(ResourceName parent) throws IOException {
		// The predefined filter is bound to the session of parent. The same filter instance
		// supplies the root finder's method filter below, so the inliner and the roots always
		// agree.
		InlineByPredefinedFilter filter = new InlineByPredefinedFilter(
				InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES, parent.getSession());
		// The inliner is appended after parent's own last element, so it acts on the view parent
		// already produced.
		ResourceName name = parent.addElement(filter);
		// The new instance only supplies the type to compare against. Only a calling method tree
		// gets a root finder here; other calling views get just the inliner.
		boolean addRootFinder = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
		if (addRootFinder) {
			// The root finder must follow the inliner and come before the re-added tree element,
			// so the tree is built from the methods the filter does not inline.
			name = name.addElement(new UseNonFilteredAsCallingRoots(filter.getFilter()));
		}
		// Re-appending parent's last element yields a controller of the same kind as parent. For a
		// tree, [base, CreateCallingMethodTree] becomes [base, CreateCallingMethodTree,
		// InlineByPredefinedFilter, UseNonFilteredAsCallingRoots, CreateCallingMethodTree].
		name = name.addElement(parent.getLastElement());

		// Resolved relative to parent, so the new controller is derived from the one shown for
		// parent.
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Removes the predefined inliners, and undoes the last stack extractor
	 * step if {@code parent} ends with a
	 * {@link Elements.CreateCallingMethodTreeController}
	 * 
	 * @param parent
	 *            The corresponding {@link ResourceName}
	 * @return the corresponding {@link ResourceController}
	 * @throws IOException
	 */
	public static ResourceController<?> removeJdkNetworkInlining(ResourceName parent) throws IOException {
		// Mirror of addJdkNetworkInliner: the removal element is appended after parent's last
		// element.
		ResourceName name = parent.addElement(new RemovePredefinedInliners());
		// The check matches the one in addJdkNetworkInliner. Only a calling method tree had a root
		// finder added, so only a tree undoes one.
		boolean removeRootFinder = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
		if (removeRootFinder) {
			// Undoes the stack extractor step taken by the root finder. It must come before the
			// re-added tree element, or the tree would still use the old roots.
			name = name.addElement(new UndoLastStackExtractorStep());
		}
		// Re-adding parent's last element keeps the controller type of parent.
		name = name.addElement(parent.getLastElement());

		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Returns a root finder which uses the methods not matched by the
	 * predefined inline filter of {@code baseName} as calling roots, or
	 * {@code null} if there is no such filter.
	 * 
	 * @param baseName
	 *            The name of the resource the root finder will be used for.
	 * @return {@code null} or a root finder
	 */
	public static CallingRootFinderElement getRootFinder(ResourceName baseName) {
		// Looks for a predefined inline filter in baseName's element chain.
		MethodFilter inliningFilter = InlineFilterExtractor.getPredefinedInlineFilter(baseName);
		if (inliningFilter == null) {
			// A null result lets callers skip the root finder entirely, as getCallingMethodTree
			// does with addNonNullElement.
			return null;
		}
		return new UseNonFilteredAsCallingRoots(inliningFilter);
	}

	/**
	 * The as... methods append to parent itself, so the new view keeps every filter and inliner
	 * already on parent.
	 */
	public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassController());
		return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
		return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageController());
		return (CallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
		return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Unlike the as... methods, the get... methods build on baseName and use parent only as the
	 * context for resolving the controller. Any filters added to parent after baseName are
	 * therefore not part of the new name. The slot is stored in the element and picks the thread
	 * annotation.
	 */
	public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
		return (CallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Filter by method the stack name {@code parent}.
	 *
	 * @param parent the name to be changed
	 * @param filters the filters to be added
	 * @return the new controller
	 * @throws IOException in case of an error
	 */
	public static ResourceController<?> filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
		return CalledUtils.filterByMethod(parent, filters);
	}

	/**
	 * Delegates the called method statistic to CalledUtils. The called method tree below is built
	 * here from this package's Elements.
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		return CalledUtils.getCalledMethodStatistic(baseName, parent);
	}

	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingSocketStatisticController getCallingSocketStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingSocketStatisticController());
		return (CallingSocketStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingOpenSocketStatisticController getCallingOpenSocketStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// The element receives baseName and stores baseName plus CreateOpenSocketFilter, so the
		// statistic covers the open sockets of baseName.
		ResourceName name = baseName.addElement(new Elements.CreateCallingOpenSocketStatisticController(baseName));
		return (CallingOpenSocketStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingDetailedSocketStatisticController getCallingDetailedSocketStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingDetailedSocketStatisticController());
		return (CallingDetailedSocketStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		// The root finder, if any, must come before the tree element so it decides the tree's
		// roots. With no predefined inline filter the name is just baseName plus the tree element.
		ResourceName name = baseName.addNonNullElement(CallingUtils.getRootFinder(baseName));
		name = name.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingServiceStatisticController getServiceStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingServiceStatisticController());
		return (CallingServiceStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}


	public static CallingHostStatisticController getHostStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingHostStatisticController());
		return (CallingHostStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Creates a snapshot.
	 *
	 * @param parent the name to be changed
	 * @param baseName the starting point of the created stack
	 * @param name the name of the snapshot
	 * @param reporter the progress reporter
	 * @throws IOException in case of an error
	 */
	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter) throws IOException {
		// Delegates to the called side; the snapshot is created from parent and baseName in the
		// same way.
		CalledUtils.createSnapshot(parent, baseName, name, reporter);
	}
}
