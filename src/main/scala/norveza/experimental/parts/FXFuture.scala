/*
 * Wraps a result that arrives later on the JavaFX side as a bindable Option[Try[A]], where None
 * means pending and Some holds the outcome. The companion's factories build that bindable from a
 * by-name value, a JavaFX property, another bindable, a condition, or a Scala or Java future, and
 * most hand it to basedOnTry. Each trait combinator registers a one-shot reaction on
 * result.isDefined inside runAsAnimation that writes into a fresh bindable. Failures therefore
 * pass down a chain unchanged, and asScala and asJava use the same reaction to complete standard
 * futures.
 */
package norveza.experimental.parts

import java.util.concurrent.{CompletableFuture, CompletionException}
import java.util.function.{Consumer, Supplier}
import javafx.beans.property.ReadOnlyObjectProperty

import norveza.core._

import scala.concurrent.{Future, Promise}
import scala.util.{Failure, Success, Try}
import scala.concurrent.ExecutionContext.Implicits.global

object FXFuture {

  /**
   * Delegates to the instance method, which throws if called on the application thread.
   */
  def await[A](x: FXFuture[A]): A = x.await

  /**
   * x is by-name, so it is evaluated inside runAsAnimation rather than at the call. A throw is
   * printed and stored as Failure instead of escaping.
   */
  def apply[A](x: => A): FXFuture[A] = {
    val opt = createBindable(Option.empty[Try[A]])
    runAsAnimation {
      try {
        opt.value = Some(Success(x))
      } catch {
        case e: Throwable =>
          e.printStackTrace()
          opt := Some(Failure(e))
      }
    }
    FXFuture.basedOnTry(opt)
  }

  def unit[A](x: A): FXFuture[A] = new FXFuture[A] {
    // Already Some(Success(x)), so any combinator's onceWhen condition holds at once.
    private[experimental] lazy val resultBindable: Bindable[Option[Try[A]]] = Bindable { implicit obs =>
      Some(Success(x))
    }
  }

  def error[A](x: Throwable) = new FXFuture[A] {
    private[experimental] lazy val resultBindable: Bindable[Option[Try[A]]] = Bindable { implicit obs =>
      Some(Failure(x))
    }
  }

  /**
   * An empty Optional maps to None, which keeps the future pending. This path never produces a
   * Failure.
   */
  def basedOnOptionJava[A](opt: ReadOnlyObjectProperty[java.util.Optional[A]]): FXFuture[A] = {
    lazy val optB = opt.toBindable
    val b = createBindable(Option.empty[Try[A]])
    runAsAnimation {
      b.bindStrong { () => //todo do not auto detach
        if (optB.isPresent) {
          Some(Success(optB.get()))
        } else {
          None //Nothing
        }
      }
    }
    FXFuture.basedOnTry(b)
  }

  def basedOnOption[A](opt: B[Option[A]]): FXFuture[A] = {
    val b = createBindable(Option.empty[Try[A]])
    runAsAnimation {
      //Exceptions that are thrown inside will be wrapped
      b.bindStrong { () =>//todo do not auto detach
        // Reading opt.value is wrapped in Try. A failure stores the caught exception's cause,
        // unwrapping the wrapper noted above.
        val t = Try{ opt.value }
        t match {
          case Success(Some(x)) =>
            Some(Success(x))
          case Success(None) =>
            None //Nothing
          case Failure(e) =>
            Some(Failure(e.getCause))
        }
      }
    }
    FXFuture.basedOnTry(b)
  }

  /**
   * resultBindable derives its value from opt through <*>, so the future follows whatever later
   * writes opt receives.
   */
  def basedOnTry[A](opt: B[Option[Try[A]]]): FXFuture[A] = new FXFuture[A] {
    private[experimental] lazy val resultBindable: Bindable[Option[Try[A]]] = Bindable { implicit obs =>
      <*>(opt)
    }
  }

  /**
    * When the cond is true -> finish with success
    */
  def whenTrue(cond: => Boolean): FXFuture[Unit] = {
    // finished stays None until cond first holds; basedOnOption then turns Some(()) into
    // Success(()).
    val finished = createBindable(Option.empty[Unit])
    norveza.core.runAsAnimation(updated(onceWhen(cond) --> {
      assert(cond)
      finished := Some(())
    }))
    FXFuture.basedOnOption(finished)
  }

  def sequence[T](x: List[FXFuture[T]]): FXFuture[List[T]] = {
    // foldRight from FXFuture(List.empty) keeps input order: for [a, b] it builds a :: (b :: Nil).
    // A failing element makes the whole result a Failure through flatMap.
    x.foldRight(FXFuture(List.empty[T]))((v, l) => {
      for (v <- v;
           l <- l) yield v :: l
    })
  }

  /**
   * result stays None until norveza.core.runLater runs fun; a throw there becomes Failure.
   */
  def runLater[A](fun: Supplier[A]): FXFuture[A] = {
    val result = createBindable(Option.empty[Try[A]])
    norveza.core.runLater {
      try {
        val v = Some(Success(fun.get))
        result := v
      } catch {
        case e: Throwable =>
          result := Some(Failure(e))
      }
    }
    FXFuture.basedOnTry(result)
  }

  def runBackground[A](fun: Supplier[A]): FXFuture[A] = {
    // blocking marks the call as blocking for the global execution context, which may then add
    // threads for it.
    FXFuture.fromScala(Future(scala.concurrent.blocking( fun.get )))
  }

  def fromScala[A](x: Future[A]): FXFuture[A] = {
    val opt = createBindable(Option.empty[A])
    // At most one of these two callbacks fires. Each hands the write of opt to runLater rather
    // than writing from the pool thread.
    x.map { res =>
      norveza.core.runLater(opt := Some(res))
    }
    x.failed.map { e =>
      norveza.core.runLater(opt.setException(e))
    }
    FXFuture.basedOnOption(opt)
  }

  def fromJava[A](x: CompletableFuture[A]): FXFuture[A] = {
    val opt = createBindable(Option.empty[A])
    // whenComplete passes a null ex on success, which selects the branch.
    x.whenComplete { (res: A, ex: Throwable) =>
      if (ex == null) {
        norveza.core.runLater(opt := Some(res))
      } else {
        norveza.core.runLater(opt.setException(ex))
      }
    }
    FXFuture.basedOnOption(opt)
  }

}

trait FXFuture[A] {

  /**
   * None while pending; once Some, every combinator reaction can fire.
   */
  private[experimental] def resultBindable: Bindable[Option[Try[A]]]

  private[experimental] def result: Option[Try[A]] = resultBindable.value
  private[experimental] def result_=(v: Option[Try[A]]): Unit = resultBindable.set(v)

  def await: A = {
    if (norveza.core.isApplicationThread)
      throw new Exception("Only use FXFuture.await from outside of the JavaFXThread!")
    // waitUntil blocks this thread until an outcome exists. A Failure is rethrown wrapped in
    // CompletionException, so callers see that wrapper rather than the original exception.
    norveza.core.waitUntil{ result.isDefined }
    result.get match {
      case Success(x) =>
        x
      case Failure(e) =>
        throw new CompletionException(e)
    }
  }

  def asNormal = {
    val promise = Promise[A]
    runAsAnimation(onceWhen(result.isDefined) --> {
      result.get match {
        case Success(x) =>
          promise success x
        case Failure(e) =>
          promise failure e
      }
    })
    promise.future
  }
  def asScala = asNormal

  def asJava = {
    val promise = new CompletableFuture[A]
    runAsAnimation(onceWhen(result.isDefined) --> {
      result.get match {
        case Success(x) =>
          promise complete x
        case Failure(e) =>
          promise completeExceptionally e
      }
    })
    promise
  }

  /**
   * The mapped future is discarded. An exception from f is only printed and stored in that dropped
   * future.
   */
  def foreach(f: Consumer[A]): Unit = map(x => f.accept(x))

  /**
   * res is filled from one of three sources: the inner future's outcome, a NullPointerException
   * when f returns null, or this future's failure. The last also covers f throwing, because map
   * stores that as Failure.
   */
  def flatMap[B](f: A => FXFuture[B]): FXFuture[B] = {
    assert(f != null)
    val res = createBindable(Option.empty[Try[B]])
    this.map { v =>
      val r: FXFuture[B] = f(v)
      if (r != null) {
        r.map { v2 =>
          res.value = Some(Success(v2))
        }.onFailure { e =>
          res.value = Some(Failure(e))
        }
      } else {
        res.value = Some(Failure(new NullPointerException(s"FXFuture.flatMap: Lambda $f returned null!")))
      }
    }.onFailure { e =>
      res.value = Some(Failure(e))
    }
    FXFuture.basedOnTry(res)
  }

  /**
   * An upstream Failure is copied without calling f. If f throws, the exception is printed and
   * stored as Failure.
   */
  def map[B](f: A => B): FXFuture[B] = {
    assert(f != null)
    val opt = createBindable(Option.empty[Try[B]])
    runAsAnimation {
      onceWhen(result.isDefined) --> {
        result.get match {
          case Success(x) =>
            try {
              opt.value = Some(Success(f(x)))
            } catch {
              case e: Throwable =>
                e.printStackTrace()
                opt.value = Some(Failure(e))
            }
          case Failure(e) =>
            opt.value = Some(Failure(e))
        }
      }
    }
    FXFuture.basedOnTry(opt)
  }

  /**
   * f receives the whole Try, so it runs on success and on failure alike.
   */
  def andThen[B](f: Try[A] => B): FXFuture[B] = {
    assert(f != null)
    val opt = createBindable(Option.empty[Try[B]])
    runAsAnimation {
      onceWhen(result.isDefined) --> {
        try {
          opt.value = Some(Success(f(result.get)))
        } catch {
          case e: Throwable =>
            e.printStackTrace()
            opt.value = Some(Failure(e))
        }
      }
    }
    FXFuture.basedOnTry(opt)
  }

  def onComplete(f: Consumer[Try[A]]): FXFuture[A] = {
    assert(f != null)
    this.andThen(t => f.accept(t))
    // Returns this, not andThen's result, so f cannot change the outcome callers see.
    this
  }
  def onFailure(f: Consumer[Throwable]): FXFuture[A] = {
    assert(f != null)
    this.onComplete {
      case Failure(e) =>
        f.accept(e)
      case _ =>
    }
    this
  }
  def onSuccess(f: Consumer[A]): FXFuture[A] = {
    assert(f != null)
    this.foreach(f)
    this
  }

  def flatten[B](implicit conv : A <:< FXFuture[B]): FXFuture[B] = this.flatMap(x => conv(x))
  /**
   * andThen yields a future of futures, and flatten unwraps it. An exception thrown by f(e)
   * becomes a Failure of the outer future and passes through.
   */
  def recover[B >: A](f: PartialFunction[Throwable, B]): FXFuture[B] = {
    this.andThen[FXFuture[B]]{ t =>
      t match {
        case Failure(e) if f.isDefinedAt(e) =>
          FXFuture.unit(f(e))
        case Failure(e) =>
          FXFuture.error(e)
        case Success(v) =>
          FXFuture.unit(v)
      }
    }.flatten
  }

  def recoverWith[B >: A](f: PartialFunction[Throwable, FXFuture[B]]): FXFuture[B] =
    this.andThen[FXFuture[B]]{ t =>
      t match {
        case Failure(e) if f.isDefinedAt(e) =>
          f(e)
        case Failure(e) =>
          FXFuture.error(e)
        case Success(v) =>
          FXFuture.unit(v)
      }
    }.flatten

  /**
   * other is already under way; only the pairing waits for both. A failure of this skips other's
   * value entirely.
   */
  def zip[B](other: FXFuture[B]): FXFuture[(A,B)] = this.flatMap(a => other.map(b => (a,b)))

  /**
   * Unlike recover, f is applied to every failure, not only those a partial function accepts.
   */
  def exceptionally[B >: A](f: Throwable => B): FXFuture[B] = {
    this.andThen[FXFuture[B]]{ t =>
      t match {
        case Failure(e) =>
          FXFuture.unit(f(e))
        case Success(v) =>
          FXFuture.unit(v)
      }
    }.flatten
  }

  def flatExceptionally[B >: A](f: Throwable => FXFuture[B]): FXFuture[B] = {
    this.andThen[FXFuture[B]]{ t =>
      t match {
        case Failure(e) =>
          // Catching here turns a throw from f into an error future without the stack trace
          // andThen would print.
          try {
            f(e)
          } catch {
            case e: Throwable =>
              FXFuture.error(e)
          }
        case Success(v) =>
          FXFuture.unit(v)
      }
    }.flatten
  }

  /**
    * Throws a NoSuchElementException when the predicate is not holding
    */
  def withFilter(p: A => Boolean): FXFuture[A] = map { x =>
    if (!p(x))
      throw new NoSuchElementException("FXFuture.withFilter: Predicate does not hold for " + x)
    else
      x
  }

}
