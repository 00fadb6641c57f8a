/*
 * Works as a shared drawing surface: it records local touch strokes, draws every participant's
 * strokes in a color chosen by sender ID, and exchanges points as text through an
 * IXHRealtimeDataSender. While publishing, each local touch point goes both into the self list in
 * groupMap and into sendQueue. A Timer thread drains sendQueue every 30 ms into "x,y/x,y" text in
 * dp and sends it. setPaintData parses incoming text back into pixel points for that sender, and
 * the text "CLEAN" empties every list. A point whose x is not above 0 ends a stroke when drawing.
 * draw, setPaintData and clean synchronize on this view.
 */
package com.selrobex.starrtcsdk.core.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 白板View
 */

@KeepMe
public class StarWhitePanel extends View {

    /**
     * This exact payload is sent by clean and is recognised by setPaintData as an order to clear
     * every sender's strokes.
     */
    private String CLEAN_SIGN = "CLEAN";

    private IXHRealtimeDataSender sender;
    /**
     * Filled by the touch listener on the UI thread and drained by the timer thread; it is
     * unbounded.
     */
    private BlockingQueue sendQueue = new LinkedBlockingQueue();
    private Timer sendTimer;
    private TimerTask sendTimerTask;
    /**
     * Appended after each ACTION_UP to mark the end of a stroke. At density 2, px2dip(-1) =
     * (int)(-0.5 + 0.5) = 0, so peers receive "0,0". draw also treats that point as a break,
     * because it only draws to points with x > 0.
     */
    private Point upPoint = new Point(-1, -1);
    private Boolean onPublish = false;
    /**
     * Screen density in pixels per dp, used to send coordinates in dp and draw them in pixels.
     */
    private float theScale;
    /**
     * Maps a sender ID string to an ArrayList of Points in pixels; the local user's list sits
     * under selfTag and is created in the constructors.
     */
    private Map groupMap = new HashMap();
    /**
     * draw uses color0 to color6 for keys "0" to "6" and color7 for key "-1"; any other key gets
     * color0.
     */
    private int color0 = 0xffff6c00;
    private int color1 = 0xffff4081;
    private int color2 = 0xffffff00;
    private int color3 = 0xff0000ff;
    private int color4= 0xff00ffff;
    private int color5= 0xff00ff00;
    private int color6= 0xffff00ff;
    private int color7= 0xffff0000;
    private OnTouchListenerImp onTouchListenerImp;
    /**
     * Taken from SelroBexCore's user ID when the view is constructed, and used as the groupMap key
     * for local strokes.
     */
    private String selfTag = SelroBexCore.getInstance().getUserId()+"";

    public StarWhitePanel(Context context) {
        super(context.getApplicationContext());
        if (isInEditMode()) {
            return;
        }
        groupMap.put(selfTag, new ArrayList());
        theScale = context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    public StarWhitePanel(Context context, @Nullable AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        if (isInEditMode()) {
            return;
        }
        groupMap.put(selfTag, new ArrayList());
        theScale = context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Stores the sender, installs the touch listener, and replaces any running timer so only one
     * timer sends at a time.
     */
    public void publish(IXHRealtimeDataSender dataSender) {
        sender = dataSender;
        if(onTouchListenerImp==null) {
            onTouchListenerImp = new OnTouchListenerImp();
            super.setOnTouchListener(new OnTouchListenerImp());
        }
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
            sendTimerTask.cancel();
            sendTimerTask = null;
        }
        onPublish = true;
        sendTimer = new Timer();
        sendTimerTask = new TimerTask() {
            @Override
            public void run() {
                byte[] ds = getRealtimeData();
                if (ds != null ) {
                    sender.sendRealtimeData(ds);
                }
            }
        };
        // The first drain runs after 30 ms and then every 30 ms on the Timer's own thread.
        sendTimer.schedule(sendTimerTask, 30, 30);
    }

    /**
     * Points still queued are kept and go out with the first tick after the next publish. The
     * touch listener returns false from now on, so new touches are not recorded.
     */
    public void pause() {
        onPublish = false;
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
            sendTimerTask.cancel();
            sendTimerTask = null;
        }
    }

    /**
     * Turns all queued points into dp text. For example, at density 2 the points (100,50) and
     * (120,60) become "50,25/60,30". It returns null when nothing was queued, so the timer sends
     * nothing on that tick.
     */
    public byte[] getRealtimeData() {
        ArrayList sendList = new ArrayList();
        sendQueue.drainTo(sendList);
        String realtimeSend = "";
        for (Iterator sendIterator = sendList.iterator(); sendIterator.hasNext(); ) {
            Point temp = (Point) sendIterator.next();
            if (realtimeSend.length() != 0) {
                realtimeSend += "/";
            }
            // Rounds half up: 101 px at density 2 gives (int)(50.5 + 0.5) = 51 dp.
            realtimeSend += px2dip(temp.x) + "," + px2dip(temp.y);
        }
        return realtimeSend.isEmpty() ? null : realtimeSend.getBytes();
    }


    /**
     * Can be called from any thread; a list is created the first time a sender ID is seen, and
     * postInvalidate asks the UI thread to redraw.
     */
    public synchronized void setPaintData(byte[] data, String fromID) {
        if (null != data) {
            if(!groupMap.containsKey(fromID)){
                groupMap.put(fromID,new ArrayList());
            }
            String realtimeData = new String(data);
            StarLog.d("PaintPlayer", "fromID " + fromID);
            StarLog.d("PaintPlayer", "RealtimeData " + realtimeData);
            if (!realtimeData.isEmpty()) {
                // CLEAN from any sender clears every list, including the local user's strokes.
                if (realtimeData.equals(CLEAN_SIGN)) {
                    for(Iterator iterator = groupMap.values().iterator();iterator.hasNext();) {
                        ArrayList value = (ArrayList) iterator.next();
                        value.clear();
                    }
                } else {
                    String[] xys = realtimeData.split("/");
                    StarLog.d("PaintPlayer","RealtimeData xys " + xys.length);
                    for (int i = 0; i < xys.length; i++) {
                        String[] xy = (xys[i]).split(",");
                        // Segments without exactly two comma-separated fields are skipped, and
                        // segments whose fields are not integers are skipped by the catch below.
                        if(xy.length==2){
                            Point temp;
                            try {
                                // For example, "50,25" at density 2 becomes the pixel point
                                // (100,50).
                                temp = new Point(dip2px(Integer.parseInt(xy[0].trim())), dip2px(Integer.parseInt(xy[1].trim())));
                            } catch (NumberFormatException e) {
                                StarLog.e("PaintPlayer", "RealtimeData invalid point " + xys[i]);
                                continue;
                            }
                            ((ArrayList) groupMap.get(fromID)).add(temp);
                            StarLog.d("PaintPlayer","groupMap.get(fromID) "+((ArrayList) groupMap.get(fromID)).size());
                        }
                    }
                }
            }
            postInvalidate();
        }
    }

    /**
     * After clearing locally, and only while publishing, it drops points not yet sent and sends
     * CLEAN at once on the calling thread rather than through the timer.
     */
    public synchronized void clean() {
        for(Iterator iterator = groupMap.values().iterator();iterator.hasNext();) {
            ArrayList value = (ArrayList) iterator.next();
            value.clear();
        }
        postInvalidate();
        if(onPublish) {
            sendQueue.clear();
            byte[] data = CLEAN_SIGN.getBytes();
            if (data != null && sender != null) {
                sender.sendRealtimeData(data);
            }
        }
    }

    /**
     * For each sender it picks a color and draws line segments between consecutive points of a
     * copy of that sender's list.
     */
    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        for(Iterator iterator = groupMap.keySet().iterator();iterator.hasNext();) {
            String key = (String) iterator.next();
            int paintColor = color0;
            switch (key){
                case "0":
                    paintColor = color0;
                    break;
                case "1":
                    paintColor = color1;
                    break;
                case "2":
                    paintColor = color2;
                    break;
                case "3":
                    paintColor = color3;
                    break;
                case "4":
                    paintColor = color4;
                    break;
                case "5":
                    paintColor = color5;
                    break;
                case "6":
                    paintColor = color6;
                    break;
                case "-1":
                    paintColor = color7;
                    break;
            }
            // Iterates over a clone, so points appended by the unsynchronized touch listener
            // during drawing do not disturb the loop.
            ArrayList value = (ArrayList) ((ArrayList) groupMap.get(key)).clone();
            Point point1 = null;
            Point point2 = null;
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(paintColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(12);
            // A list with fewer than two points draws nothing.
            if (value.size() > 1) {
                for (Iterator pointIterator = value.iterator(); pointIterator.hasNext(); ) {
                    // Holds the first point of a stroke and fetches the next one before drawing
                    // anything.
                    if (point1 == null) {
                        point1 = (Point) pointIterator.next();
                        continue;
                    } else if (point2 != null) {
                        point1 = point2;
                    }
                    point2 = (Point) pointIterator.next();
                    // For the sequence A, B, U(-1,-1), C, D the lines drawn are A to B and C to D.
                    // Reaching U resets both points, so C starts a new stroke.
                    if (point2.x > 0) {
                        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, mPaint);
                    } else {
                        point2 = null;
                        point1 = null;
                    }
                }
            }
        }


    }

    /**
     * Multiplies by density, adds 0.5 and truncates toward zero, which rounds non-negative values
     * to the nearest pixel.
     */
    private int dip2px(float dpValue) {
        return (int) (dpValue * theScale + 0.5f);
    }

    private int px2dip(float pxValue) {
        return (int) (pxValue / theScale + 0.5f);
    }



    /**
     * While publishing, each down, move and up point is added to both sendQueue and the local
     * list, and the event is consumed. Otherwise it returns false and the event is not consumed.
     */
    private class OnTouchListenerImp implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(onPublish) {
                Point temp = new Point((int) event.getX(), (int) event.getY());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendQueue.add(temp);
                    ((ArrayList)groupMap.get(selfTag)).add(temp);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendQueue.add(temp);
                    // The same shared upPoint instance is queued after every release.
                    sendQueue.add(upPoint);
                    ((ArrayList)groupMap.get(selfTag)).add(temp);
                    ((ArrayList)groupMap.get(selfTag)).add(upPoint);
                    // Up and move events request a redraw; down events do not, so a new stroke
                    // shows once the finger moves or lifts.
                    postInvalidate();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    sendQueue.add(temp);
                    ((ArrayList)groupMap.get(selfTag)).add(temp);
                    postInvalidate();
                }
                return true;
            }else{
                return false;
            }
        }
    }
}
