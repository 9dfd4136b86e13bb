/*
 * Animates an object's public numeric fields over time through reflection. Callers push target
 * values by field name, then call startTween, which reads each field's current value as its start
 * and records the start time. Each later call to nextTween, driven by the caller's own loop,
 * computes the elapsed seconds minus the delay and writes an eased value into every field. Once
 * the transition time has passed, it writes the exact targets and finalizes, which notifies the
 * interceptor and replaces it. Calling startTween while a tween is running lengthens it instead of
 * restarting the clock, and any reflection failure ends the tween at once.
 */
package org.zalvavo.common;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Tween{
	
	public final static int EASE_NONE = 0;
	public final static int EASE_IN_QUINT = 1;
	public final static int EASE_OUT_QUINT = 2;
	/**
	 * Target values keyed by public field name; they stay across tweens until clear() replaces the
	 * map.
	 */
	private Map<String,Float> targetField = new HashMap<String,Float>();
	/**
	 * Start values keyed like targetField; an entry is null when reading the field failed, and
	 * nextTween skips such entries.
	 */
	private Map<String,Object> beginObject = new HashMap<String,Object>();
	private Object targetObject;
	/**
	 * True while idle; the constructor sets it so the first startTween opens a new transaction
	 * rather than extending one.
	 */
	private boolean completed;
	private long begin_time;
	/**
	 * Duration in seconds, measured from begin_time after the delay; addExtension adds to it.
	 */
	private double trs_time;
	private double delay_time;
	private int easeType = EASE_NONE;
	
	/**
	 * finalizeTween swaps in a fresh instance, so an interceptor assigned here is notified of one
	 * completion and then dropped.
	 */
	public TweenInterceptor intercept = new TweenInterceptor();
	
	public Tween(){
		this.completed = true;
	}
	
	
	public void push(String field, float val){
		targetField.put(field, val);
	}
	
	public void clear(){
		targetField = new HashMap<String,Float>();
		beginObject = new HashMap<String,Object>();
	}
	
	/**
	 * Fields keep whatever intermediate values they last received; targets are not written.
	 */
	public void cancel(){
		finalizeTween();
	}
	
	public void startTween(Object obj,double trs_time,int easeType){
		startTween(obj, trs_time, easeType, 0);
	}
	
	public void startTween(Object obj,double trs_time,int easeType,double delay_time){
		targetObject = obj;
		this.easeType = easeType;
		// Start values are read again even during a running tween, so an extension eases from the
		// current values while elapsed time still counts from the first begin_time.
		for(Map.Entry<String, Float> e : targetField.entrySet()) {
			Object before_val = this.getValue(e.getKey(), this.targetObject);
			this.beginObject.put(e.getKey(),before_val);
		}
		
		if(completed){
			Log.d("tween","new transaction");
			completed = false;
			begin_time = System.currentTimeMillis();
			this.trs_time = trs_time;
			this.delay_time = delay_time;
		} else {
			// Example: a 1.0 s tween restarted with 0.5 s runs until 1.5 s after the original
			// begin_time.
			addExtension(trs_time);
		}
	}
	
	public void addExtension(double trs_time){
		Log.d("tween", "Tween add Extensiton before:"+this.trs_time+" add:"+trs_time+" total:"+(this.trs_time+trs_time));
		this.trs_time += trs_time;
	}
	
	public float getCurrentValue(String key){
		// Going through String lets Integer or Double fields convert; a failed read yields null,
		// which makes Float.valueOf throw NumberFormatException.
		return Float.valueOf(String.valueOf(getValue(key, targetObject ) ));
	}
	
	public void nextTween(){
		if(completed) return;
		// Example: begun 1000 ms ago with a 0.25 s delay gives t = 0.75.
		double t = ((double)(System.currentTimeMillis() - begin_time) /1000.0) - delay_time;
		
		if(t<0) return;
	
		if( t < trs_time ){
			for(Map.Entry<String, Float> e : targetField.entrySet()) {
				Object begin_value = beginObject.get(e.getKey());
				Object end_value = e.getValue();
				
				if( begin_value == null || end_value == null ) continue;
				
				try{
					float b = Float.valueOf(String.valueOf( begin_value ));
					float c = Float.valueOf(String.valueOf( end_value ));
					
					// Fields already at their target are left alone and trigger no onUpdate.
					if( b == c ) continue;

					// Gets the change, not the end value; e.g. linear with b=10, c=30, t=0.5, d=2
					// gives 0.5*20/2+10 = 15.
					float new_val = easeExec(t, b,  c - b , trs_time );
					// A Float can be set only into float, double or Float-compatible fields; an
					// int field makes Field.set throw, which ends the tween.
					this.setProp(e.getKey(), new_val, targetObject);
					intercept.onUpdate();
				}catch(NumberFormatException n){
					//TODO 文字列類のトゥイーン
				}
			}
		}else{
			for(Map.Entry<String, Float> e : targetField.entrySet()) {
				// Writing the exact targets on the last step means rounding in the easing never
				// leaves a field short of its target.
				this.setProp(e.getKey(), e.getValue(), targetObject);
			}
			finalizeTween();
		}
	}
	
	private float easeExec(double t,float b,float c,double d){
		float val = 0;
		switch( this.easeType ){
			case EASE_NONE :
				val = easeNone(t,b,c,d);
				break;
			case EASE_IN_QUINT :
				val = easeInQuint(t,b,c,d);
				break;
			case EASE_OUT_QUINT :
				val = easeOutQuint(t,b,c,d);
				break;
			default :
				val = easeNone(t,b,c,d);
				break;
		}
		return val;
	}
	
	/**
	 * Linear: the value moves by c in proportion to t/d.
	 */
	private float easeNone(double t /* 経過時間 */, float b /* この変数の開始値 */, float c /* この変数の変化量 */, double d /* トランジッション時間 */) {
		float new_val = (float)t * c / (float)d + b;
		return new_val;
		
	}
	private float easeOutQuint(double t /* 経過時間 */, float b /* この変数の開始値 */, float c /* この変数の変化量 */, double d /* トランジッション時間 */) {
		float nt = (float)t;
		float nd = (float) d;
		nt = nt / nd - 1 ;
		// Fast start, slow finish: at t = d/2, (-0.5)^5 = -0.03125, so 96.9% of the change is
		// already applied; at t = d it gives b + c.
		float new_val = (nt*nt*nt*nt*nt + 1) * c + b;
		return new_val;
	}
	
	private float easeInQuint(double t /* 経過時間 */, float b /* この変数の開始値 */, float c /* この変数の変化量 */, double d /* トランジッション時間 */) {
		float nt = (float)t;
		float nd = (float) d;
		nt = nt / nd;
		// Slow start: at t = d/2 only 0.5^5 = 3.1% of the change is applied.
		float new_val = c * (nt * nt * nt * nt * nt) + b;
		return new_val;
	}
	
	
	
	private void setProp(String field,Object value,Object target) {
		Class<? extends Object> c = target.getClass();
		Field f;
		try{
			// getField finds public fields only, inherited ones included; a failure finalizes the
			// tween, but the caller's loop over the other fields keeps going.
			f = c.getField(field);
			try{
				f.set(target,value);
			}catch (IllegalArgumentException e){
				finalizeTween();
			} catch (IllegalAccessException e) {
				finalizeTween();
			}
		}catch (SecurityException e){
			finalizeTween();
		} catch (NoSuchFieldException e) {
			finalizeTween();
		}
	}
	
	private Object getValue(String field,Object target) {
		Class<? extends Object> c = target.getClass();
		Object returnVal = null;
		Field f = null;
		try{
			f = c.getField(field);
			try{
				returnVal = f.get(target);
			}catch (IllegalArgumentException e){
				finalizeTween();
			} catch (IllegalAccessException e) {
				finalizeTween();
			}
		}catch (SecurityException e){
			finalizeTween();
		} catch (NoSuchFieldException e) {
			finalizeTween();
		}
		// Null when any failure occurred, after the tween has already been finalized.
		return returnVal;
	}
	
	private void finalizeTween(){
		// The old interceptor is notified before the swap, so its complete() runs even when this
		// is reached from a failure inside a loop.
		intercept.complete();
		intercept = new TweenInterceptor();
		completed = true;
	}
	
	public boolean isCompleted(){
		return completed;
	}
}
