/*
 * Checks that the start URL matches a known value for a fixed publisher and identity name. It then
 * generates a stub and checks that the stub embeds the first logo as a PNG resource and both URLs
 * as NUL-terminated strings. It also checks that a URL that is too long is rejected.
 */
package hydraulic.conveyor.win

import com.kichik.pecoff4j.PE
import com.kichik.pecoff4j.io.DataReader
import hydraulic.utils.error.UserError
import java.net.URI
import kotlin.io.path.*
import kotlin.test.*

class MSIXStubTest {
    val publisher = "CN=Microsoft Corporation, O=Microsoft Corporation, L=Redmond, S=Washington, C=US"
    val startURL = "shell:appsFolder\\App_8wekyb3d8bbwe!App"

    @Test fun computesStartURL() = assertEquals(startURL, computeWindowsStartURL(publisher, "App"))

    @Test fun generatesStub() {
        val (logo0, logo1, icon) = listOf("logo0.png", "logo1.png", "icon.ico").map { Path("src/test/resources/$it") }
        val stub = createTempFile()
        val generate = { url: String ->
            generateMSIXStub(stub, listOf(logo0, logo1), URI(url), MSIXPackageIdentity(publisher, "App"), icon) }
        // A 1500-character URL has to fit, while the 3000-character version below has to fail.
        val url = "https://example.com/".padEnd(1500, 'a')
        generate(url)
        val png = PE.read(DataReader(stub.readBytes())).imageData.resourceTable.entries.single { it.name == "PNG" }
        // This is the first leaf of the first entry under the PNG resource type, which should hold
        // exactly the bytes of logo0.
        assertContentEquals(logo0.readBytes(), png.directory.entries[0].directory.entries[0].data)
        // ISO-8859-1 maps each byte to a single char, so strings written as single bytes can be
        // searched for as plain text.
        val text = stub.readText(Charsets.ISO_8859_1)
        assertContains(text, "$url\u0000")
        assertContains(text, "$startURL\u0000")
        assertFailsWith<UserError> { generate(url + url) }
    }
}
