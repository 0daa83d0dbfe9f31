/*
 * Builds a Windows MSIX install stub by copying a bundled launcher executable to dest and patching
 * it in place. generateMSIXStub checks its inputs, copies the resource, then opens one read/write
 * channel. Through that channel it rewrites the PE icon and PNG resources first, then overwrites
 * placeholder tokens with the AppInstaller and launch URLs. Tokens are substituted after the
 * resources are saved, so substituteTokens reads the file as the resource edit left it.
 */
package hydraulic.conveyor.win

import hydraulic.conveyor.app.Conveyor
import hydraulic.conveyor.app.findBytesInBuffer
import hydraulic.kotlin.utils.assertIsFile
import hydraulic.kotlin.utils.copyResourceTo
import hydraulic.kotlin.utils.readToByteBuffer
import hydraulic.utils.error.UserError
import org.tinylog.kotlin.Logger
import java.net.URI
import java.nio.channels.FileChannel
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import kotlin.io.path.extension

fun generateMSIXStub(
    dest: Path,
    logos: List<Path>,
    appInstallerURL: URI,
    msixPackageIdentity: MSIXPackageIdentity,
    iconFile: Path
) {
    for (path in logos)
        path.assertIsFile()
    iconFile.assertIsFile()
    // Fails with IllegalArgumentException unless the icon file has the ico extension.
    require(iconFile.extension == "ico")

    Conveyor::class.java.copyResourceTo("/launchers/windows/amd64/MSIXInstallStub.exe", dest)

    FileChannel.open(dest, StandardOpenOption.READ, StandardOpenOption.WRITE).use { file ->
        file.insertLogosIntoFile(logos, iconFile)
        file.substituteTokens(appInstallerURL, msixPackageIdentity)
    }
}

private fun FileChannel.substituteTokens(appInstallerURL: URI, msixPackageIdentity: MSIXPackageIdentity): Int {
    Logger.debug("Substituting tokens into MSIX stub:\nAppInstaller URL: $appInstallerURL\nLaunch URL: ${msixPackageIdentity.startURL}")
    val buffer = readToByteBuffer()

    // Hardcode the appinstaller URL into the executable, in place of its token.
    val str1 = findBytesInBuffer(buffer, "APPINSTALLER_URI".toByteArray())
        ?: error("Couldn't locate token 1 in msix stub.")
    // Raising the limit by 2048 bytes makes room to write the URL and its terminator over the
    // token area; a put past the new limit throws BufferOverflowException.
    str1.limit(str1.limit() + 2048)
    val appInstallerURLBytes = appInstallerURL.toASCIIString().toByteArray()
    UserError.verify(appInstallerURLBytes.size <= 2048, "Download site URL is too long to encode into the MSIX stub.")
    str1.put(appInstallerURLBytes)
    // The zero byte ends the string, so leftover token bytes after it are not read as part of the
    // URL.
    str1.put(0)

    // Same for the launch URL.
    val str2 = findBytesInBuffer(buffer, "LAUNCH_URI".toByteArray())
        ?: error("Couldn't locate token 2 in msix stub.")
    str2.limit(str2.limit() + 2048)
    str2.put(msixPackageIdentity.startURL.toByteArray())
    str2.put(0)

    // Writes the whole patched buffer back from file offset 0 and returns the byte count.
    return write(buffer, 0)
}

@Suppress("unused")
fun computeWindowsStartURL(publisherX500Name: String, identityName: String): String {
    val msixFamilyName = MSIXPackageIdentity.computeMSIXFamilyName(publisherX500Name, identityName)
    // For example, a family name F and identity App give shell:appsFolder\F!App.
    return "shell:appsFolder\\$msixFamilyName!$identityName"
}

private fun FileChannel.insertLogosIntoFile(logos: List<Path>, icon: Path) {
    require(logos.size == 2) { "Must have exactly two logo resolutions at the moment." }

    val pe = PEResourceEditor.loadFrom(this)

    // Add in an icon.
    pe.setIcons(listOf(icon.readToByteBuffer()))

    // Set/replace PNG resources with the contents of the given files
    for ((i, logo) in logos.withIndex())
        // PNG resources are numbered from 1; ID 0 can't be loaded.
        pe.replaceResource("PNG", i + 1, logo.readToByteBuffer())

    // Writes the edited PE image back through the same channel.
    pe.saveTo(this)
}
