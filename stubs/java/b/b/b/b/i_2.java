// Stand-in for the material library's R.styleable (obfuscated name i_2): the ForegroundLinearLayout entries,
// taken from the app's generated R (res/values/attrs.xml) so the ids and indices are aapt's.
package b.b.b.b;

import com.jalreno.android.livewallpapers.newyearseve.R;

public final class i_2 {
    public static final int[] ForegroundLinearLayout = R.styleable.ForegroundLinearLayout;
    public static final int ForegroundLinearLayout_android_foreground = R.styleable.ForegroundLinearLayout_android_foreground;
    public static final int ForegroundLinearLayout_android_foregroundGravity = R.styleable.ForegroundLinearLayout_android_foregroundGravity;
    public static final int ForegroundLinearLayout_foregroundInsidePadding = R.styleable.ForegroundLinearLayout_foregroundInsidePadding;
}
