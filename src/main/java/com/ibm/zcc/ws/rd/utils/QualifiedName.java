package com.ibm.zcc.ws.rd.utils;

import com.ibm.zcc.ccl.annotations.resource.Messages;

import java.util.StringTokenizer;

/**
 * Manages a .-qualified name, such as a java package name or the property path
 * in a Property Group.
 * 
 */
public class QualifiedName {
	private String orig;
	private String[] pieces = null;

	public QualifiedName(String qname) throws IllegalArgumentException {
		if (qname == null)
			throw new IllegalArgumentException(Messages.Null_Qualified_Name);
		orig = qname;
	}

	/**
	 * Parse the original string name into the ".".tokens within it. These are
	 * assumed to be in the order left to right in the orig string.
	 * Subsequently, pieces of the name may be modified through calls to
	 * setPiece().
	 */
	private String[] getPieces() {
		// The name is tokenized once, on first use. Later setPiece edits change only this cached
		// array; orig keeps the constructor input. StringTokenizer drops empty tokens, so "a..b"
		// gives 2 pieces, and "" or "." gives none.
		if (pieces == null) {
			StringTokenizer st = new StringTokenizer(orig, ".");
			pieces = new String[st.countTokens()];
			for (int i = 0; i < pieces.length; i++) {
				pieces[i] = st.nextToken();
			}
		}
		return pieces;
	}

	public boolean isEmptyName() {
		if (getPieces().length == 0)
			return true;
		return false;
	}

	public String last() {
		if (!isEmptyName())
			return pieces[pieces.length - 1];
		return null;
	}

	public int numPieces() {
		return getPieces().length;
	}

	public String piece(int index) {
		return getPieces()[index];
	}

	public void setPiece(int index, String name) throws IllegalArgumentException {
		if (name == null)
			throw new IllegalArgumentException(Messages.Null_Name);
		if (name.indexOf('.') != -1)
			throw new IllegalArgumentException(Messages.Char_Not_Allowed);
		getPieces()[index] = name;
	}

	public String coalescePieces(int start, int end) {
		if (start > end)
			return null;
		StringBuffer acc = new StringBuffer(orig.length() * 2);
		// Fills pieces before the field is read directly. Both indices are inclusive:
		// coalescePieces(0, 1) on "a.b.c" returns "a.b". An index out of range throws
		// ArrayIndexOutOfBoundsException.
		getPieces();
		for (int i = start; i <= end; i++) {
			acc.append(pieces[i]);
			if (i != end)
				acc.append('.');
		}
		return acc.toString();
	}

	public String allButLastPiece() {
		String[] parts = getPieces();
		// Names with zero or one piece return Messages.Blank, never null.
		if (parts.length < 2)
			return Messages.Blank;
		return coalescePieces(0, parts.length - 2);
	}

	public String getOriginalName() {
		return orig;
	}

}
