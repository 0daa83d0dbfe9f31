/*
 * An exception for errors meant to be shown to the user, plus a helper that throws one when a
 * condition is false.
 */
package hydraulic.utils.error

class UserError(message: String) : Exception(message) {
    companion object {
        fun verify(condition: Boolean, message: String) { if (!condition) throw UserError(message) }
    }
}
