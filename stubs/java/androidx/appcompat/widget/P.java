// Stand-in for androidx.appcompat.widget.LinearLayoutCompat (obfuscated name P): a plain LinearLayout.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class P extends LinearLayout {

    public P(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
