/*
 * Runs on the blink thread: while the label is running it posts the next interpolated color to the
 * label's handler and sleeps speed milliseconds.
 */
package com.jalreno.android.widgets.blinklabel;

class BlinkRunnable implements Runnable
	{

	    final BlinkLabel label;

	    BlinkRunnable(BlinkLabel l)
	    {
	    	this.label = l;
	    }
	    
		@Override
		public void run()
		{
			while(this.label.running)
			{
	            label.handler.sendEmptyMessage(this.label.nextColor());

	    		try {
	            Thread.sleep(this.label.speed);
	    		} catch (InterruptedException ex) {
	            ex.printStackTrace();
	    		}

			}

			// Resets the text to the start color once the loop ends.
			label.handler.sendEmptyMessage(this.label.color1);
		}
	}
