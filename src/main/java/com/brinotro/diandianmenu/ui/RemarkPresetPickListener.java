/*
 * Appends the picked preset to the remark text, unless the text already contains it.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class RemarkPresetPickListener implements DialogInterface.OnClickListener {
    final RemarkPresetClickListener parent;

    private final String[] presets;

    private final EditText text;

    RemarkPresetPickListener(RemarkPresetClickListener parent,
            String[] presets, EditText text) {
        super();
        this.parent = parent;
        this.presets = presets;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String item = presets[which];
        String old = text.getText().toString();
        // This is a substring test: with the text "no ice", picking "ice" adds nothing.
        if (!old.contains(item)) {
            // A ";" goes only between entries. Empty text gets no leading separator, and text
            // already ending in an ASCII or full-width semicolon gets no second one. For example,
            // "no ice" plus "less salt" gives "no ice;less salt".
            if (!old.endsWith(";") && !old.endsWith("；") && !"".equals(old)) {
                old = new StringBuilder(String.valueOf(old)).append(";")
                        .toString();
            }
            old = new StringBuilder(String.valueOf(old)).append(item)
                    .toString();
            text.setText(old);
        }
    }
}
