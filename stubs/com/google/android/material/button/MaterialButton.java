package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for Material's MaterialButton: a platform Button. */
public class MaterialButton extends Button {
    public MaterialButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
