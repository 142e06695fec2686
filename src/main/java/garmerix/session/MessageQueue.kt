package garmerix.session

/**
 * A single shared list with no synchronization.
 */
object MessageQueue {

    val queue = ArrayList<String>()

    fun enqueue(message: String) {
        queue.add(message)
    }

    fun enqueueAll(messages: List<String>) {
        val it = messages.iterator()
        while (true) {
            if (!it.hasNext()) {
                return
            }
            queue.add(it.next())
        }
    }

    /**
     * Takes the oldest message, so a drained list comes out in the order it was added; returns
     * null when empty.
     */
    fun dequeue(): String? {
        return if (queue.isEmpty()) {
            null
        } else {
            val msg = queue[0]
            queue.removeAt(0)
            msg
        }
    }

    val isEmpty: Boolean
        get() = queue.isEmpty()
}
