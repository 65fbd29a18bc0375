// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad): BaseQuickAdapter.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.ParameterizedType

/**
 * One row layout per adapter; rows are made from [mLayoutResId] and bound through [convert].
 * The holder class is the subclass's type argument K, made by reflection.
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    protected var mLayoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<K>() {

    protected lateinit var mContext: Context

    var data: MutableList<T> = data ?: ArrayList()
        private set

    fun setNewData(data: MutableList<T>?) {
        this.data = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun getItem(position: Int): T? = data.getOrNull(position)

    protected abstract fun convert(helper: K, item: T)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(mLayoutResId, parent, false)
        return createHolder(view)
    }

    /**
     * Every position is a data row here; the real 2.x adapter also offsets positions for header,
     * footer and load-more rows.
     */
    override fun onBindViewHolder(holder: K, position: Int) {
        convert(holder, data[position])
    }

    /** K from the generic superclass chain; an inner class's constructor also takes this adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun createHolder(view: View): K {
        var type = javaClass.genericSuperclass
        while (!(type is ParameterizedType && type.rawType == BaseQuickAdapter::class.java)) {
            type = ((if (type is ParameterizedType) type.rawType else type) as Class<*>).genericSuperclass
        }
        val holder = (type.actualTypeArguments[1] as? Class<*>) ?: return BaseViewHolder(view) as K
        val constructor = holder.declaredConstructors.first {
            val params = it.parameterTypes
            params.lastOrNull() == View::class.java && (params.size == 1 || params[0].isInstance(this))
        }
        constructor.isAccessible = true
        val args = if (constructor.parameterCount == 1) arrayOf(view) else arrayOf(this, view)
        return constructor.newInstance(*args) as K
    }
}
