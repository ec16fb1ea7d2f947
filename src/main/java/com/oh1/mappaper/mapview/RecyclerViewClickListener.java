/*
 * Turns touches on a RecyclerView into item callbacks by feeding a GestureDetector from the touch
 * interception hook. onInterceptTouchEvent finds the child under each event and passes the event
 * to the detector. The detector reports true only when a tap's finger lifts, and only then is
 * onItemClick called. Long presses reach onItemLongClick through the detector's own listener
 * instead. The listener never handles touches itself, and onTouchEvent is empty.
 */
package com.oh1.mappaper.mapview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a RecyclerView item into onItemClick and a long press into onItemLongClick, each
 * with the item's view and adapter position.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener _listener) {
        listener = _listener;
        // Returning true here makes the detector's onTouchEvent return true for the lifting event
        // of a single tap, which is what onInterceptTouchEvent uses to report a click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The item is looked up again from the press's own coordinates; a press between
                // items finds no child and reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null)
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The null check comes first, so touches outside every item are never fed to the detector;
        // returning true takes the gesture from the RecyclerView.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION for a view no longer bound to
            // the adapter, and that value is passed on unchanged.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
