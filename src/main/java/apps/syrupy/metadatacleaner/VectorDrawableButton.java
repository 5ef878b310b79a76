/*
 * Adds no behaviour to MaterialButton beyond the (Context, AttributeSet) constructor that layout
 * inflation calls.
 */
package apps.syrupy.metadatacleaner;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public class VectorDrawableButton extends MaterialButton {
    public VectorDrawableButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
