package app.almefen.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Holds the view binding of one row. */
class RowHolder<V : ViewBinding>(val views: V) : RecyclerView.ViewHolder(views.root)
