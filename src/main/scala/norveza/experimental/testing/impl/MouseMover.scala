package norveza.experimental.testing.impl

import norveza.core._
import norveza.all._
import javafx.scene.Node

trait MouseMover {
	self : Impl =>

	def moveMouseTo(pos : Double2) = {
		// Fractions are cut toward zero: (10.9, 5.2) goes to (10, 5).
		robot.mouseMove(pos._1.toInt, pos._2.toInt)
	}

	//TODO rename to better reflect difference between these two "move to"
	def moveTo(x : Node) {
		val box = withLocater(x) locate nodeLocater
		// Example: min (10, 20) and max (110, 60) give a center of (60, 40).
		val center = box.min + (box.max - box.min) / 2.0
		moveMouseTo(center)
		//TODO wait until mouse is at the center? else timeouts will be necessary in many places..
	}

}
