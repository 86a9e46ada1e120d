package com.jalreno.ads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

final class ItemFadeInRunnable implements Runnable {
    final View view;
    final Context context;
    final HashMap data;

    ItemFadeInRunnable(View view, Context context, HashMap data) {
        this.view = view;
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        // Restores full opacity and scale after the click shrink in animateItemIn, then runs
        // ItemClickTask.
        view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).withEndAction(new ItemClickTask(this)).start();
    }

}
