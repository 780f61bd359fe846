/*
 * Stands in for a native crash component that may only load later. The constructor registers with
 * the deferred bridge, so the loaded component is stored in an atomic reference once it is
 * available. Opening a session is handed to the bridge and runs against the component that the
 * bridge supplies. The query methods read the reference and answer with a no-op file provider or
 * false until it is set.
 */
package app.crashlytics;

import deferred.DeferredBridge;
import deferred.LoadCallback;
import reportmodel.CrashReport;
import reportmodel.SessionData;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNdkBridge implements NativeComponent {
  /**
   * One shared provider whose directory getters all return null. It is handed out while no native
   * component has been stored.
   */
  private static final NdkFiles noOpFiles = new NoOpNdkFiles();
  private final DeferredBridge delegate;
  /**
   * Stays null until onNativeAvailable runs. The query methods read it without locking, so they
   * may see null or the component.
   */
  private final AtomicReference<NativeComponent> nativeRef = new AtomicReference<>(null);

  public DeferredNdkBridge(DeferredBridge delegate) {
    this.delegate = delegate;
    delegate.whenAvailable(this::onNativeAvailable);
  }

  private void onNativeAvailable(LoadCallback loadCallback) {
    CrashLogger.getLogger().debug("Crashlytics native component now available.");
    // The cast throws ClassCastException if the loaded object is not a NativeComponent.
    nativeRef.set((NativeComponent) loadCallback.get());
  }

  @Override
  public void openSession(
      String sessionId,
      String generator,
      long startedAtSeconds,
      SessionData appData) {
    CrashLogger.getLogger().verbose("Deferring native open session: " + sessionId);

    // Goes through the bridge instead of nativeRef, so it does not depend on whether the component
    // has already been stored.
    delegate.whenAvailable(
        (callback) -> {
          ((NativeComponent) callback
              .get())
              .openSession(
                  sessionId,
                  generator,
                  startedAtSeconds,
                  appData);
        });
  }

  @Override
  public NdkFiles getFileProvider(String sessionId) {
    NativeComponent component = nativeRef.get();

    // Before loading, callers get noOpFiles, so every directory they ask for is null rather than
    // the call failing.
    return component == null ? noOpFiles : component.getFileProvider(sessionId);
  }

  @Override
  public boolean isNativeReady() {
    final NativeComponent component = nativeRef.get();

    // Reports false until the component is stored, then defers to it.
    return component != null && component.isNativeReady();
  }

  @Override
  public boolean hasCrashedSession(String sessionId) {
    final NativeComponent component = nativeRef.get();

    return component != null && component.hasCrashedSession(sessionId);
  }

  private static final class NoOpNdkFiles implements NdkFiles {
    @Override
    public File getCrashDir() {
      return null;
    }

    @Override
    public File getSessionDir() {
      return null;
    }

    @Override
    public File getNativeDir() {
      return null;
    }

    @Override
    public CrashReport.ExitInfo getMetadataDir() {
      return null;
    }

    @Override
    public File getReportDir() {
      return null;
    }

    @Override
    public File getMinidumpDir() {
      return null;
    }

    @Override
    public File getLogDir() {
      return null;
    }
  }
}
