/*
 * Implicitly converts a String to a Color with a macro: a literal string is parsed once at compile
 * time as a check, and a Color.web call is emitted for runtime in every case.
 */
package norveza.experimental.parts

import norveza.all._
import scala.language.experimental.macros
import scala.language.implicitConversions
import scala.reflect.macros.blackbox.Context

object StringAsColor {
  def impl(c: Context)(str: c.Tree): c.Tree = {
    import c.universe._

    str match {
      case Literal(Constant(colorString: String)) ⇒
        val resultColor = Color.web(colorString)
        assert(resultColor ne null)
        q"_root_.norveza.all.Color.web($str)"

      // Non-literal strings get no compile-time check and are parsed only at runtime.
      case _ ⇒
        q"_root_.norveza.all.Color.web($str)"
    }
  }

}

trait StringAsColor {
  implicit def StringToColor(str: String): Color = macro StringAsColor.impl
}
