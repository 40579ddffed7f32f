/*
 * Tests the numeric and colour helpers of norveza.experimental: clamping and interval checks,
 * integer roots and powers, trigonometry in degrees, colour ordering, opacity, conversions to Stop
 * and Color, and gradient builders. The helper fails wraps assertThrows for by-name code, near
 * compares doubles to within 1e-9, and stops and line pull the stop list and end points out of a
 * LinearGradient. The last test compiles snippets at runtime with a ToolBox to check that an
 * unknown colour literal is rejected while compiling, whereas a String variable fails only when it
 * is converted.
 */
package norveza.experimental

import javafx.scene.paint._
import javafx.scene.paint.Color._
import org.junit.Test
import org.junit.Assert._
import scala.jdk.CollectionConverters._
import scala.reflect.runtime.currentMirror
import scala.tools.reflect.ToolBox

class ColorMathTest {
  def fails[T <: Throwable](c: Class[T])(f: => Any): Unit = assertThrows(c, () => { f; () })
  def near(a: Double, b: Double) = assertEquals(a, b, 1e-9)
  def stops(g: LinearGradient) = g.getStops.asScala.toList
  def line(g: LinearGradient) = (g.getStartX, g.getStartY, g.getEndX, g.getEndY)

  @Test def clamps(): Unit = {
    // minmax takes lower bound, value and upper bound in that order, so 15 clamped into 0..10
    // gives 10; tuples clamp each component, so (5, -3) becomes (5, 0).
    assertEquals(10, minmax(0, 15, 10))
    assertEquals((5, 0), minmax((0, 0), (5, -3), (10, 10)))
    // A lower bound above the upper bound fails an assertion instead of returning a value.
    fails(classOf[AssertionError])(minmax(10, 5, 0))
    // isInInterval includes its bounds and isInsideOf excludes them, so 10 passes the first and
    // fails the second.
    assertTrue(isInInterval(0, 10, 10))
    assertFalse(isInsideOf(0, 10, 10))
    fails(classOf[UnsupportedOperationException])(min(Seq[Int]()))
    // sqrt on an Int gives an Int, 3 for 10.
    assertEquals(3, sqrt(10))
    assertEquals(1024, pow(2, 10))
    assertEquals(BLACK, min(Seq(RED, WHITE, BLACK)))
    // sin, cos, acos2 and atan2degrees work in degrees, while atan returns radians.
    near(1, sin(90))
    near(-1, cos(180))
    near(90, acos2(0))
    near(45, atan2degrees(1))
    near(180, radToDegrees(math.Pi))
    near(math.Pi, degreesToRad(180))
    near(math.Pi / 4, atan(1))
    assertTrue(sameSign(-1, -2) && !sameSign(1, -1))
  }

  @Test def orderRules(): Unit = {
    // Tuple bounds must be ordered in each component; here the y bounds 5 and 2 are reversed.
    fails(classOf[AssertionError])(minmax((0, 5), (1, 1), (3, 2)))
    assertTrue(isInsideOf((0.0, 0.0), (1.0, 1.0), (2.0, 2.0)))
    // A point on any edge of the box counts as outside: here x equals the lower bound 0.
    assertFalse(isInsideOf((0, 0), (0, 1), (2, 2)))
    assertFalse(isInInterval(0.0, Double.NaN, 1.0))
    // minIn and maxIn clamp the minimum or maximum of the sequence into the bounds: min 3 stays 3,
    // max 8 becomes 4.
    assertEquals(3, minIn(0, Seq(5, 3, 8), 4))
    assertEquals(4, maxIn(0, Seq(5, 3, 8), 4))
    assertEquals(List(0, 5, 10), minmaxAll(0, Seq(-1, 5, 11), 10))
    assertEquals(8, maxi(Seq(5, 3, 8)))
    assertEquals((4, 3), sqrt((16, 10)))
    // pow saturates at Int.MaxValue when 2^31 overflows, and a negative exponent gives 0.
    assertEquals(Int.MaxValue, pow(2, 31))
    assertEquals(0, pow(2, -1))
    // RED and BLUE are not ordered by <, > or <= in the test below, yet min still picks BLUE.
    assertEquals(BLUE, min(Seq(RED, BLUE)))
    assertEquals(WHITE, max(Seq(RED, WHITE, GRAY)))
    fails(classOf[AssertionError])(sqrt(RED))
  }

  @Test def paints(): Unit = {
    // ^ replaces the opacity and keeps the colour channels.
    val c = RED ^ 0.3
    assertEquals(new Color(1, 0, 0, 0.3), c)
    // ^ on a Paint works only when it is a Color; a gradient throws ClassCastException.
    fails(classOf[ClassCastException])((hGrad(RED, BLUE): Paint) ^ 0.5)
    assertEquals(c, (RED: Paint) ^ 0.3)
    assertTrue(BLUE < WHITE && WHITE > GRAY && BLACK <= GRAY && WHITE >= WHITE)
    assertFalse(RED < BLUE || RED > BLUE || RED <= BLUE)
    // Both comparisons hold between RED and its 0.3-opacity copy, so the ordering ignores opacity.
    assertTrue(RED <= c && RED >= c)
    // A (Double, Color) or (Double, String) pair converts to a Stop, with the string read as a
    // colour name.
    assertEquals(List(new Stop(0.5, RED), new Stop(1, RED)), List[Stop]((0.5, RED), (1.0, "red")))
    assertEquals(rgb(128, 128, 128), int2grey(128))
    val o = new Color(0.2, 0.5, 0.6, 0.4)
    // red2color keeps green, blue and opacity and sets red from 0..255, so 0.5 and 0.6 give the
    // 127 and 153 here.
    assertEquals(rgb(200, 127, 153, 0.4), red2color(o, 200))
    assertEquals(rgb(51, 9, 153, 0.4), green2color(o, 9))
    assertEquals(rgb(51, 127, 9, 0.4), blue2color(o, 9))
    // Channel values outside 0..255 throw IllegalArgumentException.
    fails(classOf[IllegalArgumentException])(int2grey(256))
    fails(classOf[IllegalArgumentException]) { val s: Stop = (0.5, "nosuch"); s }
  }

  @Test def gradients(): Unit = {
    val h = hGrad(RED, BLUE)
    assertEquals((0.0, 0.0, 1.0, 0.0), line(h))
    assertTrue(h.isProportional && h.getCycleMethod == CycleMethod.NO_CYCLE)
    assertEquals(List(new Stop(0, RED), new Stop(1, BLUE)), stops(h))
    assertEquals((0.0, 0.0, 0.0, 1.0), line(vGrad(RED, BLUE)))
    // Colours given without offsets are spread evenly, so three colours get 0, 0.5 and 1.
    assertEquals(List(0.0, 0.5, 1.0), stops(vGradient(RED, WHITE, BLUE)).map(_.getOffset))
    // A single colour becomes one stop at offset 1, and no colours at all throws
    // IndexOutOfBoundsException.
    assertEquals(List(new Stop(1, RED)), colors2stops(RED).toList)
    fails(classOf[IndexOutOfBoundsException])(colors2stops())
    assertEquals(CycleMethod.REPEAT, hGrad(CycleMethod.REPEAT, RED, BLUE).getCycleMethod)
    assertEquals((0.0, 1.0, 1.0, 0.0), line(d2uGrad(CycleMethod.REFLECT, (0.0, RED), (1.0, BLUE))))
    assertEquals(line(lGrad(UL2DR, RED, BLUE)), line(u2dGrad(RED, BLUE)))
    val r = rGrad(RED, BLUE)
    assertEquals(List(0.5, 0.5, 1.0, 0.0), List(r.getCenterX, r.getCenterY, r.getRadius, r.getFocusDistance))
    // The first pair is the focus angle and distance, the second the centre, then the radius.
    val f = rGrad((45.0, 0.2), (0.1, 0.9), 0.3, RED, BLUE)
    assertEquals(List(45, 0.2, 0.1, 0.9, 0.3), List(f.getFocusAngle, f.getFocusDistance, f.getCenterX, f.getCenterY, f.getRadius))
    // A single pair is also the focus, so the centre keeps its default 0.5.
    assertEquals(List(0.5, 0.7), List(rGrad((0.0, 0.0), 0.7, RED).getCenterY, rGrad(0.7, RED).getRadius))
    assertEquals(List(BLACK, rgb(128, 128, 128), WHITE), stops(hGrey(0, 128, 255)).map(_.getColor))
    // vRed keeps the base colour's green and blue and varies red, so BLUE runs from rgb(0, 0, 255)
    // to MAGENTA.
    assertEquals(List(rgb(0, 0, 255), MAGENTA), stops(vRed(BLUE, 0, 255)).map(_.getColor))
    assertEquals(List(BLACK, LIME), stops(hGreen(0, 255)).map(_.getColor))
    assertEquals(Set((0.0, 0.0, 1.0, 0.0)), Set(hGrey(0, 9), hRed(BLUE, 0, 9), hGreen(0, 9), hBlue(0, 9)).map(line))
    assertEquals(Set((0.0, 0.0, 0.0, 1.0)), Set(vGrey(0, 9), vRed(0, 9), vGreen(BLUE, 0, 9), vBlue(0, 9)).map(line))
    assertEquals(List(BLACK, BLUE), stops(vBlue(0, 255)).map(_.getColor))
    assertEquals(2, rGrey(0, 255).getStops.size)
    val ends = Seq(0.0, 1.0).flatMap(x => Seq((x, 0.0), (x, 1.0)))
    val all = for (a <- ends; b <- ends if a != b) yield (a._1, a._2, b._1, b._2)
    // The twelve direction constants must together match every ordered pair of distinct
    // unit-square corners.
    assertEquals(all.toSet, Set(UL2DR, UL2UR, UL2DL, UR2DR, UR2DL, UR2UR, DL2DR, DL2UR, DL2UL, DR2DR, DR2DL, DR2UR))
    // Turns a two-letter corner name into coordinates: U or D picks y 0 or 1, L or R picks x 0 or
    // 1.
    def pt(s: String) = (if (s(1) == 'R') 1.0 else 0.0, if (s(0) == 'D') 1.0 else 0.0)
    for ((n, t) <- Seq("UL2DR" -> UL2DR, "UL2UR" -> UL2UR, "UL2DL" -> UL2DL, "UR2DR" -> UR2DR, "UR2DL" -> UR2DL,
      "DL2DR" -> DL2DR, "DL2UR" -> DL2UR, "DL2UL" -> DL2UL, "DR2DL" -> DR2DL))
      assertEquals(n, (pt(n).productIterator ++ pt(n.drop(3)).productIterator).toList, t.productIterator.toList)
  }

  @Test def stringColour(): Unit = {
    val c: Color = "red"
    val h: Color = "#00ff00"
    assertEquals(RED, c)
    assertEquals(LIME, h)
    val s = "blue"
    val b: Color = s
    assertEquals(BLUE, b)
    val bad = "nosuch"
    // A non-literal String converts at runtime and throws IllegalArgumentException for an unknown
    // name.
    fails(classOf[IllegalArgumentException]) { val x: Color = bad; x }
    val tb = currentMirror.mkToolBox()
    // Compiles a snippet that assigns the literal to a Color; calling the returned function runs
    // it.
    def compile(lit: String) = tb.compile(tb.parse(s"import norveza.experimental._; val c: javafx.scene.paint.Color = \"$lit\"; c"))
    assertEquals(RED, compile("red")())
    // An unknown literal is rejected while compiling, so the ToolBox throws before anything runs.
    fails(classOf[scala.tools.reflect.ToolBoxError])(compile("nosuchcolour"))
  }
}
