package norveza.scene

import javafx.collections.ObservableList
import javafx.scene.{Group, Node}
import javafx.scene.layout.Pane

object packageTrait {
  /** parents whose children are public, e.g. Group and Pane (so HBox) */
  trait PublicChildrenTypeclass[T] {
    def childrenOf(parent: T): ObservableList[Node]
  }

  object PublicChildrenTypeclass {
    implicit def group[T <: Group]: PublicChildrenTypeclass[T] = _.getChildren
    implicit def pane[T <: Pane]: PublicChildrenTypeclass[T] = _.getChildren
  }
}
