/*
 * Mixes into code that also has ChildrenOps and adds implicit helpers for JavaFX nodes: opening a
 * node in its own window, click handlers narrowed by button or click count, a bindable selected
 * item for a TableView, and a switch that makes every HBox child grow horizontally.
 */
package norveza.experimental.parts

import norveza.all._
import norveza.core._
import norveza.util.Predef._

trait Utility {
  this: ChildrenOps =>

  implicit class WithShowInStageNode(theRoot: Node) {
    import javafx.scene._

    /**
     * A Parent becomes the scene root directly; any other node is wrapped once in a Group, which
     * is a Parent, so the recursive call then takes this branch.
     */
    def showInStage: Unit = theRoot match {
      case parent: Parent =>
        val stage = new javafx.stage.Stage {
          scene = new Scene(new Group()) {
            root = parent
          }
        }

        stage.show()
      case _ =>
        // A Scene needs a Parent as root, so the node gets wrapped in a Group
        new Group() {
          children = theRoot :: Nil
        }.showInStage
    }
  }

  implicit class NodeWithClickSynonyms(node: Node) {
    lazy val onClick = node.onMouseClicked

    lazy val onLeftClick = onClick && (_.getButton == MouseButton.PRIMARY)
    lazy val onRightClick = onClick && (_.getButton == MouseButton.SECONDARY)
    lazy val onMiddleClick = onClick && (_.getButton == MouseButton.MIDDLE)
    /**
     * Builds on onLeftClick, so a double click counts only with the primary button and a click
     * count of exactly 2.
     */
    lazy val onDoubleClick = onLeftClick && (_.getClickCount == 2)
  }

  @extend final class extensionClasses_TableView[B](thiz: TableView[B]) {
    type SelectionModel[A] = javafx.scene.control.SelectionModel[A]
    /**
     * When the table has no selection model, this falls back to a constant null, so selectedItem
     * then yields null.
     */
    @Bind private val selectedItemB: B = <--(if( thiz.selectionModel != null) thiz.selectionModel.selectedItemProperty.toBindable else :=(null.asInstanceOf[B]))
    @Bind val selectedItem: B = <--(selectedItemBBindable.get)
  }

  @extend final class extendHBox(thiz: HBox) {
    /**
     * Starts false, so children keep their own grow settings until this is set.
     */
    @Bind var hgrowAll = false

    // While hgrowAll is set, every change of the children lets all children grow horizontally
    hgrowAllBindable ==> (thiz.childrenBindable --> {
      thiz.children foreach { child =>
        javafx.scene.layout.HBox.setHgrow(child, Priority.ALWAYS)
      }
    })
  }

}
