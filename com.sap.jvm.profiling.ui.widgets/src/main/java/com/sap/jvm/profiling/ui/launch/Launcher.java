package com.sap.jvm.profiling.ui.launch;

import java.util.Iterator;
import java.util.List;

/**
 * Handles the launch of configurations depending on configuration type.
 */
public abstract class Launcher
{

	/**
	 * Launch the last used configuration.
	 * @param cfgRepository The configuration repository containing all launch configurations.
	 * @return True if launch was initiated, false otherwise.
	 */
	public boolean launch(final LaunchConfigurationRepository cfgRepository) {
		// The history is ordered most recent first, so index 0 is the last launched configuration.
		LaunchConfiguration[] cfgs = getLauchedConfigurations(cfgRepository);
		if (cfgs != null && cfgs.length > 0) {
			launch(cfgRepository, cfgs[0], true);
			return true;
		}
		return false;
	}

	/**
	 * This abstract method can be implemented by a concrete launcher to launch a given configuration.
	 * @param cfgRepository The configuration repository containing all launch configurations.
	 * @param cfg The launch configuration to launch.
	 * @param doLaunch Used to set pure launch behavior if false is passed.
	 */
	public abstract void launch(final LaunchConfigurationRepository cfgRepository,
		final LaunchConfiguration cfg, final boolean doLaunch);

	/**
	 * Returns the list of the last launched configurations, most recent first. If unavailable
	 * configurations are found during traversal they are removed from the original list in the repository.
	 * @return the history of launched configurations
	 * @param repository
	 */
	protected synchronized static LaunchConfiguration[] getLauchedConfigurations(final LaunchConfigurationRepository repository) {
		// Static synchronized methods lock Launcher.class. This serializes history reads and
		// writes across all callers of these two methods.
		List<LaunchConfiguration> cfgs = repository.getConfigurationHistoryList();
		Iterator<LaunchConfiguration> i = cfgs.iterator();
		while (i.hasNext()) {
			if (!repository.isConfigurationItemAvailable(i.next())) {
				i.remove();
			}
		}
		// Written back even when nothing was removed, so unavailable entries are also pruned from
		// storage.
		repository.updateConfigurationHistoryList(cfgs);
		return cfgs.toArray(new LaunchConfiguration[cfgs.size()]);
	}

	/**
	 * Puts the given configuration on top of the list of the last launched configurations in the repository. In addition
	 * the given launch configuration is removed from the list if already contained.
	 * @param repository
	 * @param cfg
	 */
	protected synchronized static void pushLaunchedConfiguration(
		final LaunchConfigurationRepository repository,
		final LaunchConfiguration cfg) {
		List<LaunchConfiguration> cfgs = repository.getConfigurationHistoryList();
		// Removal uses equals, so an older entry with the same id and type is dropped even though
		// it is a different object. Pushing A onto [B, A, C] gives [A, B, C].
		cfgs.remove(cfg);
		Iterator<LaunchConfiguration> i = cfgs.iterator();
		while (i.hasNext()) {
			if (!repository.isConfigurationItemAvailable(i.next())) {
				i.remove();
			}
		}
		cfgs.add(0, cfg);
		repository.updateConfigurationHistoryList(cfgs);
	}
}
