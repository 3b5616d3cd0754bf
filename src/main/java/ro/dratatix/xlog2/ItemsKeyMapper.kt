/*
 * Adapts a per-item key function into an index-based lookup over a fixed list; out-of-range
 * indexes throw.
 */
package ro.dratatix.xlog2

class ItemsKeyMapper(private val key: (Any?) -> Any?, private val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
