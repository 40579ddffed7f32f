package norveza.experimental.testing.impl

trait Typer {
	self : Impl =>

	//TODO allow all characters, not just those of a US keyboard!
	def typeString(s : String) {
		for (c <- s) {
			import java.awt.event.KeyEvent
			// on a US keyboard each of these is typed with shift on the key of the one below it
			val shifted = "~!@#$%^&*()_+{}|:\"<>?".indexOf(c)
			val upper = c.isUpper || shifted >= 0
			if (upper) robot.keyPress(KeyEvent.VK_SHIFT)
			// the code of the key that types the character, so 'a' and 'A' both press VK_A
			val key = KeyEvent.getExtendedKeyCodeForChar(if (shifted >= 0) "`1234567890-=[]\\;',./"(shifted) else c)
			robot.keyPress(key)
			robot.keyRelease(key)
			if (upper) robot.keyRelease(KeyEvent.VK_SHIFT)
		}
	}

}
