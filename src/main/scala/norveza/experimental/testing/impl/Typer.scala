package norveza.experimental.testing.impl

trait Typer {
	self : Impl =>

	//TODO allow all characters, not just uppercase ones!
	def typeString(s : String) {
		for (c <- s) {
			import java.awt.event.KeyEvent
			val upper = c.isUpper
			if (upper) robot.keyPress(KeyEvent.VK_SHIFT)
			// Letter key codes equal the uppercase character, so 'a' and 'A' both press 65.
			robot.keyPress(c.toUpper)
			robot.keyRelease(c.toUpper)
			if (upper) robot.keyRelease(KeyEvent.VK_SHIFT)
		}
	}

}
