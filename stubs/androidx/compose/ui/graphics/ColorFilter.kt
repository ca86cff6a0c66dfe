// Stand-in for Compose UI's ColorFilter (androidx.compose.ui.graphics): a filter a painter is drawn through.
// Nothing is rasterised.
package androidx.compose.ui.graphics

class ColorFilter
