package norveza.all

import java.util.concurrent.CopyOnWriteArrayList
import norveza.core._

/** The read-only side of a bindable. */
trait IROBindable[A] {
  type tt = A

  private[norveza] def current: A
  private[norveza] def listeners: CopyOnWriteArrayList[() => Unit]
  /** counts the changes */
  private[norveza] def version: Long

  /** the value; inside a binding the read is tracked */
  def v: A = {
    Tracking.getter.get.read(this)
    current
  }
  def get: A = v
  def value: A = v

  /** the changes of this bindable, with the new value */
  lazy val onChange: EventStream[A] = new EventStream[A]({ handler =>
    val l: () => Unit = () => {
      // while this holds an exception there is no value to hand on
      val x = try Some(current) catch { case _: BindableException => None }
      x.foreach(handler)
    }
    listeners.add(l)
    Disposer(listeners.remove(l))
  })

  /** handler runs on each change, with the new value */
  def -->(handler: A => Any): Disposer = onChange --> handler

  /** while this is true, expr runs and the disposers it makes live; they are disposed when it turns false */
  def ==>(expr: => Any)(implicit ev: A <:< Boolean): Disposer = {
    var disposers: List[Disposer] = Nil
    def update(on: Boolean): Unit = {
      disposers.foreach(_.dispose())
      disposers = if (on) Tracking.untracked(detectDisposers(expr)._1) else Nil
    }
    update(ev(current))
    val d = onChange --> { (x: A) => update(ev(x)) }
    DetectedDisposer { d.dispose(); update(false) }
  }

  /** the value one frame ago, moved on at the start of every frame; a tracked read */
  def prev: A = Frames.prevOf(this).v

  def toROB: ROB[A] = this
}
