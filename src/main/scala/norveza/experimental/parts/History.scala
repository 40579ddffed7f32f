/*
 * Gives read-only bindables two methods that build a bindable queue of (value, time) pairs, newest
 * at the head. history keeps entries inside a time window. track records only changes spaced by a
 * minimum gap, capped in length. Each binds its result with <-- to a block that reads the result's
 * previous queue and the current time.
 */
package norveza.experimental.parts

import norveza.core._
import norveza.all._

import scala.collection.immutable.Queue

trait History {
  implicit class extendTheBindables[A] (x: IROBindable[A]) {
    def history(hdur : Time) = {
      val result : IBindable[Queue[(A, Time)]] = := (Queue((x.v, time)))
      result <-- ({
        def nextOldest(old : Queue[(A, Time)]) = old.dropRight(1).lastOption
        var old = result.v
        val time = norveza.core.time
        // Drops the oldest entry while the one before it is at least hdur old, so one entry older
        // than the window remains: with hdur 5 at time 10 and times 9,4,3, only 3 is dropped.
        while (nextOldest(old).isDefined && nextOldest(old).get._2 <= time - hdur) {
          old=old.dropRight(1)
        }
        // A second update at the same time replaces the head instead of adding a duplicate
        // timestamp.
        if (old.head._2 == time) {
          ((x.v, time)) +: old.tail
        } else {
            ((x.v, time)) +: old
        }
      })
      result
    }

    def track(minTimeGap : Time, maxQueueSize: Int) = {
      val result : IBindable[Queue[(A, Time)]] = := (Queue((x.v, time)))
      var lastValue = x.v
      var lastTime = time

      result <-- ({
        def nextOldest(old : Queue[(A, Time)]) = old.dropRight(1).lastOption
        var old = result.v
        val time = norveza.core.time
        // Trims from the oldest end while longer than maxQueueSize, but never below one entry.
        while (nextOldest(old).isDefined && old.size > maxQueueSize) {
          old=old.dropRight(1)
        }
        // The gap must strictly exceed minTimeGap.
        if (x.v != lastValue && time - lastTime > minTimeGap) {
          lastTime = time
          lastValue = x.v
          if (old.head._2 == time) {
            ((x.v, time)) +: old.tail
          } else {
            ((x.v, time)) +: old
          }
        } else {
          old
        }
      })
      result
    }
  }
}
