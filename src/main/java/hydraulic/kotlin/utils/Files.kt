/*
 * Extension helpers that check for a regular file, copy a classpath resource to disk and read a
 * whole file or channel into a heap ByteBuffer.
 */
package hydraulic.kotlin.utils

import java.nio.ByteBuffer
import java.nio.channels.*
import java.nio.file.Path
import kotlin.io.path.*

fun Path.assertIsFile() = require(isRegularFile()) { "Not a file: $this" }

fun Class<*>.copyResourceTo(name: String, dest: Path) = dest.writeBytes(getResource(name)!!.readBytes())

fun Path.readToByteBuffer() = ByteBuffer.wrap(readBytes())

/**
 * The channel is rewound to 0 first, so the whole file is read whatever the channel's previous
 * position was.
 */
fun FileChannel.readToByteBuffer() = ByteBuffer.wrap(Channels.newInputStream(position(0)).readBytes())
