/*
 * Frame layout that records a one-finger stroke drawn over its children, paints it as a thick
 * rounded path, and turns it into a list of direction codes (0 right, 1 left, 2 down, 3 up, -1
 * none) for a GestureListener. Every event also reaches the children as a copy, whether or not
 * gesture tracking is enabled. When a target view is set, events go to that view instead of being
 * tracked here. The paint's alpha then decides, through a reflective setGestureVisible call,
 * whether that target shows the stroke. Tracking state is reset on ACTION_DOWN and again on
 * ACTION_UP or ACTION_CANCEL.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.appendix.R;
import com.mx.braretro.MxFrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class MxGestureView extends MxFrameLayout {

    /**
     * Static, so each new instance reads it again from the dimension resource. A step must be
     * larger than it on one axis to count toward a direction.
     */
    private static int minDelta;
    private List<Integer> directions=new ArrayList<Integer>();
    private Path path;
    private Rect dirtyRect;
    private Paint paint;
    private boolean tracking;
    /**
     * These two fields sum squared step lengths for steps within 20 degrees of their axis
     * (on-axis) and for all other steps (off-axis). The gesture is reported only when the on-axis
     * sum is the larger.
     */
    private int offAxisDistance;
    private int onAxisDistance;
    private float lastMidX;
    private float lastMidY;
    /**
     * Anchor that direction steps are measured from. It is set on DOWN and replaced only after a
     * step larger than minDelta, not after every move.
     */
    private MotionEvent lastEvent;
    
    private GestureListener listener = null;
    
    public MxGestureView(Context context) {
    	super(context);
    	tracking = false;
    	offAxisDistance = 0;
    	onAxisDistance = 0;
    	listener = null;
    	enabled = true;
    	targetView = null;
    	path = new Path();
    	dirtyRect = new Rect();
    	paint = new Paint();
    	setWillNotDraw(false);
    	
    	minDelta = getContext().getResources().getDimensionPixelSize(R.dimen.gesture_min_delta_slot);
    	
    	paint.setAntiAlias(true);
	    paint.setColor(0x48ffff00);    //半透明黄色，透明度必须填在前两位
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeJoin(Paint.Join.ROUND);
	    paint.setStrokeCap(Paint.Cap.ROUND);
	    paint.setStrokeWidth(12);
	    paint.setDither(true);
    }
    
    private View targetView;
    /**
     * The current color is applied again so that the new target learns at once whether the stroke
     * should be visible.
     */
    public final void setTargetView(View view) {
		targetView = view;
		this.setPaintColor(this.paint.getColor());
	}
    
    /**
     * A color with alpha 0 calls setGestureVisible(false) on the target, and any other alpha calls
     * it with true. If the reflective lookup or call fails, the stack trace is printed and the
     * color is still kept. Returns this so calls can be chained.
     */
    public final MxGestureView setPaintColor(int color){
        paint.setColor(color);
        if (targetView != null) {
        	try {
        		if (Color.alpha(color) == 0)
					targetView.getClass().getMethod("setGestureVisible", boolean.class).invoke(targetView, false);
        		else 
        			targetView.getClass().getMethod("setGestureVisible", boolean.class).invoke(targetView, true);
        	} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        }
        return this;
    }
    
    private boolean enabled;
    
    public final MxGestureView setGestureEnabled(boolean enable) {
    	enabled = enable;
    	return this;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
    	// An interceptor that consumes the event stops everything here, including dispatch to the
    	// children.
    	if (mInterceptor != null && mInterceptor.intercept(me))
    		return true;
    	
    	// A separate copy goes to the children and is recycled after dispatch, so the children
    	// still get the event when me goes to targetView.
    	MotionEvent copy = MotionEvent.obtain(me);
    	
    	if(enabled){
    		if (targetView != null) {
				targetView.dispatchTouchEvent(me);
    		} else {
	    	float x = me.getX();
	        float y = me.getY();
	        // DOWN starts a new stroke: it moves the path start, clears the directions and both
	        // distance sums, and takes a private copy of the event as the anchor.
	        if(me.getAction() == MotionEvent.ACTION_DOWN){
		            path.moveTo(x, y);
		            directions.clear();
		            dirtyRect.set((int)x - 10, (int)y - 10, (int)x + 10, (int)y + 10);
		            lastMidX = x;
		            lastMidY = y; 
		            lastEvent = MotionEvent.obtain(me);  
		            tracking = true; 
		            offAxisDistance = 0;  
		            onAxisDistance = 0;
	        }else if(me.getAction() == MotionEvent.ACTION_MOVE){
	        	if(tracking){//mind the first event
		            float lastX = lastEvent.getX();
		            float lastY = lastEvent.getY();
		            float deltaX = Math.abs(x - lastX);
		            float deltaY = Math.abs(y - lastY);
		            
		            //绘制笔迹
		            if(deltaX >= 10 || deltaY >= 10){
			            // The stroke is drawn with a 10-pixel threshold that is separate from
			            // minDelta. Each accepted point adds a quadratic curve ending at the
			            // midpoint between the anchor and the current point. Only a box padded by
			            // 10 pixels around those points is invalidated.
			            dirtyRect.set((int) lastMidX - 10, (int) lastMidY - 10, (int) lastMidX + 10, (int) lastMidY + 10);
			            lastMidX = (x + lastX) / 2;
			            lastMidY = (y + lastY) / 2;
			            path.quadTo(lastX, lastY, lastMidX, lastMidY);
			            dirtyRect.union((int) lastX - 10, (int) lastY - 10, (int) lastX + 10, (int) lastY + 10);
			            dirtyRect.union((int) lastMidX - 10, (int) lastMidY - 10, (int) lastMidX + 10, (int) lastMidY + 10);
			            invalidate(dirtyRect);
		            }

		            if(deltaX > minDelta|| deltaY > minDelta){
		            	 
		            	 // -1 none, 0 right, 1 left, 2 down, 3 up
				    	 int direction = -1;
				    	 // The offset here is the same anchor-to-current move as deltaX and
				    	 // deltaY, but with its sign kept.
				    	 float startX = lastEvent.getX();
						 float startY = lastEvent.getY();
						 float endX = me.getX();
						 float endY = me.getY();
						 float offsetX = endX - startX; 
						 float offsetY = endY - startY;
		 		    	 
						 float cutXY = 10;
						 
						 // The larger axis wins and its offset must exceed 10 pixels, and equal
						 // offsets give -1. Example: offset (30, -12) gives direction 0, which is
						 // right.
						 if(Math.abs(offsetX) > Math.abs(offsetY)) {  
						    if(offsetX > 0 && offsetX > cutXY){
						    	direction = 0;
						    } else if (offsetX < 0	&& Math.abs(offsetX)> cutXY) {
						    	direction = 1;
						    }   
						 } else if (Math.abs(offsetY) > Math.abs(offsetX)) {  
						    if(offsetY > 0 && offsetY > cutXY){
						    	direction = 2;
						    } else if (offsetY < 0	&& Math.abs(offsetY)> cutXY) {
						    	direction = 3;
						    }   
						}
						
		 				boolean mostlyOnAxis = false;			
						switch(direction){
								case 0:
								case 1:
									// Example: deltaX 40 and deltaY 10 give atan(0.25), about 14
									// degrees, so the step counts as on-axis. A step with
									// direction -1 keeps false and adds to the off-axis sum.
									mostlyOnAxis = Math.toDegrees(Math.atan(deltaY/deltaX)) < 20;
									break;
								case 2:
								case 3:
									mostlyOnAxis = Math.toDegrees(Math.atan(deltaX/deltaY)) < 20;
									break;
						}
						
						// Squared length, so 40 and 10 give 1700; the int cast truncates any
						// fraction.
						int distance = (int) (deltaX * deltaX + deltaY * deltaY);
						
		 	 	    	// Consecutive repeats are collapsed, so a long rightward drag adds a
		 	 	    	// single 0; -1 can be recorded like any other code.
		 	 	    	if(directions.isEmpty()){
				    		directions.add(direction);
				    	}else if(direction != directions.get(directions.size() - 1)){
				    		directions.add(direction);
				    	}
				        
						if(mostlyOnAxis){
							onAxisDistance += distance;
						}else{
							offAxisDistance += distance;
						}
						// The old anchor copy is recycled before it is replaced by a copy of this
						// event.
						lastEvent.recycle();
						lastEvent = MotionEvent.obtain(me);
		            }
	        	}
	        }else if(me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL){
	        	 // The gesture is reported only on release and when on-axis movement outweighs
	        	 // off-axis movement; a cancelled stroke is only cleared.
	        	 // A copy is passed so the clear below does not change the listener's list.
	        	 if(me.getAction() == MotionEvent.ACTION_UP && listener != null && offAxisDistance < onAxisDistance) {
	        		 listener.onGesture(new ArrayList<Integer>(directions));
	        	 }
	        	 // Redraws the whole view so that the rewound, now empty path clears the stroke.
	        	 invalidate();
	        	 path.rewind();
	 	         directions.clear();
	 	         if (lastEvent != null) {
	 	        	 lastEvent.recycle();
	 	         }
	 	         lastEvent=null;
	 	         tracking = false;
	 	         offAxisDistance = 0;
	 	         onAxisDistance  = 0;
	        }
    		}
    	}// end-if of enabled
        
        // The children receive every event, whether tracked or not, and the method always reports
        // the event as handled.
        dispatchToChildren(copy);
        copy.recycle();
        
    	return true;
    }
    
    /**
     * The stroke is painted on top of the children, and only while gestures are enabled.
     */
    @Override
    public void draw(Canvas canvas) {    	
        super.draw(canvas);
        if(enabled)
        	canvas.drawPath(path, paint);
    }
    
    public final void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }
}
