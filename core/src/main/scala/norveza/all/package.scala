/*
 * Bridges JavaFX to the reactive core: type aliases and forwarders for JavaFX statics, plus
 * implicit classes that turn node and scene handlers into EventStreams and expose mouse state and
 * children as bindables. The private events helper is the shared path: each subscription adds a
 * JavaFX handler, and its Disposer removes that same handler. Per-node state (mouse state,
 * children bindable) is built lazily in the node's properties map under a lock on that map, keyed
 * by private objects, so each node gets at most one of each. The Thiz-based accessors at the end
 * let `children = …`, `root = …` and `scene = …` work inside anonymous subclasses.
 */
package norveza

import javafx.collections.ListChangeListener
import javafx.event.{Event, EventHandler, EventType}
import javafx.scene.input.{KeyEvent, MouseEvent, TouchEvent}
import norveza.core._
import norveza.scene.packageTrait.PublicChildrenTypeclass
import norveza.util.Predef.Thiz
import scala.jdk.CollectionConverters._

/**
 * The JavaFX side: type aliases, forwarders for the Java statics, and extensions of nodes and
 * scenes.
 */
package object all {
  type Node = javafx.scene.Node
  type Scene = javafx.scene.Scene
  type Color = javafx.scene.paint.Color
  type Paint = javafx.scene.paint.Paint
  type Stop = javafx.scene.paint.Stop
  type LinearGradient = javafx.scene.paint.LinearGradient
  type RadialGradient = javafx.scene.paint.RadialGradient
  type CycleMethod = javafx.scene.paint.CycleMethod
  type KeyCode = javafx.scene.input.KeyCode
  type MouseButton = javafx.scene.input.MouseButton
  type TableView[S] = javafx.scene.control.TableView[S]
  type HBox = javafx.scene.layout.HBox
  type Priority = javafx.scene.layout.Priority
  type Skin[C <: Skinnable] = javafx.scene.control.Skin[C]
  type Skinnable = javafx.scene.control.Skinnable
  type Bounds = javafx.geometry.Bounds
  type BoundingBox = javafx.geometry.BoundingBox
  type Window = javafx.stage.Window

  object Color {
    val BLACK: Color = javafx.scene.paint.Color.BLACK
    def rgb(red: Int, green: Int, blue: Int): Color = javafx.scene.paint.Color.rgb(red, green, blue)
    def rgb(red: Int, green: Int, blue: Int, opacity: Double): Color = javafx.scene.paint.Color.rgb(red, green, blue, opacity)
    def web(color: String): Color = javafx.scene.paint.Color.web(color)
  }
  object CycleMethod {
    val NO_CYCLE: CycleMethod = javafx.scene.paint.CycleMethod.NO_CYCLE
  }
  object MouseButton {
    val PRIMARY: MouseButton = javafx.scene.input.MouseButton.PRIMARY
    val SECONDARY: MouseButton = javafx.scene.input.MouseButton.SECONDARY
    val MIDDLE: MouseButton = javafx.scene.input.MouseButton.MIDDLE
  }
  object Priority {
    val ALWAYS: Priority = javafx.scene.layout.Priority.ALWAYS
  }
  object BoundingBox {
    def apply(pos: Double2, size: Double2): BoundingBox = new javafx.geometry.BoundingBox(pos._1, pos._2, size._1, size._2)
  }

  /** the events that reach a handler added by add, until remove takes it away */
  private def events[E <: Event](add: EventHandler[E] => Unit, remove: EventHandler[E] => Unit): EventStream[E] =
    // Each subscription wraps the Scala handler in a fresh EventHandler h, and the Disposer
    // removes h itself. Subscribing the same handler twice therefore adds two JavaFX handlers,
    // each removed on its own.
    new EventStream[E]({ handler =>
      val h: EventHandler[E] = e => handler(e)
      add(h)
      Disposer(remove(h))
    })

  /** the mouse position and pressed buttons of a node, kept once per node */
  private final class MouseState(node: Node) {
    /**
     * Holds (0.0, 0.0) until the first mouse event reaches the node.
     */
    val position = new Bindable[Double2]((0.0, 0.0))
    private val pressed = scala.collection.concurrent.TrieMap[MouseButton, Bindable[Boolean]]()
    /**
     * A button's bindable is made on first use, by a press or by mousePressed, and then kept, so
     * every caller for that button shares it.
     */
    def pressedBindable(button: MouseButton): Bindable[Boolean] = pressed.getOrElseUpdate(button, new Bindable(false))
    // the position is set first, so whoever reacts to a press reads where it happened
    node.addEventHandler(MouseEvent.ANY, { (e: MouseEvent) =>
      position := ((e.getX, e.getY))
      // Only presses and releases touch the button bindables; moves and drags change just the
      // position. For example, a secondary press sets SECONDARY to true and leaves PRIMARY as it
      // was.
      if (e.getEventType == MouseEvent.MOUSE_PRESSED) pressedBindable(e.getButton) := true
      if (e.getEventType == MouseEvent.MOUSE_RELEASED) pressedBindable(e.getButton) := false
    }: EventHandler[MouseEvent])
  }
  /**
   * Private identity keys into the properties map, so no other code can look up or overwrite these
   * entries.
   */
  private object MouseStateKey
  private object ChildrenKey

  /** the event streams that nodes and scenes share */
  sealed trait KeyAndClickEvents {
    /**
     * Each implementer routes this to its own node's or scene's add and remove handler calls, so
     * nodes and scenes share the streams below.
     */
    protected def on[E <: Event](t: EventType[E]): EventStream[E]
    def onMouseClicked: EventStream[MouseEvent] = on(MouseEvent.MOUSE_CLICKED)
    def onKeyPressed: EventStream[KeyEvent] = on(KeyEvent.KEY_PRESSED)
    def onKeyReleased: EventStream[KeyEvent] = on(KeyEvent.KEY_RELEASED)
    def onKeyTyped: EventStream[KeyEvent] = on(KeyEvent.KEY_TYPED)
  }

  implicit class NodeAllowsExtension(node: Node) extends KeyAndClickEvents {
    /** what extensions keep per node; get gives null where nothing is kept */
    def extensionMap: java.util.Map[AnyRef, AnyRef] = node.getProperties

    /**
     * Both add and remove are bound to the same event type t, so disposing detaches exactly the
     * handler that was added.
     */
    protected def on[E <: Event](t: EventType[E]) = events[E](node.addEventHandler(t, _), node.removeEventHandler(t, _))
    def onTouchPressed: EventStream[TouchEvent] = on(TouchEvent.TOUCH_PRESSED)
    def onTouchReleased: EventStream[TouchEvent] = on(TouchEvent.TOUCH_RELEASED)
    def onTouchMoved: EventStream[TouchEvent] = on(TouchEvent.TOUCH_MOVED)

    /**
     * The lock keeps two callers from each building a MouseState; each one would register its own
     * mouse handler on the node.
     */
    private def mouse: MouseState = extensionMap.synchronized {
      extensionMap.computeIfAbsent(MouseStateKey, _ => new MouseState(node)).asInstanceOf[MouseState]
    }
    /** true while button is down on the node */
    def mousePressed(button: MouseButton): B[Boolean] = mouse.pressedBindable(button)
    /** the mouse position in the node's coordinates; a tracked read */
    def mousePositionTarget: Double2 = mouse.position.v
  }

  implicit class SceneAllowsExtension(scene: Scene) extends KeyAndClickEvents {
    /** what extensions keep per scene; get gives null where nothing is kept */
    def extensionMap: java.util.Map[AnyRef, AnyRef] = scene.getProperties

    /**
     * Same as the node version, but the handlers go on the scene.
     */
    protected def on[E <: Event](t: EventType[E]) = events[E](scene.addEventHandler(t, _), scene.removeEventHandler(t, _))
  }

  implicit class BoundsCorners(bounds: Bounds) {
    def min: Double2 = (bounds.getMinX, bounds.getMinY)
    def max: Double2 = (bounds.getMaxX, bounds.getMaxY)
  }

  implicit class TableViewSelection[S](table: TableView[S]) {
    def selectionModel: javafx.scene.control.TableView.TableViewSelectionModel[S] = table.getSelectionModel
  }

  implicit class PublicChildren[T <: Node](parent: T)(implicit typeclass: PublicChildrenTypeclass[T]) {
    /**
     * A snapshot: later changes to the parent's list do not show up in the returned List.
     */
    def children: List[Node] = typeclass.childrenOf(parent).asScala.toList
    /**
     * setAll replaces every child in a single list change.
     */
    def children_=(nodes: List[Node]): Unit = typeclass.childrenOf(parent).setAll(nodes.asJava)
    /** follows the children; one per parent */
    def childrenBindable: IROBindable[List[Node]] = parent.getProperties.synchronized {
      parent.getProperties.computeIfAbsent(ChildrenKey, { _ =>
        val b = new Bindable(children)
        typeclass.childrenOf(parent).addListener(new ListChangeListener[Node] {
          def onChanged(c: ListChangeListener.Change[_ <: Node]): Unit = b := children
        })
        b
      }).asInstanceOf[IROBindable[List[Node]]]
    }
  }

  /** `children = …` inside `new Group { }` */
  def children(implicit thiz: Thiz[javafx.scene.Group]): List[Node] = thiz.value.children
  def children_=(nodes: List[Node])(implicit thiz: Thiz[javafx.scene.Group]): Unit = thiz.value.children = nodes
  /** `root = …` inside `new Scene(…) { }` */
  def root(implicit thiz: Thiz[Scene]): javafx.scene.Parent = thiz.value.getRoot
  def root_=(parent: javafx.scene.Parent)(implicit thiz: Thiz[Scene]): Unit = thiz.value.setRoot(parent)
  /** `scene = …` inside `new Stage { }` */
  def scene(implicit thiz: Thiz[javafx.stage.Stage]): Scene = thiz.value.getScene
  def scene_=(s: Scene)(implicit thiz: Thiz[javafx.stage.Stage]): Unit = thiz.value.setScene(s)
}
