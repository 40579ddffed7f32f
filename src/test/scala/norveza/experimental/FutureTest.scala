/*
 * Tests ANYCHANGE blocks and FXFuture, a future type that converts to and from Scala and Java
 * futures. The ANYCHANGE tests count re-runs to show which bindables a block depends on and how
 * --> and ==> treat handlers registered inside a run. The FXFuture tests cover construction,
 * failure propagation, chaining, recovery and conversion, blocking with await on the test thread.
 * cause unwraps the CompletionException that await throws, and got turns a callback registration
 * into a blocking result.
 */
package norveza.experimental

import java.util.Optional
import java.util.concurrent.{CompletableFuture, CompletionException, ExecutionException}
import javafx.application.Platform
import javafx.beans.property.SimpleObjectProperty
import norveza.core._
import norveza.experimental._
import org.junit.Test
import org.junit.Assert._
import scala.concurrent.{Await, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.util.{Success, Try}

class FutureTest {
  // Keeps the FX runtime alive between tests when windows close.
  Platform.setImplicitExit(false)
  val ex = new IllegalStateException("boom")
  val other = new RuntimeException("other")
  /**
   * await reports failure as a CompletionException whose cause is the original exception.
   */
  def cause(f: FXFuture[_]): Throwable = assertThrows(classOf[CompletionException], () => f.await).getCause
  /**
   * Passes reg a handler that completes p, then blocks until the callback has run and returns its
   * argument.
   */
  def got[T](reg: (T => Unit) => Any): Any = {
    val p = new CompletableFuture[Any]
    reg(p.complete(_))
    p.get
  }

  @Test def anyChange(): Unit = {
    val a = :=(1)
    var seen = List.empty[Int]
    // The block runs at once and again after each change to a bindable it read, so seen gets 1 and
    // then 2.
    ANYCHANGE --> { seen ::= a.v }
    a := 2
    assertEquals(List(2, 1), seen)
    val b = :=(0)
    var hits = 0
    // ==> discards what the previous run registered, so of the three handlers put on b only the
    // latest survives and counts one hit.
    ANYCHANGE ==> { a.v; b --> ((_: Int) => hits += 1) }
    a := 3; a := 4; b := 1
    assertEquals(1, hits)
  }

  @Test def anyChangeRules(): Unit = {
    val a = :=(1); val b = :=(0); val c = :=(true)
    var runs = 0
    // Dependencies are collected anew on each run, so whether a or b is watched depends on c.
    ANYCHANGE --> { runs += 1; if (c.v) a.v else b.v }
    a := 2; c := false; a := 3
    assertEquals(3, runs) // a is no longer read, so it no longer re-runs
    b := 1
    assertEquals(4, runs)
    val d = <--(a.v + 1)
    var n = 0
    ANYCHANGE --> { n += 1; a.v + d.v }
    // The derived d, also read in the block, changes with a, yet the block runs once, so n becomes
    // 2.
    a := 5 // fires a and d, one re-run
    assertEquals(2, n)
    var hits = 0
    ANYCHANGE --> { a.v; b --> ((_: Int) => hits += 1) }
    a := 6; b := 2 // unlike ==>, --> keeps the handler of each run
    assertEquals(2, hits)
  }

  @Test(timeout = 10000) def async(): Unit = {
    val onFx = new CompletableFuture[Boolean]
    // The handler must run on the FX application thread, which the completed flag checks.
    Future(42) --> ((x: Int) => onFx.complete(x == 42 && isApplicationThread))
    assertTrue(onFx.get)
    assertEquals(42, Future(42).asFX.await)
    assertSame(ex, cause(Future.failed[Int](ex).asFX))
    // parallel runs its body off the calling thread.
    assertNotSame(Thread.currentThread, Await.result(parallel(Thread.currentThread), 5.seconds))
  }

  @Test(timeout = 10000) def make(): Unit = {
    assertEquals(2, FXFuture(1 + 1).await)
    assertEquals(3, FXFuture.unit(3).await)
    assertEquals(4, FXFuture.runLater(() => 4).await)
    assertEquals(5, FXFuture.runBackground(() => 5).await)
    assertEquals(6, FXFuture.fromScala(Future(6)).await)
    assertEquals(7, FXFuture.fromJava(CompletableFuture.completedFuture(7)).await)
    assertEquals(List(1, 2), FXFuture.sequence(List(FXFuture(1), FXFuture.unit(2))).await)
    assertEquals(Nil, FXFuture.sequence(List.empty[FXFuture[Int]]).await)
    val o = :=(Option.empty[Int]); val c = :=(false)
    val p = new SimpleObjectProperty(Optional.empty[String])
    // Each future waits on a source: the Option turning Some, the condition turning true, or the
    // Java Optional getting a value.
    val (f1, f2, f3) = (FXFuture.basedOnOption(o), FXFuture.whenTrue(c.v), FXFuture.basedOnOptionJava(p))
    val js = List(f1.asJava, f2.asJava, f3.asJava)
    Thread.sleep(100)
    // None may complete before its source changes.
    assertFalse(js.exists(_.isDone))
    inFX { o := Some(8); c := true; p.set(Optional.of("x")) }
    assertEquals((8, (), "x"), (f1.await, f2.await, f3.await))
  }

  @Test(timeout = 10000) def failures(): Unit = {
    val cf = new CompletableFuture[Int]
    cf.completeExceptionally(ex)
    // Each way to build a future keeps the very same exception instance as the cause.
    for (f <- List[FXFuture[Int]](FXFuture.error(ex), FXFuture(throw ex), FXFuture.runLater(() => throw ex),
      FXFuture.runBackground(() => throw ex), FXFuture.fromScala(Future.failed(ex)), FXFuture.fromJava(cf)))
      assertSame(ex, cause(f))
    // sequence fails when any element fails.
    assertSame(ex, cause(FXFuture.sequence(List(FXFuture.unit(1), FXFuture.error[Int](ex)))))
    // await on the FX application thread is refused with an exception naming JavaFXThread.
    val e = assertThrows(classOf[Exception], () => inFX(FXFuture.unit(1).await))
    assertTrue(e.getMessage.contains("JavaFXThread"))
  }

  @Test(timeout = 10000) def chain(): Unit = {
    val f = FXFuture.unit(2)
    assertEquals(3, f.map(_ + 1).await)
    assertEquals(4, f.flatMap(x => FXFuture(x * 2)).await)
    assertEquals((2, "a"), f.zip(FXFuture.unit("a")).await)
    assertEquals(Success(2), f.andThen(t => t).await)
    assertEquals(2, got[Int](h => f.foreach(h(_))))
    assertEquals(2, got[Int](h => f.onSuccess(h(_))))
    assertEquals(Success(2), got[Try[Int]](h => f.onComplete(h(_))))
    assertSame(ex, got[Throwable](h => FXFuture.error[Int](ex).onFailure(h(_))))
    assertEquals(2, FXFuture.unit(f).flatten.await)
    // The if guard goes through withFilter; 2 passes it, and 2 + 3 gives 5.
    assertEquals(5, (for (x <- f if x > 1; y <- FXFuture(3)) yield x + y).await)
  }

  @Test(timeout = 10000) def chainFailures(): Unit = {
    var called = false
    val e = FXFuture.error[Int](ex)
    // onFailure on a success never runs its handler; called must stay false to the end.
    FXFuture.unit(1).onFailure(_ => called = true)
    assertSame(ex, cause(e.map { x => called = true; x }))
    assertSame(ex, cause(e.flatMap { x => called = true; FXFuture.unit(x) }))
    assertSame(ex, cause(FXFuture.unit(1).map(_ => throw ex)))
    assertSame(ex, cause(FXFuture.unit(1).flatMap(_ => e)))
    assertSame(ex, cause(FXFuture.unit(1).andThen(_ => throw ex)))
    // flatMap returning null fails with NullPointerException, and a filter that rejects fails with
    // NoSuchElementException.
    assertTrue(cause(FXFuture.unit(1).flatMap(_ => null: FXFuture[Int])).isInstanceOf[NullPointerException])
    assertTrue(cause(FXFuture.unit(1).withFilter(_ > 1)).isInstanceOf[NoSuchElementException])
    assertFalse(called)
  }

  @Test(timeout = 10000) def recovery(): Unit = {
    val e = FXFuture.error[Int](ex)
    assertEquals(1, e.recover { case _: IllegalStateException => 1 }.await)
    assertEquals(2, e.recoverWith { case _ => FXFuture.unit(2) }.await)
    assertEquals(3, e.exceptionally(_ => 3).await)
    assertEquals(4, e.flatExceptionally(_ => FXFuture(4)).await)
  }

  @Test(timeout = 10000) def recoveryRules(): Unit = {
    val e = FXFuture.error[Int](ex)
    // A partial function that doesn't match leaves the original exception in place.
    assertSame(ex, cause(e.recover { case _: ArithmeticException => 0 }))
    assertSame(ex, cause(e.recoverWith { case _: ArithmeticException => FXFuture.unit(0) }))
    // A handler that throws replaces the original failure with its own exception.
    assertSame(other, cause(e.recover { case _ => throw other }))
    assertSame(other, cause(e.flatExceptionally(_ => throw other)))
    // On success all four recovery methods are skipped and 5 passes through.
    assertEquals(5, FXFuture.unit(5).recover { case _ => 0 }.recoverWith { case _ => FXFuture.unit(0) }
      .exceptionally(_ => 0).flatExceptionally(_ => FXFuture.unit(0)).await)
  }

  @Test(timeout = 10000) def handOver(): Unit = {
    val e = FXFuture.error[Int](ex)
    assertEquals(1, Await.result(FXFuture.unit(1).asScala, 5.seconds))
    // Await rethrows the original exception directly, while the Java get wraps it in
    // ExecutionException.
    assertSame(ex, assertThrows(classOf[IllegalStateException], () => Await.result(e.asNormal, 5.seconds)))
    assertEquals(2, FXFuture.unit(2).asJava.get)
    assertSame(ex, assertThrows(classOf[ExecutionException], () => e.asJava.get).getCause)
  }
}
