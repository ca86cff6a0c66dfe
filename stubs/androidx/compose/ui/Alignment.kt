// Stand-in for Compose UI's Alignment (androidx.compose.ui): the type of where content sits in its space. No
// layout is done, so nothing is placed.
package androidx.compose.ui

interface Alignment
