package norveza.core

import java.util.concurrent.CopyOnWriteArrayList
import norveza.all.IROBindable

/** Something that can be undone, e.g. a subscription. */
trait Disposer {
  def dispose(): Unit
  def combine(other: Disposer): Disposer = Disposer { dispose(); other.dispose() }
}

object Disposer {
  def apply(block: => Unit): Disposer = new Disposer {
    private var done = false
    def dispose(): Unit = if (!done) { done = true; block }
  }
}

/** Is told of every bindable read on its thread while it is installed by withGetter. */
trait BindableGetter {
  def read(b: IROBindable[_]): Unit
}

object DefaultBindableGetter extends BindableGetter {
  def read(b: IROBindable[_]): Unit = ()
}

/** Is told of every DetectedDisposer made on its thread while it is installed by withDetectDisposer. */
trait DetectDisposer {
  def add(d: Disposer): Unit
}

object DefaultDetectDisposer extends DetectDisposer {
  def add(d: Disposer): Unit = ()
}

/** The observer handed to `Bindable { implicit obs => ... }`; `<*>(b)` reads b for it. */
final class Observer private[core] ()

/** Thrown on reading a bindable that holds an exception; getCause is that exception. */
final class BindableException(cause: Throwable) extends RuntimeException(cause)

/**
 * A stream of events: handlers get each event from their subscription until it is disposed.
 * subscribe gets each handler and gives back what removes it; that is detected as disposer.
 */
class EventStream[A](subscribe: (A => Any) => Disposer) {
  def -->(handler: A => Any): Disposer = {
    val d = subscribe(handler)
    DetectedDisposer(d.dispose())
  }

  /** the events for which predicate holds */
  def &&(predicate: A => Boolean): EventStream[A] =
    new EventStream[A](handler => this --> { (a: A) => if (predicate(a)) handler(a) })
}

/** A stream of events that carry nothing, whose --> also takes a block. */
final class Trigger(subscribe: (Unit => Any) => Disposer) extends EventStream[Unit](subscribe) {
  // stated here too, so that for a function it is the more specific of the two
  override def -->(handler: Unit => Any): Disposer = super.-->(handler)
  def -->(block: => Any): Disposer = super.-->((_: Unit) => block)
}

/** A value that tells of its changes and can follow an expression. */
class Bindable[A](initial: A) extends IROBindable[A] {
  @volatile private var value0: A = initial
  @volatile private var exception: Throwable = null
  @volatile private[norveza] var version = 0L
  private var binding: Disposer = null
  private[norveza] val listeners = new CopyOnWriteArrayList[() => Unit]

  private[norveza] def current: A = {
    val e = exception
    if (e ne null) throw new BindableException(e)
    value0
  }

  def value_=(x: A): Unit = set(x)
  def :=(x: A): Unit = set(x)

  def set(x: A): Unit = {
    val changed = (exception ne null) || value0 != x
    value0 = x
    exception = null
    if (changed) fire()
  }

  /** later reads throw a BindableException whose cause is e */
  def setException(e: Throwable): Unit = {
    exception = e
    fire()
  }

  private def fire(): Unit = {
    version += 1
    listeners.forEach(l => Tracking.defaults(l()))
  }

  /**
   * Binds this to expr: it is evaluated now and again whenever a bindable it read changes. A read
   * of this bindable itself gives its last value and is not followed. What expr makes (say a lazy
   * value first read there) is not tied to the binding.
   */
  def <--(expr: => A): Unit = {
    if (binding ne null) binding.dispose()
    var dependencies: List[Disposer] = Nil
    var active = true
    def unbind(): Unit = {
      dependencies.foreach(_.dispose())
      dependencies = Nil
    }
    // Runs again when a source changed while it was read, before the listener was added, so that
    // a change made on another thread meanwhile is not lost.
    def evaluate(): Unit = synchronized {
      var again = active
      while (again) {
        unbind()
        var read: List[(IROBindable[_], Long)] = Nil
        val result = withDetectDisposer(DefaultDetectDisposer)(Tracking.withReads(b => read ::= ((b, b.version))) {
          try Right(expr) catch { case e: Throwable => Left(e) }
        })
        val sources = read.filter(_._1 ne this)
        dependencies = sources.map(_._1).distinct.map { b =>
          val l: () => Unit = () => evaluate()
          b.listeners.add(l)
          Disposer(b.listeners.remove(l))
        }
        again = active && sources.exists { case (b, v) => b.version != v }
        if (!again) result match {
          case Right(x) => set(x)
          case Left(e: BindableException) => setException(e.getCause)
          case Left(e) => setException(e)
        }
      }
    }
    evaluate()
    binding = DetectedDisposer { active = false; unbind() }
  }

  def bindStrong(f: () => A): Unit = this <-- f()
}

object Bindable {
  /** a bindable derived from f; `<*>(b)` inside f reads b */
  def apply[A](f: Observer => A): Bindable[A] = <--(f(new Observer))
}

/** Per-thread read tracking and disposer detection. */
private[norveza] object Tracking {
  val getter: ThreadLocal[BindableGetter] = ThreadLocal.withInitial(() => DefaultBindableGetter)
  val detector: ThreadLocal[DetectDisposer] = ThreadLocal.withInitial(() => DefaultDetectDisposer)

  def withValue[T, A](local: ThreadLocal[T], value: T)(expr: => A): A = {
    val old = local.get
    local.set(value)
    try expr finally local.set(old)
  }

  def withReads[A](f: IROBindable[_] => Unit)(expr: => A): A = withValue(getter, new BindableGetter {
    def read(b: IROBindable[_]): Unit = f(b)
  })(expr)

  def untracked[A](expr: => A): A = withValue(getter, DefaultBindableGetter)(expr)

  def defaults[A](expr: => A): A = untracked(withValue(detector, DefaultDetectDisposer)(expr))
}
