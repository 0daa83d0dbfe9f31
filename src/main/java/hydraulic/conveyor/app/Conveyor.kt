/*
 * Finds the first match of a byte pattern in a buffer and returns a view of just those bytes, or
 * null when there is no match.
 */
package hydraulic.conveyor.app

import java.nio.ByteBuffer

class Conveyor

fun findBytesInBuffer(buffer: ByteBuffer, bytes: ByteArray) =
    (0..buffer.limit() - bytes.size).firstOrNull { at -> bytes.indices.all { buffer[at + it] == bytes[it] } }
        ?.let { buffer.duplicate().position(it).slice().limit(bytes.size) }
