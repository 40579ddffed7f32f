/*
 * Declares the trait Dragging, which has no members of its own.
 */
package norveza.experimental.parts

trait Dragging {

}
