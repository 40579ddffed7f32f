package norveza.experimental.parts

import norveza.core._
import norveza.all._

import Predef.{Not => не, _}

trait AnyChange {

  // TODO: deaktivieren von ANYCHANGE!

  object ANYCHANGE {

    /** like -->, but the disposers created by the last evaluation of expr are disposed too */
    def ==>(expr: ⇒ Any): Unit = {
      var oldDisps: List[Disposer] = Nil
      def doIt: Unit = {
        // Subscriptions from the previous evaluation are released first, so bindables no longer
        // read stop triggering.
        oldDisps.foreach(_.dispose)
        val (disps, binds) = detectDisposers(detectBindables {
          expr
        })
        var changed = false
        // Disposers created inside expr are kept too, so the next change disposes them.
        oldDisps = binds.map(_.onChange --> {
          // Several read bindables may fire for one evaluation, but only the first change re-runs
          // doIt.
          if (!changed) {
            changed = true
            doIt
          }
          ()
        }) ::: disps

      }
      doIt
      ()
    }

    /** re-evaluates expr whenever one of the bindables it has read changes */
    def -->(expr: ⇒ Any): Unit = {
      var oldDisps: List[Disposer] = Nil
      def doIt: Unit = {
        oldDisps.foreach(_.dispose)
        val (disps, binds) = detectDisposers(detectBindables {
          expr
        })
        var changed = false
        // Only the subscriptions are kept, so disposers created inside expr are never disposed
        // here.
        oldDisps = binds.map(_.onChange --> {
          if (!changed) {
            changed = true
            doIt
          }
          ()
        })

      }
      doIt
      ()
    }

  }

}
