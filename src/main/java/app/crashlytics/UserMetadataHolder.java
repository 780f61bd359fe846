/*
 * Wraps one UserMetadata. The constructor rejects null and stores the value, with no accessor.
 */
package app.crashlytics;

import intrinsics.Checks;
import metadata.UserMetadata;

public final class UserMetadataHolder {

  private final UserMetadata userMetadata;

  public UserMetadataHolder(UserMetadata userMetadata) {
    Checks.checkNotNullParameter(userMetadata, "userMetadata");
    this.userMetadata = userMetadata;
  }
}
