/*
 * Declares four abstract accessors; only c takes arguments.
 */
package com.google.android.gms.internal.ads;

public abstract class II {
  public abstract NB a();

  public abstract FD b();

  public abstract fb0 d();

  public abstract hI c(uB m, kI hashType);
}
