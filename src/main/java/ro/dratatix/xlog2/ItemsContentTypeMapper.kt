/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package ro.dratatix.xlog2

class ItemsContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
