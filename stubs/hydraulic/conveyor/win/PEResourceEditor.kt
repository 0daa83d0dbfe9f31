// Stand-in for the PE resource editor: overwrites resources in place.
package hydraulic.conveyor.win

import com.kichik.pecoff4j.PE
import com.kichik.pecoff4j.constant.ResourceType.*
import com.kichik.pecoff4j.io.DataReader
import hydraulic.kotlin.utils.readToByteBuffer
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN
import java.nio.channels.FileChannel

class PEResourceEditor private constructor(private val image: ByteBuffer) {
    private val pe = PE.read(DataReader(image.array()))
    private val rsrc = pe.sectionTable.findHeader(".rsrc")

    fun setIcons(icons: List<ByteBuffer>) {
        val ico = icons.single().order(LITTLE_ENDIAN)
        val group = ByteBuffer.allocate(6 + 14 * ico.getShort(4)).put(ico.slice(0, 6))
        for (i in 1..ico.getShort(4)) {
            val at = 6 + 16 * (i - 1)
            replaceResource(ICON, i, ico.slice(ico.getInt(at + 12), ico.getInt(at + 8)))
            group.put(ico.slice(at, 12)).put(i.toByte()).put(0)
        }
        replaceResource(GROUP_ICON, 1, group.flip())
    }

    fun replaceResource(type: Any, id: Int, data: ByteBuffer) {
        val leaf = pe.imageData.resourceTable.entries.single { (it.name ?: it.id) == type }
            .directory.entries.single { it.id == id }.directory.entries[0]
        require(data.remaining() <= leaf.data.size) { "Resource $type $id is too big." }
        image.putInt(rsrc.pointerToRawData + leaf.offset + 4, data.remaining())
        image.slice(rsrc.pointerToRawData + leaf.dataRVA - rsrc.virtualAddress, data.remaining()).put(data)
    }

    fun saveTo(file: FileChannel) = file.write(image.duplicate(), 0)

    companion object {
        fun loadFrom(file: FileChannel) = PEResourceEditor(file.readToByteBuffer().order(LITTLE_ENDIAN))
    }
}
