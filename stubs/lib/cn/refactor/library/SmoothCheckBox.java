// Stand-in for the smooth-checkbox library (no registry serves it): a plain checkbox.
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SmoothCheckBox extends CheckBox {
    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
