/*
 * Holds one int constant, set once in the static initializer.
 */
package app.resources;

public abstract class ResourceIds {
  public static final int resourceId;

  static {
    resourceId = 2131230857;
  }
}
