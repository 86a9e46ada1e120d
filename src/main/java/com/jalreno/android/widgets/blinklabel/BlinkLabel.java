/*
 * Shows a TextView whose text color fades back and forth between two colors. A background thread
 * running BlinkRunnable calls nextColor, sends the color to ColorHandler, which sets it on the
 * view on the thread that built the label, and then sleeps speed milliseconds. The running flag
 * ends that loop, and visibility changes start and stop it. Three constructors cover XML layouts,
 * labels that stop on a timer, and manual setup.
 */
package com.jalreno.android.widgets.blinklabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalreno.android.livewallpapers.newyearseve.StyleableResources;

public class BlinkLabel extends TextView
{
	/**
	 * Start color, shown at step 0 and restored when blinking stops; BlinkRunnable reads it
	 * directly.
	 */
	int color1;
	private int color2;
	
	/**
	 * Created with the label, so color messages are handled on the looper of the thread that
	 * constructs it.
	 */
	Handler handler = new ColorHandler(this);
	
	/**
	 * Loop condition of BlinkRunnable; stopBlinking clears it.
	 */
	boolean running;
	
	/**
	 * Milliseconds slept between two color steps.
	 */
	int speed;
	/**
	 * Current position from 0 to steps; reversing tells which way it moves.
	 */
	private int step;
	private int steps;
	private boolean reversing;
	/**
	 * Whether the label should blink whenever it becomes visible.
	 */
	private boolean blinking;
	private Thread blinkThread;

	/**
	 * For using from the xml layout.
	 */
	public BlinkLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
    	// Attributes are read by index in the styleable array and must all be read before the
    	// recycle below.
    	TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableResources.BlinkLabelAttributes);
		this.color1 = a.getColor(0, Color.RED);
		this.color2 = a.getColor(1, Color.YELLOW);
		this.speed = a.getInteger(3, 27);
		this.steps = 20;
		this.step = 0;
        this.setTextColor(this.color1);
        
        String textSizeAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
        if (textSizeAttr != null)
        {
        	// Non-digit, non-dot characters are removed, so "18sp" becomes 18, which
        	// setTextSize(float) applies in sp.
        	float sizeVal = Float.parseFloat(textSizeAttr.replaceAll("[^\\d\\.]+",""));
        	this.setTextSize(sizeVal);
        }

        String gravityAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity");
        if (gravityAttr!= null)
        {
        	// The string value only tests whether the attribute is present; the int value falls
        	// back to the current gravity.
        	int gravityVal = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", getGravity());
        	this.setGravity(gravityVal);
        }
        
        this.blinking = a.getBoolean(2, false);
        a.recycle();
        
        // Started after colors and speed are set, since the blink thread reads them.
        if (this.blinking)
        	this.startBlinking();
	}
	
	/**
	 * For usage in temporarily showed toasts, alerts, etc.
	 * Blinking is stopped after the given number of seconds.
	 */
	public BlinkLabel(Context context, String text, int time, String c1, String c2)
	{
		super(context);
		
		this.setup(text, c1, c2);
		
		// Sleeps time seconds on its own thread and then calls stopBlinking; the blinking itself
		// starts through onVisibilityChanged once the flag below is true.
		Thread stopThread = new Thread(new DelayedStopRunnable(this, time));
		stopThread.start();
		
		this.blinking = true;
	}
	
	/**
	 * For usage in code, when one wants setup blink attribute manually.
	 */
	public BlinkLabel(Context context, String text, String c1, String c2, boolean blinking)
	{
		super(context);
		
		this.blinking = blinking;
		this.setup(text, c1, c2);
	}
	
	private void setup(String text, String c1, String c2)
	{
		this.color1 = Color.parseColor(c1);
		this.color2 = Color.parseColor(c2);
        this.setTextColor(this.color1);
        this.steps = 20;
        this.step = 0;
        
        // Null or empty text is replaced by a default label.
        if ((text == null) || (text.equals("")))
        	text = "Blink label";
        
        this.setText(text);
        this.speed = 27;
	}
	
	/**
	 * The step climbs to steps and then falls back to 0, one step per call, so a full cycle takes
	 * 40 calls: about 1.08 s at speed 27, plus overhead. Each channel is interpolated linearly, so
	 * going from red to yellow at step 10 gives green = 0 - (0 - 255) * 10 / 20 = 127.
	 */
	final int nextColor()
	{
		int r = 0, g = 0, b = 0;

		if (!this.reversing)
		{
			this.step++;
			if (this.step >= this.steps)
				this.reversing = true;
		}
		else
		{
			this.step--;
			if (this.step <= 0)
				this.reversing = false;
		}
		
		// Multiplied before the division, so step 20 yields color2 exactly.
		r = Color.red(this.color1) - (Color.red(this.color1) - Color.red(this.color2)) * this.step / this.steps;
		g = Color.green(this.color1) - (Color.green(this.color1) - Color.green(this.color2)) * this.step / this.steps;
		b = Color.blue(this.color1) - (Color.blue(this.color1) - Color.blue(this.color2)) * this.step / this.steps;
		return Color.rgb(r, g, b);
	}
	
	public void startBlinking()
	{
		this.running = true;
		// A thread still alive (asleep since a stop) goes on, so there is never a second one.
		if ((blinkThread != null) && blinkThread.isAlive())
			return;
		blinkThread = new Thread(new BlinkRunnable(this));
		blinkThread.start();
	}
	
	public synchronized void stopBlinking()
	{
		// The blink thread notices this after its current sleep and then restores color1.
		this.running = false;
	}
	
	public int getColor1()
	{
		return this.color1;
	}
	
	public int getColor2()
	{
		return this.color2;
	}
	
	public int getSpeed()
	{
		return this.speed;	
	}
	
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
    	// Becoming visible restarts blinking only when the blinking flag is set; any other
    	// visibility stops it.
    	if (visibility == View.VISIBLE)
    	{
    		if (this.blinking)
    			this.startBlinking();
    	}
    	else
    	{
    		this.stopBlinking();
    	}
    	super.onVisibilityChanged(changedView, visibility);
    	
    }
	
	public void setColor1(String c)
	{
		this.color1 = Color.parseColor(c);
	}
	
	public void setColor2(String c)
	{
		this.color2 = Color.parseColor(c);
	}
	
	public void setSpeed(int s)
	{
		// Values outside 7 to 2700 ms are ignored and the speed stays unchanged.
		if ((s >= 7) && (s <= 2700))
			this.speed = s;
	}

}
