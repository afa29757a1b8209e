// Stand-in for Material Components' FloatingActionButton, which ships only as an AAR from Google's
// own repository: a plain Button, so that each one shows its word.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The real FloatingActionButton extends ImageButton and shows no text.
 */
public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
