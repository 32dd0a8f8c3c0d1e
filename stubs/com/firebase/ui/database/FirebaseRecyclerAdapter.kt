// Stand-in for FirebaseUI's adapter: lists a Query's children in a RecyclerView.
package com.firebase.ui.database

import android.support.v7.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class FirebaseRecyclerOptions<T>(val query: Query, val modelClass: Class<T>) {
    class Builder<T> {
        private lateinit var options: FirebaseRecyclerOptions<T>
        fun setQuery(query: Query, modelClass: Class<T>) = apply { options = FirebaseRecyclerOptions(query, modelClass) }
        fun build() = options
    }
}

abstract class FirebaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirebaseRecyclerOptions<T>) :
    RecyclerView.Adapter<VH>(), ValueEventListener {
    private var snapshots = emptyList<DataSnapshot>()
    private var listening = false

    fun startListening() {
        listening = true
        // Reads the query once, whereas FirebaseUI's adapter keeps a listener attached and updates
        // rows on every later change until stopListening.
        options.query.addListenerForSingleValueEvent(this)
    }

    fun stopListening() { listening = false }

    override fun onDataChange(dataSnapshot: DataSnapshot?) {
        if (!listening) return
        snapshots = dataSnapshot!!.children
        notifyDataSetChanged()
        onDataChanged()
    }

    open fun onDataChanged() {}

    override fun onCancelled(error: DatabaseError?) {}

    fun getItem(position: Int) = snapshots[position].getValue(options.modelClass)!!

    override fun getItemCount() = snapshots.size

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, getItem(position))

    abstract fun onBindViewHolder(holder: VH, position: Int, model: T)
}
