/*
 * Installs a document that trims each inserted string to the room left. With len 8 and 6
 * characters typed, pasting "abcd" inserts only "ab"; a full field inserts an empty string.
 */
package com.selbetor.OilPriceChanger.mycomp;

import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Поле ввода пароля, принимающее не более len символов; лишнее при вводе и вставке отбрасывается.
 */
public class myJPassField extends JPasswordField {
	private static final long serialVersionUID = 1L;

	public myJPassField(final int len) {
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && getLength() + str.length() > len)
					str = str.substring(0, Math.max(0, len - getLength()));
				super.insertString(offs, str, a);
			}
		});
	}
}
