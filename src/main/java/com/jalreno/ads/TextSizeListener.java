/*
 * Callback given the old and new size after each AutoSizeTextView resize pass.
 */
package com.jalreno.ads;

import android.widget.TextView;

interface TextSizeListener {
    void onTextSizeChanged(TextView textView, float oldTextSize, float newTextSize);
}
