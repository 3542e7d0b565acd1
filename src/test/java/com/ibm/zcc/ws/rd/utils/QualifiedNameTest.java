/*
 * Checks that QualifiedName splits a dotted name into pieces, lets single pieces be replaced, and
 * joins index ranges back with dots. It also covers empty input and the arguments it refuses,
 * whose messages come from Messages.
 */
package com.ibm.zcc.ws.rd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.zcc.ccl.annotations.resource.EclipseHost;
import com.ibm.zcc.ccl.annotations.resource.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EclipseHost.class)
public class QualifiedNameTest {

	@Test
	public void pieces() {
		QualifiedName name = new QualifiedName("com.shop.Cart");
		assertEquals(3, name.numPieces());
		assertEquals("shop", name.piece(1));
		assertEquals("Cart", name.last());
		// Replacing a piece changes later joins, but getOriginalName still returns the constructor
		// string.
		name.setPiece(0, "org");
		assertEquals("org.shop", name.coalescePieces(0, 1));
		assertEquals("org.shop", name.allButLastPiece());
		assertEquals("com.shop.Cart", name.getOriginalName());
	}

	@Test
	public void edgeCases() {
		assertTrue(new QualifiedName("").isEmptyName());
		assertTrue(new QualifiedName(".").isEmptyName());
		assertNull(new QualifiedName("").last());
		// Empty pieces between dots are skipped, so "a..b" yields the two pieces a and b.
		assertEquals("a.b", new QualifiedName("a..b").coalescePieces(0, 1));
		// A single-piece name gives an empty string here, while a reversed range such as (1, 0)
		// gives null.
		assertEquals("", new QualifiedName("Cart").allButLastPiece());
		assertNull(new QualifiedName("a.b").coalescePieces(1, 0));
	}

	@Test
	public void refusals() {
		QualifiedName name = new QualifiedName("a.b");
		try {
			name.setPiece(0, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(Messages.Null_Name, e.getMessage());
		}
		try {
			name.setPiece(0, "x.y");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(Messages.Char_Not_Allowed, e.getMessage());
		}
		try {
			new QualifiedName(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(Messages.Null_Qualified_Name, e.getMessage());
		}
		// Both refused setPiece calls left the name unchanged.
		assertEquals("a.b", name.coalescePieces(0, 1));
	}
}
