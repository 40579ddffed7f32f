package norveza.experimental.parts

import norveza.core._
import norveza.all._
import scala.language.implicitConversions

trait ChildrenOps {

  private def addElem[T](elem: T, list: B[List[T]]): Disposer = {
    list := list.v ::: List(elem)
    // Removal works on the list's value at dispose time, not the value when elem was added.
    DetectedDisposer(list := ExtendedList(list.get) - elem)
  }

  implicit class ExtendElemAddOps[T](elem: T) {
    /** adds an element to a list */
    def ++>(list: B[List[T]]): Disposer = addElem(elem, list)
  }

  /**
   * Operators ending in ':' are right-associative, so `n :: parent` calls these on parent and
   * returns it for chaining.
   */
  implicit class ExtendParentChildrenOps[T <: Node: norveza.scene.packageTrait.PublicChildrenTypeclass](parent: T) {
    /** adds an element to the head of a parents children collection */
    def ::(n: Node): T = { parent.children = n :: parent.children; parent }
    /** adds an element to the end of a parents children collection */
    def :+(n: Node): T = { parent.children = parent.children :+ n; parent }
    /** adds an element to the head of a parents children collection */
    def +:(n: Node): T = { parent.children = n +: parent.children; parent }
  }

  implicit class ExtendListElemAddOps[T](list: B[List[T]]) {
    /** adds elements to a list */
    def <++(elems: T*) = elems.map(elem ⇒ addElem(elem, list)).reduce(_ combine _)
  }
}
