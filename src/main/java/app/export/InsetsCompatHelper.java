package app.export;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

/**
 * Wrappers for WindowInsets APIs added in API 30.
 */
public abstract class InsetsCompatHelper {

  /** SDK INT 30 */
  public static WindowInsetsAnimation.Bounds newBounds(android.graphics.Insets lowerBound, android.graphics.Insets upperBound) {
    // Callers must be on API 30 or later, since these types are missing below it.
    return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
  }

  /** SDK INT 30 */
  public static WindowInsetsAnimation newAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
  }

  public static void noOp() {}

  /** SDK INT 30 */
  public static void setBuilderInsets(WindowInsets.Builder builder, int type, android.graphics.Insets insets) {
    builder.setInsets(type, insets);
  }

  /** SDK INT 30 */
  public static void clearLightSystemBars(WindowInsetsController controller, int mask) {
    // Appearance 0 with the mask clears every light flag in the mask.
    controller.setSystemBarsAppearance(0, mask);
  }

  /** SDK INT 30 */
  public static void setLightSystemBars(WindowInsetsController controller, int mask) {
    // Appearance and change mask are both the mask, so it sets every light flag in the mask and
    // no other.
    controller.setSystemBarsAppearance(mask, mask);
  }
}
