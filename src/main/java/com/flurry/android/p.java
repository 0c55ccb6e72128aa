package com.flurry.android;

/**
 * Forwards the stored values to FlurryAgent when run.
 */
final class p implements Runnable {
    private a_2 a;

    p(a_2 args) {
        this.a = args;
    }


    @Override
    public final void run() {
        // The arguments go b first, then a.
        FlurryAgent.access$2700(a.b, a.a);
    }
}
