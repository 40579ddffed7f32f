/*
 * Declares one abstract method, taking an Int, for a mixing class to implement.
 */
package norveza.experimental.testing.impl

trait CheckFramerate {
  def assertAverageFramerate(x: Int)
}
