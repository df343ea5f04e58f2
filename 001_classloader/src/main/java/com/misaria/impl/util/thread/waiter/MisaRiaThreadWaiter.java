package com.misaria.impl.util.thread.waiter;

import com.misaria.impl.util.thread.logger.MisaRiaThreadActivityLogger;

/**
 * Puts the current thread to sleep for a fixed time on behalf of its owner.
 */
public class MisaRiaThreadWaiter {

    private final Object owner;
    private final long waitTime;
    private final MisaRiaThreadActivityLogger misaRiaThreadActivityLogger;

    public MisaRiaThreadWaiter(Object owner, long waitTime, MisaRiaThreadActivityLogger misaRiaThreadActivityLogger) {
        this.owner = owner;
        this.waitTime = waitTime;
        this.misaRiaThreadActivityLogger = misaRiaThreadActivityLogger;
    }

    /**
     * Waits waitTime milliseconds. An interruption ends the wait early, is logged and stays set on
     * the thread.
     */
    public void waitThread() {
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            misaRiaThreadActivityLogger.logError("waiting of thread:" + Thread.currentThread().getName() + " for:" +
                    owner + " was interrupted caused by:", e);
        }
    }
}
