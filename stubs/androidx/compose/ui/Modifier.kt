// Stand-in for Compose UI's Modifier (androidx.compose.ui): the type element chains are built on, and the empty
// modifier they start from. Nothing is laid out or drawn.
package androidx.compose.ui

interface Modifier {
    companion object : Modifier
}
