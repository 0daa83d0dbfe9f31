/*
 * Derives an MSIX package family name from a publisher X.500 name and an identity name, and keeps
 * the Windows start URL computed from the same two values.
 */
package hydraulic.conveyor.win

import java.math.BigInteger
import java.security.MessageDigest

class MSIXPackageIdentity(publisherX500Name: String, identityName: String) {
    val startURL = computeWindowsStartURL(publisherX500Name, identityName)

    companion object {
        fun computeMSIXFamilyName(publisherX500Name: String, identityName: String): String {
            val hash = MessageDigest.getInstance("SHA-256").digest(publisherX500Name.toByteArray(Charsets.UTF_16LE))
            // Eight hash bytes give 64 bits, and the left shift makes 65, which is exactly 13
            // base-32 digits; these are zero-padded and then remapped one by one into the alphabet
            // string.
            return identityName + "_" + BigInteger(1, hash.copyOf(8)).shiftLeft(1).toString(32).padStart(13, '0')
                .map { "0123456789abcdefghjkmnpqrstvwxyz"[it.digitToInt(32)] }.joinToString("")
        }
    }
}
