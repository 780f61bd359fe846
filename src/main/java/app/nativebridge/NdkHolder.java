/*
 * Keeps the NdkHandle given at construction; nothing here reads it.
 */
package app.nativebridge;

import ndkcore.NdkHandle;

public class NdkHolder {
  private final NdkHandle ndk;

  public NdkHolder(NdkHandle ndk) {
    this.ndk = ndk;
  }
}
