// Stand-in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat (obfuscated name a.e.i.a.c):
// wraps a framework AccessibilityNodeInfo.
package a.e.i.a;

import android.view.accessibility.AccessibilityNodeInfo;

public class c {
    private final AccessibilityNodeInfo info;

    public c(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public AccessibilityNodeInfo unwrap() {
        return this.info;
    }

    // setCheckable
    public void a(boolean checkable) {
        this.info.setCheckable(checkable);
    }

    // setChecked
    public void b(boolean checked) {
        this.info.setChecked(checked);
    }
}
