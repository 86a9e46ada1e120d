// Stand-in for androidx.core.view.AccessibilityDelegateCompat (obfuscated name a.e.i.a_2). getBridge() gives the
// framework View.AccessibilityDelegate to install with View.setAccessibilityDelegate; it hands node info (wrapped in
// a.e.i.a.c) and events to a(...) and b(...), whose defaults are the framework's own.
package a.e.i;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import a.e.i.a.c;

public class a_2 {
    private static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();

    private final View.AccessibilityDelegate bridge = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            a(host, new c(info));
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            b(host, event);
        }
    };

    public View.AccessibilityDelegate getBridge() {
        return this.bridge;
    }

    // onInitializeAccessibilityNodeInfo
    public void a(View host, c info) {
        DEFAULT_DELEGATE.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }

    // onInitializeAccessibilityEvent
    public void b(View host, AccessibilityEvent event) {
        DEFAULT_DELEGATE.onInitializeAccessibilityEvent(host, event);
    }
}
