// Stand-in for AndroidX's CardView, which ships only as an AAR from Google's own repository: a plain
// FrameLayout.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Card attributes such as corner radius and elevation are ignored here, unlike AndroidX's
 * CardView.
 */
public class CardView extends FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
