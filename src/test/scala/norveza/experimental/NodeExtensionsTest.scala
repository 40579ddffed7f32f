/*
 * Tests node, scene and control extensions from norveza.experimental by firing synthetic key,
 * mouse and touch events at nodes and scenes on the FX thread. The helpers key, mouse and touch
 * build events at fixed coordinates (x, x) with no modifiers, and fire delivers them straight to a
 * target, so the nodes need not be shown. The tests cover held-key flags, key and button
 * shortcuts, skins, touch and mouse point tracking, showing a node in its own stage, click
 * synonyms, table selection and HBox growth.
 */
package norveza.experimental

import javafx.collections.FXCollections.observableArrayList
import javafx.event.{Event, EventTarget, EventType}
import javafx.scene.{Group, Node, Scene}
import javafx.scene.control.{Button, TableView}
import javafx.scene.control.skin.ButtonSkin
import javafx.scene.input.{KeyCode, KeyEvent, MouseButton, MouseEvent, TouchEvent, TouchPoint => TP}
import javafx.scene.input.MouseButton._
import javafx.scene.layout.{HBox, Priority}
import javafx.scene.shape.Rectangle
import javafx.stage.Stage
import norveza.core._
import norveza.experimental._
import org.junit.Test
import org.junit.Assert._
import scala.jdk.CollectionConverters._
import scala.language.reflectiveCalls

object NodeExtensionsTest {
  // Keeps the FX runtime alive when the test windows close.
  javafx.application.Platform.setImplicitExit(false)
}

class NodeExtensionsTest {
  // Referencing the companion runs its initializer before any test.
  NodeExtensionsTest

  def key(t: EventType[KeyEvent], c: KeyCode, ch: String = "") = new KeyEvent(t, ch, "", c, false, false, false, false)
  def fire(t: EventTarget, e: Event) = Event.fireEvent(t, e)
  def mouse(n: EventTarget, t: EventType[MouseEvent], b: MouseButton, x: Double = 0, clicks: Int = 1) =
    // Sets primaryButtonDown only when the button is PRIMARY.
    fire(n, new MouseEvent(t, x, x, x, x, b, clicks, false, false, false, false,
      b == PRIMARY, false, false, false, false, false, null))
  // a touch of point id at (x, x) on r, while n points are down
  def touch(r: Node, t: EventType[TouchEvent], id: Int, x: Double, n: Int) = {
    // Points other than id get id 99, filling the list up to n points.
    def p(i: Int) = new TP(i, TP.State.STATIONARY, x, x, x, x, null, null)
    fire(r, new TouchEvent(t, p(id), (p(id) :: List.fill(n - 1)(p(99))).asJava, 1, false, false, false, false))
  }
  def pos(x: Double) = (x, x)

  @Test def keyHeldInScene(): Unit = inFX {
    val s = new Scene(new Group)
    // The flag is true from a press until the release of the same key.
    val a = s.keyPressed(KeyCode.A)
    fire(s, key(KeyEvent.KEY_PRESSED, KeyCode.A))
    assertTrue(a.v)
    fire(s, key(KeyEvent.KEY_RELEASED, KeyCode.A))
    assertFalse(a.v)
  }

  @Test def keyFlagsPerKeyAndScene(): Unit = inFX {
    var inner: B[Boolean] = null
    val s = new Scene(new Group) { inner = keyPressed(KeyCode.A) }
    // The flag is cached per scene and key: the same scene returns the same instance, another
    // scene a new one.
    assertSame(inner, s.keyPressed(KeyCode.A))
    assertNotSame(inner, new Scene(new Group).keyPressed(KeyCode.A))
    val f = :=(0)
    // Asking for the flag inside a derived value that re-runs when f changes still sees the press
    // of B, and B does not set the flag for A.
    val held = <--{ f.v; s.keyPressed(KeyCode.B).v }
    f := 1
    fire(s, key(KeyEvent.KEY_PRESSED, KeyCode.B))
    assertTrue(held.v)
    assertFalse(inner.v)
  }

  @Test def keyAndButtonShortcuts(): Unit = inFX {
    val r = new Rectangle
    val s = new Scene(new Group)
    val l = new StringBuilder
    r.on(KeyCode.A).pressed --> { l ++= "p" }
    r.on(KeyCode.A).released --> { l ++= "r" }
    r.on(KeyCode.A).typed --> { l ++= "t" }
    r.on(SECONDARY).clicked --> { l ++= "c" }
    s.on(KeyCode.A).pressed --> { l ++= "P" }
    s.on(KeyCode.A).released --> { l ++= "R" }
    s.on(KeyCode.A).typed --> { l ++= "T" }
    s.on(SECONDARY).clicked --> { l ++= "C" }
    // Events go to r and s separately; B is ignored and A yields the pressed, released and typed
    // markers in order.
    for (t <- List[EventTarget](r, s); k <- List(KeyCode.B, KeyCode.A)) {
      fire(t, key(KeyEvent.KEY_PRESSED, k))
      fire(t, key(KeyEvent.KEY_RELEASED, k))
      // Typed events carry only the character, so the shortcut matches on the lowercase letter.
      fire(t, key(KeyEvent.KEY_TYPED, KeyCode.UNDEFINED, k.getChar.toLowerCase))
    }
    for (t <- List[EventTarget](r, s); b <- List(PRIMARY, SECONDARY))
      mouse(t, MouseEvent.MOUSE_CLICKED, b)
    // Primary clicks are ignored, so the result is prt from r, PRT from s, then c and C.
    assertEquals("prtPRTcC", l.toString)
  }

  @Test def shownButtonSkin(): Unit = inFX {
    val b = new Button("b")
    val st = new Stage
    st.setScene(new Scene(new Group(b)))
    st.show()
    try {
      assertNotNull(b.getSkin)
      // skin reads the control's current skin, and assigning it sets skinProperty.
      assertSame(b.getSkin, b.skin)
      val s = new ButtonSkin(b)
      b.skin = s
      assertSame(s, b.skinProperty.get)
      assertEquals(Some(s), b.skinOption)
    } finally st.close()
  }

  @Test def skinOptionAndNodeWithSkin(): Unit = inFX {
    // A node without skin support reports None.
    assertEquals(None, new Rectangle().skinOption)
    val b = new Button
    val o = b.skinOptionBindable
    assertEquals(None, o.v)
    new Scene(new Group(b))
    b.applyCss()
    // The bindable updates once applyCss in a scene creates the skin.
    assertEquals(Some(b.getSkin), o.v)
    // NodeWithSkin adds a settable skin to a plain shape.
    val n = new Rectangle with NodeWithSkin
    val s = new ButtonSkin(b)
    n.skin = s
    assertSame(s, n.getSkin)
    assertEquals(Some(s), n.skinOption)
  }

  @Test def touchAndMousePoints(): Unit = inFX {
    val r = new Rectangle(100, 100)
    assertEquals(0, r.localTouchCount)
    touch(r, TouchEvent.TOUCH_PRESSED, 1, 5, 2)
    val p = r.touchPoints.head
    // totalTouchCount takes the event's point count, 2, while localTouchCount counts the points
    // pressed on r, 1.
    assertEquals((1, pos(5), true, 2, 1), (p.id, p.currentPos, p.active, r.totalTouchCount, r.localTouchCount))
    touch(r, TouchEvent.TOUCH_MOVED, 1, 7, 2)
    // The same point object is updated in place on move.
    assertEquals(pos(7), p.currentPos)
    touch(r, TouchEvent.TOUCH_RELEASED, 1, 9, 2)
    // On release the point keeps its last position, turns inactive and is removed, leaving no
    // local points.
    assertEquals((pos(9), false, Nil, 1, 0), (p.currentPos, p.active, r.touchPoints, r.totalTouchCount, r.localTouchCount))
    mouse(r, MouseEvent.MOUSE_PRESSED, PRIMARY, 3)
    val m = r.mouseLikeTouchPoint.head
    // A primary mouse press adds a mouse point with id -1 that follows drags and goes away on
    // release.
    assertEquals((-1, pos(3), true, List(m)), (m.id, m.currentPos, m.active, r.mouseAndTouchPoints))
    mouse(r, MouseEvent.MOUSE_DRAGGED, PRIMARY, 4)
    assertEquals(pos(4), m.currentPos)
    mouse(r, MouseEvent.MOUSE_RELEASED, PRIMARY, 6)
    assertEquals((pos(6), false, Nil, Nil), (m.currentPos, m.active, r.mouseLikeTouchPoint, r.mouseAndTouchPoints))
  }

  @Test def touchRules(): Unit = inFX {
    val r = new Rectangle(100, 100)
    assertEquals(Nil, r.touchPoints)
    touch(r, TouchEvent.TOUCH_PRESSED, 1, 1, 1)
    touch(r, TouchEvent.TOUCH_PRESSED, 2, 2, 2)
    // Points are listed newest first.
    assertEquals(List(2, 1), r.touchPoints.map(_.id))
    assertEquals(2, r.localTouchCount)
    // Releasing or moving an id never pressed fails an assertion and leaves the existing points
    // unchanged.
    assertThrows(classOf[AssertionError], () => touch(r, TouchEvent.TOUCH_RELEASED, 3, 3, 3))
    assertThrows(classOf[AssertionError], () => touch(r, TouchEvent.TOUCH_MOVED, 3, 3, 3))
    assertEquals(List(pos(2), pos(1)), r.touchPoints.map(_.currentPos))
    mouse(r, MouseEvent.MOUSE_PRESSED, SECONDARY, 5)
    // Only the primary button creates the mouse point.
    assertEquals(Nil, r.mouseLikeTouchPoint)
    mouse(r, MouseEvent.MOUSE_PRESSED, PRIMARY, 5)
    // The mouse point comes before the touch points.
    assertEquals(List(-1, 2, 1), r.mouseAndTouchPoints.map(_.id))
  }

  @Test def showInOwnStage(): Unit = inFX {
    val g = new Group
    val r = new Rectangle
    g.showInStage
    r.showInStage
    try {
      assertSame(g, g.getScene.getRoot)
      assertTrue(g.getScene.getWindow.isShowing)
      // A node that is not a Parent is wrapped in a Group that becomes the scene root.
      assertTrue(r.getParent.isInstanceOf[Group])
      assertSame(r.getParent, r.getScene.getRoot)
      assertTrue(r.getScene.getWindow.isShowing)
    } finally List(g, r).foreach(n => Option(n.getScene).foreach(_.getWindow.hide()))
  }

  @Test def clickSynonyms(): Unit = inFX {
    val r = new Rectangle
    val l = new StringBuilder
    r.onLeftClick --> { l ++= "L" }
    r.onRightClick --> { l ++= "R" }
    r.onMiddleClick --> { l ++= "M" }
    r.onDoubleClick --> { l ++= "D" }
    for ((b, n) <- List(PRIMARY -> 1, SECONDARY -> 1, MIDDLE -> 1, PRIMARY -> 2, SECONDARY -> 2, PRIMARY -> 3))
      mouse(r, MouseEvent.MOUSE_CLICKED, b, clicks = n)
    // onLeftClick fires for a primary click of any count and onDoubleClick only for a primary
    // click count of exactly 2, so the six clicks give L, R, M, LD, R and L.
    assertEquals("LRMLDRL", l.toString)
  }

  @Test def tableSelectedItem(): Unit = inFX {
    val t = new TableView(observableArrayList("a", "b"))
    // With no selection, selectedItem is null.
    assertNull(t.selectedItem)
    t.getSelectionModel.select(1)
    assertEquals("b", t.selectedItem)
    t.getSelectionModel.clearSelection()
    assertNull(t.selectedItem)
  }

  @Test def hgrowAllChildren(): Unit = inFX {
    val h = new HBox
    // Growth applies to children added after hgrowAll is turned on.
    h.hgrowAll = true
    val a = new Rectangle
    val b = new Rectangle
    h.getChildren.addAll(a, b)
    assertEquals(List(Priority.ALWAYS, Priority.ALWAYS), List(a, b).map(HBox.getHgrow))
  }

  @Test def utilityRules(): Unit = inFX {
    val t = new TableView[String]
    t.setSelectionModel(null)
    // Without a selection model, selectedItem returns null instead of failing.
    assertNull(t.selectedItem)
    val h = new HBox
    h.hgrowAll = true
    // Turning hgrowAll off again stops it applying to children added later.
    h.hgrowAll = false
    val c = new Rectangle
    h.getChildren.add(c)
    assertNull(HBox.getHgrow(c))
  }
}
