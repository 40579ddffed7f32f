package norveza.experimental.parts

import norveza.core._
import norveza.all._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{ blocking, Future }
import scala.language.implicitConversions

//////////////////////
/////// ASYNC ////////
//////////////////////

/** provides functionality for asynchronous programming */
trait Async {

  /** a future that makes it possible to bind to the value of the future */
  val FXFuture = norveza.experimental.parts.FXFuture
  type FXFuture[A] = norveza.experimental.parts.FXFuture[A]

  private def isFXThread = core.isApplicationThread

  implicit class ExtendFuture[A](x: Future[A]) {
    /** assigns a future result to a handler. the handler will be executed on
      * the FXApplicationThread */
    def -->(f: A ⇒ Any): Future[Unit] =
      x.map(v ⇒ runLater(f(v)))
    /** wraps the future into an FXFuture, the result or failure is set on the FXApplicationThread */
    def asFX: FXFuture[A] = {
      // Stays None until the future completes, so bindings see an empty value meanwhile.
      val opt = :=(Option.empty[A])
      x.map { res ⇒
        runLater(opt := Some(res))
      }
      // Exactly one of success or failure fires, and both are applied through runLater on the FX
      // thread.
      x.failed.map { e ⇒
        runLater(opt setException e)
      }
      FXFuture.basedOnOption[A](opt)
    }
  }

  /** executes the computation in a seperate thread and
    * wraps the result into a future */
  def parallel[A](x: ⇒ A): Future[A] =
    Future {
      // blocking lets the global pool add threads while long-running work occupies one.
      blocking {
        x
      }
    }
}
