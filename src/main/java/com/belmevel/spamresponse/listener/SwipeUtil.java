/*
 * Base ItemTouchHelper callback that paints a red strip behind a row while it is swiped, leaving
 * the swipe action itself to subclasses through onSwiped. Drag and swipe directions come from the
 * constructor arguments passed to SimpleCallback. The background drawable is created lazily on the
 * first draw. The label and colour fields are only stored and returned here.
 */
package com.belmevel.spamresponse.listener;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe Util Class used to enable swipe in recycler view
 */
public abstract class SwipeUtil extends ItemTouchHelper.SimpleCallback {


    /**
     * False until onChildDraw first calls init; it ensures the background drawable is created only
     * once.
     */
    private boolean initiated;

    private String leftSwipeLable;

    private int leftcolorCode;

    private Drawable background;

    public SwipeUtil(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    /**
     * The colour is fixed to red here, regardless of leftcolorCode.
     */
    private void init() {

        background = new ColorDrawable(Color.RED);
        initiated = true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Accepts every move; no adapter update happens in this method.
        return true;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int i) ;

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        View itemView = viewHolder.itemView;

        if (!initiated) {
            init();
        }

        // draw red background
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        // The bounds set above run from the right edge plus dX to the right edge, so a leftward
        // swipe (negative dX) is covered exactly: for a row whose right edge is 1080 and dX =
        // -300, the strip spans x 780 to 1080.
        background.draw(c);

        // super applies the dX/dY translation to the row, which is what slides it off the strip.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public String getLeftSwipeLable() {
        return leftSwipeLable;
    }

    public void setLeftSwipeLable(String leftSwipeLable) {
        this.leftSwipeLable = leftSwipeLable;
    }

    public int getLeftcolorCode() {
        return leftcolorCode;
    }

    public void setLeftcolorCode(int leftcolorCode) {
        this.leftcolorCode = leftcolorCode;
    }
}
