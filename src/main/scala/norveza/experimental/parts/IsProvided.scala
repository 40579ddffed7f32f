package norveza.experimental.parts

import norveza.all._

import scala.util.Try

/** Adds conversions of a bindable's current value to Try and Option,
  * to query if a value is available or not.
  */
trait IsProvided  {

  implicit class addIsProvided[A](x: IROBindable[A]) {
    /**
     * An exception from x.get becomes a Failure instead of propagating.
     */
    def toTry: Try[A] = Try(x.get)
    def toOption = toTry.toOption
  }

}
