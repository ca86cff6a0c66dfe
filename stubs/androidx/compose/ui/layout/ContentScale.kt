// Stand-in for Compose UI's ContentScale (androidx.compose.ui.layout): the type of how content is scaled to its
// bounds. No layout is done, so nothing is scaled.
package androidx.compose.ui.layout

interface ContentScale
