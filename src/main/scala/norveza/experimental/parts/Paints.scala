package norveza.experimental.parts

import norveza.all._
import norveza.core._

/** implicit marker that tells the Color* overloads apart from the Stop* overloads */
class WorkaroundUnit1

/**
 * The implicit parameter list exists only to tell overloads apart. A Color* and a Stop* vararg
 * both erase to Seq, so two overloads differing only in that vararg would clash. The extra
 * WorkaroundUnit1 parameter on every Color* overload gives it a distinct signature, and this
 * default instance fills it in without the caller noticing.
 */
object WorkaroundUnit1 {
  implicit val default1 = new WorkaroundUnit1
}

class WorkaroundUnit2

object WorkaroundUnit2 {
  implicit val default2 = new WorkaroundUnit2
}

/**
 * Paints.scala contains the gradient helper methods and other methods dealing with colors.
 */
trait Paints {
  /**
   * This adds ^ to any Paint, but only Color values succeed. The cast is checked at run time, not
   * at compile time.
   */
  implicit class AddToPaint(thiz: Paint) {
    /** this^opac: this paint, taken as a color, with a new opacity */
    def ^(opac: Double): Color =
      // This works only when the paint really is a Color. A LinearGradient, RadialGradient or
      // other Paint throws ClassCastException here.
      thiz.asInstanceOf[Color]^(opac)
  }
  /**
   * Color class adds RGB double values. Following values and methods are enabled:
   * <ol>
   * <li> Double value red, green, blue, - reads the associated r,g,b value.
   * <li> Double value opac, opacity - reads the associated opacity.
   * <li> ^ (dbl) -> assign new opacity.
   * <li> < > <= >= (color) -> compare the sums of the r,g,b components.
   * <li> == (color) -> compare the r,g,b components, opacity is ignored (a Color's own == wins,
   * so a plain Color reaches it as AddToColor(c) == arg; <= and >= use it).
   * </ol>
   * <pre>
   * {@code
   * val c = red^0.5
   * }
   * </pre>
   */
  implicit class AddToColor(thiz: Color) {
    def red = thiz.getRed

    def green = thiz.getGreen

    def blue = thiz.getBlue

    def opacity = thiz.getOpacity

    def opac = opacity

    /** (this ^ opac) assign new opacity */
    def ^(opac: Double): Color = new Color(thiz.getRed, thiz.getGreen, thiz.getBlue, opac)

    /* darker-less than test */
    def <(arg: Color) = {
      // Ordering compares only the plain sum of the three components, with no weighting and no
      // opacity. Two colors whose sums are equal, such as (1.0, 0.0, 0.0) and (0.0, 0.0, 1.0), are
      // neither < nor > each other.
      val thissum = thiz.getRed + thiz.getGreen + thiz.getBlue
      val argsum = arg.getRed + arg.getGreen + arg.getBlue
      thissum < argsum
    }

    /* brighter-greater than test */
    def >(arg: Color) = {
      val thissum = thiz.getRed + thiz.getGreen + thiz.getBlue
      val argsum = arg.getRed + arg.getGreen + arg.getBlue
      thissum > argsum
    }

    /* equality test */
    def ==(arg: Color) =
      // Each component is compared with plain Double !=, so colors that differ only through
      // rounding count as unequal.
      if (arg.getRed != thiz.getRed) false
      else if (arg.getGreen != thiz.getGreen) false
      else if (arg.getBlue != thiz.getBlue) false
      else true

    /* mildly dark-or-equal to equality test */
    def <=(arg: Color) =
      if (thiz < arg || this == arg) true else false

    /* mildly bright-or-equality to equality test */
    def >=(arg: Color) =
      if (thiz > arg || this == arg) true else false

  }

  type Dbl = Double
  type Dbl2 = Double2
  type Dbl3 = Double3
  type Dbl4 = Double4
  type DblStr = (Double, String)
  type DblCol = (Double, Color)

  /**
   * This conversion lets a (Double, Color) pair stand wherever a Stop is expected, for example
   * (0.5, Color.RED) becomes a stop at offset 0.5.
   */
  implicit def DblCol2Stop(db: DblCol) =
    new Stop(db._1, db._2)

  /**
   * The string is parsed by Color.web, so a name like "red" or a hex string both work. An
   * unparsable string throws IllegalArgumentException when the stop is built.
   */
  implicit def DblStr2Stop(db: DblStr) =
    new Stop(db._1, Color.web(db._2))

  /** 0.0 */
  def LEFTx = 0.0

  /** 1.0 */
  def RIGHTx = 1.0

  /** 0.0 */
  def UPPERy = 0.0

  /** 1.0 */
  def DOWNy = 1.0

  /**
   * Each tuple is (startX, startY, endX, endY) in the proportional unit square used by the
   * gradients. y grows downward, so UPPERy = 0.0 is the top edge and DOWNy = 1.0 is the bottom
   * edge. UL2DR runs from (0, 0) to (1, 1).
   */
  def UL2DR = (LEFTx, UPPERy, RIGHTx, DOWNy)

  def UL2UR = (LEFTx, UPPERy, RIGHTx, UPPERy)

  def UL2DL = (LEFTx, UPPERy, LEFTx, DOWNy)

  def UR2DR = (RIGHTx, UPPERy, RIGHTx, DOWNy)

  def UR2DL = (RIGHTx, UPPERy, LEFTx, DOWNy)

  def UR2UR = (RIGHTx, UPPERy, LEFTx, UPPERy)

  def DL2DR = (LEFTx, DOWNy, RIGHTx, DOWNy)

  def DL2UR = (LEFTx, DOWNy, RIGHTx, UPPERy)

  def DL2UL = (LEFTx, DOWNy, LEFTx, UPPERy)

  def DR2DR = (RIGHTx, DOWNy, RIGHTx, UPPERy)

  def DR2DL = (RIGHTx, DOWNy, LEFTx, DOWNy)

  def DR2UR = (RIGHTx, DOWNy, LEFTx, UPPERy)

  /**
   * Every overload that takes no cycle method uses this one, so the gradient does not repeat
   * beyond its end points.
   */
  private def NOCYC: CycleMethod = CycleMethod.NO_CYCLE

  def colors2stops(colors: Color*) = {
    val last = colors.length - 1
    // This is the even spacing between stops, worked out as a Double. Three colors give last = 2
    // and gap = 0.5, so the offsets are 0.0, 0.5 and 1.0. A single color gives 1.0 / 0, which is
    // Infinity rather than an exception, and that value is never used.
    val gap = 1.0 / last
    val stops = new Array[Stop](colors.length)
    // At least one color is required. With an empty sequence the array has length 0 and colors(0)
    // throws IndexOutOfBoundsException.
    stops(0) = new Stop(0.0, colors(0))
    // The last stop is written after the first, so with a single color this overwrites index 0.
    // The result is then one stop at offset 1.0. Pinning the ends to exactly 0.0 and 1.0 means
    // rounding in i * gap can never leave the ends short.
    stops(last) = new Stop(1.0, colors(last))
    // The loop fills only the inner stops. For one or two colors the range is empty.
    for (i <- 1 to last - 1) {
      stops(i) = new Stop(i * gap, colors(i))
    }
    stops
    }

    // Color.rgb accepts only 0 - 255 per channel. A value outside that range throws
    // IllegalArgumentException instead of being clamped.
    def int2grey(int: Int): Color = Color.rgb(int, int, int)

    // The untouched channels are turned back into 0 - 255 ints by truncation, so a green of 0.5
    // becomes 127, because 255 * 0.5 = 127.5 is cut to 127. Opacity is carried over unchanged. int
    // must lie in 0 - 255, or Color.rgb throws IllegalArgumentException.
    def red2color(color: Color, int: Int): Color = Color.rgb(int, (255 * color.green).toInt, (255 * color.blue).toInt, color.opacity)

    def green2color(color: Color, int: Int): Color = Color.rgb((255 * color.red).toInt, int, (255 * color.blue).toInt, color.opacity)

    def blue2color(color: Color, int: Int): Color = Color.rgb((255 * color.red).toInt, (255 * color.green).toInt, int, color.opacity)

    /**
     * Produces an horizontal linear gradient with variable stops.
     * @param pairs tuple, where the first part is a Double (perc. offset) and the second part an Integer (value 0 - 255 for grey-scale)
     * @return the linear gradient
     */
    def hGreyWstops(pairs: (Double, Int)*) = {
      // The offsets are taken exactly as given, with no sorting or spacing. An empty argument list
      // produces an array of length 0, because the loop over 0 to -1 never runs.
      val last = pairs.length - 1
      val stops = new Array[Stop](pairs.length)
      for (i <- 0 to last) {
        stops(i) = new Stop(pairs(i)._1, int2grey(pairs(i)._2))
      }
      // The array is passed as Stop*, so this resolves to the Stop overload of hGrad, not the
      // Color overload.
      hGrad(stops: _*)
    }

    def ints2greyStops(ints: Int*) = {
      // Same spacing rule as colors2stops. Grey values 0, 128, 255 become stops at 0.0, 0.5 and
      // 1.0. At least one int is required, or ints(0) throws.
      val last = ints.length - 1
      val gap = 1.0 / last
      val stops = new Array[Stop](ints.length)
      stops(0) = new Stop(0.0, int2grey(ints(0)))
      stops(last) = new Stop(1.0, int2grey(ints(last)))
      for (i <- 1 to last - 1) {
        stops(i) = new Stop(i * gap, int2grey(ints(i)))
      }
      stops
  }

    def ints2redStops(color: Color, ints: Int*) = {
      // Only the red channel changes between stops. Green, blue and opacity come from color, so
      // with Color.BLACK the gradient runs through pure reds.
      val last = ints.length - 1
      val gap = 1.0 / last
      val stops = new Array[Stop](ints.length)
      stops(0) = new Stop(0.0, red2color(color, ints(0)))
      stops(last) = new Stop(1.0, red2color(color, ints(last)))
      for (i <- 1 to last - 1) {
        stops(i) = new Stop(i * gap, red2color(color, ints(i)))
      }
      stops
    }

    def ints2greenStops(color: Color, ints: Int*) = {
      val last = ints.length - 1
      val gap = 1.0 / last
      val stops = new Array[Stop](ints.length)
      stops(0) = new Stop(0.0, green2color(color, ints(0)))
      stops(last) = new Stop(1.0, green2color(color, ints(last)))
      for (i <- 1 to last - 1) {
        stops(i) = new Stop(i * gap, green2color(color, ints(i)))
      }
      stops
    }

    def ints2blueStops(color: Color, ints: Int*) = {
      val last = ints.length - 1
      val gap = 1.0 / last
      val stops = new Array[Stop](ints.length)
      stops(0) = new Stop(0.0, blue2color(color, ints(0)))
      stops(last) = new Stop(1.0, blue2color(color, ints(last)))
      for (i <- 1 to last - 1) {
        stops(i) = new Stop(i * gap, blue2color(color, ints(i)))
      }
      stops
    }

  /** create a linear gradient based on a start/end point-tuple */
  def linearGradient(startXY: Dbl2, endXY: Dbl2, cycleMethod: CycleMethod, stops: Stop*) =
    // proportional = true makes the start and end points fractions of the filled shape's bounds
    // rather than pixels. This is why the corner tuples use only 0.0 and 1.0.
    new LinearGradient(startXY._1, startXY._2, endXY._1, endXY._2, true, cycleMethod, stops: _*)

  /** create a linear gradient based on a start/end point-tuple */
  def linearGradient(startXY: Dbl2, endXY: Dbl2, cycleMethod: CycleMethod, colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    // The colors are spread evenly by colors2stops, so the same preconditions apply: at least one
    // color, and a single color yields one stop at 1.0.
    new LinearGradient(startXY._1, startXY._2, endXY._1, endXY._2, true, cycleMethod, colors2stops(colors: _*): _*)

  /** create a linear gradient based on a start/end point-tuple */
  def lGradient(startXY: Dbl2, endXY: Dbl2, cycleMethod: CycleMethod, stops: Stop*) =
    // This is the short name for the Stop overload and passes everything on unchanged, so the two
    // behave identically.
    linearGradient(startXY, endXY, cycleMethod, stops: _*)

  /** create a linear gradient based on a start/end point-tuple */
  def lGradient(startXY: Dbl2, endXY: Dbl2, cycleMethod: CycleMethod, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    linearGradient(startXY, endXY, cycleMethod, colors: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def linearGradient(startEnd: Dbl4, cycleMethod: CycleMethod, stops: Stop*) =
    new LinearGradient(startEnd._1, startEnd._2, startEnd._3, startEnd._4, true, cycleMethod, stops: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def linearGradient(startEnd: Dbl4, cycleMethod: CycleMethod, colors: Color*)
                   (implicit u: WorkaroundUnit1) =
    new LinearGradient(startEnd._1, startEnd._2, startEnd._3, startEnd._4, true, cycleMethod, colors2stops(colors: _*): _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def lGradient(startEnd: Dbl4, cycleMethod: CycleMethod, stops: Stop*) =
    linearGradient(startEnd, cycleMethod, stops: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def lGradient(startEnd: Dbl4, cycleMethod: CycleMethod, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    linearGradient(startEnd, cycleMethod, colors: _*)

  /** create a linear gradient based on a start/end point-tuple */
  def linearGradient(startXY: Dbl2, endXY: Dbl2, stops: Stop*) =
    new LinearGradient(startXY._1, startXY._2, endXY._1, endXY._2, true, NOCYC, stops: _*)

  /** create a linear gradient based on a start/end point-tuple */
  def linearGradient(startXY: Dbl2, endXY: Dbl2, colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    new LinearGradient(startXY._1, startXY._2, endXY._1, endXY._2, true, NOCYC, colors2stops(colors: _*): _*)

  /** create a linear gradient based on a start/end point-tuple */
  def lGradient(startXY: Dbl2, endXY: Dbl2, stops: Stop*) =
    linearGradient(startXY, endXY, stops: _*)

  /** create a linear gradient based on a start/end point-tuple */
  def lGradient(startXY: Dbl2, endXY: Dbl2, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    linearGradient(startXY, endXY, colors: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def linearGradient(startEnd: Dbl4, stops: Stop*) =
    new LinearGradient(startEnd._1, startEnd._2, startEnd._3, startEnd._4, true, NOCYC, stops: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def linearGradient(startEnd: Dbl4, colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    new LinearGradient(startEnd._1, startEnd._2, startEnd._3, startEnd._4, true, NOCYC, colors2stops(colors: _*): _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def lGradient(startEnd: Dbl4, stops: Stop*) =
    linearGradient(startEnd, stops: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def lGradient(startEnd: Dbl4, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    linearGradient(startEnd, colors: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def lGrad(startEnd: Dbl4, stops: Stop*) =
    linearGradient(startEnd, stops: _*)

  /** create a linear gradient based on a start/end double4-tuple */
  def lGrad(startEnd: Dbl4, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    linearGradient(startEnd, colors: _*)

  /**
   * This helper method returns a horizontal linear gradient with cycle method cm from
   * the parameter stops.
   * @return linear gradient.
   */
  def horizontalGradient(cm: CycleMethod, stops: Stop*) = lGradient(UL2UR, cm, stops: _*)

  /**
   * This helper method returns a horizontal linear gradient with cycle method cm from
   * the parameter colors.
   * @return linear gradient.
   */
  def horizontalGradient(cm: CycleMethod, colors: Color*)
                        (implicit u: WorkaroundUnit1) =
    // colors2stops turns the colors into an array before the call, so the Stop overload of
    // lGradient is picked and no WorkaroundUnit1 is needed there.
    lGradient(UL2UR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * the parameter stops.
   * @return linear gradient.
   */
  def horizontalGradient(stops: Stop*) = lGradient(UL2UR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * the parameter colors.
   * @return linear gradient.
   */
  def horizontalGradient(colors: Color*)
                        (implicit u: WorkaroundUnit1) =
    lGradient(UL2UR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a horizontal linear gradient with cycle method cm from
   * the parameter stops.
   * @return linear gradient.
   */
  def hGradient(cm: CycleMethod, stops: Stop*) = lGradient(UL2UR, cm, stops: _*)

  /**
   * This helper method returns a horizontal linear gradient with cycle method cm from
   * the parameter colors.
   * @return linear gradient.
   */
  def hGradient(cm: CycleMethod, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    lGradient(UL2UR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * the parameter stops.
   * @return linear gradient.
   */
  def hGradient(stops: Stop*) = lGradient(UL2UR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * the parameter colors.
   * @return linear gradient.
   */
  def hGradient(colors: Color*)
               (implicit u: WorkaroundUnit1) =
    lGradient(UL2UR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a horizontal linear gradient with cycle method cm from
   * the parameter stops.
   * @return linear gradient.
   */
  def hGrad(cm: CycleMethod, stops: Stop*) = lGradient(UL2UR, cm, stops: _*)

  /**
   * This helper method returns a horizontal linear gradient with cycle method cm from
   * the parameter colors.
   * @return linear gradient.
   */
  def hGrad(cm: CycleMethod, colors: Color*)
           (implicit u: WorkaroundUnit1) =
    lGradient(UL2UR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * the parameter stops.
   * @return linear gradient.
   */
  def hGrad(stops: Stop*) = lGradient(UL2UR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * the parameter colors.
   * @return linear gradient.
   */
  def hGrad(colors: Color*)
           (implicit u: WorkaroundUnit1) =
    lGradient(UL2UR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * a sequence of ints, which are interpreted as gray colors in the 0 - 255 range.
   * @return linear gradient.
   */
  def hGreyGradient(ints: Int*) =
    hGradient(ints2greyStops(ints: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> horizontal linear gradient from
   * a sequence of ints, which are interpreted as gray colors in the 0 - 255 range.
   * @return linear gradient.
   */
  def hGrey(ints: Int*) =
    hGradient(ints2greyStops(ints: _*): _*)

  /**
   * This helper method returns a top to bottom vertical linear gradient with cycle method cm
   * from the parameter stops.
   * @return linear gradient.
   */
  def verticalGradient(cm: CycleMethod, stops: Stop*) = lGradient(UL2DL, cm, stops: _*)

  /**
   * This helper method returns a top to bottom vertical linear gradient with cycle method cm
   * from the parameter colors.
   * @return linear gradient.
   */
  def verticalGradient(cm: CycleMethod, colors: Color*)
                      (implicit u: WorkaroundUnit1) =
    lGradient(UL2DL, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> top to bottom vertical linear gradient from
   * the parameter stops.
   * @return linear gradient.
   */
  def verticalGradient(stops: Stop*) = lGradient(UL2DL, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> top to bottom vertical linear gradient from
   * the parameter colors.
   * @return linear gradient.
   */
  def verticalGradient(colors: Color*)
                      (implicit u: WorkaroundUnit1) =
    lGradient(UL2DL, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a top to bottom vertical linear gradient with cycle method cm
   * from the parameter stops.
   * @return linear gradient.
   */
  def vGradient(cm: CycleMethod, stops: Stop*) = lGradient(UL2DL, cm, stops: _*)

  /**
   * This helper method returns a top to bottom vertical linear gradient with cycle method cm
   * from the parameter colors.
   * @return linear gradient.
   */
  def vGradient(cm: CycleMethod, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    lGradient(UL2DL, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> top to bottom vertical linear gradient from
   * the parameter stops.
   * @return linear gradient.
   */
  def vGradient(stops: Stop*) = lGradient(UL2DL, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> top to bottom vertical linear gradient from
   * the parameter colors.
   * @return linear gradient.
   */
  def vGradient(colors: Color*)
               (implicit u: WorkaroundUnit1) =
    lGradient(UL2DL, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a top to bottom vertical linear gradient with cycle method cm
   * from the parameter stops.
   * @return linear gradient.
   */
  def vGrad(cm: CycleMethod, stops: Stop*) = lGradient(UL2DL, cm, stops: _*)

  /**
   * This helper method returns a top to bottom vertical linear gradient with cycle method cm
   * from the parameter colors.
   * @return linear gradient.
   */
  def vGrad(cm: CycleMethod, colors: Color*)
           (implicit u: WorkaroundUnit1) =
    lGradient(UL2DL, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> top to bottom vertical linear gradient from
   * the parameter stops.
   * @return linear gradient.
   */
  def vGrad(stops: Stop*) = lGradient(UL2DL, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> top to bottom vertical linear gradient from
   * the parameter colors.
   * @return linear gradient.
   */
  def vGrad(colors: Color*)
           (implicit u: WorkaroundUnit1) =
    lGradient(UL2DL, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a bottom-left to upper-right diagonal linear gradient
   * with cycle method cm from the parameter stops.
   * @return linear gradient.
   */
  def d2uDiagonalGradient(cm: CycleMethod, stops: Stop*) = lGradient(DL2UR, cm, stops: _*)

  /**
   * This helper method returns a bottom-left to upper-right diagonal linear gradient
   * with cycle method cm from the parameter colors.
   * @return linear gradient.
   */
  def d2uDiagonalGradient(cm: CycleMethod, colors: Color*)
                         (implicit u: WorkaroundUnit1) =
    lGradient(DL2UR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> bottom-left to upper-right diagonal
   * linear gradient from the parameter stops.
   * @return linear gradient.
   */
  def d2uDiagonalGradient(stops: Stop*) = lGradient(DL2UR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> bottom-left to upper-right diagonal
   * linear gradient from the parameter colors.
   * @return linear gradient.
   */
  def d2uDiagonalGradient(colors: Color*)
                         (implicit u: WorkaroundUnit1) =
    lGradient(DL2UR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a bottom-left to upper-right diagonal linear gradient
   * with cycle method cm from the parameter stops.
   * @return linear gradient.
   */
  def d2uGradient(cm: CycleMethod, stops: Stop*) = lGradient(DL2UR, cm, stops: _*)

  /**
   * This helper method returns a bottom-left to upper-right diagonal linear gradient
   * with cycle method cm from the parameter colors.
   * @return linear gradient.
   */
  def d2uGradient(cm: CycleMethod, colors: Color*)
                 (implicit u: WorkaroundUnit1) =
    lGradient(DL2UR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> bottom-left to upper-right diagonal
   * linear gradient from the parameter stops.
   * @return linear gradient.
   */
  def d2uGradient(stops: Stop*) = lGradient(DL2UR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> bottom-left to upper-right diagonal
   * linear gradient from the parameter colors.
   * @return linear gradient.
   */
  def d2uGradient(colors: Color*)
                 (implicit u: WorkaroundUnit1) =
    lGradient(DL2UR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a bottom-left to upper-right diagonal linear gradient
   * with cycle method cm from the parameter stops.
   * @return linear gradient.
   */
  def d2uGrad(cm: CycleMethod, stops: Stop*) = lGradient(DL2UR, cm, stops: _*)

  /**
   * This helper method returns a bottom-left to upper-right diagonal linear gradient
   * with cycle method cm from the parameter colors.
   * @return linear gradient.
   */
  def d2uGrad(cm: CycleMethod, colors: Color*)
             (implicit u: WorkaroundUnit1) =
    lGradient(DL2UR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> bottom-left to upper-right diagonal
   * linear gradient from the parameter stops.
   * @return linear gradient.
   */
  def d2uGrad(stops: Stop*) = lGradient(DL2UR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> bottom-left to upper-right diagonal
   * linear gradient from the parameter colors.
   * @return linear gradient.
   */
  def d2uGrad(colors: Color*)
             (implicit u: WorkaroundUnit1) =
    lGradient(DL2UR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns an upper-left to down-right diagonal linear gradient
   * with cycle method cm from the parameter stops.
   * @return linear gradient.
   */
  def u2dDiagonalGradient(cm: CycleMethod, stops: Stop*) = lGradient(UL2DR, cm, stops: _*)

  /**
   * This helper method returns an upper-left to down-right diagonal linear gradient
   * with cycle method cm from the parameter colors.
   * @return linear gradient.
   */
  def u2dDiagonalGradient(cm: CycleMethod, colors: Color*)
                         (implicit u: WorkaroundUnit1) =
    lGradient(UL2DR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> upper-left to down-right diagonal
   * linear gradient from the parameter stops.
   * @return linear gradient.
   */
  def u2dDiagonalGradient(stops: Stop*) = lGradient(UL2DR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> upper-left to down-right diagonal
   * linear gradient from the parameter colors.
   * @return linear gradient.
   */
  def u2dDiagonalGradient(colors: Color*)
                         (implicit u: WorkaroundUnit1) =
    lGradient(UL2DR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns an upper-left to down-right diagonal linear gradient
   * with cycle method cm from the parameter stops.
   * @return linear gradient.
   */
  def u2dGradient(cm: CycleMethod, stops: Stop*) = lGradient(UL2DR, cm, stops: _*)

  /**
   * This helper method returns an upper-left to down-right diagonal linear gradient
   * with cycle method cm from the parameter colors.
   * @return linear gradient.
   */
  def u2dGradient(cm: CycleMethod, colors: Color*)
                 (implicit u: WorkaroundUnit1) =
    lGradient(UL2DR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> upper-left to down-right diagonal
   * linear gradient from the parameter stops.
   * @return linear gradient.
   */
  def u2dGradient(stops: Stop*) = lGradient(UL2DR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> upper-left to down-right diagonal
   * linear gradient from the parameter colors.
   * @return linear gradient.
   */
  def u2dGradient(colors: Color*)
                 (implicit u: WorkaroundUnit1) =
    lGradient(UL2DR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * This helper method returns an upper-left to down-right diagonal linear gradient
   * with cycle method cm from the parameter stops.
   * @return linear gradient.
   */
  def u2dGrad(cm: CycleMethod, stops: Stop*) = lGradient(UL2DR, cm, stops: _*)

  /**
   * This helper method returns an upper-left to down-right diagonal linear gradient
   * with cycle method cm from the parameter colors.
   * @return linear gradient.
   */
  def u2dGrad(cm: CycleMethod, colors: Color*)
             (implicit u: WorkaroundUnit1) =
    lGradient(UL2DR, cm, colors2stops(colors: _*): _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> upper-left to down-right diagonal
   * linear gradient from the parameter stops.
   * @return linear gradient.
   */
  def u2dGrad(stops: Stop*) = lGradient(UL2DR, NOCYC, stops: _*)

  /**
   * This helper method returns a <code>NO_CYCLE</code> upper-left to down-right diagonal
   * linear gradient from the parameter colors.
   * @return linear gradient.
   */
  def u2dGrad(colors: Color*)
             (implicit u: WorkaroundUnit1) =
    lGradient(UL2DR, NOCYC, colors2stops(colors: _*): _*)

  /**
   * create a radial gradient
   */
  def radialGradient(focus: Dbl2, center: Dbl2, radius: Dbl, stops: Stop*) =
    // JavaFX RadialGradient takes a focus angle in degrees and a focus distance first. The two
    // parts of focus fill exactly those two arguments, followed by the center point. proportional
    // = true puts center and radius relative to the shape's bounds.
    new RadialGradient(focus._1, focus._2, center._1, center._2, radius, true, NOCYC, stops: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(focus: Dbl2, center: Dbl2, radius: Dbl, colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    new RadialGradient(focus._1, focus._2, center._1, center._2, radius, true, NOCYC,
      colors2stops(colors: _*): _*)

  /**
   * create a radial gradient
   */
  def rGradient(focus: Dbl2, center: Dbl2, radius: Dbl, stops: Stop*) =
    radialGradient(focus, center, radius, stops: _*)

  /**
   * create a radial gradient
   */
  def rGradient(focus: Dbl2, center: Dbl2, radius: Dbl, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    radialGradient(focus, center, radius, colors: _*)

  /**
   * create a radial gradient
   */
  def rGrad(focus: Dbl2, center: Dbl2, radius: Dbl, stops: Stop*) =
    radialGradient(focus, center, radius, stops: _*)

  /**
   * create a radial gradient
   */
  def rGrad(focus: Dbl2, center: Dbl2, radius: Dbl, colors: Color*)
           (implicit u: WorkaroundUnit1) =
    radialGradient(focus, center, radius, colors: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(focus: Dbl2, radius: Dbl, stops: Stop*) =
    // Here the center is fixed at 0.5, 0.5, the middle of the bounds, and only the focus angle,
    // focus distance and radius vary.
    new RadialGradient(focus._1, focus._2, 0.5, 0.5, radius, true, NOCYC, stops: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(focus: Dbl2, radius: Dbl, colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    new RadialGradient(focus._1, focus._2, 0.5, 0.5, radius, true, NOCYC,
      colors2stops(colors: _*): _*)

  /**
   * create a radial gradient
   */
  def rGradient(focus: Dbl2, radius: Dbl, stops: Stop*) =
    radialGradient(focus, radius, stops: _*)

  /**
   * create a radial gradient
   */
  def rGradient(focus: Dbl2, radius: Dbl, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    radialGradient(focus, radius, colors: _*)

  /**
   * create a radial gradient
   */
  def rGrad(focus: Dbl2, radius: Dbl, stops: Stop*) =
    radialGradient(focus, radius, stops: _*)

  /**
   * create a radial gradient
   */
  def rGrad(focus: Dbl2, radius: Dbl, colors: Color*)
           (implicit u: WorkaroundUnit1) =
    radialGradient(focus, radius, colors: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(radius: Dbl, stops: Stop*) =
    // A focus distance of 0.0 puts the focus on the center, so this is a plain concentric gradient
    // of the given radius.
    new RadialGradient(0.0, 0.0, 0.5, 0.5, radius, true, NOCYC, stops: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(radius: Dbl, colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    new RadialGradient(0.0, 0.0, 0.5, 0.5, radius, true, NOCYC, colors2stops(colors: _*): _*)

  /**
   * create a radial gradient
   */
  def rGradient(radius: Dbl, stops: Stop*) =
    radialGradient(radius, stops: _*)

  /**
   * create a radial gradient
   */
  def rGradient(radius: Dbl, colors: Color*)
               (implicit u: WorkaroundUnit1) =
    radialGradient(radius, colors: _*)

  /**
   * create a radial gradient
   */
  def rGrad(radius: Dbl, stops: Stop*) =
    radialGradient(radius, stops: _*)

  /**
   * create a radial gradient
   */
  def rGrad(radius: Dbl, colors: Color*)
           (implicit u: WorkaroundUnit1) =
    radialGradient(radius, colors: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(stops: Stop*) =
    // A radius of 1.0 is proportional, so the gradient reaches the full width of the bounds from
    // the center.
    new RadialGradient(0.0, 0.0, 0.5, 0.5, 1.0, true, NOCYC, stops: _*)

  /**
   * create a radial gradient
   */
  def radialGradient(colors: Color*)
                    (implicit u: WorkaroundUnit1) =
    new RadialGradient(0.0, 0.0, 0.5, 0.5, 1.0, true, NOCYC, colors2stops(colors: _*): _*)

  /**
   * create a radial gradient
   */
  def rGradient(stops: Stop*) =
    radialGradient(stops: _*)

  /**
   * create a radial gradient
   */
  def rGradient(colors: Color*)
               (implicit u: WorkaroundUnit1) =
    radialGradient(colors: _*)

  /**
   * create a radial gradient
   */
  def rGrad(stops: Stop*) =
    radialGradient(stops: _*)

  /**
   * create a radial gradient
   */
  def rGrad(colors: Color*)
           (implicit u: WorkaroundUnit1) =
    radialGradient(colors: _*)

  /**
   * helper method for linear vertical gradient using a sequence of ints as grey values
   */
  def vGreyGradient(ints: Int*) = vGradient(ints2greyStops(ints: _*): _*)

  /**
   * helper method for linear vertical gradient using a sequence of ints as grey values
   */
  def vGrey(ints: Int*) = vGradient(ints2greyStops(ints: _*): _*)

  /**
   * helper method for radial gradient using a sequence of ints as grey values
   */
  def rGreyGradient(ints: Int*) = rGradient(ints2greyStops(ints: _*): _*)

  /**
   * helper method for radial gradient using a sequence of ints as grey values
   */
  def rGrey(ints: Int*) = rGradient(ints2greyStops(ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the red value of a color
   */
  def hRedGradient(color: Color, ints: Int*) = hGradient(ints2redStops(color, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the red value of a color
   */
  def hRed(color: Color, ints: Int*) = hGradient(ints2redStops(color, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the red value of black
   */
  def hRedGradient(ints: Int*) = hGradient(ints2redStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the red value of black
   */
  def hRed(ints: Int*) = hGradient(ints2redStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the red value of a color
   */
  def vRedGradient(color: Color, ints: Int*) = vGradient(ints2redStops(color, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the red value of a color
   */
  def vRed(color: Color, ints: Int*) = vGradient(ints2redStops(color, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the red value of black
   */
  def vRedGradient(ints: Int*) = vGradient(ints2redStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the red value of black
   */
  def vRed(ints: Int*) = vGradient(ints2redStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the green value of a color
   */
  def hGreenGradient(color: Color, ints: Int*) = hGradient(ints2greenStops(color, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the green value of a color
   */
  def hGreen(color: Color, ints: Int*) = hGradient(ints2greenStops(color, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the green value of black
   */
  def hGreenGradient(ints: Int*) = hGradient(ints2greenStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the green value of black
   */
  def hGreen(ints: Int*) = hGradient(ints2greenStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the green value of a color
   */
  def vGreenGradient(color: Color, ints: Int*) = vGradient(ints2greenStops(color, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the green value of a color
   */
  def vGreen(color: Color, ints: Int*) = vGradient(ints2greenStops(color, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the green value of black
   */
  def vGreenGradient(ints: Int*) = vGradient(ints2greenStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the green value of black
   */
  def vGreen(ints: Int*) = vGradient(ints2greenStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the blue value of a color
   */
  def hBlueGradient(color: Color, ints: Int*) = hGradient(ints2blueStops(color, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the blue value of a color
   */
  def hBlue(color: Color, ints: Int*) = hGradient(ints2blueStops(color, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the blue value of black
   */
  def hBlueGradient(ints: Int*) = hGradient(ints2blueStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for horizontal linear gradient varying the blue value of black
   */
  def hBlue(ints: Int*) = hGradient(ints2blueStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the blue value of a color
   */
  def vBlueGradient(color: Color, ints: Int*) = vGradient(ints2blueStops(color, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the blue value of a color
   */
  def vBlue(color: Color, ints: Int*) = vGradient(ints2blueStops(color, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the blue value of black
   */
  def vBlueGradient(ints: Int*) = vGradient(ints2blueStops(Color.BLACK, ints: _*): _*)

  /**
   * helper method for vertical linear gradient varying the blue value of black
   */
  def vBlue(ints: Int*) = vGradient(ints2blueStops(Color.BLACK, ints: _*): _*)

  /**
   * Takes a bindable color, animates it to endValue over toEndDuration, keeps it at endValue
   * for keepEndValueDuration, and then takes backDuration to revert to the previous color.
   */
  def blinkOnce(bindable: B[Color], endValue: Color,
                toEndDuration: Time, keepEndValueDuration: Time, backDuration: Time): Unit = {
    // The current color is read before the first animation starts. The return step then aims at
    // the color from before this call, not at a value partway through the change.
    val orig = bindable.value
    // This starts animating the bindable toward endValue over toEndDuration.
    endValue.in(toEndDuration) assign bindable
    // The return is delayed by toEndDuration + keepEndValueDuration, so it begins only after the
    // end value has been reached and held. With 200 ms, 1 s and 300 ms the return starts at 1.2 s
    // and ends at about 1.5 s.
    in(toEndDuration + keepEndValueDuration) --> (orig in backDuration assign bindable)
  }
}
