package norveza

import norveza.experimental.parts

/**
 * Each trait's members become available through one import of norveza.experimental._.
 */
package object experimental extends
    parts.AnyChange with
    parts.Async with
    parts.ChildrenOps with
    parts.Dragging with
    parts.Framerate with
    parts.History with
    parts.IsProvided with
    parts.Keyboard with
    parts.StringAsColor with
    parts.Math with
    parts.Paints with
    parts.SkinSupport with
    parts.Touching with
    parts.Utility
