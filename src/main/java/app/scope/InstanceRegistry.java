/*
 * Holds a Koin container and an empty untyped HashMap, both set once at construction.
 */
package app.scope;

import java.util.HashMap;

import org.koin.core.Koin;

public final class InstanceRegistry {
    private final Koin koin;
    private final HashMap instances;

    public InstanceRegistry(
            Koin koin) {
        this.koin = koin;
        instances = new HashMap();
    }
}
