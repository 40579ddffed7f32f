package norveza.core

import norveza.all.IROBindable

/** A point in time or a duration, in seconds. */
final case class Time(seconds: Double) extends Ordered[Time] {
  def +(t: Time): Time = Time(seconds + t.seconds)
  def -(t: Time): Time = Time(seconds - t.seconds)
  def /(t: Time): Double = seconds / t.seconds
  def compare(t: Time): Int = java.lang.Double.compare(seconds, t.seconds)
}

object Time {
  private val start = System.nanoTime
  /** the clock, counted from the loading of this class */
  def now: Time = Time((System.nanoTime - start) / 1e9)
}

/** How a value of A moves from one value to another; f runs from 0 to 1. */
trait Interpolator[A] {
  def apply(from: A, to: A, f: Double): A
}

object Interpolator {
  implicit val color: Interpolator[javafx.scene.paint.Color] = (from, to, f) => from.interpolate(to, f)
}

/** value in t: the move to value within t, started by assign */
final class Tween[A](end: A, duration: Time) {
  /** b moves from its value to the end value over the duration, one step a frame */
  def assign(b: Bindable[A])(implicit interpolator: Interpolator[A]): Unit = {
    val from = Tracking.untracked(b.v)
    val start = Time.now
    Frames.onFrame { () =>
      val f = if (duration.seconds <= 0) 1.0 else ((Time.now - start) / duration) min 1.0
      b := interpolator(from, end, f)
      f < 1.0
    }
  }
}

/** The frame loop: runs once a JavaFX pulse on the FX thread, once started. */
private[norveza] object Frames {
  import java.util.concurrent.{ConcurrentLinkedQueue, CopyOnWriteArrayList}
  import javafx.application.Platform

  val time = new Bindable(Time.now)
  private val queue = new ConcurrentLinkedQueue[() => Any]
  private val perFrame = new CopyOnWriteArrayList[() => Boolean]
  private val prevs = scala.collection.mutable.LinkedHashMap[IROBindable[_], Bindable[Any]]()
  @volatile private var started = false

  /** starts the JavaFX toolkit, unless it runs already, and the frame loop */
  def start(): Unit = if (!started) synchronized {
    if (!started) {
      try Platform.startup(() => ()) catch { case _: IllegalStateException => } // already running
      Platform.runLater(() => timer.start())
      started = true
    }
  }

  private lazy val timer = new javafx.animation.AnimationTimer {
    def handle(now: Long): Unit = Tracking.defaults(frame())
  }

  private def attempt(task: => Any): Unit = try task catch { case e: Throwable => e.printStackTrace() }

  private def frame(): Unit = {
    prevs.synchronized(prevs.toList).foreach { case (b, p) =>
      try p := b.current catch { case _: BindableException => }
    }
    time := Time.now
    var n = queue.size
    while (n > 0) {
      n -= 1
      val task = queue.poll()
      if (task != null) attempt(task())
    }
    perFrame.forEach { f =>
      var again = false
      attempt { again = f() }
      if (!again) perFrame.remove(f)
    }
  }

  /** task runs at the start of the next frame */
  def enqueue(task: () => Any): Unit = {
    start()
    queue.add(task)
  }

  /** f runs every frame until it gives false or the disposer is disposed */
  def onFrame(f: () => Boolean): Disposer = {
    start()
    perFrame.add(f)
    Disposer(perFrame.remove(f))
  }

  /** the bindable that holds b's value of the last frame */
  def prevOf[A](b: IROBindable[A]): Bindable[A] = prevs.synchronized {
    prevs.getOrElseUpdate(b, new Bindable[Any](b.current)).asInstanceOf[Bindable[A]]
  }
}
