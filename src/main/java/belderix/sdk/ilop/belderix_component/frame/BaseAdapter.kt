/*
 * Base for RecyclerView lists whose rows all use one layout. onCreateViewHolder inflates that
 * layout into a BaseViewHolder. onBindViewHolder passes the item at the row's position to the
 * subclass's bindData.
 */
package belderix.sdk.ilop.belderix_component.frame

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of rows of one layout; bindData fills a row from its item.
 */
abstract class BaseAdapter<T>(context: Context, private val items: List<T>, @LayoutRes private val layoutId: Int) :
    RecyclerView.Adapter<BaseViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * attachToRoot is false because RecyclerView adds the row itself; parent is still passed so
     * the layout's params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(inflater.inflate(layoutId, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = bindData(holder, items[position], position)

    abstract fun bindData(holder: BaseViewHolder, data: T, position: Int)
}

class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looks the id up inside the row on every call; nothing is cached.
     */
    fun getView(@IdRes id: Int): View = itemView.findViewById(id)
}
