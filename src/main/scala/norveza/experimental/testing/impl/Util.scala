package norveza.experimental.testing.impl

import java.awt.Robot

/**
 * The lazy robot is created on first use, so a headless environment fails only then.
 */
trait Util {
	self : Impl =>

	/**
	 * Methods will use this robot instance to perform mouse/keyboard tasks.
	 */
	lazy val robot = new Robot
}
