/*
 * An EditText subclass that adds nothing beyond the constructor used when it is inflated from
 * layout XML.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditDelText extends EditText {
    public EditDelText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
