/*
 * Tests the UI test harness of norveza.experimental.testing: testNode, testGroup, testScene and
 * testStage show content, run a test until finishTest and then close the window, reporting
 * failures and timeouts as exceptions. Robot-driven tests start a background thread with drive,
 * act through clickOn, typeString and similar calls, and wait with poll; the results are checked
 * on the test thread after the harness returns. The last test compares the locate bounds of
 * windows, scenes and nodes with bounds worked out by hand.
 */
package norveza.experimental

import java.awt.MouseInfo
import javafx.geometry.BoundingBox
import javafx.scene.control.{Button, TextField}
import javafx.scene.input.MouseEvent
import javafx.scene.layout.VBox
import javafx.scene.shape.Rectangle
import javafx.stage.Stage
import norveza.core._
import norveza.experimental._
import norveza.experimental.testing._
import org.junit.{BeforeClass, Test}
import org.junit.Assert._

object HarnessTest {
  /**
   * Turning implicit exit off and running an empty inFX start the FX runtime and keep it alive
   * after windows close.
   */
  @BeforeClass def fx(): Unit = { javafx.application.Platform.setImplicitExit(false); inFX(()) }
}

class HarnessTest {
  // robot steps off the FX thread once the window is mapped, in a corner away from other
  // windows on the display, then the test ends
  def drive(n: javafx.scene.Node)(steps: => Unit): Unit = new Thread(() => try {
    Thread.sleep(200)
    inFX { val w = n.getScene.getWindow; w.setX(40); w.setY(60) }
    Thread.sleep(200)
    steps
  } finally finishTest).start()
  def poll(c: => Boolean): Unit = {
    // Waits up to 3 seconds without asserting; the checks after the run decide the result.
    val end = System.nanoTime + 3e9
    while (!c && System.nanoTime < end) Thread.sleep(5)
  }
  /**
   * Pointer position in whole screen pixels, read through AWT.
   */
  def ptr = { val p = MouseInfo.getPointerInfo.getLocation; (p.x, p.y) }
  def centre(n: javafx.scene.Node) = inFX {
    val b = n.localToScreen(n.getBoundsInLocal); (b.getCenterX, b.getCenterY)
  }
  def near(a: (Double, Double), b: (Double, Double)) =
    // Allows up to one pixel of difference on each axis.
    assertTrue(s"$a vs $b", (a._1 - b._1).abs <= 1 && (a._2 - b._2).abs <= 1)

  @Test def runsTest(): Unit = {
    val n = new Button("x")
    testNode { schedulerStart { assert(n.getScene.getWindow.isShowing); finishTest }; n }
    // The window is closed once the harness returns.
    assertFalse(inFX(n.getScene.getWindow.isShowing))
  }

  @Test def failsTimesOutAndRunsAgain(): Unit = {
    def run(body: => Unit) = {
      var st: Stage = null
      val t = System.nanoTime
      val e = assertThrows(classOf[Exception], () => testStage { st = new Stage; schedulerStart(body); st })
      assertFalse(inFX(st.isShowing))
      (e, (System.nanoTime - t) / 1e9)
    }
    // A failed assertion surfaces as "test failed!" with the AssertionError as its cause, and the
    // stage is closed afterwards.
    val (f, _) = run { assert(1 > 2, "big"); finishTest }
    assertEquals("test failed!", f.getMessage)
    assertTrue(f.getCause.isInstanceOf[AssertionError])
    assertTrue(f.getCause.getMessage.contains("big"))
    // Without finishTest the run times out after about five seconds, accepted between 4.5 and 8.
    val (o, s) = run(())
    assertEquals("Test timed out!", o.getMessage)
    assertTrue(s"$s", s > 4.5 && s < 8)
    // The harness must still run normally after the failure and the timeout.
    testScene { schedulerStart(finishTest); new javafx.scene.Scene(new VBox) }
  }

  @Test def clickOnButton(): Unit = {
    val b = new Button("click me")
    var fired = false
    var at = (0.0, 0.0)
    b.setOnAction(_ => fired = true)
    b.setOnMouseClicked(e => at = (e.getScreenX, e.getScreenY))
    testNode { drive(b) { clickOn(b); poll(fired) }; b }
    assertTrue(fired)
    val c = centre(b)
    // The click must land on the button's centre, and the pointer must stay there.
    near(at, c)
    near((ptr._1.toDouble, ptr._2.toDouble), c)
  }

  @Test def mouseAndKeys(): Unit = {
    val b = new Button("double")
    val tf = new TextField
    var clicks = 0
    // Keeps the highest click count seen, so a double click leaves 2.
    b.setOnMouseClicked((e: MouseEvent) => clicks = clicks max e.getClickCount)
    var p = (0, 0)
    testGroup {
      drive(b) {
        doubleClickOn(b); poll(clicks == 2)
        clickOn(tf); poll(inFX(tf.isFocused))
        typeString("Ab!(@"); poll(inFX(tf.getText.length == 5))
        // The fractional target (10.9, 5.2) must put the pointer at pixel (10, 5).
        moveMouseTo((10.9, 5.2)); poll(ptr == (10, 5)); p = ptr
      }
      new VBox(20, b, tf)
    }
    assertEquals(2, clicks)
    assertEquals("Ab!(@", tf.getText)
    assertEquals((10, 5), p)
  }

  @Test def locates(): Unit = {
    val r = new Rectangle(30, 40)
    r.relocate(10, 20)
    var got: List[(Any, Any)] = Nil
    testNode {
      schedulerStart {
        val sc = r.getScene; val w = sc.getWindow
        val wb = new BoundingBox(w.getX, w.getY, w.getWidth, w.getHeight)
        val sb = new BoundingBox(w.getX + sc.getX, w.getY + sc.getY, sc.getWidth, sc.getHeight)
        // Window locate gives the window bounds, scene locate adds the scene offset, and node
        // locate matches localToScreen.
        got = List(w.locate -> wb, sc.locate -> sb, r.locate -> r.localToScreen(r.getBoundsInLocal),
          r.locate.getMinX -> (sb.getMinX + 10))
        finishTest
      }
      r
    }
    got.foreach { case (a, e) => assertEquals(e, a) }
    // translateBounds moves the minimum corner by the vector and keeps width and height.
    assertEquals(new BoundingBox(11, 22, 3, 4), translateBounds(new BoundingBox(1, 2, 3, 4), (10.0, 20.0)))
  }
}
