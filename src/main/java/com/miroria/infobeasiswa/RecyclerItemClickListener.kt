/*
 * Turns touches on a RecyclerView into row clicks: every event goes through a GestureDetector, and
 * a single tap over a child reports that child with its adapter position.
 */
package com.miroria.infobeasiswa

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Reports a tap on a row; a scroll or drag is no tap. */
class RecyclerItemClickListener(context: Context, private val listener: OnItemClickListener) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Only a tap-up returns true, so a finger that moves past touch slop, as in a drag or
        // scroll, reports nothing.
        override fun onSingleTapUp(e: MotionEvent) = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (detector.onTouchEvent(e) && child != null) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false never takes the gesture away from the list, so it still scrolls.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
