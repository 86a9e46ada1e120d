/*
 * Counts target one-second sleeps on its own thread and then calls stopBlinking on the label.
 */
package com.jalreno.android.widgets.blinklabel;

class DelayedStopRunnable implements Runnable
	{

	    final BlinkLabel label;
	    final int target;
	    int count;

	    DelayedStopRunnable(BlinkLabel l, int t)
	    {
	    	this.label = l;
	    	this.target = t;
	    	this.count = 0;
	    }
	    
		@Override
		public void run()
		{
			// A target of 0 skips the loop and stops blinking at once.
			while(this.count != this.target)
			{
				this.count++;
				try {
		            Thread.sleep(1000);
				} catch (InterruptedException ex) {
		            ex.printStackTrace();
				}
			}
				
			label.stopBlinking();
			
		}
	}
