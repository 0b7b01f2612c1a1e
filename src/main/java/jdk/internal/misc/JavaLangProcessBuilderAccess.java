package jdk.internal.misc;

import java.io.IOException;

/**
 * The {@link JavaLangProcessBuilderAccess} interface provides access to the process group creation initiated by a
 * ProcessBuilder.
 */
public interface JavaLangProcessBuilderAccess {
	/**
	 * Creates and starts a new process group with the given ProcessBuilder.
	 *
	 * @param pb
	 *            The ProcessBuilder with attributes to start the process.
	 * @return A new Process instance for the started process.
	 * @throws IOException
	 *             If the start is failed.
	 */
	Process startProcessGroup(ProcessBuilder pb) throws IOException;

	/**
	 * Set the environment. The environment settings are set on the list in same order as they are provided.
	 *
	 * @param pb
	 *            The ProcessBuilder for which the environment is set.
	 * @param environment
	 *            The environment variables where the strings with the pattern &lt;key&gt;=&lt;value&gt; are separated
	 *            from the pattern &lt;key&gt; and &lt;value&gt; of this string. Entrys of environment with not string
	 *            pattern are ignored.
	 *
	 * @return The used process builder.
	 */
	ProcessBuilder environment(ProcessBuilder pb, String[] environment);
}
