/*
 * Adds a helper that passes an EditText's full text to a block after each edit, so callers need
 * not write a whole TextWatcher.
 */
package cn.calnolor.move.tool

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Hands the whole text to block after every change. */
fun EditText.setChangeListener(block: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable is passed on as an empty string.
            block(s?.toString() ?: "")
        }
    })
}
