/*
 * Removes certain characters from an EditText as they are typed, moves the cursor to the end and
 * shows a toast when any were removed.
 */
package com.lorlebex.recovery.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入框监听：去掉输入的表情符号
 */
public class MyNewTextWatcher implements TextWatcher {
	private EditText editText;
	private Context context;

	public MyNewTextWatcher(EditText editText, Context context) {
		this.editText = editText;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean removed = false;
		// Walking backwards keeps the lower indices valid after each delete.
		for (int i = s.length() - 1; i >= 0; i--) {
			char c = s.charAt(i);
			// Both halves of a surrogate pair match, so every character outside the Basic
			// Multilingual Plane goes, along with U+2600 to U+27BF.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				s.delete(i, i + 1);
				removed = true;
			}
		}
		if (removed) {
			editText.setSelection(editText.getText().length());
			Toast.makeText(context, "不支持输入表情", Toast.LENGTH_SHORT).show();
		}
	}
}
