package norveza.example

import javafx.scene.control.Button
import javafx.scene.layout.VBox
import javafx.scene.paint.Color
import javafx.scene.shape.Rectangle
import norveza.core._
import norveza.experimental._
import scala.language.postfixOps

/**
 * A window with a gradient of string colours, a square that blinks on a left click and a row of
 * buttons that grow with the window.
 */
object Example {
  def main(args: Array[String]): Unit = inFX {
    val red: Color = "red"
    val sky: Color = "#87ceeb"

    val bar = new Rectangle(300, 40)
    bar.setFill(hGrad(red, sky, red))

    val fill = :=(sky)
    val square = new Rectangle(60, 60, fill.v)
    fill --> { c: Color => square.setFill(c) }
    square.onLeftClick --> {
      println("left click: the square blinks red")
      blinkOnce(fill, red, 0.2 s, 0.5 s, 0.3 s)
    }
    square.onRightClick --> println("right click")
    square.onDoubleClick --> println("double click")

    val buttons = new javafx.scene.layout.HBox
    buttons.hgrowAll = true
    List("one", "two", "three").foreach { name =>
      val button = new Button(name)
      button.setMaxWidth(Double.MaxValue)
      buttons.getChildren.add(button)
    }

    new VBox(10, bar, square, buttons).showInStage
    println("Example window shown: click the square, widen the window; close it to end.")
  }
}
