// Stand-in for Compose foundation's BoxScope (Compose UI is not served): the scope type a Box hands
// its content. Nothing is laid out here, so it has no members.
package androidx.compose.foundation.layout

interface BoxScope
