/*
 * Keeps the NdkHandle given at construction; nothing here reads it.
 */
package app.nativebridge;

import ndkcore.NdkHandle;

public class LegacyNdkHolder {
  private final NdkHandle ndk;

  public LegacyNdkHolder(NdkHandle ndk) {
    this.ndk = ndk;
  }
}
