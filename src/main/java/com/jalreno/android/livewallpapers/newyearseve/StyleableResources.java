package com.jalreno.android.livewallpapers.newyearseve;

/**
 * Attribute arrays of the widgets, taken from the generated R so the ids are aapt's.
 */
public class StyleableResources
{
	/**
	 * BlinkLabel: color1, color2, blinking and speed at indices 0 to 3 (res/values/attrs.xml).
	 */
	public static final int[] BlinkLabelAttributes = R.styleable.BlinkLabel;
}
