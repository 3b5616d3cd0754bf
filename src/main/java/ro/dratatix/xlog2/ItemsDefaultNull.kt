/*
 * Function object that returns null for any item it is given.
 */
package ro.dratatix.xlog2

object ItemsDefaultNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
