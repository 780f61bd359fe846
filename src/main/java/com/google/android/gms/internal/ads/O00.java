package com.google.android.gms.internal.ads;

import time.Clock;

/**
 * A future paired with the time at which it expires.
 */
final class O00 {
  public final com.google.common.util.concurrent.d_2 a;
  private final Clock c;
  private final long b;

  public O00(com.google.common.util.concurrent.d_2 future, long timeoutMs, Clock clock) {
    this.a = future;
    this.c = clock;
    // Deadline fixed at construction: now 1000 plus 500 gives 1500.
    this.b = clock.now() + timeoutMs;
  }

  public final boolean a() {
    // Strictly later: at exactly the deadline the future still counts as live.
    return this.b < c.now();
  }
}
