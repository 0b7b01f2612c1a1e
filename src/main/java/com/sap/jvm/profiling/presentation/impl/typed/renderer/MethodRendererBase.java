/*
 * Renders profiled method entries as themed trees of text and icon nodes, and turns groups of
 * entries into counted summaries for nodes and tooltips. The constructor builds one fixed set of
 * text nodes and several roots that share them. Each render call overwrites those texts and
 * returns the matching root, so a returned node shows the right content only until the next call
 * on this renderer. Subclasses supply the location and optional receiver of an entry.
 * NormalMethodPers entries take a separate path that reads names and modifiers from the entry
 * itself. Group methods count entries as methods or lines and pick singular, plural or mixed
 * wording.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.MethodFormat;
import com.sap.jvm.profiling.presentation.typed.MethodIconFormat;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNodeUtils;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;

/**
 * Subclasses implement getLocation and getReceiver. Every other method here builds its output from
 * those two values and from the shared nodes made in the constructor.
 */
public abstract class MethodRendererBase extends MultiEntryRendererBase {
	/**
	 * Root that styles package and class with the plain tags. It is returned when there is no
	 * explicit receiver, for NormalMethodPers entries, and by the minimum and maximum versions.
	 */
	protected final RendererNode root;
	/**
	 * One text node shared by the line-number link, otherRoot and the combined-items node, so
	 * whichever method set it last decides its text.
	 */
	protected final TextNode otherText;
	// tags
	public final static String PACKAGE_TAG="MethodObj.package";
	public final static String SAME_PACKAGE_TAG="MethodObj.package.same";
	public final static String DIFFERENT_PACKAGE_TAG="MethodObj.package.different";
	public final static String CLASS_TAG="MethodObj.class";
	public final static String SAME_CLASS_TAG="MethodObj.class.same";
	public final static String DIFFERENT_CLASS_TAG="MethodObj.class.different";
	public final static String METHOD_TAG="MethodObj.method";
	public final static String MODIFICATION_LABEL_TAG="MethodObj.label";
	public final static String SIGNATURE_TAG="MethodObj.signature";
	public final static String RETURN_TYPE_TAG="MethodObj.returnType";
	// indices of icons
	public final static int PUBLIC_INDEX=0;
	public final static int PROTECTED_INDEX=1;
	public final static int PRIVATE_INDEX=2;
	public final static int PACKAGE_PRIVATE_INDEX=3;
	// visibility of the method can not be determined
	public final static int UNKNOWN=4;
	public final static int STATIC_INDEX=5;
	public final static int FINAL_INDEX=6;
	/**
	 * Used in place of both STATIC_INDEX and FINAL_INDEX, so at most one of those three decorators
	 * is ever set.
	 */
	public final static int STATIC_FINAL_INDEX=7; // static and final at once
	public final static int NATIVE_INDEX=8;
	public final static int MPT_INDEX=9;
	public final static int PROFILING_INDEX=10;
	private final TextNode packageText;
	private final TextNode samePackageText;
	private final TextNode differentPackageText;
	private final TextNode classText;
	private final TextNode sameClassText;
	private final TextNode differentClassText;
	private final TextNode methodText;
	private final TextNode modificationLabelText;
	/**
	 * Root that shows only methodText. It is used for the no-stack and inlined-away placeholders,
	 * so stale package or class text never shows.
	 */
	private final RendererNode methodOnlyRoot;
	/**
	 * Holds both a short text, which follows methodFormat, and a long text, which is always the
	 * full signature.
	 */
	private final LongAndShortTextNode signatureText;
	private final LongAndShortTextNode returnTypeText;
	private final RendererNode sameRoot;
	private final RendererNode differentRoot;
	/**
	 * Link around otherText whose data is the MethodLocation of the last entry that had a line
	 * number.
	 */
	private final LinkNode<?> lineNrLink;
	private final RendererNode otherRoot;
	private final MethodFormat methodFormat;
	/**
	 * Overlay icon whose indices are replaced on every method render. It is created with no
	 * indices set.
	 */
	private final OverlayImageNode methodType;
	
	/**
	 * imageTag decorates every root built here, so the theme can add the same leading image to all
	 * of them.
	 */
	public MethodRendererBase(ModelViewer viewer,String imageTag,RendererThemeImpl theme) {
		super(viewer, theme);
		this.packageText=viewer.newTextNode(null);
		this.samePackageText=viewer.newTextNode(null);
		this.differentPackageText=viewer.newTextNode(null);
		this.classText=viewer.newTextNode(null);
		this.sameClassText=viewer.newTextNode(null);
		this.differentClassText=viewer.newTextNode(null);
		this.methodText=viewer.newTextNode(null);
		this.modificationLabelText=viewer.newTextNode(null);
		this.signatureText=viewer.newLongAndShortTextNode();
		this.returnTypeText=viewer.newLongAndShortTextNode();
		this.methodType=viewer.newOverlayImageNode(new URI[] {
			ImageRepository.getImageURI("decorators/method_public.gif"),
			ImageRepository.getImageURI("decorators/method_protected.gif"),
			ImageRepository.getImageURI("decorators/method_private.gif"),
			ImageRepository.getImageURI("decorators/method_package_private.gif"),
			ImageRepository.getImageURI("decorators/method_unknown.gif"),
			ImageRepository.getImageURI("decorators/dec_static.gif"),
			ImageRepository.getImageURI("decorators/dec_final.gif"),
			ImageRepository.getImageURI("decorators/dec_static_final.png"),
			ImageRepository.getImageURI("decorators/dec_native.gif"),
			ImageRepository.getImageURI("decorators/dec_mpt.gif"),
			ImageRepository.getImageURI("decorators/dec_profiling.gif")
		}, new int[0], "");
		RendererNode packageNode=viewer.newAlignNode(1,theme.decorate(PACKAGE_TAG,viewer,this.packageText));
		RendererNode samePackageNode=viewer.newAlignNode(1,theme.decorate(SAME_PACKAGE_TAG,viewer,this.samePackageText));
		RendererNode differentPackageNode=viewer.newAlignNode(1,theme.decorate(DIFFERENT_PACKAGE_TAG,viewer,this.differentPackageText));
		RendererNode classNode=viewer.newAlignNode(1,theme.decorate(CLASS_TAG,viewer,this.classText));
		RendererNode sameClassNode=viewer.newAlignNode(1,theme.decorate(SAME_CLASS_TAG,viewer,this.sameClassText));
		RendererNode differentClassNode=viewer.newAlignNode(1,theme.decorate(DIFFERENT_CLASS_TAG,viewer,this.differentClassText));
		RendererNode methodNode=viewer.newAlignNode(1,theme.decorate(METHOD_TAG,viewer,this.methodText));
		RendererNode labelNode=viewer.newAlignNode(1,theme.decorate(MODIFICATION_LABEL_TAG,viewer,this.modificationLabelText));
		RendererNode signatureNode=viewer.newAlignNode(-1,theme.decorate(SIGNATURE_TAG,viewer,this.signatureText));
		RendererNode returnTypeNode=viewer.newAlignNode(-1,theme.decorate(RETURN_TYPE_TAG,viewer,this.returnTypeText));
		// The three trees differ only in their package and class nodes. The method, label,
		// signature and return-type nodes are the same instances, so setting methodText once
		// updates whichever tree is returned. All three use the same child order array.
		RendererNode node=viewer.newOrderedMultiChildNode(new int[] { 2,1,0,3,4,5 },new RendererNode[] { packageNode,classNode,methodNode,labelNode,signatureNode,returnTypeNode });
		RendererNode sameNode=viewer.newOrderedMultiChildNode(new int[] { 2,1,0,3,4,5 },new RendererNode[] { samePackageNode,sameClassNode,methodNode,labelNode,signatureNode,returnTypeNode });
		RendererNode differentNode=viewer.newOrderedMultiChildNode(new int[] { 2,1,0,3,4,5 },new RendererNode[] { differentPackageNode,differentClassNode,methodNode,labelNode,signatureNode,returnTypeNode });
		// The decorated node is built once only to test whether the theme starts it with an image,
		// and that result is then dropped.
		MethodIconFormat iconFormat=theme.getSpec().getMethodIconFormat();
		boolean firstIsIcon=RendererNodeUtils.firstIsImage(theme.decorate(imageTag,viewer,node));
		// No method-type icon is added when the format is not ALWAYS and is either not
		// IF_ONLY_ICON or the theme already starts with an image. So ALWAYS always adds it,
		// IF_ONLY_ICON adds it only when the theme starts without an image, and any other format
		// never adds it.
		if (iconFormat!=MethodIconFormat.ALWAYS && (iconFormat!=MethodIconFormat.IF_ONLY_ICON || firstIsIcon)) {
			root=theme.decorate(imageTag,viewer,node);
			sameRoot=theme.decorate(imageTag,viewer,sameNode);
			differentRoot=theme.decorate(imageTag,viewer,differentNode);
		} else {
			// The icon is placed before the text with a four-unit space node between them.
			root=theme.decorate(imageTag,viewer,viewer.newMultiChildNode(this.methodType,viewer.newSpaceNode(4),node));
			sameRoot=theme.decorate(imageTag,viewer,viewer.newMultiChildNode(this.methodType,viewer.newSpaceNode(4),sameNode));
			differentRoot=theme.decorate(imageTag,viewer,viewer.newMultiChildNode(this.methodType,viewer.newSpaceNode(4),differentNode));
		}
		// Read once here; the short-signature and return-type choices in later renders come from
		// this stored value.
		this.methodFormat=theme.getSpec().getMethodFormat();
		this.otherText=viewer.newTextNode(null);
		// The line-number link wraps the shared otherText, so setting "line N" also changes what
		// otherRoot displays.
		this.lineNrLink=viewer.newLinkNode(null,LinkType.CTRL_AND_HOVER_ACTIVE,this.otherText);
		this.otherRoot=theme.decorate(imageTag,viewer,this.otherText);
		// Decorates the same methodText instance that sits inside the full trees.
		this.methodOnlyRoot=theme.decorate(imageTag,viewer,this.methodText);
	}
	
	/**
	 * Must not return null for entries passed to getRenderer or getToolTip.
	 * getNrSkippedMethodsAndLines counts a null location as a method.
	 */
	protected abstract MethodLocation getLocation(ProviderEntry entry);
	
	/**
	 * Null means no explicit receiver, and the method's declaring class is shown instead.
	 */
	protected abstract ClassObject getReceiver(ProviderEntry entry);

	/**
	 * Fills the shared nodes with long sample texts so the caller can measure the widest layout.
	 * These texts stay in the nodes until the next render call.
	 */
	public RendererNode getMaximumVersion(RendererInfo info,EntryContext contexts,ColumnContext columnContext) {
		this.packageText.setText("aquiet.extensive.package.name.we.seldom.see.out.there.");
		this.classText.setText("AClassNameOfAn$InnerClassThisIs");
		this.methodText.setText("aLengthyMethodName");
		this.modificationLabelText.setText("#1234_Old");
		this.signatureText.setShortText("(Aboringsignaturebutwithalotofcharactersinitsoitsquietlong)");
		this.returnTypeText.setShortText("a.quiet.extensive.package.name.we.seldom.see.out.there.");
		return this.root;
	}
	
	/**
	 * Short sample texts with an empty label, for measuring the narrowest layout of the plain
	 * root.
	 */
	@Override
	public RendererNode getMinimumVersion(RendererInfo info,EntryContext contexts,ColumnContext columnContext) {
		this.packageText.setText("a.small.package.");
		this.classText.setText("ANormalClass.");
		this.methodText.setText("theMethodName");
		this.modificationLabelText.setText("");
		this.signatureText.setShortText("()");
		this.returnTypeText.setShortText("void");
		return this.root;
	}
	public RendererNode getRenderer(ProviderEntry entry,EntryContext contexts,ColumnContext columnContext) {
		// Set only for StackFrameEntry, so a located stack frame still shows its method rather
		// than only its line.
		boolean appendLineNr=false;
		if (entry instanceof NormalMethodPers) {
			return getRenderer((NormalMethodPers)entry);
		} else if (entry instanceof StackFrameEntry) {
			appendLineNr=true;
		}
		MethodLocation location=getLocation(entry);
		assert location!=null;
		if (location.isNoStack()) {
			this.methodText.setText(I18n.___2("<no stack>"));
			return this.methodOnlyRoot;
		} else if (location.isInlinedAway()) {
			this.methodText.setText(I18n.___2("<inlined away>"));
			return this.methodOnlyRoot;
		}
		if (location.getLineNumber()!=0) {
			this.otherText.setText("line "+location.getLineNumber());
			this.lineNrLink.setData(location);
			if (!appendLineNr) return this.lineNrLink;
		}
		ClassObject receiver=getReceiver(entry);
		MethodObject method=location.getMethod();
		boolean hasExplicitReceiver=(receiver!=null);
		// Without an explicit receiver the declaring class supplies package and class names.
		// hasExplicitReceiver keeps the original choice for picking the root later.
		receiver=(receiver==null ? method.getMethodClass() : receiver);
		String packageName=receiver.getPackageName();
		// The trailing dot joins class and method without a separator node, as in "Foo.bar".
		String className=receiver.getName()+".";
		String methodName=method.getName();
		String signatureName=getSignature(method);
		String returnTypeName=getReturnType(method);
		// A dot is added only to a non-empty package, so a class in the default package shows
		// "Foo.bar" and not ".Foo.bar".
		packageName=(packageName.length()>0 ? packageName+"." : packageName);
		this.methodText.setText(methodName);
		// Cleared because the label node is shared with the NormalMethodPers path, which may have
		// set a label earlier.
		this.modificationLabelText.setText("");
		this.signatureText.setShortText("("+signatureName+")");
		this.signatureText.setLongText("("+method.getSignature()+")");
		this.returnTypeText.setShortText(returnTypeName);
		this.returnTypeText.setLongText(method.getReturnType());
		// The icon node is shared by all trees, so it must be set before any of them is returned.
		setMethodType(method,entry,contexts);
		// Equal classes use the same tags and unequal ones the different tags, so the theme can
		// mark a call made through a subclass or other receiver.
		if (hasExplicitReceiver) {
			if (receiver.equals(method.getMethodClass())) {
				// receiver is the declaring class
				this.samePackageText.setText(packageName);
				this.sameClassText.setText(className);
				return this.sameRoot;
			} else {
				this.differentPackageText.setText(packageName);
				this.differentClassText.setText(className);
				return this.differentRoot;
			}
		} else {
			this.packageText.setText(packageName);
			this.classText.setText(className);
			return this.root;
		}
	}
	
	/**
	 * Uses the names, modifiers and modification label stored in the entry. It always returns root
	 * and sets no MPT or profiling decorator because it has no context.
	 */
	private RendererNode getRenderer(NormalMethodPers method) {
		if (method.isNoStack()) {
			this.methodText.setText(I18n.___2("<no stack>"));
			return this.methodOnlyRoot;
		} else if (method.isInlinedAway()) {
			this.methodText.setText(I18n.___2("<inlined away>"));
			return this.methodOnlyRoot;
		}
		String packageName=method.getPackageName();
		String className=method.getClassName()+".";
		String methodName=method.getName();
		// Same rule as getSignature and getReturnType, applied to the strings held by the entry.
		String signatureName=(this.methodFormat.hasShortSignature() 
				? getShortVersion(method.getSignature()) : method.getSignature());
		String returnTypeName=(this.methodFormat.hasShortReturnType() 
				? getShortVersion(method.getReturnType()) : this.methodFormat.showReturnType() 
				? method.getReturnType(): "");
		packageName=(packageName.length()>0 ? packageName+"." : packageName);
		String label=method.getModificationLabel();
		// A missing label becomes an empty string so the label node shows nothing.
		label=(label==null ? "" : label);
		this.packageText.setText(packageName);
		this.classText.setText(className);
		this.methodText.setText(methodName);
		this.modificationLabelText.setText(label);
		this.signatureText.setShortText("("+signatureName+")");
		this.signatureText.setLongText("("+method.getSignature()+")");
		this.returnTypeText.setShortText(returnTypeName);
		this.returnTypeText.setLongText(method.getReturnType());
		setMethodType(method);
		return this.root;
	}
	
	private String getSignature(MethodObject method) {
		if (this.methodFormat.hasShortSignature()) return getShortVersion(method.getSignature());

		return method.getSignature();
	}
	
	/**
	 * The short flag wins over showReturnType. With a short return type the type is shown even if
	 * showReturnType is false; otherwise it is full or empty.
	 */
	private String getReturnType(MethodObject method) {
		if (this.methodFormat.hasShortReturnType()) return getShortVersion(method.getReturnType());
		return (this.methodFormat.showReturnType() ? method.getReturnType() : "");
	}
	
	/**
	 * Returns null when every item is null, and also for an empty array since 0 equals its length.
	 * Otherwise otherRoot shows lines only, methods only or both. For example, one entry with no
	 * line plus two with lines gives counts 1 and 2 and the two-part pattern.
	 */
	public RendererNode getRendererForOtherChildren(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext) {
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		if (skippedMethodsAndLines[2]==items.length) return null;
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("{0} other line","{0} other lines",skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("{0} other method","{0} other methods",skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			// In the mixed case each part picks its plural form through _n, then formatText fills
			// in the count, and the two parts are joined by the two-element pattern.
			result=I18n.__("sequence of two elements","{0}, {1}",
					formatText(I18n._n("{0} other method","{0} other methods",skippedMethodsAndLines[0]),
							skippedMethodsAndLines[0]),
					formatText(I18n._n("{0} other line","{0} other lines",skippedMethodsAndLines[1]),
							skippedMethodsAndLines[1])
			);
		}
		this.otherText.setText(result);
		return this.otherRoot;
	}
	
	/**
	 * Counts the given entries: index 0 holds the number of methods,
	 * index 1 the number of lines and index 2 the number of null entries
	 * (null entries and NormalMethodPers entries are also counted as lines).
	 */
	private int[] getNrSkippedMethodsAndLines(ProviderEntry[] items) {
		int[] result={ 0, 0, 0 };
		for(ProviderEntry item : items) {
			// A null entry is counted here and again as a line below, so index 2 never exceeds
			// index 1.
			if (item==null) result[2]++;
			if (item==null || item instanceof NormalMethodPers) {
				result[1]++;
			} else {
				MethodLocation location=getLocation(item);
				if (location!=null && location.getLineNumber()!=0) {
					result[1]++;
				} else {
					result[0]++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Unlike the other-children version there is no all-null check. An empty array has both counts
	 * 0 and takes the first branch, showing zero skipped lines.
	 */
	public RendererNode getRendererForSkippedChildren(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext) {
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("{0} skipped line","{0} skipped lines",skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("{0} skipped method","{0} skipped methods",skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			result=I18n.__("sequence of two elements","{0}, {1}",
					formatText(I18n._n("{0} skipped method","{0} skipped methods",skippedMethodsAndLines[0]),
							skippedMethodsAndLines[0]),
					formatText(I18n._n("{0} skipped line","{0} skipped lines",skippedMethodsAndLines[1]),
							skippedMethodsAndLines[1])
			);
		}
		this.otherText.setText(result);
		return this.otherRoot;
	}
	
	/**
	 * Same wording rules without "other" or "skipped". It returns the bare otherText node and not
	 * the decorated otherRoot.
	 */
	public RendererNode getRendererForCombinedItems(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext) {
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			result=I18n.__("sequence of two elements","{0}, {1}",
					formatText(I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0]),
							skippedMethodsAndLines[0]),
					formatText(I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1]),
							skippedMethodsAndLines[1])
			);
		}
		this.otherText.setText(result);
		return this.otherText;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry,EntryContext contexts,ColumnContext columnContext) {
		// The no-stack check comes after this dispatch, and NormalMethodPers entries get their own
		// tooltip.
		if (entry instanceof NormalMethodPers) {
			return getToolTip((NormalMethodPers)entry);
		}
		MethodLocation location=getLocation(entry);
		if (location.isNoStack()) {
			return I18n.___2("Represents activities without having a stack trace");
		}
		ClassObject receiver=getReceiver(entry);
		if (receiver==null) {
			// Without a receiver, a method covered by a method parameter trace in the context gets
			// that note in place of the generated-class text.
			if (contexts.isTraceMethod(location.getMethod())) {
				return I18n.___3("{0} (a method parameter trace covers this)",location.getMethod().getFullName());
			} else {
				// The generated-class text is added on its own line only when it is not null.
				String info=NormalClassRenderer.getGeneratedClassText(location.getMethod().getMethodClass());
				return location.getMethod().getFullName()+(info!=null ? "\n"+info : "");
			}
		} else {
			String info=NormalClassRenderer.getGeneratedClassText(location.getMethod().getMethodClass());
			// A receiver equal to the declaring class gives the same text as no receiver; only a
			// different receiver adds "called on class".
			if (location.getMethod().getMethodClass().equals(receiver)) {
				return location.getMethod().getFullName()+(info!=null ? "\n"+info : "");
			}
			return location.getMethod().getFullName()+" called on class "+receiver.getFullName()+(info!=null ? "\n"+info : "");
		}
	}
	
	private String getToolTip(NormalMethodPers method) {
		if (method.isNoStack()) {
			return I18n.___2("Represents activities without having a stack trace");
		}
		StringBuilder result=new StringBuilder(method.getFullName());
		// a modification label is present if several methods have this name.
		String label=method.getModificationLabel();
		// The label's own text is never shown here; its presence alone adds the sentence about
		// methods with the same name.
		if (label==null) return result.toString();
		result.append('\n');
		result.append(I18n.___2("This is one of multiple methods with the same name."));
		return result.toString();
	}
	
	/**
	 * Depends only on the expanded flag and ignores the entry.
	 */
	public String getToolTip(ProviderEntry entry,EntryContext contexts,ColumnContext columnContext,boolean expanded) {
		if (expanded) {
			return I18n.___2("Click to hide line numbers");
		} else {
			return I18n.___2("Click to show line numbers");
		}
	}
	
	/**
	 * Returns null in the same case as getRendererForOtherChildren. Otherwise the count heading is
	 * followed by the names that getEntryNames builds from getEntryName.
	 */
	public String getToolTipForOtherChildren(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext) {
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		if (skippedMethodsAndLines[2]==items.length) return null;
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("{0} line which is considered irrelevant:\n\n",
							"{0} lines which are considered irrelevant:\n\n",
							skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("{0} method which is considered irrelevant:\n\n",
							"{0} methods which are considered irrelevant:\n\n",
							skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			result=I18n.__("ex.: 3 methods and 1 line which are considerred irrelevant",
								"{0} and {1} which are considered irrelevant:\n\n",
								formatText(I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0]),
												skippedMethodsAndLines[0]),
								formatText(I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1]),
												skippedMethodsAndLines[1])
						);
		}
		return result+getEntryNames(items,"",contexts);
	}
	
	public String getToolTipForCombinedItems(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext) {
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			// The mixed case joins with "and" here, where the combined node text uses a comma.
			result=I18n.__("sequence of two elements","{0} and {1}",
							formatText(I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0]),
										skippedMethodsAndLines[0]),
							formatText(I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1]),
										skippedMethodsAndLines[1])
						);
		}
		return result;
	}
	
	public String getToolTipForOtherChildren(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext,boolean expanded) {
		// Only called for the collapsed state, so the text invites the user to show the hidden
		// entries.
		assert !expanded;
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		if (skippedMethodsAndLines[2]==items.length) return null;
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("Show the {0} line which is considered irrelevant.",
					"Show the {0} lines which are considered irrelevant.",
					skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("Show the {0} method which is considered irrelevant.",
					"Show the {0} methods which are considered irrelevant.",
					skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			result=I18n.__("ex.: Show the 3 methods and 1 line which are considered irrelevant.",
					"Show the {0} and {1} which are considered irrelevant.",
					formatText(I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0]),
							skippedMethodsAndLines[0]),
					formatText(I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1]),
							skippedMethodsAndLines[1])
			);
		}
		return result;
	}
	
	/**
	 * There is no all-null check here either. The heading ends in a blank line before the listed
	 * entry names.
	 */
	public String getToolTipForSkippedChildren(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext) {
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("{0} line which is skipped:\n\n",
					"{0} lines which are skipped:\n\n",
					skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("{0} method which is skipped:\n\n",
							"{0} methods which are skipped:\n\n",
							skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			result=I18n.__("ex.: 3 methods and 1 line which are skipped",
								"{0} and {1} which are skipped:\n\n",
								formatText(I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0]),
												skippedMethodsAndLines[0]),
								formatText(I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1]),
												skippedMethodsAndLines[1])
						);
		}
		return result+getEntryNames(items,"",contexts);
	}
	
	public String getToolTipForSkippedChildren(ProviderEntry[] items,EntryContext contexts,ColumnContext columnContext,boolean expanded) {
		assert !expanded;
		int[] skippedMethodsAndLines=getNrSkippedMethodsAndLines(items);
		String result=null;
		if (skippedMethodsAndLines[0]==0) {
			result=I18n._n("Show the {0} line which is skipped.",
					"Show the {0} lines which are skipped.",
					skippedMethodsAndLines[1],skippedMethodsAndLines[1]);
		} else if (skippedMethodsAndLines[1]==0) {
			result=I18n._n("Show the {0} method which is skipped.",
					"Show the {0} methods which are skipped.",
					skippedMethodsAndLines[0],skippedMethodsAndLines[0]);
		} else {
			result=I18n.__("ex.: Show the 3 methods and 1 line which are skipped",
					"Show the {0} and {1} which are skipped:\n\n",
					formatText(I18n._n("{0} method","{0} methods",skippedMethodsAndLines[0]),
									skippedMethodsAndLines[0]),
					formatText(I18n._n("{0} line","{0} lines",skippedMethodsAndLines[1]),
									skippedMethodsAndLines[1])
			);
		}
		return result;
	}
	
	@Override
	protected String getEntryName(ProviderEntry entry,EntryContext contexts) {
		if (entry instanceof NormalMethodPers) {
			return ((NormalMethodPers)entry).getFullName();
		}
		MethodLocation location=getLocation(entry);
		ClassObject receiver=getReceiver(entry);
		if (location.getLineNumber()!=0) {
			return formatText(I18n.___2("line {0}"),location.getLineNumber());
		}
		MethodObject method=location.getMethod();
		if (receiver==null) {
			return method.getFullName();
		}
		return receiver.getFullName()+"("+method.getSignature()+")"+method.getReturnType();
	}
	
	/**
	 * Cuts each comma-separated part to the text after its last dot and joins the parts with ", ".
	 * For "java.lang.String,int[]" the first part yields "String"; the second has no dot after
	 * index 17, so "int[]" is kept, giving "String, int[]". A string without dots, such as "void",
	 * is unchanged.
	 */
	private static String getShortVersion(String longVersion) {
		if (longVersion.length()<1) return longVersion;
		StringBuffer result=new StringBuffer();
		int index=0;
		// The loop ends because index grows on every pass, either past a comma or to the string
		// length.
		while(index!=longVersion.length()) {
			int newIndex=longVersion.indexOf(',',index);
			if (newIndex==-1) newIndex=longVersion.length();
			int startIndex=longVersion.lastIndexOf('.',newIndex)+1;
			// lastIndexOf may find a dot in an earlier part. startIndex not past index means this
			// part has no dot, so it is kept whole.
			if (startIndex<=index) {
				result.append(longVersion.substring(index,newIndex));
			} else {
				result.append(longVersion.substring(startIndex,newIndex));
			}
			// The comma itself is skipped by advancing newIndex, and ", " takes its place.
			if (newIndex!=longVersion.length()) {
				result.append(", ");
				newIndex++;
			}
			index=newIndex;
		}
		return result.toString();
	}
	
	/**
	 * Sets one visibility icon and then the decorators in fixed order: static or final, native,
	 * method parameter trace, profiling.
	 */
	private void setMethodType(MethodObject method,ProviderEntry entry,EntryContext contexts) {
		int typeIndex;
		if (method.isPublic()) {
			typeIndex=PUBLIC_INDEX;
		} else if (method.isProtected()) {
			typeIndex=PROTECTED_INDEX;
		} else if (method.isPrivate()) {
			typeIndex=PRIVATE_INDEX;
		} else if (method.hasUnknownVisibility()) {
			typeIndex=UNKNOWN;
		} else {
			// Only package-private should remain at this point. When the session has system info
			// but lacks additional method attributes, package-private is shown as unknown.
			assert method.isPackagePrivate();
			ProfilingSession session=method.getSession();
			ProfilingCapabilities capabilities=session.getCapabilities();
			// with system info but without additional method attributes the visibility is unknown
			if (session.getSystemInfo()!=null && !capabilities.hasAdditionalMethodAttributes()) {
				typeIndex=UNKNOWN;
			} else {
				typeIndex=PACKAGE_PRIVATE_INDEX;
			}
	
		}
		boolean isStatic=method.isStatic();
		// A method also counts as final when its declaring class is final.
		boolean isFinal=method.isFinal() || method.getMethodClass().isFinal();
		boolean isNative=method.isNative();
		// A null context gives no trace decorator.
		boolean isMPT=(contexts==null ? false : contexts.isTraceMethod(method));
		boolean isProfiling=method.isProfilingMethod();
		// Static and final share one slot because they merge into STATIC_FINAL_INDEX. For example,
		// a public static final native method under a trace gives four indices: public,
		// static-final, native and trace.
		int nrOfIndices=1+(isStatic||isFinal ? 1 : 0)+(isNative ? 1 : 0)+(isMPT ? 1 : 0)+(isProfiling ? 1 : 0);
		int[] indices=new int[nrOfIndices];
		indices[0]=typeIndex;
		int pos=1;
		if (isStatic && isFinal) {
			indices[pos++]=STATIC_FINAL_INDEX;
		} else if (isStatic) {
			indices[pos++]=STATIC_INDEX;
		} else if (isFinal) {
			indices[pos++]=FINAL_INDEX;
		}
		if (isNative) indices[pos++]=NATIVE_INDEX;
		if (isMPT) indices[pos++]=MPT_INDEX;
		if (isProfiling) indices[pos++]=PROFILING_INDEX;
		// Checks that the slot count above matches the indices written.
		assert pos==indices.length;
		this.methodType.setIndices(indices);
	}
	
	/**
	 * Like the other overload, but it starts from UNKNOWN, uses only the method's own final flag,
	 * and adds no trace or profiling decorator.
	 */
	private void setMethodType(NormalMethodPers method) {
		int typeIndex=UNKNOWN;
		if (method.isPublic()) {
			typeIndex=PUBLIC_INDEX;
		} else if (method.isProtected()) {
			typeIndex=PROTECTED_INDEX;
		} else if (method.isPrivate()) {
			typeIndex=PRIVATE_INDEX;
		} else if (method.isPackagePrivate()) {
			typeIndex=PACKAGE_PRIVATE_INDEX;
		} else {
			assert method.isUnknownType() : "Illegal method type";
		}
		boolean isStatic=method.isStatic();
		boolean isFinal=method.isFinal();
		boolean isNative=method.isNative();
		int nrOfIndices=1+(isStatic||isFinal ? 1 : 0)+(isNative ? 1 : 0);
		int[] indices=new int[nrOfIndices];
		indices[0]=typeIndex;
		int pos=1;
		if (isStatic && isFinal) {
			indices[pos++]=STATIC_FINAL_INDEX;
		} else if (isStatic) {
			indices[pos++]=STATIC_INDEX;
		} else if (isFinal) {
			indices[pos++]=FINAL_INDEX;
		}
		if (isNative) indices[pos++]=NATIVE_INDEX;
		assert pos==indices.length;
		this.methodType.setIndices(indices);
	}
}
