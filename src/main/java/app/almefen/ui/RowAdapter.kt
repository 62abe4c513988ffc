/*
 * Adapts a list for a RecyclerView, where every row is inflated from one binding and filled in by
 * the given bind function. It diffs new lists by the id and equality of their items.
 */
package app.almefen.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBinding

/**
 * A list adapter for rows that are all built from one view binding and told apart by [idOf].
 */
class RowAdapter<T : Any, V : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> V,
    private val idOf: (T) -> String,
    private val bind: (V, T) -> Unit,
) : ListAdapter<T, RowHolder<V>>(SameId(idOf)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RowHolder<V>, position: Int) {
        bind(holder.views, getItem(position))
    }

    /**
     * Two items are the same row when their ids match, and they only need a rebind when they are
     * not equal.
     */
    private class SameId<T : Any>(private val idOf: (T) -> String) : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(old: T, new: T) = idOf(old) == idOf(new)

        // Equal items need no rebind.
        override fun areContentsTheSame(old: T, new: T) = old == new

        // A non-null payload rebinds the row in place instead of cross-fading it.
        override fun getChangePayload(old: T, new: T) = Unit
    }
}
