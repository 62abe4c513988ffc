package app.almefen.domain

/**
 * How the source media is placed into the square sticker output.
 *
 * Cropped (default) covers the square: the crop rect is a square region
 * sized by [zoom], centred at ([centerX], [centerY]) in media-fraction
 * space and clamped to the frame. [whole] instead fits the full frame
 * into the square with padding.
 */
data class Framing(
    val whole: Boolean = false,
    val zoom: Float = 1f,
    val centerX: Float = 0.5f,
    val centerY: Float = 0.5f
) {

    fun placement(width: Int, height: Int, square: Float): Placement = if (whole) {
        val fit = square / maxOf(width, height)
        Placement(fit, (square - width * fit) / 2f, (square - height * fit) / 2f)
    } else {
        val crop = crop(width, height)
        // Solve scale/translate so the crop maps onto the square.
        val scale = square / (crop.width * width)
        Placement(scale, -crop.left * width * scale, -crop.top * height * scale)
    }

    /** Square crop region in media-fraction space for the cropped framing. */
    fun crop(width: Int, height: Int): CropFractions {
        val side = minOf(width, height) / zoom
        val w = side / width
        val h = side / height
        return CropFractions(
            (centerX - w / 2f).coerceIn(0f, 1f - w),
            (centerY - h / 2f).coerceIn(0f, 1f - h),
            w,
            h
        )
    }

    /**
     * Applies a drag in square units. Only the crop moves; [whole]
     * framings ignore drags. Dragging right drags the image right, which
     * moves the crop centre left — hence the minus.
     */
    fun dragged(dx: Float, dy: Float, width: Int, height: Int, square: Float): Framing {
        if (whole) return this
        val crop = crop(width, height)
        return copy(
            centerX = (crop.left + crop.width / 2f - dx / square * crop.width)
                .coerceIn(crop.width / 2f, 1f - crop.width / 2f),
            centerY = (crop.top + crop.height / 2f - dy / square * crop.height)
                .coerceIn(crop.height / 2f, 1f - crop.height / 2f)
        )
    }

    fun zoomed(factor: Float): Framing = if (whole) this else copy(zoom = (zoom * factor).coerceIn(MIN_ZOOM, MAX_ZOOM))

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 5f
    }
}
