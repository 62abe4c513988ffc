package app.almefen.domain

/** A crop of the frame, each side as a fraction of the frame's width or height. */
data class CropFractions(val left: Float, val top: Float, val width: Float, val height: Float)
