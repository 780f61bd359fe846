/*
 * Prepares rollouts registration against user metadata and defers the listener step until the
 * deferred registrar makes its component available. Null metadata is logged and skipped.
 */
package app.crashlytics;

import androidx.appcompat.app.E_2;

import deferred.DeferredBridge;
import deferred.LoadCallback;
import metadata.UserMetadata;

public class RolloutsRegistrar {

  private final DeferredBridge deferredRegistrar;

  public RolloutsRegistrar(DeferredBridge deferredRegistrar) {
    this.deferredRegistrar = deferredRegistrar;
  }

  public void registerWithMetadata(UserMetadata userMetadata) {
    // Null metadata returns after the warning, so nothing is queued on the registrar.
    if (userMetadata == null) {
      CrashLogger.getLogger()
          .warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }

    // The wrapper is captured by the deferred lambda. Its constructor rejects null, which the
    // check above already excludes.
    final UserMetadataHolder holder = new UserMetadataHolder(userMetadata);
    deferredRegistrar.whenAvailable((loadCallback) -> registerListener(holder, loadCallback));
  }

  private static void registerListener(
      UserMetadataHolder holder,
      LoadCallback loadCallback) {
    E_2.a(loadCallback.get());
    // always ends in a NullPointerException
    throw null;
  }
}
