/*
 * Mixes all helper traits into one type, meeting their Impl self-types.
 */
package norveza.experimental.testing.impl

trait Impl extends Clicker with Dragging with Locator with MouseMover with Typer with Starter with Util
