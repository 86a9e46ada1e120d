/*
 * A single no-argument callback that returns nothing, run when an animation ends.
 */
package com.jalreno.ads;

/**
 * Runs when an animation ends.
 */
interface AdAction {
    void execute();
}
