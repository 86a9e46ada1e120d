/*
 * The value lives in the value field and in the persisted int, and setValue writes both. The
 * dialog view is built fresh each time it opens and filled from value on bind. Its label updates
 * live while dragging, and the value is saved only on a positive close that the change listener
 * accepts.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A number from 0 to android:max, picked with a seek bar in a dialog and stored as an int, since
 * the wallpaper reads countOfSnow and windStrength with getInt.
 */
public class IntSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private final int max;
	private int value;

	private SeekBar seekBar;
	private TextView valueText;

	public IntSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.max });
		// Without android:max in the XML the range is 0 to 100.
		max = a.getInt(0, 100);
		a.recycle();
	}

	private void setValue(int value) {
		this.value = value;
		persistInt(value);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current value field is the fallback if nothing is persisted; it is
		// still 0 on first use.
		setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, truncated: at density 2.0 this is 32 px on every side.
		int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		valueText = new TextView(getContext());
		valueText.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(valueText);

		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Runs after onCreateDialogView each time the dialog opens, so a dragged but cancelled
		// value never carries over.
		seekBar.setProgress(value);
		valueText.setText(String.valueOf(value));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int newValue = seekBar.getProgress();
			// A change listener returning false vetoes the save, and the old value stays.
			if (callChangeListener(newValue)) {
				setValue(newValue);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		valueText.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
