/*
 * A square ImageView.
 */
package app.almefen.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Measures its height with the width spec so it stays square. */
class SquareImageView : AppCompatImageView {

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Passing the width spec for both dimensions makes the height follow the width. For an
        // exact width of 200px, the height becomes 200px and the parent's height spec is ignored.
        super.onMeasure(widthSpec, widthSpec)
    }
}
