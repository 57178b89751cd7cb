/*
 * Runs on the main looper and advances the watchdog's tick; an unchanged tick after one interval
 * means a stall.
 */
package com.melderen.bwf.kgpeesg.anr;

final class TickRunnable implements Runnable {

    final WatchdogThread watchdog;

    TickRunnable(WatchdogThread thread) {
        watchdog = thread;
    }

    @Override
    public final void run() {
        // The modulo wraps the value to 0 instead of overflowing to a negative number.
        watchdog.tick = (watchdog.tick + 1) % Integer.MAX_VALUE;
    }
}
