/*
 * Provides comparison helpers (min, max, clamping, interval tests) that work over Int, Double, Int
 * and Double pairs, and Color through the SupportsMinMax type class, plus trigonometry helpers
 * that take and return degrees. Each generic helper looks up the instance for its type and folds
 * or compares with it, and the clamping helpers build on min and max. Pair instances compare each
 * component on its own, so results can mix components from different inputs.
 */
package norveza.experimental.parts

import javafx.scene.paint.Color
import norveza.experimental._

trait Math {

  /*
  * All the following functions take A: Int/Double/(Int,Int)/(Double,Double)/Color with
  * a corresponding implicit SupportsMinMax instance into account.
  */

  def min[A : SupportsMinMax](a : Seq[A]) : A = a.reduce((x,y) => implicitly[SupportsMinMax[A]].min(x,y))
  /**
   * Folds pairwise with reduce, so an empty Seq throws. For pairs, max(Seq((1,5),(3,2))) gives
   * (3,5), which is not one of the inputs.
   */
  def max[A : SupportsMinMax](a : Seq[A]) : A = a.reduce((x,y) => implicitly[SupportsMinMax[A]].max(x,y))
  /**
   * mini and maxi compute exactly what min and max compute.
   */
  def mini[A : SupportsMinMax](a : Seq[A]) : A = a.reduce((x,y) => implicitly[SupportsMinMax[A]].min(x,y))
  def maxi[A : SupportsMinMax](a : Seq[A]) : A = a.reduce((x,y) => implicitly[SupportsMinMax[A]].max(x,y))


  /**
   * Clamps the smallest value into the range: low 0, values (5,-3,8), high 4 gives min -3, which
   * clamps to 0.
   */
  def minIn[A : SupportsMinMax](low : A, values : Seq[A], high : A) : A = minmax[A](low, min(values), high)
  def maxIn[A : SupportsMinMax](low : A, values : Seq[A], high : A) : A = minmax[A](low, max(values), high)

  /**
   * Clamps each value on its own and keeps the input order; an empty Seq gives Nil.
   */
  def minmaxAll[A : SupportsMinMax](low : A, values: Seq[A], high : A) : List[A] = values.map(v => minmax(low,v,high)).toList
  /**
   * Raises mid to at least low, then caps it at high: low 2, mid 7, high 5 gives max 7, then min
   * 5.
   */
  def minmax[A : SupportsMinMax](low : A, mid : A, high : A) : A = {
    // The precondition low <= high must hold for both components of a pair; if it fails, the
    // assertion throws AssertionError.
    assert(implicitly[SupportsMinMax[A]].lessEqual(low,high), "minmax: " + low + " is not <= than " + high)
    min(Seq(max(Seq(low,mid)), high))
  }
  /**
   * Bounds are inclusive, because clamping leaves mid unchanged exactly when it already lies
   * within them. Tuples compare by value with ==.
   */
  def isInInterval[A : SupportsMinMax](low : A, mid : A, high : A) : Boolean = minmax(low,mid,high) == mid
  /**
   * Bounds are exclusive: isInsideOf(1,1,3) is false, while isInInterval(1,1,3) is true.
   */
  def isInsideOf[A : SupportsMinMax](low : A, mid : A, high : A) : Boolean =
    implicitly[SupportsMinMax[A]].less(low,mid) && implicitly[SupportsMinMax[A]].less(mid,high)

  def sqrt[A : SupportsMinMax](a : A) = implicitly[SupportsMinMax[A]].sqrt(a)
  def pow[A : SupportsMinMax](a : A, pot : Int) = implicitly[SupportsMinMax[A]].pow(a,pot)

  import java.lang.{Math => M}

  /** Trigonometric sine of an angle given in degrees. */
  def sin(x : Double) = M.sin(M.toRadians(x))

  /** Trigonometric cosine of an angle given in degrees. */
  def cos(x : Double) = M.cos(M.toRadians(x))

  /** Returns the arc cosine of a value, in the range of 0.0 through 180.0.
    * Angle in degrees! */
  def acos2(r : Double) = M.toDegrees(M.acos(r))

  /** Converts an angle in radian measure to an equivalent angle measured in degrees. */
  def radToDegrees(r : Double) : Double = M.toDegrees(r)

  /** Converts an angle measured in degrees to an equivalent angle measured in radians. */
  def degreesToRad(r : Double) : Double = M.toRadians(r)

  /** Returns the arc tangent of a value. */
  def atan(x : Double) = M.atan(x)

  /** Convert the tangent ratio r to degrees (-90,90). */
  def atan2degrees(r : Double) = M.toDegrees(M.atan(r))

  /** Returns true iff a and b have same sign. */
  def sameSign(a: Double, b: Double) = a * b >= 0

  /**
   * For pairs, less is not the negation of greaterEqual: (1,5) against (2,3) is neither less nor
   * greaterEqual.
   */
  trait SupportsMinMax[A] {
    def min(x: A, y: A): A
    def max(x: A, y: A): A
    def equal(x: A, y: A): Boolean
    def less(x: A, y: A): Boolean
    def greater(x: A, y: A): Boolean
    def lessEqual(x: A, y: A): Boolean
    def greaterEqual(x: A, y: A): Boolean
    def abs(x: A): A

    def sqrt(x: A): A
    def pow(x: A, p: Int): A
  }

  /**
   * As the companion of the type class, this object's implicit vals are found for any
   * SupportsMinMax[A] lookup without an import.
   */
  implicit object SupportsMinMax {

    implicit val intSupportsMinMax = new SupportsMinMax[Int] {
      def min(x: Int, y: Int) = x min y
      def max(x: Int, y: Int) = x max y
      def equal(x: Int, y: Int) = x == y
      def less(x: Int, y: Int) = x < y
      def greater(x: Int, y: Int) = x > y
      def lessEqual(x: Int, y: Int) = x <= y
      def greaterEqual(x: Int, y: Int) = x >= y
      def abs(x: Int) = x.abs

      // Computes in Double and truncates toward zero, so sqrt(10) is 3.
      def sqrt(x : Int) = M.sqrt(x).toInt
      // Double-to-Int conversion saturates, so pow(2,31) yields Int.MaxValue.
      def pow(x: Int, p : Int) = M.pow(x,p).toInt
    }

    implicit val doubleSupportsMinMax = new SupportsMinMax[Double] {
      def min(x: Double, y: Double) = x min y
      def max(x: Double, y: Double) = x max y
      // Exact comparison, so NaN never equals itself.
      def equal(x: Double, y: Double) = x == y
      def less(x: Double, y: Double) = x < y
      def greater(x: Double, y: Double) = x > y
      def lessEqual(x: Double, y: Double) = x <= y
      def greaterEqual(x: Double, y: Double) = x >= y
      def abs(x: Double) = x.abs

      def sqrt(x : Double) = M.sqrt(x)
      def pow(x: Double, p : Int) = M.pow(x,p)
    }

    implicit val intPairSupportsMinMax = new SupportsMinMax[(Int,Int)] {
      // Works per component: min((1,5),(3,2)) is (1,2).
      def min(x: (Int,Int), y: (Int,Int)) = (x._1 min y._1, x._2 min y._2)
      def max(x: (Int,Int), y: (Int,Int)) = (x._1 max y._1, x._2 max y._2)
      def equal(x: (Int,Int), y: (Int,Int)) = x._1 == y._1 && x._2 == y._2
      def less(x: (Int,Int), y: (Int,Int)) = x._1 < y._1 && x._2 < y._2
      def greater(x: (Int,Int), y: (Int,Int)) = x._1 > y._1 && x._2 > y._2
      def lessEqual(x: (Int,Int), y: (Int,Int)) = x._1 <= y._1 && x._2 <= y._2
      def greaterEqual(x: (Int,Int), y: (Int,Int)) = x._1 >= y._1 && x._2 >= y._2
      def abs(x: (Int,Int)) = (x._1.abs, x._2.abs)

      def sqrt(x : (Int,Int)) = (M.sqrt(x._1).toInt, M.sqrt(x._2).toInt)
      def pow(x: (Int,Int), p : Int) = (M.pow(x._1,p).toInt, M.pow(x._2,p).toInt)
    }

    implicit val doublePairSupportsMinMax = new SupportsMinMax[(Double,Double)] {
      def min(x: (Double,Double), y: (Double,Double)) = (x._1 min y._1, x._2 min y._2)
      def max(x: (Double,Double), y: (Double,Double)) = (x._1 max y._1, x._2 max y._2)
      def equal(x: (Double,Double), y: (Double,Double)) = x._1 == y._1 && x._2 == y._2
      def less(x: (Double,Double), y: (Double,Double)) = x._1 < y._1 && x._2 < y._2
      def greater(x: (Double,Double), y: (Double,Double)) = x._1 > y._1 && x._2 > y._2
      def lessEqual(x: (Double,Double), y: (Double,Double)) = x._1 <= y._1 && x._2 <= y._2
      def greaterEqual(x: (Double,Double), y: (Double,Double)) = x._1 >= y._1 && x._2 >= y._2
      def abs(x: (Double,Double)) = (x._1.abs, x._2.abs)

      def sqrt(x : (Double,Double)) = (M.sqrt(x._1), M.sqrt(x._2))
      def pow(x: (Double,Double), p : Int) = (M.pow(x._1,p), M.pow(x._2,p))
    }

    /**
     * Ordering operators on Color come from an implicit in scope, such as one from the imported
     * package, not from JavaFX Color itself.
     */
    implicit val colorSupportsMinMax = new SupportsMinMax[Color] {
      // On a tie, both min and max return c2.
      def min(c1: Color, c2: Color) = if (c1 < c2) c1 else c2
      def max(c1: Color, c2: Color) = if (c1 > c2) c1 else c2
      def equal(c1: Color, c2: Color) = c1 == c2
      def less(c1: Color, c2: Color) = c1 < c2
      def greater(c1: Color, c2: Color) = c1 > c2
      def lessEqual(c1: Color, c2: Color) = c1 <= c2
      def greaterEqual(c1: Color, c2: Color) = c1 >= c2
      // Throws AssertionError whenever assertions are enabled; only returns c when they are
      // elided.
      def abs(c: Color) = { assert(false); c } // not defined for colors

      def sqrt(c : Color) = { assert(false); c } // not defined for colors
      def pow(c: Color, p : Int) = { assert(false); c } // not defined for colors
    }

  }
}
