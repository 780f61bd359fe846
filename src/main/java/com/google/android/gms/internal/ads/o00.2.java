/*
 * b() passes Fr.a to xA0.b, then returns a new n00 made from Fr.a and the wr from provider b.
 */
package com.google.android.gms.internal.ads;

public final class o00 implements oA0 {

  private final FA0 a;
  private final FA0 b;

  public o00(
      FA0 first, FA0 second) {
    this.a = first;
    this.b = second;
  }


  @Override
  public final n00 b() {
    dl0 shared = Fr.a;
    xA0.b(shared);
    wr provided = (wr) b.b();
    return new n00(shared, provided);
  }
}
