/*
 * A process-wide registry, reached through getInstance, of the waiters currently waiting. The set
 * is synchronized, so threads can register and unregister concurrently.
 */
package com.misaria.impl.util.thread;

import com.misaria.impl.util.thread.waiter.MisaRiaThreadWaiter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the waiters that are waiting now.
 */
public class MisaRiaThreadWaiterManager {

    private static final MisaRiaThreadWaiterManager INSTANCE = new MisaRiaThreadWaiterManager();

    /**
     * MisaRiaThreadWaiter keeps Object's equals, so entries match by identity: registering one
     * waiter twice keeps one entry.
     */
    private final Set<MisaRiaThreadWaiter> misaRiaThreadWaiters =
            Collections.synchronizedSet(new HashSet<MisaRiaThreadWaiter>());

    public static MisaRiaThreadWaiterManager getInstance() {
        return INSTANCE;
    }

    public void registerThread(MisaRiaThreadWaiter misaRiaThreadWaiter) {
        misaRiaThreadWaiters.add(misaRiaThreadWaiter);
    }

    public void unregisterThread(MisaRiaThreadWaiter misaRiaThreadWaiter) {
        misaRiaThreadWaiters.remove(misaRiaThreadWaiter);
    }
}
