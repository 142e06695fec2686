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
     * Takes the most recently added message, so a drained list comes out in reverse order; returns
     * null when empty.
     */
    fun dequeue(): String? {
        return if (queue.isEmpty()) {
            null
        } else {
            val msg = queue[queue.size - 1]
            queue.removeAt(queue.size - 1)
            msg
        }
    }

    val isEmpty2: Boolean
        get() = queue.isEmpty()
}
