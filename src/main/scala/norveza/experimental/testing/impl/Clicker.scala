/*
 * Presses and releases mouse buttons through the shared robot; the node variants first move the
 * pointer onto the node, then use the left button.
 */
package norveza.experimental.testing.impl

import javafx.scene.Node

trait Clicker {
	self : Impl =>
	
	import java.awt.event.InputEvent._
	val MouseLeftButton = BUTTON1_MASK
	val MouseMiddleButton = BUTTON2_MASK
	val MouseRightButton = BUTTON3_MASK

	def click(i : Int) {
		robot.mousePress(i)
		robot.mouseRelease(i)
	}
	def doubleClick(i : Int) {
		click(i)
		click(i)
	}
	
	def clickOn(x:Node){
		this moveTo x
		click(MouseLeftButton)
	}
	
	def doubleClickOn(x:Node){
		this moveTo x
		doubleClick(MouseLeftButton)
	}
}
