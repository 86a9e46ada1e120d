/*
 * Runnable bridge from an ItemFadeInRunnable to the adapter's static click handler. The holder's
 * fields are read only when this runs, not at construction.
 */
package com.jalreno.ads;

class ItemClickTask implements Runnable {
    final ItemFadeInRunnable holder;

    ItemClickTask(ItemFadeInRunnable itemFadeInRunnable) {
        this.holder = itemFadeInRunnable;
    }

    @Override // java.lang.Runnable
    public void run() {
        ItemFadeInRunnable itemFadeInRunnable = this.holder;
        // Forwards the holder's context and data to the list adapter's click handler.
        OfferwallListAdapter.onItemClicked(itemFadeInRunnable.context, itemFadeInRunnable.data);
    }
}
