package norveza

import java.util.concurrent.CountDownLatch
import javafx.application.Platform
import javafx.beans.property.ReadOnlyProperty
import javafx.beans.value.{ChangeListener, ObservableValue, WritableValue}
import norveza.all.IROBindable
import scala.language.implicitConversions

/**
 * The reactive core: bindables, event streams, disposers, time and the FX thread.
 */
package object core {
  type B[A] = Bindable[A]
  type IBindable[A] = Bindable[A]
  type ROB[A] = IROBindable[A]

  type Double2 = (Double, Double)
  type Double3 = (Double, Double, Double)
  type Double4 = (Double, Double, Double, Double)

  /** this package object, for calls like core.isApplicationThread */
  val core: this.type = this

  /** a new bindable holding x */
  def :=[A](x: A): IBindable[A] = new Bindable(x)
  def createBindable[A](x: A): IBindable[A] = :=(x)
  /** a new bindable that follows expr */
  def <--[A](expr: => A): IBindable[A] = {
    val b = new Bindable[A](null.asInstanceOf[A])
    b <-- expr
    b
  }
  /** reads b for the observer of `Bindable { implicit obs => ... }` */
  def <*>[A](b: IROBindable[A])(implicit obs: Observer): A = b.v

  /** a bindable stands for its value; the read is tracked like .v */
  implicit def bindableToValue[A](b: IROBindable[A]): A = b.v

  /** lets --> take a block: it runs on each event */
  implicit class BlockHandlerForStream[A](stream: EventStream[A]) {
    def -->(block: => Any): Disposer = stream --> ((_: A) => block)
  }
  implicit class BlockHandlerForBindable[A](b: IROBindable[A]) {
    def -->(block: => Any): Disposer = b --> ((_: A) => block)
  }

  /** a disposer that the disposer detection of this thread is told of */
  def DetectedDisposer(block: => Unit): Disposer = {
    val d = Disposer(block)
    Tracking.detector.get.add(d)
    d
  }
  /** the disposers made while expr ran, and its result */
  def detectDisposers[A](expr: => A): (List[Disposer], A) = {
    var found: List[Disposer] = Nil
    val result = withDetectDisposer(new DetectDisposer { def add(d: Disposer): Unit = found ::= d })(expr)
    (found.reverse, result)
  }
  /** the bindables read while expr ran */
  def detectBindables(expr: => Any): List[IROBindable[_]] = {
    var read: List[IROBindable[_]] = Nil
    Tracking.withReads(read ::= _)(expr)
    read.reverse.distinct
  }
  def withGetter[A](getter: BindableGetter)(expr: => A): A = Tracking.withValue(Tracking.getter, getter)(expr)
  def withDetectDisposer[A](detector: DetectDisposer)(expr: => A): A = Tracking.withValue(Tracking.detector, detector)(expr)

  /** fires once when cond holds, at once if it already does */
  def onceWhen(cond: => Boolean): Trigger = new Trigger({ handler =>
    val (binding, holds) = detectDisposers(<--(cond))
    var fired = false
    lazy val subscription: Disposer = Tracking.defaults(holds.onChange --> { (x: Boolean) => if (x) fire() })
    def stop(): Unit = { subscription.dispose(); binding.foreach(_.dispose()) }
    def fire(): Unit = if (holds.synchronized { val first = !fired; fired = true; first }) {
      stop()
      handler(())
    }
    // subscribed before the first look, so that a change in between is not missed
    subscription
    if (try holds.current catch { case _: BindableException => false }) fire()
    Disposer(stop())
  })
  /** x, after the changes made while computing it have propagated (they propagate at once) */
  def updated[A](x: => A): A = x

  /** this frame's time; a tracked read */
  def time: Time = Frames.time.v
  implicit class TimeLiteral(x: Double) {
    /** x seconds */
    def s: Time = Time(x)
  }
  /** a duration as milliseconds, e.g. for Object.wait */
  implicit def timeToMillis(t: Time): Long = (t.seconds * 1000).toLong
  /** a stream firing once after t */
  def in(t: Time): Trigger = {
    val due = Time.now + t
    new Trigger({ handler =>
      Frames.onFrame { () =>
        val waiting = Time.now < due
        if (!waiting) handler(())
        waiting
      }
    })
  }
  implicit class TweenTo[A](value: A) {
    /** value in t assign b: b moves to value within t */
    def in(t: Time): Tween[A] = new Tween(value, t)
  }

  def isApplicationThread: Boolean = Platform.isFxApplicationThread
  def runLater(block: => Any): Unit = {
    Frames.start()
    Platform.runLater(() => block)
  }
  /** block runs on the FX thread at the start of the next frame */
  def runAsAnimation(block: => Any): Unit = Frames.enqueue(() => block)
  /** block is queued for the start of the next frame, after the blocks queued before it */
  def schedulerStart(block: => Any): Unit = Frames.enqueue(() => block)
  /** block runs on the FX thread; the caller waits for its result */
  def inFX[A](block: => A): A =
    if (isApplicationThread) block
    else {
      Frames.start()
      val done = new CountDownLatch(1)
      var result: Either[Throwable, A] = null
      Platform.runLater { () =>
        result = try Right(block) catch { case e: Throwable => Left(e) }
        done.countDown()
      }
      done.await()
      result.fold(throw _, identity)
    }
  /** the calling thread waits until cond holds */
  def waitUntil(cond: => Boolean): Unit = while (!cond) Thread.sleep(1)

  implicit class PropertyToBindable[A](property: ReadOnlyProperty[A]) {
    /** a bindable following the property; for a writable property, its changes are written back */
    def toBindable: Bindable[A] = {
      val b = new Bindable(property.getValue)
      property.addListener(new ChangeListener[A] {
        def changed(o: ObservableValue[_ <: A], old: A, x: A): Unit = b := x
      })
      b := property.getValue // a change before the listener came
      property match {
        case w: WritableValue[A @unchecked] => b --> { (x: A) => if (w.getValue != x) w.setValue(x) }
        case _ =>
      }
      b
    }
  }

  implicit class ExtendedList[T](list: List[T]) {
    /** the list without elem */
    def -(elem: T): List[T] = list.filterNot(_ == elem)
  }

  implicit class Double2Ops(a: Double2) {
    def +(b: Double2): Double2 = (a._1 + b._1, a._2 + b._2)
    def -(b: Double2): Double2 = (a._1 - b._1, a._2 - b._2)
    def /(d: Double): Double2 = (a._1 / d, a._2 / d)
  }

  object jfxApi {
    object Platform {
      def setImplicitExit(exit: Boolean): Unit = javafx.application.Platform.setImplicitExit(exit)
    }
  }

  object Predef {
    def Not(b: Boolean): Boolean = !b
    def assert(cond: Boolean, message: => Any): Unit = scala.Predef.assert(cond, message)
  }
}
