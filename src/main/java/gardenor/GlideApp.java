/*
 * Holds no state and cannot be instantiated, since its one constructor is private.
 */
package gardenor;

public final class GlideApp {
  private GlideApp() { }
}
