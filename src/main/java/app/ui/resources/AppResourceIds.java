/*
 * Holds one int constant, set once in the static initializer.
 */
package app.ui.resources;

public abstract class AppResourceIds {
  public static final int resourceId;

  static {
    resourceId = 2131296848;
  }
}
