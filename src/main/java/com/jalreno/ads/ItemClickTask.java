package com.jalreno.ads;

class ItemClickTask implements Runnable {
    final ItemFadeInRunnable holder;

    ItemClickTask(ItemFadeInRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Forwards the holder's context and data to the list adapter's click handler.
        OfferwallListAdapter.onItemClicked(this.holder.context, this.holder.data);
    }
}
