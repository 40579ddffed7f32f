/*
 * Exercises the bindable helpers from norveza.core on lists, frame timing, value history, derived
 * values and colour blinking. The list tests check that each membership added with ++> or <++
 * returns a handle whose dispose removes just the added elements, even after the list is replaced.
 * The timing tests create trackers and timers on the FX thread through inFX, sleep on the test
 * thread and then read the recorded values. The blink tests register a listener before the blink
 * starts and poll with until, because the colour changes arrive later on the FX thread.
 */
package norveza.experimental

import java.util.concurrent.ConcurrentLinkedQueue
import javafx.animation.AnimationTimer
import javafx.scene.paint.Color
import norveza.core._
import org.junit.Test
import org.junit.Assert._
import scala.jdk.CollectionConverters._
import scala.language.postfixOps
import scala.util.Success

class BindableHelpersTest {
  /**
   * Polls the condition every 5 ms for at most 3 seconds (3000000000 ns), then asserts it, so a
   * condition still false at the deadline fails the test instead of hanging.
   */
  def until(c: => Boolean): Unit = {
    val end = System.nanoTime + 3000000000L
    while (!c && System.nanoTime < end) Thread.sleep(5)
    assertTrue(c)
  }

  @Test def listMembership(): Unit = {
    val l = :=(List(1))
    val d = 2 ++> l
    assertEquals(List(1, 2), l.v)
    d.dispose()
    assertEquals(List(1), l.v)
    val d2 = l <++ (3, 4)
    assertEquals(List(1, 3, 4), l.v)
    d2.dispose()
    assertEquals(List(1), l.v)
  }

  @Test def membershipRules(): Unit = {
    val l = :=(List(1))
    val d = 2 ++> l
    // Disposal removes 2 from whatever list is current, so after this replacement disposing d
    // leaves List(5, 6).
    l := List(5, 2, 6)
    d.dispose()
    assertEquals(List(5, 6), l.v)
    val on = :=(true)
    // The membership stays in the list only while on is true; setting on to false takes 7 out
    // again.
    on ==> (7 ++> l)
    assertEquals(List(5, 6, 7), l.v)
    on := false
    assertEquals(List(5, 6), l.v)
  }

  @Test def frameCounter(): Unit = {
    inFX(framerate)
    val seen = new ConcurrentLinkedQueue[(Long, Int)]
    val t = inFX {
      val t = new AnimationTimer { def handle(n: Long) = seen.add((n, frameCount)) }
      t.start(); t
    }
    Thread.sleep(1200)
    val r = inFX { t.stop(); framerate }
    val s = seen.asScala.toList
    // Each pair of consecutive frames must differ by exactly one in frameCount, so no frame is
    // skipped or counted twice.
    assertEquals(Set(1), s.zip(s.tail).map(p => p._2._2 - p._1._2).toSet)
    // k counts the frames recorded in the last second of samples, which must lie within 3 of the
    // reported framerate r.
    val k = s.count(_._1 > s.last._1 - 1000000000L)
    assertTrue(s"$r vs $k", r > 0 && math.abs(r - k) <= 3)
  }

  @Test def history(): Unit = {
    val b = :=(0)
    val (h, t) = inFX((b.history(1 s), b.track(0.2 s, 2)))
    Thread.sleep(250)
    inFX(b := 1)
    // Both writes happen in one FX call, and the check below expects 2 never to show as its own
    // run, only the final 1.
    inFX { b := 2; b := 1 }
    Thread.sleep(300)
    inFX(b := 3)
    Thread.sleep(300)
    val q = h.v
    assertEquals(q.map(_._2).sorted.reverse, q.map(_._2))
    // Collapsing adjacent equal values with foldRight turns the newest-first history into its
    // distinct runs, expected as 3, 1, 0.
    assertEquals(List(3, 1, 0), q.map(_._1).foldRight(List[Int]())((x, l) => if (l.headOption.contains(x)) l else x :: l))
    // With a 0.2 s window and a count of 2, the tracker is expected to hold 3 and 1, newest first.
    assertEquals(List(3, 1), t.v.map(_._1).toList)
  }

  @Test def historyRules(): Unit = {
    val b = :=(0)
    val (h, t) = inFX((b.history(1 s), b.track(0 s, 2)))
    for (i <- 1 to 3) { Thread.sleep(50); inFX(b := i) }
    Thread.sleep(1100)
    inFX {
      val n = h.v.size
      b := 5; b := 6
      // Writes within one FX call replace the newest entry instead of adding one, so the size
      // stays n and the head becomes 6.
      assertEquals(n, h.v.size)
      assertEquals(6, h.v.head._1)
    }
    val q = h.v
    val edge = q.head._2 - (1 s)
    // Entries are newest first, so this requires exactly one entry at or before one second before
    // the newest entry.
    assertTrue(q.last._2 <= edge && q(q.size - 2)._2 > edge)
    Thread.sleep(100) // trimmed on the next frame
    assertEquals(2, t.v.size)
  }

  @Test def provided(): Unit = {
    val s = :=(2)
    val d = <--(10 / s.v)
    assertEquals(Success(5), d.toTry)
    assertEquals(Some(5), d.toOption)
    s := 0
    // Dividing by zero makes the derived value a failure, which toOption turns into None; a later
    // valid input recovers it.
    assertTrue(d.toTry.isFailure)
    assertEquals(None, d.toOption)
    s := 5
    assertEquals(Some(2), d.toOption)
  }

  @Test def blink(): Unit = {
    val b = :=(Color.BLUE)
    val seen = new ConcurrentLinkedQueue[(Long, Color)]
    b --> ((c: Color) => seen.add((System.nanoTime, c)))
    val t0 = System.nanoTime
    inFX(blinkOnce(b, Color.RED, 0.2 s, 1 s, 0.3 s))
    until(seen.asScala.exists(_._2 == Color.RED) && b.v == Color.BLUE)
    val s = seen.asScala.toList.map(p => ((p._1 - t0) / 1e9, p._2))
    val i = s.indexWhere(_._2 == Color.RED)
    // The first red must follow at least one recorded value and arrive between 0.15 and 0.6 s
    // after the call.
    assertTrue(i > 0 && s(i)._1 > 0.15 && s(i)._1 < 0.6)
    // Red must hold until more than 1.15 s after the call, and the last change lands between 1.4
    // and 2.3 s.
    assertTrue(s(i + 1)._1 > 1.15)
    assertTrue(s.last._1 > 1.4 && s.last._1 < 2.3)
  }

  @Test def blinkReturnsToColourAtCall(): Unit = {
    val b = :=(Color.BLUE)
    inFX(blinkOnce(b, Color.RED, 0 s, 0.4 s, 0 s))
    until(b.v == Color.RED)
    // Writing green mid-blink does not change the end colour: the blink still restores blue, the
    // colour held when blinkOnce was called.
    inFX(b := Color.GREEN)
    until(b.v == Color.BLUE)
  }
}
