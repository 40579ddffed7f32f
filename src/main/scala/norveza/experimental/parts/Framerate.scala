/*
 * Counts frames by adding one to the previous count, and derives framerate from how many counts
 * one second of history holds.
 */
package norveza.experimental.parts

import norveza.core._
import norveza.all._
import norveza.experimental._
import scala.language.postfixOps

trait Framerate {

  bindable {
    var frameCount = 0
    frameCount <-- (frameCount.prev + 1)
  }

  private lazy val framecountHistory = frameCountBindable.history(1 s)
  bindable {
    var framerate = <--(framecountHistory.size)
  }

}
