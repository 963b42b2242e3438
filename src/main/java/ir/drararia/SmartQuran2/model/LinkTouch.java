/*
 * Turns touches on a TextView into long-click, short-click and double-tap callbacks that carry the
 * QuranWord span under the finger. onTouchEvent keeps the latest view and text in fields and
 * consumes every event. A down schedules a long press and checks for a double tap, a move past 10
 * dp cancels the press, and an up may queue a short click. That short click waits out the
 * double-tap timeout and is dropped if a second touch sets clickHandled first.
 */
package ir.drararia.SmartQuran2.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LinkTouch extends LinkMovementMethod {
    /**
     * Dereferenced on every double tap, long press and short click without a null check, so it
     * must be set before the view receives touches.
     */
    public LinkTouchListener OnLinkTouchListener;
    /**
     * Span from the last up-event lookup or long press; a double tap reports this stored value
     * rather than looking up the span at the new touch point.
     */
    private QuranWord mPressedSpan;
    private static final int MAX_CLICK_DISTANCE = 10;
    private static final int MAX_CLICK_DURATION = 400;
    MyRunnable myRunnable;
    Handler handler = new Handler();
    TextView textView = null;
    Spannable spannable = null;
    String Tag="LinkTouch";
    private float pressedX;
    private float pressedY;

    private long pressStartTime;
    private boolean stayedWithinClickDistance;

    private boolean clickHandled;
    private long previousTouchTime = 0;
    private long thisTouchTime;
    private long buttonHeldTime ;
    Activity activity;
    private final long DOUBLE_CLICK_INTERVAL = ViewConfiguration.getDoubleTapTimeout();
    private final long LONG_HOLD_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    MotionEvent event = null;

    public LinkTouch(Activity context) {
        clickHandled = false;
        activity = context;
        event = null;
        clickHandled = false;
    }


    @Override
    public boolean onTouchEvent(final TextView textView, Spannable spannable, MotionEvent event) {
        this.textView = textView;
        this.spannable = spannable;
        this.event = event;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                handler.removeCallbacks(myRunnable);
                // Example: a 150 ms press that never moved more than 10 dp is a click candidate,
                // while a 450 ms press or one that drifted 12 dp is logged and ignored.
                if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                    mPressedSpan = getPressedSpan(textView, spannable, (int) event.getX(), (int) event.getY());
                    if (!clickHandled) {
                        buttonHeldTime = System.currentTimeMillis() - thisTouchTime;
                        if (buttonHeldTime > this.LONG_HOLD_TIMEOUT) {
                            clickHandled = true;
                        } else {
                            // wait for a possible second tap before reporting a short click
                            Handler timedclickhandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (!clickHandled) {
                                        clickHandled = true;
                                        OnLinkTouchListener.onShortClick(textView, mPressedSpan);
                                    }
                                }
                            };
                            timedclickhandler.sendMessageDelayed(new Message(), DOUBLE_CLICK_INTERVAL );
                        }
                    }
                } else {
                    Log.i(Tag,"not a click");
                }
                break;
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                pressedX = event.getX();
                pressedY = event.getY();
                stayedWithinClickDistance = true;
                myRunnable=new MyRunnable((int) pressedX,(int) pressedY);
                // Fires a long click after 500 ms unless an up, a cancel or a far enough move
                // removes it first.
                handler.postDelayed(myRunnable, 500);
                thisTouchTime = System.currentTimeMillis();
                // Two downs within the double-tap timeout count as a double tap; setting
                // clickHandled here also keeps the first tap's pending short-click message from
                // firing.
                if ((thisTouchTime - previousTouchTime) <= DOUBLE_CLICK_INTERVAL) {
                    clickHandled = true;
                    OnLinkTouchListener.onDoubleTap(textView, mPressedSpan);
                } else {
                    clickHandled = false;
                }
                previousTouchTime = thisTouchTime;
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(myRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                float movementDistance = distance(pressedX, pressedY, event.getX(), event.getY());
                if (stayedWithinClickDistance && movementDistance > MAX_CLICK_DISTANCE) {
                    stayedWithinClickDistance = false;
                    handler.removeCallbacks(myRunnable);

                }
                break;
        }
        return true;
    }
    private class MyRunnable implements Runnable{
        int x=0,y=0;
        MyRunnable(int x,int y){
            this.x=x;
            this.y=y;
        }
        @Override
        public void run() {
            mPressedSpan = getPressedSpan(textView, spannable, x, y);
            OnLinkTouchListener.onLongClick(textView, mPressedSpan);
        }
    }

    private float pxToDp(float px) {
        return px / activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Euclidean distance in pixels, converted to dp by the screen density; for example, dx 30 and
     * dy 40 give 50 px, which at density 2 is 25 dp.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    /**
     * Shifts the touch point into the layout's coordinate space by removing padding and adding
     * scroll, then finds the line and character offset there. Of the QuranWord spans covering that
     * offset, the last one returned wins, and null means there is none.
     */
    private QuranWord getPressedSpan(TextView textView, Spannable spannable, int x, int y) {
        QuranWord touchedSpan=null;
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        QuranWord[] spans = spannable.getSpans(off, off, QuranWord.class);
        for (QuranWord span : spans) {
            touchedSpan = span;

        }
        return touchedSpan;
    }
    public interface LinkTouchListener {
        void onLongClick(TextView v, QuranWord span);
        void onShortClick(TextView v, QuranWord span);
        void onDoubleTap(TextView v, QuranWord Span);
    }
}
