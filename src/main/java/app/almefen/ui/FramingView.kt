/*
 * A square preview that stacks an ImageView for a still picture under a TextureView for video, and
 * positions both with matrices built from the current Framing's placement. show must come first
 * with the source size: until then touches are ignored and place does nothing. Drags and pinches
 * produce new Framing values that are applied here and reported through onFramed. setFraming
 * applies a value from outside without reporting it. revealVideo swaps the still for the video
 * once a frame exists.
 */
package app.almefen.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.almefen.domain.Framing

/**
 * Shows the media inside a square, and lets the person move and resize it by hand —
 * drag to pan, pinch to zoom.
 *
 * Every gesture calls straight through to [Framing], so the preview and the finished sticker agree
 * on what the rule is.
 */
class FramingView(context: Context, attributes: AttributeSet) : FrameLayout(context, attributes) {

    /**
     * Public so a player can draw video into it; it stays invisible until revealVideo.
     */
    val screen = TextureView(context).apply { isOpaque = false }
    private val photo = ImageView(context).apply { scaleType = ImageView.ScaleType.MATRIX }

    private var sourceWidth = 0
    private var sourceHeight = 0
    /**
     * Ratio of the source width to the still's width. For example, a 1920-wide source with a
     * 480-wide still gives 4, so the still is first brought up to source size.
     */
    private var photoScale = 1f
    private var framing = Framing()
    private val drag: GestureDetector
    private val pinch: ScaleGestureDetector

    /** Called with each new framing the person makes by hand. */
    var onFramed: (Framing) -> Unit = {}

    init {
        clipToOutline = true // the media is clipped to the view's outline
        // The photo is added first so that the video surface draws above it.
        addView(photo)
        addView(screen)
        screen.alpha = 0f

        drag = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(event: MotionEvent) = true

            override fun onSingleTapUp(event: MotionEvent): Boolean = performClick()

            override fun onScroll(down: MotionEvent?, event: MotionEvent, x: Float, y: Float): Boolean {
                // onScroll distances are the previous position minus the current one, so negating
                // them gives the finger's movement. For example, a finger moving 10 px right
                // arrives as x = -10 and is passed on as +10. The square's side is passed as
                // width.
                frame(framing.dragged(-x, -y, sourceWidth, sourceHeight, width.toFloat()))
                return true
            }
        })
        pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // scaleFactor is the span ratio since the previous scale event, so each call
                // applies a small change on top of the current framing.
                frame(framing.zoomed(detector.scaleFactor))
                return true
            }
        })
    }

    /** Sets the source size and shows [still] until the video is ready. */
    fun show(width: Int, height: Int, still: Bitmap?) {
        sourceWidth = width
        sourceHeight = height
        // With no still the scale stays 1.
        photoScale = still?.let { width.toFloat() / it.width } ?: 1f
        photo.setImageBitmap(still)
        place()
    }

    /** Moves the media to match [value]. */
    fun setFraming(value: Framing) {
        framing = value
        place()
    }

    /** The player has a first frame to show, so the video takes over from the bitmap. */
    fun revealVideo() {
        screen.alpha = 1f
        photo.visibility = View.GONE
    }

    /** Scales the still picture by [scale]. */
    fun beat(scale: Float) {
        // Applies on top of the image matrix, around the square's centre, and affects only the
        // still, never the video.
        photo.scaleX = scale
        photo.scaleY = scale
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before show the source size is 0, so returning false leaves the touch to the parents.
        if (sourceWidth == 0) return false
        // Keep the parent from intercepting a drag that pans what is in the square.
        parent.requestDisallowInterceptTouchEvent(true)
        pinch.onTouchEvent(event)
        // Scroll events are fed only while no pinch is running, so a two-finger zoom does not also
        // pan.
        if (!pinch.isInProgress) drag.onTouchEvent(event)
        return true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        place()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // A square, and no taller than a share of the screen's height.
        val side = Math.min(MeasureSpec.getSize(widthSpec), (resources.displayMetrics.heightPixels * MAX_SCREEN_SHARE).toInt())
        val exact = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY)
        super.onMeasure(exact, exact)
    }

    private fun frame(value: Framing) {
        // When equals reports no change, both the redraw and the callback are skipped.
        if (value == framing) return
        setFraming(value)
        onFramed(value)
    }

    /** Lays both pictures over the square the way [Framing] says, so one move moves both together. */
    private fun place() {
        // Runs again from show and onSizeChanged, so whichever of the two sizes arrives last
        // triggers the layout.
        if (sourceWidth == 0 || width == 0) return
        val size = width.toFloat()
        val layout = framing.placement(sourceWidth, sourceHeight, size)

        // The bitmap may be smaller than the source, so its scale is folded in here.
        photo.imageMatrix = Matrix().apply {
            setScale(layout.scale * photoScale, layout.scale * photoScale)
            postTranslate(layout.left, layout.top)
        }

        // The video fills the view, so the matrix stretches it to the source's placed size.
        screen.setTransform(Matrix().apply {
            // For example, a 1920×1080 source with layout.scale 0.5 in a 1000 px square gives
            // scales of 0.96 and 0.54.
            setScale(sourceWidth * layout.scale / size, sourceHeight * layout.scale / size)
            postTranslate(layout.left, layout.top)
        })
        // Forces the new transform to be drawn.
        screen.invalidate()
    }

    private companion object {
        const val MAX_SCREEN_SHARE = 0.42f
    }
}
