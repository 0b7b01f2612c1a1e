/*
 * Renders profiler entries that stand for a method or a source line, and summarises groups of such
 * entries as counts of methods and lines. The constructor builds one fixed tree of renderer nodes.
 * Each getRenderer or summary call overwrites the shared text nodes and returns one of the
 * prebuilt roots, so a returned node shows only the most recent entry and must be drawn before the
 * next call. Subclasses supply each entry's location and optional receiver class. The tooltip
 * methods compose plain strings from the same data.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.MethodFormat;
import com.sap.jvm.profiling.presentation.typed.MethodIconFormat;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNodeUtils;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;

/**
 * Abstract renderer that keeps one mutable node tree per instance. Subclasses decide through
 * getLocation and getReceiver which method, line and receiver an entry stands for.
 */
public abstract class MethodRendererBase extends MultiEntryRendererBase
{

	/**
	 * Theme tags passed to theme.decorate, one per text part, so a theme can style each part, and
	 * each same or different variant, on its own.
	 */
	public final static String PACKAGE_TAG = "MethodObj.package";
	public final static String SAME_PACKAGE_TAG = "MethodObj.package.same";
	public final static String DIFFERENT_PACKAGE_TAG = "MethodObj.package.different";
	public final static String CLASS_TAG = "MethodObj.class";
	public final static String SAME_CLASS_TAG = "MethodObj.class.same";
	public final static String DIFFERENT_CLASS_TAG = "MethodObj.class.different";
	public final static String METHOD_TAG = "MethodObj.method";
	public final static String MODIFICATION_LABEL_TAG = "MethodObj.label";
	public final static String SIGNATURE_TAG = "MethodObj.signature";
	public final static String RETURN_TYPE_TAG = "MethodObj.returnType";

	/**
	 * Three sets of package and class nodes exist so getRenderer can pick a root styled by how an
	 * explicit receiver relates to the declaring class.
	 */
	private final TextNode packageText;
	private final TextNode samePackageText;
	private final TextNode differentPackageText;
	private final TextNode classText;
	private final TextNode sameClassText;
	private final TextNode differentClassText;
	private final TextNode methodText;
	private final TextNode modificationLabelText;
	/**
	 * Root holding only the method text, returned for entries that have no stack or were inlined
	 * away.
	 */
	private final RendererNode methodOnlyRoot;
	private final LongAndShortTextNode signatureText;
	private final LongAndShortTextNode returnTypeText;
	private final RendererNode root;
	private final RendererNode sameRoot;
	private final RendererNode differentRoot;
	private final TextNode otherText;
	/**
	 * Link around otherText; because otherRoot decorates the same otherText, summary calls also
	 * change the text this link shows.
	 */
	private final LinkNode<?> lineNrLink;
	private final RendererNode otherRoot;
	private final MethodFormat methodFormat;
	/**
	 * Overlay icon whose active images are picked by index into the URI array built in the
	 * constructor.
	 */
	private final OverlayImageNode methodType;
	
	/**
	 * Each index equals the position of the matching image in the constructor's URI array, so the
	 * two must be kept in the same order.
	 */
	public final static int PUBLIC_INDEX = 0;
	public final static int PROTECTED_INDEX = 1;
	public final static int PRIVATE_INDEX = 2;
	public final static int PACKAGE_PRIVATE_INDEX = 3;
	public final static int UNKNOWN = 4;
	public final static int STATIC_INDEX = 5;
	public final static int FINAL_INDEX = 6;
	public final static int STATIC_FINAL_INDEX = 7;
	public final static int NATIVE_INDEX = 8;
	public final static int MPT_INDEX = 9;
	public final static int PROFILING_INDEX = 10;

	/**
	 * Builds every node once; later calls only change texts, link actions and icon indices.
	 */
	public MethodRendererBase(ModelViewer viewer, final String imageTag, final RendererThemeImpl theme,
			TypedModelListener listener)
	{
		super(listener);
		packageText = viewer.newTextNode();
		samePackageText = viewer.newTextNode();
		differentPackageText = viewer.newTextNode();
		classText = viewer.newTextNode();
		sameClassText = viewer.newTextNode();
		differentClassText = viewer.newTextNode();
		methodText = viewer.newTextNode();
		modificationLabelText = viewer.newTextNode();
		signatureText = viewer.newLongAndShortTextNode();
		returnTypeText = viewer.newLongAndShortTextNode();
		// the order is important.
		methodType = viewer.newOverlayImageNode(new URI[]
			  { ImageRepository.getImageURI("decorators/method_public.gif"),
			    ImageRepository.getImageURI("decorators/method_protected.gif"),
			    ImageRepository.getImageURI("decorators/method_private.gif"),
			    ImageRepository.getImageURI("decorators/method_package_private.gif"),
			    ImageRepository.getImageURI("decorators/method_unknown.gif"),
			    ImageRepository.getImageURI("decorators/dec_static.gif"),
			    ImageRepository.getImageURI("decorators/dec_final.gif"),
			    ImageRepository.getImageURI("decorators/dec_static_final.png"),
			    ImageRepository.getImageURI("decorators/dec_native.gif"),
			    ImageRepository.getImageURI("decorators/dec_mpt.gif"),
			    ImageRepository.getImageURI("decorators/dec_profiling.gif") }, new int[0], "");
			    
		// Alignment argument 1 is used for package, class, method and label, and -1 for signature
		// and return type.
		RendererNode packageNode = viewer.newAlignNode(1, theme.decorate(PACKAGE_TAG, viewer, packageText));
		RendererNode samePackageNode = viewer.newAlignNode(1, theme.decorate(SAME_PACKAGE_TAG, viewer, samePackageText));
		RendererNode differentPackageNode = viewer.newAlignNode(1, theme.decorate(DIFFERENT_PACKAGE_TAG, viewer, differentPackageText));
		RendererNode classNode = viewer.newAlignNode(1, theme.decorate(CLASS_TAG, viewer, classText));
		RendererNode sameClassNode = viewer.newAlignNode(1, theme.decorate(SAME_CLASS_TAG, viewer, sameClassText));
		RendererNode differentClassNode = viewer.newAlignNode(1, theme.decorate(DIFFERENT_CLASS_TAG, viewer, differentClassText));
		RendererNode methodNode = viewer.newAlignNode(1, theme.decorate(METHOD_TAG, viewer, methodText));
		RendererNode labelNode = viewer.newAlignNode(1, theme.decorate(MODIFICATION_LABEL_TAG, viewer, modificationLabelText));
		RendererNode signatureNode = viewer.newAlignNode(-1, theme.decorate(SIGNATURE_TAG, viewer, signatureText));
		RendererNode returnTypeNode = viewer.newAlignNode(-1, theme.decorate(RETURN_TYPE_TAG, viewer, returnTypeText));
		// The three composites share the method, label, signature and return type nodes and differ
		// only in their package and class nodes, so setting methodText changes all three roots.
		RendererNode node = viewer.newOrderedMultiChildNode(new int[] { 2, 1,
				0, 3, 4,
				5 }, new RendererNode[] { packageNode,
				classNode, methodNode, labelNode, signatureNode, returnTypeNode });
		RendererNode sameNode = viewer.newOrderedMultiChildNode(new int[] { 2, 1,
				0, 3, 4,
				5 }, new RendererNode[] { samePackageNode,
				sameClassNode, methodNode, labelNode, signatureNode, returnTypeNode });
		RendererNode differentNode = viewer.newOrderedMultiChildNode(new int[] { 2, 1,
				0, 3, 4,
				5 }, new RendererNode[] { differentPackageNode,
				differentClassNode, methodNode, labelNode, signatureNode, returnTypeNode });
		
		// The access icon is put in front when the format is ALWAYS, or when it is IF_ONLY_ICON
		// and the themed node does not already start with an image. The decorated node on the next
		// line is built only for this test.
		MethodIconFormat iconFormat = theme.getSpec().getMethodIconFormat();
		boolean firstIsIcon = RendererNodeUtils.firstIsImage(theme.decorate(imageTag, viewer, node));
		if (iconFormat == MethodIconFormat.ALWAYS || (iconFormat == MethodIconFormat.IF_ONLY_ICON && !firstIsIcon))
		{
			root = theme.decorate(imageTag, viewer, viewer.newMultiChildNode(
					new RendererNode[] { methodType, viewer.newSpaceNode(4), node }));
			sameRoot = theme.decorate(imageTag, viewer, viewer.newMultiChildNode(
					new RendererNode[] { methodType, viewer.newSpaceNode(4), sameNode }));
			differentRoot = theme.decorate(imageTag, viewer, viewer.newMultiChildNode(
					new RendererNode[] { methodType, viewer.newSpaceNode(4), differentNode }));
		}
		else
		{
			root = theme.decorate(imageTag, viewer, node);
			sameRoot = theme.decorate(imageTag, viewer, sameNode);
			differentRoot = theme.decorate(imageTag, viewer, differentNode);
		}
		// The format is read once here; later theme changes do not reach this instance.
		methodFormat = theme.getSpec().getMethodFormat();
		otherText = viewer.newTextNode();
		// Starts with no action; getRenderer sets the runnable each time it returns this link.
		lineNrLink = viewer.newLinkNode(null, LinkType.CTRL_AND_HOVER_ACTIVE, otherText);
		// Decorates the bare otherText, not the link, for the summary renderers.
		otherRoot = theme.decorate(imageTag, viewer, otherText);
		methodOnlyRoot = theme.decorate(imageTag, viewer, methodText);
	}

	/**
	 * getRenderer asserts a non-null result, while getNrSkippedMethodsAndLines accepts null and
	 * counts such an entry as a method.
	 */
	protected abstract MethodLocation getLocation(ProviderEntry entry);

	/**
	 * Null means no explicit receiver; callers then fall back to the method's declaring class.
	 */
	protected abstract ClassObject getReceiver(ProviderEntry entry);
	
	/**
	 * Fills the texts used by root with long sample strings so the caller can measure the widest
	 * likely row. Only short texts are set, and the same or different nodes are left untouched
	 * because root does not use them.
	 */
	public RendererNode getMaximumVersion(EntryContext context)
	{
		packageText.setText("aquiet.extensive.package.name.we.seldom.see.out.there.");
		classText.setText("AClassNameOfAn$InnerClassThisIs");
		methodText.setText("aLengthyMethodName");
		modificationLabelText.setText("#1234_Old");
		signatureText.setShortText("(Aboringsignaturebutwithalotofcharactersinitsoitsquietlong)");
		returnTypeText.setShortText("a.quiet.extensive.package.name.we.seldom.see.out.there.");
		return root;
	}
	
	/**
	 * Same as getMaximumVersion, but with short samples and an empty label, giving the narrowest
	 * typical row.
	 */
	public RendererNode getMinimumVersion(EntryContext context)
	{
		packageText.setText("a.small.package.");
		classText.setText("ANormalClass.");
		methodText.setText("theMethodName");
		modificationLabelText.setText("");
		signatureText.setShortText("()");
		returnTypeText.setShortText("void");
		return root;
	}

	/**
	 * The checks run in a fixed order: NormalMethodPers entries, then no stack, then inlined away,
	 * then line entries, and only then a full method row.
	 */
	public RendererNode getRenderer(final ProviderEntry entry, final EntryContext context)
	{
		if (entry instanceof NormalMethodPers)
			return getRenderer((NormalMethodPers) entry);
		final MethodLocation location = getLocation(entry);
		assert location != null;
		if (location.isNoStack())
		{
			methodText.setText(I18n.___2("<no stack>"));
			return methodOnlyRoot;
		}
		if (location.isInlinedAway())
		{
			methodText.setText(I18n.___2("<inlined away>"));
			return methodOnlyRoot;
		}
		// A non-zero line number marks a line entry. The shared link is returned with a new
		// runnable, so clicking it reports the entry and location captured in this call.
		if (location.getLineNumber() != 0)
		{
			otherText.setText("line " + location.getLineNumber());
			lineNrLink.setRunnable(new Runnable()
			{
				public void run()
				{
					notifyEntryLinkFollowed(entry, location);
				}
			});
			return lineNrLink;
		}
		ClassObject receiver = getReceiver(entry);
		MethodObject method = location.getMethod();
		boolean hasExplicitReceiver = receiver != null;
		// Without an explicit receiver the declaring class supplies the package and class texts.
		receiver = receiver == null ? method.getMethodClass() : receiver;
		String packageName = receiver.getPackageName();
		String className = receiver.getName() + ".";
		String methodName = method.getName();
		String signatureName = getSignature(method);
		String returnTypeName = getReturnType(method);
		// The dot is added only for a non-empty package, so a class in the default package has no
		// leading dot. For example "java.util" gives "java.util." before "HashMap.".
		if (packageName.length() > 0)
			packageName = packageName + ".";
		methodText.setText(methodName);
		// The label node is shared with the NormalMethodPers path, which may have set a label, so
		// it is cleared here.
		modificationLabelText.setText("");
		signatureText.setShortText("(" + signatureName + ")");
		// The long text always holds the full signature, whatever shortening the short text uses.
		signatureText.setLongText("(" + method.getSignature() + ")");
		returnTypeText.setShortText(returnTypeName);
		returnTypeText.setLongText(method.getReturnType());
		setMethodType(method, entry, context);
		// An explicit receiver equal to the declaring class gives sameRoot, any other explicit
		// receiver gives differentRoot, and no receiver gives root.
		if (hasExplicitReceiver)
		{
			if (receiver.equals(method.getMethodClass()))
			{
				samePackageText.setText(packageName);
				sameClassText.setText(className);
				return sameRoot;
			}
			differentPackageText.setText(packageName);
			differentClassText.setText(className);
			return differentRoot;
		}
		packageText.setText(packageName);
		classText.setText(className);
		return root;
	}
	
	/**
	 * Handles entries that carry their own names and modifiers. It never yields a line link, takes
	 * the modification label from the entry, and always returns root.
	 */
	private RendererNode getRenderer(final NormalMethodPers method)
	{
		if (method.isNoStack())
		{
			methodText.setText(I18n.___2("<no stack>"));
			return methodOnlyRoot;
		}
		if (method.isInlinedAway())
		{
			methodText.setText(I18n.___2("<inlined away>"));
			return methodOnlyRoot;
		}
	
		String packageName = method.getPackageName();
		String className = method.getClassName() + ".";
		String methodName = method.getName();
		// Same choice as getSignature and getReturnType, applied to the entry's own strings.
		String signatureName = methodFormat.hasShortSignature() ?
				getShortVersion(method.getSignature()) : method.getSignature();
		String returnTypeName = methodFormat.hasShortReturnType() ?
				getShortVersion(method.getReturnType()) : (methodFormat.showReturnType() ?
						method.getReturnType() : "");
		if (packageName.length() > 0)
			packageName = packageName + ".";
		// A null label is shown as empty text rather than passed on.
		String label = method.getModificationLabel();
		if (label == null)
			label = "";
		packageText.setText(packageName);
		classText.setText(className);
		methodText.setText(methodName);
		modificationLabelText.setText(label);
		signatureText.setShortText("(" + signatureName + ")");
		signatureText.setLongText("(" + method.getSignature() + ")");
		returnTypeText.setShortText(returnTypeName);
		returnTypeText.setLongText(method.getReturnType());
		setMethodType(method);
		return root;
	}
	
	/**
	 * Gives the short form only when the format asks for it; otherwise the full signature.
	 */
	private String getSignature(MethodObject method)
	{
		if (methodFormat.hasShortSignature())
			return getShortVersion(method.getSignature());
		else
			return method.getSignature();
	}
	
	/**
	 * The short setting is checked first, so a shortened return type is shown even when
	 * showReturnType is false. Without either setting the text is empty.
	 */
	private String getReturnType(MethodObject method)
	{
		if (methodFormat.hasShortReturnType())
			return getShortVersion(method.getReturnType());
		else
			return methodFormat.showReturnType() ? method.getReturnType() : "";
	}

	/**
	 * Counts come back as {methods, lines}. If one count is zero only the other is named: {0,4}
	 * gives the "4 other lines" form, and {3,1} gives "3 other methods, 1 other line". With both
	 * zero, or an empty array, the lines branch is taken.
	 */
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context)
	{
		int[] skippedCounts = getNrSkippedMethodsAndLines(entries);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("{0} other line", "{0} other lines", skippedCounts[1], 
					skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("{0} other method", "{0} other methods", skippedCounts[0], 
					skippedCounts[0]);
		else
			result = I18n.__("sequence of two elements", "{0}, {1}", 
					I18n._n("{0} other method", "{0} other methods", skippedCounts[0], 
							skippedCounts[0]),
					I18n._n("{0} other line", "{0} other lines", skippedCounts[1], 
							skippedCounts[1]));
		// Overwrites the text that lineNrLink also shows.
		otherText.setText(result);
		return otherRoot;
	}

	/**
	 * Index 0 counts method entries and index 1 counts line entries. A NormalMethodPers counts as
	 * a line. Any other entry counts as a method when its location is null or its line number is
	 * zero.
	 */
	private int[] getNrSkippedMethodsAndLines(ProviderEntry[] entries)
	{
		int[] skippedCounts = new int[] { 0, 0 };
		for (ProviderEntry entry : entries)
		{
			if (entry instanceof NormalMethodPers)
				skippedCounts[1] += 1;
			else
			{
				MethodLocation location = getLocation(entry);
				if (location == null || location.getLineNumber() == 0)
					skippedCounts[0] += 1;
				else
					skippedCounts[1] += 1;
			}
		}
		return skippedCounts;
	}

	/**
	 * Same composition as getRendererForOtherChildren, with "skipped" wording.
	 */
	public RendererNode getRendererForSkippedChildren(ProviderEntry[] skippedChildren,
			EntryContext context)
	{
		int[] skippedCounts = getNrSkippedMethodsAndLines(skippedChildren);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("{0} skipped line", "{0} skipped lines", skippedCounts[1], 
					skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("{0} skipped method", "{0} skipped methods", skippedCounts[0], 
					skippedCounts[0]);
		else
			result = I18n.__("sequence of two elements", "{0}, {1}", 
					I18n._n("{0} skipped method", "{0} skipped methods", skippedCounts[0], 
							skippedCounts[0]),
					I18n._n("{0} skipped line", "{0} skipped lines", skippedCounts[1], 
							skippedCounts[1]));
		otherText.setText(result);
		return otherRoot;
	}

	/**
	 * Returns otherText itself rather than otherRoot, so no image-tag decoration is applied.
	 */
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context)
	{
		int[] skippedCounts = getNrSkippedMethodsAndLines(entries);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]);
		else
			result = I18n.__("sequence of two elements", "{0}, {1}", 
					I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]),
					I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]));
		otherText.setText(result);
		return otherText;
	}

	/**
	 * Unlike getRenderer, inlined-away locations get no special text. Generated-class text, when
	 * present, follows on a new line.
	 */
	public String getToolTip(ProviderEntry entry, EntryContext context)
	{
		if (entry instanceof NormalMethodPers)
			return getToolTip((NormalMethodPers) entry);
		
		MethodLocation location = getLocation(entry);
		if (location.isNoStack())
			return I18n.___2("Represents activities without having a stack trace");
		// Without a receiver, a traced method gets a note about the parameter trace instead of
		// generated-class text.
		ClassObject receiver = getReceiver(entry);
		if (receiver == null)
		{
			if (context.isTraceMethod(location.getMethod()))
				return I18n.___3("{0} (a method parameter trace covers this)", 
						location.getMethod().getFullName());
			String info = NormalClassRenderer.getGeneratedClassText(location.getMethod().getMethodClass());
			return location.getMethod().getFullName() + (info != null ? "\n" + info : "");
		}
		String info = NormalClassRenderer.getGeneratedClassText(location.getMethod().getMethodClass());
		// A receiver equal to the declaring class is not named again; any other receiver is added
		// as "called on class".
		if (location.getMethod().getMethodClass().equals(receiver))
			return location.getMethod().getFullName() + (info != null ? "\n" + info : "");
		return location.getMethod().getFullName() + " called on class " + receiver.getFullName() + (info != null ? "\n" + info : "");
	}
	
	/**
	 * A non-null modification label, even an empty one, adds the note about several methods
	 * sharing one name.
	 */
	private String getToolTip(final NormalMethodPers method)
	{
		if (method.isNoStack())
			return I18n.___2("Represents activities without having a stack trace");
		StringBuilder result = new StringBuilder(method.getFullName());
		String label = method.getModificationLabel();
		if (label == null)
			return result.toString();
		result.append("\n");
		result.append(I18n.___2("This is one of multiple methods with the same name."));
		return result.toString();
	}

	/**
	 * The text depends only on the expanded flag; entry and context are not used.
	 */
	public String getToolTip(ProviderEntry entry, EntryContext context, boolean expanded)
	{
		if (expanded)
			return I18n.___2("Click to hide line numbers");
		return I18n.___2("Click to show line numbers");
	}
	
	/**
	 * A pluralised header, whose translated string ends in a blank line, is followed by the names
	 * built by getEntryNames.
	 */
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context)
	{
		int[] skippedCounts = getNrSkippedMethodsAndLines(entries);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("{0} line which is considered irrelevant:\n\n", 
					"{0} lines which are considered irrelevant:\n\n", skippedCounts[1], 
					skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("{0} method which is considered irrelevant:\n\n", 
					"{0} methods which are considered irrelevant:\n\n", skippedCounts[0], 
					skippedCounts[0]);
		else
			result = I18n.__("ex.: 3 methods and 1 line which are considerred irrelevant", 
					"{0} and {1} which are considered irrelevant:\n\n", 
					I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]),
					I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]));
		return result + getEntryNames(entries, "", context);
	}
	
	/**
	 * Joins both counts with "and" instead of the comma used in getRendererForCombinedItems.
	 */
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context)
	{
		int[] skippedCounts = getNrSkippedMethodsAndLines(entries);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]);
		else
			result = I18n.__("sequence of two elements", "{0} and {1}", 
					I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]),
					I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]));
		return result;
	}

	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context,
			boolean expanded)
	{
		// Only the collapsed state is expected, since the text offers to show the entries.
		assert (!expanded);
		int[] skippedCounts = getNrSkippedMethodsAndLines(entries);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("Show the {0} line which is considered irrelevant.", 
					"Show the {0} lines which are considered irrelevant.", skippedCounts[1], 
					skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("Show the {0} method which is considered irrelevant.", 
					"Show the {0} methods which are considered irrelevant.", skippedCounts[0], 
					skippedCounts[0]);
		else
			result = I18n.__("ex.: Show the 3 methods and 1 line which are considered irrelevant.", 
					"Show the {0} and {1} which are considered irrelevant.", 
					I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]),
					I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]));
		return result;
	}
	
	/**
	 * Same header rules as getToolTipForOtherChildren, worded for skipped entries and followed by
	 * their names.
	 */
	public String getToolTipForSkippedChildren(ProviderEntry[] skippedChildren, EntryContext context)
	{
		int[] skippedCounts = getNrSkippedMethodsAndLines(skippedChildren);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("{0} line which is skipped:\n\n", "{0} lines which are skipped:\n\n", skippedCounts[1], 
					skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("{0} method which is skipped:\n\n", "{0} methods which are skipped:\n\n", skippedCounts[0], 
					skippedCounts[0]);
		else
			result = I18n.__("ex.: 3 methods and 1 line which are skipped", "{0} and {1} which are skipped:\n\n", 
					I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]),
					I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]));
		return result + getEntryNames(skippedChildren, "", context);
	}

	public String getToolTipForSkippedChildren(ProviderEntry[] skippedChildren,
			EntryContext context, boolean expanded)
	{
		// Only the collapsed state is expected, as in the other expanded-flag variant.
		assert (!expanded); 
		int[] skippedCounts = getNrSkippedMethodsAndLines(skippedChildren);
		String result = null;
		if (skippedCounts[0] == 0)
			result = I18n._n("Show the {0} line which is skipped.", "Show the {0} lines which are skipped.", skippedCounts[1], 
					skippedCounts[1]);
		else if (skippedCounts[1] == 0)
			result = I18n._n("Show the {0} method which is skipped.", "Show the {0} methods which are skipped.", skippedCounts[0], 
					skippedCounts[0]);
		else
			result = I18n.__("ex.: Show the 3 methods and 1 line which are skipped", "Show the {0} and {1} which are skipped:\n\n", 
					I18n._n("{0} method", "{0} methods", skippedCounts[0], skippedCounts[0]),
					I18n._n("{0} line", "{0} lines", skippedCounts[1], skippedCounts[1]));
		return result;
	}
	
	/**
	 * Line entries give "line N". Without a receiver the method's full name is used; otherwise the
	 * name is built from the receiver's full name, the method signature and the return type.
	 */
	protected String getEntryName(ProviderEntry entry, EntryContext contexts)
	{
		if (entry instanceof NormalMethodPers)
			return ((NormalMethodPers)entry).getFullName();
		else
		{
			MethodLocation location = getLocation(entry);
			ClassObject receiver = getReceiver(entry);
			if (location.getLineNumber() != 0)
				return I18n.___3("line {0}", location.getLineNumber());
			MethodObject method = location.getMethod();
			if( receiver == null )
			{
				return method.getFullName();
			}
			else
			{
				return receiver.getFullName() + "(" + method.getSignature() + ")" + method.getReturnType();
			}
		}
	}
	
	/**
	 * Splits on commas and keeps each part after its last dot. Trace for "java.lang.String,int":
	 * the comma is at 16, the last dot before it is at 9, so "String" is kept. The next part, 17
	 * to 20, has no dot after 17, so "int" is kept whole, giving "String, int".
	 */
	private static String getShortVersion(String longVersion)
	{
		if (longVersion.length() < 1)
			return longVersion;
		StringBuffer result = new StringBuffer();
		// Stops when index reaches the length exactly; stepping past each comma keeps the index
		// within range.
		for (int index = 0; index != longVersion.length();)
		{
			int newIndex = longVersion.indexOf(',', index);
			if (newIndex == -1)
				newIndex = longVersion.length();
			int startIndex = longVersion.lastIndexOf('.', newIndex) + 1;
			// A dot found at or before index lies in an earlier part, so the current part has no
			// package prefix and is copied whole.
			if (startIndex <= index)
				result.append(longVersion.substring(index, newIndex));
			else
				result.append(longVersion.substring(startIndex, newIndex));
			if (newIndex != longVersion.length())
			{
				result.append(", ");
				newIndex++;
			}
			index = newIndex;
		}
		return result.toString(); 
	}
	
	/**
	 * Builds the overlay indices: one access slot, then at most one static, final or combined
	 * slot, then native, traced and profiling flags. For example a public static method in a final
	 * class that is traced gives {0, 7, 9}.
	 */
	private void setMethodType(MethodObject method, ProviderEntry entry, EntryContext context)
	{
		int typeIndex;
		// Access flags count only when the session reports extra method attributes; otherwise the
		// unknown icon is shown.
		if (method.getSession().getCapabilities().hasAdditionalMethodAttributes())
		{
			if (method.isPublic())
				typeIndex = PUBLIC_INDEX;
			else if (method.isProtected())
				typeIndex = PROTECTED_INDEX;
			else if (method.isPrivate())
				typeIndex = PRIVATE_INDEX;
			else
			{
				assert method.isPackagePrivate();
				typeIndex = PACKAGE_PRIVATE_INDEX;
			}
		}
		else
			typeIndex = UNKNOWN;
		boolean isStatic = method.isStatic();
		// A method of a final class is treated as final for the icon.
		boolean isFinal = method.isFinal() || method.getMethodClass().isFinal();
		boolean isNative = method.isNative();
		boolean isMPT = context.isTraceMethod(method);
		boolean isProfiling = method.isProfilingMethod();
		
		// The array size must match the slots written below, which the assertion after them
		// checks.
		int nrOfIndices = 1 + ((isStatic || isFinal) ? 1 : 0) + (isNative ? 1 : 0) + (isMPT ? 1 : 0) +
				(isProfiling ? 1 : 0);
		int[] indices = new int[nrOfIndices];
		indices[0] = typeIndex;
		int pos = 1;
		if ((isStatic) && (isFinal))
			indices[pos++] = STATIC_FINAL_INDEX;
		else if (isStatic)
			indices[pos++] = STATIC_INDEX;
		else if (isFinal)
			indices[pos++] = FINAL_INDEX;
		if (isNative)
			indices[pos++] = NATIVE_INDEX;
		if (isMPT)
			indices[pos++] = MPT_INDEX;
		if (isProfiling)
			indices[pos++] = PROFILING_INDEX;
		assert (pos == indices.length);
		methodType.setIndices(indices);
	}

	/**
	 * Works like the MethodObject variant but has no traced or profiling flags, ignores class
	 * finality, and falls back to the unknown icon.
	 */
	private void setMethodType(NormalMethodPers method)
	{
		int typeIndex = UNKNOWN;
		if (method.isPublic())
			typeIndex = PUBLIC_INDEX;
		else if (method.isProtected())
			typeIndex = PROTECTED_INDEX;
		else if (method.isPrivate())
			typeIndex = PRIVATE_INDEX;
		else if (method.isPackagePrivate())
			typeIndex = PACKAGE_PRIVATE_INDEX;
		else
			assert method.isUnknownType() : "Illegal method type";
		boolean isStatic = method.isStatic();
		boolean isFinal = method.isFinal();
		boolean isNative = method.isNative();
		
		int nrOfIndices = 1 + ((isStatic || isFinal) ? 1 : 0) + (isNative ? 1 : 0);
		int[] indices = new int[nrOfIndices];
		indices[0] = typeIndex;
		int pos = 1;
		if ((isStatic) && (isFinal))
			indices[pos++] = STATIC_FINAL_INDEX;
		else if (isStatic)
			indices[pos++] = STATIC_INDEX;
		else if (isFinal)
			indices[pos++] = FINAL_INDEX;
		if (isNative)
			indices[pos++] = NATIVE_INDEX;
		assert (pos == indices.length);
		methodType.setIndices(indices);
	}
}
