/*
 * Keeps the RawClient given at construction in a private final field.
 */
package holder;

import client.RawClient;

public class Holder {
    private final RawClient delegate;

    public Holder(RawClient delegate) {
        this.delegate = delegate;
    }
}
