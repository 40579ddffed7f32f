/*
 * Declares a memberless trait; mixing it in adds only its type.
 */
package norveza.experimental.testing.impl

trait Dragging {

}
