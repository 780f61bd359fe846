/*
 * Returns through a() the calling thread's Cipher from a static ThreadLocal.
 */
package com.google.android.gms.internal.ads;

import javax.crypto.Cipher;

public abstract class Oo0 {
  public static final int b = 0;

  // Holds one Cipher per thread.
  private static final ThreadLocal a =
      new No0();

  public static Cipher a() {
    return (Cipher) a.get();
  }
}
