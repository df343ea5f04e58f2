/*
 * Checks the singleton manager's injection and its one-instance-per-class rule. Before
 * registration, lookups by class and by name both fail. Registering the externally produced object
 * then fills one field by name and one by type. The by-type field gets a singleton the manager
 * creates itself, whose post-create method runs once.
 */
package com.misaria.singleton.manager;

import com.misaria.common.singleton.manager.annotation.MisaRiaInject;
import com.misaria.common.singleton.manager.annotation.MisaRiaPostCreateInit;
import com.misaria.common.singleton.manager.annotation.MisaRiaSingleton;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MisaRiaSingletonManagerTest {

    @MisaRiaSingleton
    public static class Created {
        int postCreateRuns;

        @MisaRiaPostCreateInit
        void postCreate() {
            postCreateRuns++;
        }
    }

    @MisaRiaSingleton(externallyProduced = true)
    public static class Produced {
        @MisaRiaInject(name = "text")
        String byName;
        @MisaRiaInject
        Created byType;
    }

    @Test
    void injectsByNameAndByTypeAndKeepsOneInstancePerClass() {
        // Nothing is registered yet under Produced or the name text, so both lookups are expected
        // to throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> MisaRiaSingletonManager.getInstanceObjectByClass(Produced.class));
        assertThrows(IllegalStateException.class, () -> MisaRiaSingletonManager.getInstanceObjectByName("text"));

        // text is registered before produced, so it exists when produced is registered and its
        // by-name field is injected.
        MisaRiaSingletonManager.registerInstanceObject("text", "injected");
        Produced produced = new Produced();
        MisaRiaSingletonManager.registerInstanceObject("produced", produced);

        assertEquals("injected", produced.byName);
        // The test never registers Created; the manager is expected to create it for the by-type
        // field, return that same instance by class, and run its @MisaRiaPostCreateInit method
        // exactly once.
        assertSame(MisaRiaSingletonManager.getInstanceObjectByClass(Created.class), produced.byType);
        assertEquals(1, produced.byType.postCreateRuns);
        assertSame(produced, MisaRiaSingletonManager.getInstanceObjectByClass(Produced.class));
        assertSame(produced, MisaRiaSingletonManager.getInstanceObjectByName("produced"));
    }
}
