/*
 * Tracks finger contacts and the primary mouse button on a JavaFX-style Node as reactive lists of
 * touch points. Each node gets one extension, stored in the node's extension map, which subscribes
 * to mouse-press and touch press, move and release events when it is built. A press adds a
 * TouchPoint, a move updates its position, and a release marks it inactive and drops it. The mouse
 * contributes a single point with id -1 whose position follows the cursor. Derived bindings expose
 * the local point count and a merged list of mouse and touch points.
 */
package norveza.experimental.parts

import norveza.all._
import norveza.core._
import norveza.experimental._
import norveza.util.Predef._

trait Touching {
	/**
	 * One contact, with its id and starting position; position, start time and activity are
	 * bindables so observers can react to changes. Being lazy, each bindable is created on first
	 * access.
	 */
	class TouchPoint(
		val id: Int,
		val startPos: Double2
	) {
		lazy val currentPosBindable: Bindable[Double2] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "currentPos"
				:=(startPos)
			}
		}
		def currentPos = currentPosBindable.v
		def currentPos_=(value: Double2): Unit = currentPosBindable.set(value)

		lazy val startTimeBindable: Bindable[Time] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "startTime"
				:=(time)
			}
		}
		def startTime = startTimeBindable.v
		def startTime_=(value: Time): Unit = startTimeBindable.set(value)

		lazy val activeBindable: Bindable[Boolean] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "active"
				:=(true)
			}
		}
		def active = activeBindable.v
		def active_=(value: Boolean): Unit = activeBindable.set(value)
	}

	final class WithMultiTouchStuff(node: Node) {
		import javafx.scene.input.{TouchEvent => JTouchEvent}

		private def extended = node

		lazy val totalTouchCountBindable: B[Int] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "totalTouchCount"
				:=(0)
			}
		}
		def totalTouchCount = totalTouchCountBindable.v
		def totalTouchCount_=(value: totalTouchCountBindable.tt): Unit = totalTouchCountBindable.set(value)

		lazy val localTouchCountBindable: ROB[Int] = (withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "localTouchCount"
				// Derived and read-only: recomputed from touchPoints, so it always equals that
				// list's size.
				<--(touchPoints.size)
			}
		}).toROB
		def localTouchCount = localTouchCountBindable.v

		lazy val touchPointsBindable: B[List[TouchPoint]] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "touchPoints"
				:=(List.empty[TouchPoint])
			}
		}
		def touchPoints = touchPointsBindable.v
		def touchPoints_=(value: touchPointsBindable.tt): Unit = touchPointsBindable.set(value)

		lazy val mouseLikeTouchPointBindable: B[List[TouchPoint]] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "mouseLikeTouchPoint"
				:=(List.empty[TouchPoint])
			}
		}
		def mouseLikeTouchPoint = mouseLikeTouchPointBindable.v
		def mouseLikeTouchPoint_=(value: mouseLikeTouchPointBindable.tt): Unit = mouseLikeTouchPointBindable.set(value)

		// because touchPoints and mouseLikeTouchPoint are merged together here it means
		// acting on touch points also triggers actions triggered on mouse points as long
		// as you use this merged binding instead of using both separately
		lazy val mouseAndTouchPointsBindable: B[List[TouchPoint]] = withGetter(DefaultBindableGetter) {
			withDetectDisposer(DefaultDetectDisposer) {
				implicit val implicitBindableName = "mouseAndTouchPoints"
				// The mouse point, if any, comes first in the merged list.
				<--({mouseLikeTouchPoint ::: touchPoints})
			}
		}
		def mouseAndTouchPoints = mouseAndTouchPointsBindable.v
		def mouseAndTouchPoints_=(value: mouseAndTouchPointsBindable.tt): Unit = mouseAndTouchPointsBindable.set(value)

		// the primary mouse button acts as an additional touch point
		node.mousePressed(MouseButton.PRIMARY) --> { down =>
			if (down) {
				// Id -1 marks the mouse point; its current position is bound to follow the mouse
				// rather than being set by events.
				mouseLikeTouchPoint = new TouchPoint(-1, node.mousePositionTarget) {
					currentPosBindable <-- node.mousePositionTarget
					startTime = time
					active = true
				} :: Nil
			} else {
				// The point is marked inactive before the list is cleared, so observers still
				// holding it see that it ended.
				mouseLikeTouchPoint.headOption.map(_.active = false)
				mouseLikeTouchPoint = Nil
			}
		}

		extended.onTouchPressed --> { te: JTouchEvent =>
			val currentPos: Double2 = te.getTouchPoint.getX -> te.getTouchPoint.getY
			val point = new TouchPoint(te.getTouchPoint.getId, currentPos)

			// New points are prepended, so touchPoints holds the most recent press first.
			touchPoints ::= point
			totalTouchCount = te.getTouchPoints.size
		}

		extended.onTouchReleased --> { te: JTouchEvent =>
			val jpoint = te.getTouchPoint
			val id = te.getTouchPoint.getId
			val points = touchPoints.filter(_.id == id)
			// Exactly one tracked point must carry this id; a release for an unknown or duplicated
			// id fails the assertion.
			assert(points.size == 1)
			val point = points(0)

			point.currentPos = Tuple2(jpoint.getX, jpoint.getY)
			point.active = false
			touchPoints -= point

			// The event's point list still includes the point being lifted, so one is subtracted;
			// lifting one of three fingers gives 2.
			totalTouchCount = te.getTouchPoints.size - 1
		}

		extended.onTouchMoved --> { te: JTouchEvent =>
			val jpoint = te.getTouchPoint
			val id = te.getTouchPoint.getId
			val points = touchPoints.filter(_.id == id)
			assert(points.size == 1)
			val point = points(0)

			point.currentPos = Tuple2(jpoint.getX, jpoint.getY)
			totalTouchCount = te.getTouchPoints.size
		}
	}

	// == boilerplate ==
	private[this] val extensionMarkerWithMultiTouchStuff = new Object
	/**
	 * Looks up the extension by a private marker object; null means first use, so the extension is
	 * built and stored. Later conversions return the same instance, so its event handlers are
	 * registered only once per node.
	 */
	final implicit def toWithMultiTouchStuff(fresh: Node): WithMultiTouchStuff = {
		val map = NodeAllowsExtension(fresh).extensionMap
		map.get(extensionMarkerWithMultiTouchStuff) match {
			case null =>
				val extension = withGetter(DefaultBindableGetter) {
					withDetectDisposer(DefaultDetectDisposer) {
						new WithMultiTouchStuff(fresh)
					}
				}
				map.put(extensionMarkerWithMultiTouchStuff, extension)
				extension
			case v => v.asInstanceOf[WithMultiTouchStuff]
		}
	}
}
