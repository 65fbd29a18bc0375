// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad): BaseViewHolder.
package com.chad.library.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
