package norveza.experimental

/**
 * Mixing in Impl lets one import of this package bring in every test helper.
 */
package object testing extends testing.impl.Impl
