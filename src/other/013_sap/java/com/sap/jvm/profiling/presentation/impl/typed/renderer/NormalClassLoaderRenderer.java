/*
 * Renders class loader entries in a column by choosing one of three prebuilt node trees, depending
 * on what the loader offers. A special case or a non-empty name is shown alone. Otherwise the
 * package and class are shown, with the URLs added when there are any. The text nodes are shared
 * between the trees and overwritten on each call, so a returned node is only valid until the next
 * render. Entries that are not already NormalClassLoaderPers are wrapped in one first, so a single
 * code path serves both entry kinds. The renderer also builds multi-line tool tips with the loader
 * id and decoded URLs, plus count-based tool tips for combined, other and skipped groups.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoaderPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Draws {@link NormalClassLoader}s as their name and (if available) their
 * URLs. Parts of the information need not be visible in case the column does not
 * have a sufficient width.
 */
public final class NormalClassLoaderRenderer extends MultiEntryRendererBase
{
	public static final String IMAGE_TAG = "classLoader.image";
	public static final String NAME_TAG = "classLoader.name";
	public static final String URLS_TAG = "classLoader.urls";

	/**
	 * These four text nodes are reused by every tree below; render methods set their text and then
	 * return the tree that shows them.
	 */
	private final TextNode name;
	private final TextNode urls;
	private final TextNode loaderPackage;
	private final TextNode loaderClass;

	/**
	 * The tree names say what is left out: noNameAndURLs shows package and class, noName adds the
	 * URLs, and noURLs shows only the name.
	 */
	private final RendererNode noNameAndURLs;
	private final RendererNode noName;
	private final RendererNode noURLs;

	/**
	 * @param viewer the viewer to use
	 * @param theme the theme to use
	 */
	public NormalClassLoaderRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);
		// These group labels take the number of loaders as {0}.
		setCombinedTexts(
			I18n.___2("{0} loaders"),
			I18n.___2("{0} other loaders"),
			I18n.___2("{0} skipped loaders")
		);

		this.loaderPackage = viewer.newTextNode(null);
		this.loaderClass = viewer.newTextNode(null);
		this.name = viewer.newTextNode(null);
		this.urls = viewer.newTextNode(null);

		// The tree holds a spacer, the aligned package and the class, with an order array passed
		// alongside; it has no URL node.
		this.noNameAndURLs =
			theme.decorate(
				IMAGE_TAG,
				viewer,
				viewer.newOrderedMultiChildNode(
					new int[] {0, 2, 1},
					new RendererNode[] {
						viewer.newSpaceNode(4),
						viewer.newAlignNode(1,
							theme.decorate("classObject.package", viewer, this.loaderPackage)
						),
						theme.decorate("classObject.class", viewer, this.loaderClass)
					}
				)
			);

		this.noName =
			theme.decorate(
				IMAGE_TAG,
				viewer,
				viewer.newOrderedMultiChildNode(
					new int[] {0, 2, 3, 1},
					new RendererNode[] {
						viewer.newSpaceNode(4),
						viewer.newAlignNode(1,
							theme.decorate("classObject.package", viewer, this.loaderPackage)
						),
						theme.decorate("classObject.class", viewer, this.loaderClass),
						theme.decorate(URLS_TAG, viewer, this.urls)
					}
				)
			);

		// Only this tree displays the name node; the package, class and URL nodes are not part of
		// it.
		this.noURLs =
			theme.decorate(
				IMAGE_TAG,
				viewer,
				viewer.newMultiChildNode(
					viewer.newSpaceNode(4),
					theme.decorate(NAME_TAG, viewer, this.name)
				)
			);
	}

	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		// Long sample package, class and URL texts fill the noName tree; the name node is left as
		// it was.
		loaderPackage.setText("a.very.long.package.name.your.will.seldom.see.in.real.live");
		loaderClass.setText("AClassLoaderClassWithAVeryLongName");
		urls.setText(
			"URLS (lkjlkjkljljl.jar, kjsdhkjhakjhkj.jar, kjhsdkjahskdjhas.jar" +
				"jkashdkjhaksjd.jar askjdhkajhsdkj.jar adjhakjshdkhj.jar " +
				"asdkjhaskdj.jar" +
				"asdjashkdjhask.jar asdjkhasjkdhkj.jar asdjhaksjdhkjash.jars"
		    );
		return this.noName;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		// The sample package and class are returned in the tree without URLs.
		loaderPackage.setText("com.sap.vmc.core.impl.sapjvm.");
		loaderClass.setText("sharing.NativeSharedClassLoaderImpl");
		return this.noNameAndURLs;
	}

	public RendererNode getRenderer(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext)
	{
		NormalClassLoaderPers loader = getSimplified(pEntry);

		// Checks run in a fixed order: bootstrap, no stack, inlined away, then a non-empty name.
		// The first that applies sets only the name text and returns the name tree.
		if (loader.isBootstrapClassLoader()) {
			name.setText(I18n.___2("<bootstrap>"));
			return noURLs;
		}
		if (loader.isNoStack()) {
			name.setText(I18n.___2("<no stack>"));
			return noURLs;
		}
		if (loader.isInlinedAway()) {
			name.setText(I18n.___2("<inlined away>"));
			return noURLs;
		}

		String loaderName = loader.getName();
		if (loaderName.length() > 0) {
			name.setText(loaderName);
			return noURLs;
		}

		NormalClassPers loaderClassObject = loader.getClassObject();
		// A missing class object yields empty package and class texts. A non-empty package gets a
		// trailing dot, so "java.net" and "URLClassLoader" display as "java.net.URLClassLoader".
		String packageName = loaderClassObject == null ? "" : loaderClassObject.getPackageName();
		if (packageName.length() == 0) {
			loaderPackage.setText("");
		} else {
			loaderPackage.setText(packageName + ".");
		}

		loaderClass.setText(loaderClassObject == null ? "" : loaderClassObject.getName());

		// The short URL list is shown in parentheses after the class, and the tree that includes
		// the URL node is chosen.
		if (loader.getNrOfURLs() > 0) {
			urls.setText(" (" + loader.getShortURLs() + ")");
			return noName;
		}

		return this.noNameAndURLs;
	}

	private NormalClassLoaderPers getSimplified(ProviderEntry pEntry)
	{
		// A new wrapper is built on each call for plain NormalClassLoader entries. Any other entry
		// type fails the cast with a ClassCastException.
		NormalClassLoaderPers loader = pEntry instanceof NormalClassLoaderPers ?
				(NormalClassLoaderPers)pEntry :
				new NormalClassLoaderPers(((NormalClassLoader)pEntry).getClassLoader());
		return loader;
	}

	@Override
	public String getToolTip(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext)
	{
		return getAsMultiLine(getSimplified(pEntry), "");
	}

	/**
	 * Gets a multi line description of a class loader.
	 * This is useful for dialogs that need to show information about a class
	 * loader.
	 * @param loader the class loader to convert into a short info
	 * @param indent the start-of-line indent
	 * @return the multi line short info
	 */
	public static String getAsMultiLine(ClassLoaderObject loader, String indent)
	{
		return getAsMultiLine(new NormalClassLoaderPers(loader), indent);
	}

	private static String getAsMultiLine(NormalClassLoaderPers loader, String indent)
	{
		// The first line starts with indent and shows "<bootstrap>", the quoted loader name, or
		// for unnamed loaders the class object's full name (empty if there is none). The id
		// follows in hex; for example, id 31 gives "(id 0x1f)".
		StringBuilder result = new StringBuilder(indent);
		if (loader.isBootstrapClassLoader()) {
			result.append(I18n.___2("<bootstrap>"));
		} else {
			String name = loader.getName();
			if (name.length() == 0) {
				result.append(loader.getClassObject() == null ? "" : loader.getClassObject().getFullName());
			} else {
				result.append(I18n.___3("Loader '{0}'", name));
			}
		}

		result.append(" (id 0x");
		result.append(Long.toHexString(loader.getId()));
		result.append(")");

		// The URL section follows a blank line and an indented "URLs:" header. Each URL is on its
		// own line, indented by indent plus four spaces and URL-decoded as UTF-8 (so %20 becomes a
		// space). The raw string is kept if that encoding is rejected.
		if (loader.getNrOfURLs() > 0) {
			result.append("\n\n");
			result.append(indent);
			result.append("URLs:\n");
			for (int i = 0; i < loader.getNrOfURLs(); i++) {
				result.append(indent);
				result.append("    ");
				try {
					result.append(URLDecoder.decode(loader.getURLString(i), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					result.append(loader.getURLString(i));
				}
				result.append('\n');
			}
		}

		return result.toString();
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
	{
		// The count picks between the singular and plural message and fills {0}. {1} receives the
		// entry names from getEntryNames with no indent.
		return I18n._n(
			"{0} loader which is considered irrelevant:\n\n{1}",
			"{0} loaders which are considered irrelevant:\n\n{1}",
			entries.length, entries.length, getEntryNames(entries, "", context)
		);
	}

	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
	{
		return I18n._n("{0} loader", "{0} loaders", entries.length, entries.length);
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded)
	{
		// These expanded-state overloads only expect the collapsed state; the assertion checks
		// this when assertions are enabled.
		assert ! expanded;
		return I18n._n(
			"Show the {0} loader which is considered irrelevant.",
			"Show the {0} loaders which are considered irrelevant.",
			entries.length, entries.length
		);
	}

	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
	{
		// Unlike the list of irrelevant loaders, skipped loader names are indented by three
		// spaces.
		return I18n._n(
			"{0} loader which is skipped:\n\n{1}",
			"{0} loaders which are skipped:\n\n{1}",
			entries.length, entries.length, getEntryNames(entries, "   ", context)
		);
	}

	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded)
	{
		assert ! expanded;
		return I18n._n(
			"Show the {0} loader which is skipped.",
			"Show the {0} loaders which are skipped.",
			entries.length, entries.length
		);
	}

	@Override
	protected String getEntryName(ProviderEntry entry, EntryContext context)
	{
		// Each name listed in the group tool tips comes from the entry's asString.
		return ((NormalClassLoader)entry).asString();
	}
}
