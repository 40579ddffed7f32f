/*
 * Adds keyboard and mouse helpers to scenes and nodes through implicit conversions. The scene
 * keyboard extension tracks a pressed flag per key code, which its key pressed and released
 * handlers set. The node and scene key extensions give event streams filtered to one key or mouse
 * button. Each conversion looks up its extension in the target's extension map under a private
 * marker object, building and storing one only on first use, so the same instance and its handlers
 * are reused afterwards.
 */
package norveza.experimental.parts

trait Keyboard {
  import norveza.all._
  import norveza.core._
  import norveza.util.Predef.Thiz

  final class KeyboardExtension(x: Scene) {
    private def extended: Scene = x
    private val KeyPressedMap: scala.collection.mutable.Map[KeyCode, B[Boolean]] = scala.collection.mutable.HashMap[KeyCode, B[Boolean]]()
    /**
     * The first request for a key code stores an entry made by :=(false); later calls return that
     * same entry, so anything holding it sees later updates.
     */
    def keyPressed(x: KeyCode): B[Boolean] = if (KeyPressedMap isDefinedAt x) KeyPressedMap(x) else {KeyPressedMap(x) = :=(false); KeyPressedMap(x)}
    // Both handlers go through keyPressed, so a code never queried before gets its entry created
    // before it is set.
    extended.onKeyPressed --> {e => keyPressed(e.getCode) := true}
    extended.onKeyReleased --> {e => keyPressed(e.getCode) := false}
  }

  // one extension per scene, cached in the scene's extension map
  private[this] final val extensionMarkerKeyboardExtension: Object = new Object
  final implicit def toKeyboardExtension(scene: Scene): KeyboardExtension = {
    val map = SceneAllowsExtension(scene).extensionMap
    val cached = map.get(extensionMarkerKeyboardExtension)
    // A null from the map means no extension was stored yet for this scene.
    if (cached ne null) cached.asInstanceOf[KeyboardExtension]
    else {
      val extension = withGetter(DefaultBindableGetter)(withDetectDisposer(DefaultDetectDisposer)(new KeyboardExtension(scene)))
      map.put(extensionMarkerKeyboardExtension, extension)
      extension
    }
  }

  def keyPressed(x: KeyCode)(implicit thiz: Thiz[Scene]): B[Boolean] = toKeyboardExtension(thiz).keyPressed(x)

  final class KeyExtensionForNode(node: Node) {
    private def extended: Node = node
    def on(key: MouseButton) = new { def clicked = node.onMouseClicked && (_.getButton == key) }
    def on(key: KeyCode) = new {
      // The character comparison ignores case, so typing "a" or "A" both match the key whose
      // getChar is "A".
      def typed = node.onKeyTyped && (_.getCharacter.equalsIgnoreCase(key.getChar))
      def pressed = node.onKeyPressed && (_.getCode == key)
      def released = node.onKeyReleased && (_.getCode == key)
    }
  }

  private[this] final val extensionMarkerKeyExtensionForNode: Object = new Object
  final implicit def toKeyExtensionForNode(node: Node): KeyExtensionForNode = {
    val map = NodeAllowsExtension(node).extensionMap
    val cached = map.get(extensionMarkerKeyExtensionForNode)
    if (cached ne null) cached.asInstanceOf[KeyExtensionForNode]
    else {
      val extension = withGetter(DefaultBindableGetter)(withDetectDisposer(DefaultDetectDisposer)(new KeyExtensionForNode(node)))
      map.put(extensionMarkerKeyExtensionForNode, extension)
      extension
    }
  }

  final class KeyExtensionForScene(node: Scene) {
    private def extended: Scene = node
    def on(key: MouseButton) = new { def clicked = node.onMouseClicked && (_.getButton == key) }
    def on(key: KeyCode) = new {
      def typed = node.onKeyTyped && (_.getCharacter.equalsIgnoreCase(key.getChar))
      def pressed = node.onKeyPressed && (_.getCode == key)
      def released = node.onKeyReleased && (_.getCode == key)
    }
  }

  private[this] final val extensionMarkerKeyExtensionForScene: Object = new Object
  /**
   * This marker is separate from the keyboard extension's marker, so one scene can cache both
   * extensions side by side.
   */
  final implicit def toKeyExtensionForScene(scene: Scene): KeyExtensionForScene = {
    val map = SceneAllowsExtension(scene).extensionMap
    val cached = map.get(extensionMarkerKeyExtensionForScene)
    if (cached ne null) cached.asInstanceOf[KeyExtensionForScene]
    else {
      val extension = withGetter(DefaultBindableGetter)(withDetectDisposer(DefaultDetectDisposer)(new KeyExtensionForScene(scene)))
      map.put(extensionMarkerKeyExtensionForScene, extension)
      extension
    }
  }
}
