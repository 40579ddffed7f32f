/*
 * Computes screen bounds for windows, scenes and nodes through a contravariant type class, and the
 * locate extension picks the instance implicitly. A scene's box is shifted by its window's origin,
 * and a node's box by its scene's screen origin, so each level builds on the level above it.
 */
package norveza.experimental.testing.impl

import norveza.all._
import norveza.core._

trait Locator { self: Impl ⇒

  /**
   * Pimp your library:
   * Type class to compute bounds on screen
   */
  trait Locater[-A] {
    def locate(x: A): Bounds
  }

  implicit class withLocater[A](x: A) {
    def locate(implicit locater: Locater[A]) = locater.locate(x)
  }

  /**
   * Translate a bounding box
   */
  def translateBounds(first: Bounds, off: Double2): Bounds = BoundingBox(
    off + first.min, first.max - first.min
  )

  implicit val stageLocator = new Locater[Window] {
    def locate(window: Window) = new BoundingBox(
      window.getX,
      window.getY,
      window.getWidth,
      window.getHeight
    )
  }

  implicit val sceneLocator = new Locater[Scene] {
    def locate(x: Scene) = {

      val windowBox = x.getWindow.locate
      val box = new BoundingBox(
        x.getX,
        x.getY,
        x.getWidth,
        x.getHeight
      )

      translateBounds(box, windowBox.min)
    }
  }

  implicit val nodeLocater = new Locater[Node] {
    def locate(node: Node) = {

      val sceneBox = node.getScene.locate
      // The local bounds are turned into scene coordinates here, and adding the scene's screen
      // origin then puts them in screen coordinates.
      val nodeBox = node.localToScene(node.getBoundsInLocal())

      translateBounds(nodeBox, sceneBox.min)
    }
  }

}
