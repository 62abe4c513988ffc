/*
 * Draws a lane that maps a window of at most WINDOW_MS of the clip onto the space between two
 * grip-wide margins. The lane holds frame thumbnails, a waveform, a wash outside the trim, accent
 * grips and a playback line. show sets the clip length, the window and the trim, and setFrames,
 * setPeaks and setPosition each replace one layer and redraw. A touch picks a grip on ACTION_DOWN,
 * and each move turns the finger's x into a time and builds a new trim kept inside the window.
 * change stores that trim and calls onTrimming, while the end of the gesture calls onTrimmed. xOf
 * and timeOf convert between x and time for both drawing and touch.
 */
package app.almefen.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.almefen.domain.Trim
import com.google.android.material.R
import com.google.android.material.color.MaterialColors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Editable strip of frames and waveform for a clip, with draggable grips
 * at both ends of the trim.
 *
 * - [show] swaps the full clip and its window in.
 * - When not resizable, the grips are drawn without their lines and only
 *   the whole trim can be moved.
 * - [setPeaks] draws the waveform independently of the frames.
 */
class TrimView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Called on each move that changes the trim, with the new trim and the time of the edge that
     * moved: the end for the end grip, the start otherwise.
     */
    var onTrimming: (Trim, Long) -> Unit = { _, _ -> }
    /**
     * Called when a gesture ends by up or cancel and after each accessibility scroll, whether or
     * not the trim changed.
     */
    var onTrimmed: () -> Unit = {}

    /** The clip and its current trim window. */
    private var totalMs = 0L
    /**
     * Starts at 1 so the xOf and timeOf mappings divide by a non-zero length before show is
     * called.
     */
    private var windowMs = 1L
    private var windowStartMs = 0L
    private var trim = Trim(0, 1)

    /** Whether the trim grips are actually draggable. */
    private var resizable = true

    /** Playback pointer; -1 hides it. */
    private var positionMs = -1L

    /**
     * One bitmap per equal-width cell across the lane; a null entry leaves the base colour showing
     * in its cell.
     */
    private var frames = emptyArray<Bitmap?>()
    /**
     * Levels are fractions of the lane height, indexed over the whole clip, not just the window.
     */
    private var peaks: List<Float> = emptyList()

    private val density = resources.displayMetrics.density
    /**
     * Width of each grip and of the margins that inset the lane on both sides.
     */
    private val gripWidth = 16f * density
    /**
     * How far, in pixels, a finger may land from a grip's centre and still take that grip.
     */
    private val touchSlop = 24f * density
    private val corner = 12f * density

    private val accent = MaterialColors.getColor(this, R.attr.colorTertiary)
    private val onAccent = MaterialColors.getColor(this, R.attr.colorOnTertiary)
    private val base = MaterialColors.getColor(this, R.attr.colorSecondaryContainer)
    private val surface = MaterialColors.getColor(this, R.attr.colorSurface)
    private val bars = MaterialColors.getColor(this, R.attr.colorOnSecondaryContainer)

    /**
     * Shared by every draw step, so each step sets the colour, alpha or stroke it depends on.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val outline = Path()
    /**
     * Lane between the grip margins, set in onSizeChanged; 400px wide at density 2 gives 32..368.
     */
    private val area = RectF()
    private val source = Rect()
    private val target = RectF()

    /** Which part of the clip is being dragged. */
    private enum class Grip { START, END, WHOLE }

    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so a move outside a gesture does nothing.
     */
    private var grip: Grip? = null

    /** Offset, in ms, between the finger and the dragged grip. */
    private var grabOffsetMs = 0L

    /**
     * Example: total 45_000 gives a 30_000 window whose start is clamped to 0..15_000, while total
     * 10_000 gives a 10_000 window starting at 0.
     */
    fun show(total: Long, part: Trim, resizable: Boolean, windowStart: Long = 0) {
        totalMs = total
        windowMs = min(total, WINDOW_MS)
        windowStartMs = windowStart.coerceIn(0, total - windowMs)
        trim = part
        this.resizable = resizable
        contentDescription =
            resources.getString(
                app.almefen.R.string.part_description,
                secondsText(part.startMs),
                secondsText(part.endMs),
            )
        invalidate()
    }

    /** Swaps in the frame strip of the current window. */
    fun setFrames(pictures: Array<Bitmap?>) {
        frames = pictures
        invalidate()
    }

    fun setPeaks(levels: List<Float>) {
        peaks = levels
        invalidate()
    }

    fun setPosition(milliseconds: Long) {
        positionMs = milliseconds
        invalidate()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        area.set(gripWidth, 0f, width - gripWidth, height.toFloat())
        outline.rewind()
        // The rounded outline covers the whole view, margins included, and clips the content
        // layers in onDraw.
        outline.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), corner, corner, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until show supplies a non-zero clip length.
        if (totalMs == 0L) return

        // Frames, waveform and the "outside the trim" wash are clipped to
        // the rounded outline; grips and the playback pointer are not.
        canvas.save()
        canvas.clipPath(outline)
        canvas.drawColor(base)
        drawFrames(canvas)
        drawPeaks(canvas)
        val startX = xOf(trim.startMs)
        val endX = xOf(trim.endMs)
        paint.color = surface
        // Alpha is set after the colour because setting the colour replaces the alpha.
        paint.alpha = DIMMED_ALPHA
        canvas.drawRect(0f, 0f, startX, area.bottom, paint)
        canvas.drawRect(endX, 0f, width.toFloat(), area.bottom, paint)
        canvas.restore()

        // Drawn after restore so the grips, which sit in the margins just outside the trim edges,
        // are not clipped.
        drawSelection(canvas, startX, endX)
    }

    private fun drawFrames(canvas: Canvas) {
        if (frames.isEmpty()) return
        paint.alpha = OPAQUE
        // The +1f on each cell's right edge overlaps the next cell so rounding leaves no seams.
        val cell = area.width() / frames.size
        frames.forEachIndexed { index, picture ->
            if (picture == null) return@forEachIndexed
            target.set(
                area.left + index * cell,
                0f,
                area.left + (index + 1) * cell + 1f,
                area.bottom,
            )
            // Center-crop: scale to fill the cell, keep the middle.
            val scale = max(target.width() / picture.width, target.height() / picture.height)
            // Example: a 160x90 picture in a 100x50 cell gives scale 0.625, cutX 0 and cutY 5, so
            // the source is 0,5..160,85.
            val cutX = ((picture.width - target.width() / scale) / 2).toInt()
            val cutY = ((picture.height - target.height() / scale) / 2).toInt()
            source.set(cutX, cutY, picture.width - cutX, picture.height - cutY)
            canvas.drawBitmap(picture, source, target, paint)
        }
    }

    private fun drawPeaks(canvas: Canvas) {
        if (peaks.isEmpty()) return
        paint.color = bars
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 3f * density
        val step = 6f * density // one bar per 6dp of lane
        // Bars sit one step apart, starting half a step in from the lane's left edge.
        var x = area.left + step / 2
        while (x < area.right) {
            // Example: a 60_000 clip with 120 peaks puts a bar at time 15_000 on index 30;
            // coerceIn keeps the last bar in range.
            val index = (timeOf(x) * peaks.size / totalMs).toInt().coerceIn(peaks.indices)
            // Half the bar is 0.75 of the lane times the level over two, but never below 1dp, so
            // silence still shows a dot. A 100px lane at level 0.4 gives 15px.
            val half = max(density, area.height() * peaks[index] * WAVE_HEIGHT / 2)
            canvas.drawLine(x, area.centerY() - half, x, area.centerY() + half, paint)
            x += step
        }
    }

    private fun drawSelection(canvas: Canvas, startX: Float, endX: Float) {
        val stroke = 3f * density

        paint.color = accent
        // Top and bottom bands, one stroke thick, join the two grips into a frame around the trim.
        canvas.drawRect(startX, 0f, endX, stroke, paint)
        canvas.drawRect(startX, area.bottom - stroke, endX, area.bottom, paint)
        drawGrip(canvas, startX - gripWidth, startX)
        drawGrip(canvas, endX, endX + gripWidth)

        // The pointer is drawn as a wide onAccent line with a thinner surface line on top, so it
        // stands out on any frame.
        if (positionMs !in trim.startMs..trim.endMs) return
        val x = xOf(positionMs)
        paint.color = onAccent
        paint.strokeWidth = 4f * density
        canvas.drawLine(x, stroke, x, area.bottom - stroke, paint)
        paint.color = surface
        paint.strokeWidth = 2f * density
        canvas.drawLine(x, stroke, x, area.bottom - stroke, paint)
    }

    /** Accent handle with its vertical "pull me" line when resizable. */
    private fun drawGrip(canvas: Canvas, left: Float, right: Float) {
        paint.color = accent
        canvas.drawRoundRect(left, 0f, right, area.bottom, corner / 2, corner / 2, paint)
        if (!resizable) return
        paint.color = onAccent
        paint.strokeWidth = 2f * density
        val centerX = (left + right) / 2
        val centerY = area.centerY()
        canvas.drawLine(centerX, centerY - corner, centerX, centerY + corner, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before show the touch is not consumed; after show every event is.
        if (totalMs == 0L) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag.
                parent.requestDisallowInterceptTouchEvent(true)
                val startX = xOf(trim.startMs)
                val endX = xOf(trim.endMs)
                // Distances are measured to each grip's centre, which lies half a grip width
                // outside the trim edge.
                val nearStart = abs(event.x - (startX - gripWidth / 2))
                val nearEnd = abs(event.x - (endX + gripWidth / 2))
                val finger = timeOf(event.x)
                grip = when {
                    // The start grip wins when both are in reach and it is no farther. Example:
                    // edges at 100 and 130 with 32px grips give centres 84 and 146, so a finger at
                    // 110 picks START.
                    resizable && nearStart <= touchSlop && nearStart <= nearEnd -> Grip.START
                    resizable && nearEnd <= touchSlop -> Grip.END
                    else -> Grip.WHOLE
                }
                // Offset measured from the grabbed grip; when the finger lands
                // outside the trim, the trim is centred under it instead.
                val anchor = if (grip == Grip.END) trim.endMs else trim.startMs
                val grabbedBody = finger in trim.startMs..trim.endMs
                // Example: with a trim of 10_000..14_000, a finger at 20_000 gives offset 2_000,
                // so the first move centres the trim on the finger. A finger at 11_000 gives
                // offset 1_000.
                grabOffsetMs =
                    if (grip == Grip.WHOLE && !grabbedBody) trim.lengthMs / 2 else finger - anchor
            }
            MotionEvent.ACTION_MOVE -> drag(timeOf(event.x))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                grip = null
                onTrimmed()
            }
        }
        return true
    }

    private fun drag(finger: Long) {
        // The time where the grabbed edge should go; for WHOLE this is the trim's start.
        val target = finger - grabOffsetMs
        val active = grip ?: return
        val moved = when (active) {
            // The current window bounds the trim during the drag.
            Grip.START -> trim.withStart(target.coerceAtLeast(windowStartMs))
            Grip.END -> trim.withEnd(target.coerceAtMost(windowStartMs + windowMs), totalMs)
            // The start stays between the window's start and the last start that keeps the trim
            // inside the window. The max pins a trim longer than the window at the window's start.
            // For a window of 0..30_000 and a 4_000 trim, the start stays in 0..26_000.
            Grip.WHOLE -> trim.movedTo(
                target.coerceIn(
                    windowStartMs,
                    max(windowStartMs, windowStartMs + windowMs - trim.lengthMs),
                ),
                totalMs,
            )
        }
        change(moved, if (grip == Grip.END) moved.endMs else moved.startMs)
    }

    /** Applies a changed trim and notifies. */
    private fun change(changed: Trim, moment: Long) {
        // An unchanged trim skips the redraw and the callback, so moves that clamp to the same
        // trim notify nothing.
        if (changed == trim) return
        trim = changed
        // Hides the playback pointer until setPosition is called again.
        positionMs = -1
        invalidate()
        onTrimming(changed, moment)
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Offers scroll actions so accessibility services can shift the trim.
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD)
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD)
    }

    /** Moves the trim by half a second for scroll actions. */
    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        val delta = when (action) {
            AccessibilityNodeInfo.ACTION_SCROLL_FORWARD -> ACCESSIBLE_STEP_MS
            AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD -> -ACCESSIBLE_STEP_MS
            else -> return super.performAccessibilityAction(action, arguments)
        }
        // The window bounds the trim, as it does for a drag of the whole trim.
        val latest = max(windowStartMs, windowStartMs + windowMs - trim.lengthMs)
        val moved = trim.movedTo((trim.startMs + delta).coerceIn(windowStartMs, latest), totalMs)
        change(moved, moved.startMs)
        // Each scroll step also acts as a finished gesture.
        onTrimmed()
        return true
    }

    /**
     * Example: with a window starting at 30_000 and lane 32..368, time 45_000 maps to x 200, and
     * timeOf(200) gives 45_000 back; timeOf truncates toward zero.
     */
    private fun xOf(time: Long) = area.left + area.width() * (time - windowStartMs) / windowMs
    private fun timeOf(x: Float) = windowStartMs + ((x - area.left) / area.width() * windowMs).toLong()

    companion object {
        /** Longest stretch of the clip shown at once. */
        const val WINDOW_MS = 30_000L

        private const val OPAQUE = 255
        // Alpha of the wash over the parts outside the trim, out of 255.
        private const val DIMMED_ALPHA = 170

        /** Drawn peak height, a fraction of the lane. */
        private const val WAVE_HEIGHT = 0.75f

        /** What a scroll action moves the trim by. */
        private const val ACCESSIBLE_STEP_MS = 500L
    }
}
