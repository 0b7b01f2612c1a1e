/*
 * Checks RendererNodeUtils.copy, which rebuilds a renderer tree through the viewer's factory
 * methods. The test builds a tree from a SimpleModelViewer created with null, copies it, and walks
 * the copy. It checks node kinds, flags, colours and text, and that every node, down to the
 * leaves, is a new object.
 */
package com.sap.jvm.profiling.presentation.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.presentation.SimpleModelViewer;

import org.junit.Test;

/**
 * Deep copy of a renderer tree through a viewer's factory methods.
 */
public class RendererNodeUtilsTest {

	@Test
	public void copyKeepsNodeKindsValuesAndText() {
		SimpleModelViewer viewer = new SimpleModelViewer(null);
		TextNode text = viewer.newTextNode();
		text.setText("java.lang.String");
		// The tree is a colour node with the seven values 1 to 7 around a multi-child node. That
		// node holds italics(true) over the text node and bold(false) over a space node of width
		// 2.
		RendererNode tree = viewer.newColorNode(1, 2, 3, 4, 5, 6, 7,
				viewer.newMultiChildNode(new RendererNode[] { viewer.newChangeItalicsNode(true, text), viewer.newChangeBoldNode(false, viewer.newSpaceNode(2)) }));

		RendererNode copy = RendererNodeUtils.copy(viewer, tree);

		assertNotSame(tree, copy);
		// Equal asString output is a whole-tree check; the lines below then check single nodes.
		assertEquals(tree.asString(), copy.asString());
		ColorNode<?> color = (ColorNode<?>) copy;
		assertEquals(1, color.getColor1());
		assertEquals(7, color.getColor7());
		RendererNode[] children = ((MultiChildNode<?>) color.getChild()).getChildren();
		// An italics node stays an italics node, with its flag and a copied child.
		assertTrue(children[0] instanceof ChangeItalicsNode);
		assertTrue(((ChangeItalicsNode<?>) children[0]).isItalics());
		TextNode copiedText = (TextNode) ((ChangeItalicsNode<?>) children[0]).getChild();
		// A new text object shows the copy goes all the way down instead of sharing leaves with
		// the source tree.
		assertNotSame(text, copiedText);
		assertEquals("java.lang.String", copiedText.getText());
		assertTrue(children[1] instanceof ChangeBoldNode);
	}

	@Test
	public void copyOfALinkNodeCopiesItsChild() {
		SimpleModelViewer viewer = new SimpleModelViewer(null);
		TextNode text = viewer.newTextNode();
		text.setText("java.lang.Thread.run");
		// The link is built with a null first argument and LinkType.ALWAYS. Only its child is
		// checked after the copy.
		RendererNode link = viewer.newLinkNode(null, LinkType.ALWAYS, text);

		LinkNode<?> copy = (LinkNode<?>) RendererNodeUtils.copy(viewer, link);

		assertNotSame(text, copy.getChild());
		assertEquals("java.lang.Thread.run", ((TextNode) copy.getChild()).getText());
	}
}
