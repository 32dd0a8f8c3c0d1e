/*
 * Plain view holder for news rows; the binding code looks up child views itself.
 */
package com.miroria.infobeasiswa

import android.support.v7.widget.RecyclerView
import android.view.View

class GlobalViewHolder(view: View) : RecyclerView.ViewHolder(view)
