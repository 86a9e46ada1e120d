/*
 * Declares two notifications, one for when a panel finishes hiding and one for when it finishes
 * showing.
 */
package com.jalreno.ads;

interface AdLayoutCallback {
    void onHidden();
    void onShown();
}
