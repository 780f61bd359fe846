package com.google.android.gms.internal.ads;

import java.util.Objects;

/**
 * Parameters of an XChaCha20Poly1305 key.
 */
public final class oo0 extends im0 {
  private final no0 a;

  /**
   * Creates an instance with the given variant.
   *
   * @param variant The variant of this key.
   */
  public static oo0 c(no0 variant) {
    // The only way to create an instance; the constructor is private.
    return new oo0(variant);
  }

  @Override
  public boolean a() {
    // True for every variant except no0.d.
    return a != no0.d;
  }

  public no0 b() {
    return a;
  }

  private oo0(no0 variant) {
    this.a = variant;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof oo0)) {
      return false;
    }
    oo0 other = (oo0) o;
    // Variants are compared by reference, and hashCode mixes in the class, so equal instances hash
    // alike.
    return other.a == a;
  }

  @Override
  public int hashCode() {
    return Objects.hash(oo0.class, a);
  }

  @Override
  public String toString() {
    return "XChaCha20Poly1305 Parameters (variant: " + a.toString() + ")";
  }
}
