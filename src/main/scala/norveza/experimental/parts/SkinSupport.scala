/*
 * Gives JavaFX nodes a bindable view of their skin through implicit conversions. Each conversion
 * builds its extension object once per node and caches it in the node's extension map. A later
 * conversion of the same node returns that cached instance. ExtensionNodeWithSkin wraps the node's
 * skinProperty as a named bindable. ExtensionNodeWithSkinOption derives a read-only Option from
 * that same bindable when the node is Skinnable, and holds None otherwise. NodeWithSkin lets a
 * custom node meet the Skinnable contract with a plain object property.
 */
package norveza.experimental.parts

import javafx.beans.property.SimpleObjectProperty
import javafx.scene.control.{Skin ⇒ JFXSkin, Skinnable ⇒ JFXSkinnable}
import norveza.all._
import norveza.core._

trait SkinSupport {
  final class ExtensionNodeWithSkin(node: Skinnable with Node) {
    private def extended = node

    /**
     * Lazy, so the bindable is only created on first use; the cached extension then reuses it on
     * every later access.
     */
    lazy val skinBindable: Bindable[Skin[_]] =
      withGetter(DefaultBindableGetter) {
        withDetectDisposer(DefaultDetectDisposer) {
          implicit val implicitBindableName: String = "skin"
          extended.skinProperty.toBindable
        }
      }
    def skin: JFXSkin[_ <: JFXSkinnable] = skinBindable.v
    def skin_=(value: Skin[_]): Unit = skinBindable.set(value)
  }

  final class ExtensionNodeWithSkinOption(node: Node) {
    private def extended = node

    // only nodes that are Skinnable have a skin to follow
    private val skinB: B[Skin[_]] =
      // Going through the cached conversion means this and the skin extension share a single skin
      // bindable.
      if (node.isInstanceOf[Skinnable])
        toExtensionNodeWithSkin(node.asInstanceOf[Skinnable with Node]).skinBindable
      else
        null

    def skinOption: Option[JFXSkin[_]] = skinOptionBindable.v
    lazy val skinOptionBindable: IROBindable[Option[JFXSkin[_]]] =
      withGetter(DefaultBindableGetter) {
        withDetectDisposer(DefaultDetectDisposer) {
          implicit val implicitBindableName: String = "skinOption"
          if (skinB != null)
            // Option(...) turns a null skin into None, so a node that has not been skinned yet
            // reads as None.
            <--(Option(skinB.get): Option[JFXSkin[_]])
          else
            :=(None: Option[JFXSkin[_]])
        }
      }.toROB
  }

  // keys under which the extensions are cached in a node's extension map
  private[this] final val extensionMarkerExtensionNodeWithSkin = new Object
  private[this] final val extensionMarkerExtensionNodeWithSkinOption = new Object

  implicit final def toExtensionNodeWithSkin(fresh: Skinnable with Node): ExtensionNodeWithSkin = {
    val map = fresh.extensionMap
    // A cache hit returns the stored instance, so repeated implicit conversions create no new
    // bindables.
    val v = map.get(extensionMarkerExtensionNodeWithSkin)
    if (v != null) return v.asInstanceOf[ExtensionNodeWithSkin]
    val extension = withGetter(DefaultBindableGetter) {
      withDetectDisposer(DefaultDetectDisposer) {
        new ExtensionNodeWithSkin(fresh)
      }
    }
    map.put(extensionMarkerExtensionNodeWithSkin, extension)
    extension
  }

  implicit final def toExtensionNodeWithSkinOption(fresh: Node): ExtensionNodeWithSkinOption = {
    val map = fresh.extensionMap
    val v = map.get(extensionMarkerExtensionNodeWithSkinOption)
    if (v != null) return v.asInstanceOf[ExtensionNodeWithSkinOption]
    val extension = withGetter(DefaultBindableGetter) {
      withDetectDisposer(DefaultDetectDisposer) {
        new ExtensionNodeWithSkinOption(fresh)
      }
    }
    map.put(extensionMarkerExtensionNodeWithSkinOption, extension)
    extension
  }

  trait NodeWithSkin extends Skinnable {
    self: Node ⇒
    override def getSkin(): JFXSkin[_] = skinProperty().get
    override def setSkin(x: JFXSkin[_]) {
      skinProperty().set(x)
    }

    /**
     * Starts as null, so getSkin returns null until setSkin is called.
     */
    private val skinPropertyInstance = new SimpleObjectProperty[JFXSkin[_]](null)
    def skinProperty(): SimpleObjectProperty[JFXSkin[_]] = skinPropertyInstance
  }
}
