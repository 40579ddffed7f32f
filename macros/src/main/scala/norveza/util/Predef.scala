package norveza.util

import scala.language.experimental.macros
import scala.language.implicitConversions
import scala.reflect.macros.blackbox

object Predef {

  /**
   * The enclosing `this` as an A: an implicit Thiz[A] is the nearest enclosing class, trait,
   * object or anonymous class whose this conforms to A. Invariant, so that A is not inferred as
   * Nothing.
   */
  final class Thiz[A](val value: A)

  object Thiz {
    implicit def materialize[A]: Thiz[A] = macro ThizMacro.materialize[A]
    implicit def thizToValue[A](t: Thiz[A]): A = t.value
  }
}

/** The implementation of Predef.Thiz.materialize. */
object ThizMacro {
  def materialize[A: c.WeakTypeTag](c: blackbox.Context): c.Tree = {
    import c.universe._
    val wanted = weakTypeOf[A]
    @annotation.tailrec
    def find(s: Symbol): Symbol =
      if (s == NoSymbol || (s.isClass && !s.isPackageClass && c.internal.thisType(s) <:< wanted)) s
      else find(s.owner)
    val clazz = find(c.internal.enclosingOwner)
    if (clazz == NoSymbol)
      c.abort(c.enclosingPosition,
        s"Thiz[$wanted]: no enclosing class, trait or object here is a $wanted " +
          s"(use this inside one, e.g. new $wanted { ... })")
    q"new _root_.norveza.util.Predef.Thiz[$wanted](${This(clazz)})"
  }
}
