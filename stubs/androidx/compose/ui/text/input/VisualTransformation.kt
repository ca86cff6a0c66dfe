// Stand-in for Compose UI's text-field transformations (androidx.compose.ui.text.input): how a field shows its text.
// Plain strings take the place of AnnotatedString/TransformedText; characters map one to one.
package androidx.compose.ui.text.input

fun interface VisualTransformation {
    fun filter(text: String): String
}

/** Shows every character as [mask]. */
class PasswordVisualTransformation(val mask: Char = '\u2022') : VisualTransformation {
    override fun filter(text: String): String = mask.toString().repeat(text.length)
}
