/*
 * b() builds a one-element immutable set holding a zH made from the provider's ZC and Fr.f, and
 * passes it to xA0.b before returning it.
 */
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.Set;

public final class lI implements oA0 {
  private final kI a;
  private final FA0 b;

  public lI(kI factory, FA0 provider) {
    this.a = factory;
    this.b = provider;
  }

  @Override
  public final Object b() {
    ZC c = (ZC) this.b.b();
    dl0 value = Fr.f;
    Set set = Collections.singleton(new zH(c, value));
    xA0.b(set);
    return set;
  }
}
