/*
 * Applies the colors sent by BlinkRunnable to the label on the handler's looper thread; each color
 * travels as the message's what field.
 */
package com.jalreno.android.widgets.blinklabel;

import android.os.Handler;
import android.os.Message;

class ColorHandler extends Handler
{

        final BlinkLabel label;

        ColorHandler(BlinkLabel l)
        {
        	this.label = l;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            label.setTextColor(msg.what);
        }
        
    }
