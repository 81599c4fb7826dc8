package gardenor.ui.widget

/** Describes a movable object. */
interface Mover {

  /** Specifies the absolute horizontal offset from the left side of the screen. */
  var offsetX: Int

  /** Specifies the absolute vertical offset from the top of the screen. */
  var offsetY: Int
}
