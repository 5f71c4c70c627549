/*
 * Shows one adapter view at a time as a draggable card. onTouchEvent moves and tilts the top card
 * while the listener allows it, and a release past the threshold goes to throwCard, which advances
 * position, calls the listener and builds the next card through showTopCard. Dragging only starts
 * while a listener is set, so throwCard always has one to call.
 */
package com.quaradex.stefano.lapse2.swipedeck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * The card stack. It shows the adapter's card at the position equal to the cards swiped so far,
 * lets the player drag it, and past a threshold throws it off and tells the listener. Cards added
 * to the adapter's list during the listener call are picked up right after it.
 */
public class SwipeDeck extends FrameLayout {

    public interface SwipeListener {
        void cardSwipedLeft(long position);

        void cardSwipedRight(long position);

        boolean isDragEnabled(long position);
    }

    private Context context;
    private Adapter adapter;
    private SwipeListener listener;
    /**
     * Cards swiped so far, which is also the adapter position of the card on top.
     */
    private int position;
    private View topCard;
    /**
     * Resource ids looked up inside each new top card; the right pair shows on a right drag, the
     * left pair on a left drag.
     */
    private int leftImageId, leftLayoutId, rightImageId, rightLayoutId;
    private View sliderLeft, sliderRight;
    /**
     * Finger x at ACTION_DOWN, in this view's coordinates; each move and release measures its
     * offset from here.
     */
    private float downX;
    /**
     * True from a down event the listener allowed until the next up or cancel; other moves leave
     * the card alone.
     */
    private boolean dragging;

    public SwipeDeck(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    public void setContext(Context _context) {
        context = _context;
    }

    public void setAdapter(Adapter _adapter) {
        adapter = _adapter;
        showTopCard();
    }

    public void setCallback(SwipeListener _listener) {
        listener = _listener;
    }

    /**
     * Views of the card (an image and its layout) shown while it is dragged to the left.
     */
    public void setLeftImage(int imageId, int layoutId) {
        leftImageId = imageId;
        leftLayoutId = layoutId;
    }

    public void setRightImage(int imageId, int layoutId) {
        rightImageId = imageId;
        rightLayoutId = layoutId;
    }

    /**
     * Views outside the deck shown while dragging: the left one for a right drag (the first choice),
     * the right one for a left drag (the second choice).
     */
    public void setSliderViews(View left, View right) {
        sliderLeft = left;
        sliderRight = right;
    }

    /**
     * Removes every card and starts over at position 0.
     */
    public void clearCards() {
        removeAllViews();
        topCard = null;
        position = 0;
        showHints(0);
    }

    /**
     * Replaces the top card with a new view for position; with 3 items and position 3, no card is
     * added and the deck stays empty.
     */
    private void showTopCard() {
        if (topCard != null) {
            removeView(topCard);
            topCard = null;
        }
        if (adapter != null && position < adapter.getCount()) {
            topCard = adapter.getView(position, null, this);
            // Below a card that is still flying off
            addView(topCard, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private float threshold() {
        // 80 dp in pixels, e.g. 240 px at density 3; a release must pass it in either direction.
        return 80 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener decides per position; returning false on the down event means
                // Android sends no later events of that gesture here.
                dragging = topCard != null && listener != null && listener.isDragEnabled(position);
                downX = event.getX();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = event.getX() - downX;
                    topCard.setTranslationX(dx);
                    // One degree of tilt per 20 px, so a 200 px drag turns the card 10 degrees.
                    topCard.setRotation(dx / 20);
                    showHints(dx);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                float dx = event.getX() - downX;
                // A cancel always snaps back, even past the threshold; only an up throws, to the
                // side given by the sign of dx.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > threshold()) {
                    throwCard(dx > 0);
                } else {
                    topCard.animate().translationX(0).rotation(0).setDuration(150);
                    showHints(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the choice and the slider of the side the card is dragged to, hides the other ones.
     */
    private void showHints(float dx) {
        // Card hints exist only while a top card is shown, the sliders always; with dx 0 every
        // hint is hidden.
        if (topCard != null) {
            showHint(topCard.findViewById(rightLayoutId), topCard.findViewById(rightImageId), dx > 0);
            showHint(topCard.findViewById(leftLayoutId), topCard.findViewById(leftImageId), dx < 0);
        }
        showHint(sliderLeft, null, dx > 0);
        showHint(sliderRight, null, dx < 0);
    }

    private void showHint(View layout, View image, boolean visible) {
        for (View view : new View[]{layout, image}) {
            if (view != null) {
                // Either view may be null and is skipped; INVISIBLE keeps its space so the layout
                // doesn't shift.
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void throwCard(boolean right) {
        final View thrown = topCard;
        topCard = null;
        showHints(0);
        // Two widths off to the side, then removed from the deck when the animation ends.
        thrown.animate().translationX((right ? 2 : -2) * getWidth()).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(thrown);
                    }
                });
        // Counted before the listener runs, so a clearCards call inside it starts over at 0
        position++;
        if (right) {
            listener.cardSwipedRight(position - 1);
        } else {
            listener.cardSwipedLeft(position - 1);
        }
        // If clearCards ran inside the listener, position is 0 here and the first card is built
        // again.
        showTopCard();
    }
}
