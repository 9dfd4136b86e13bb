/*
 * Callback base class whose methods all do nothing; users override the hooks Tween and HttpRequest
 * call.
 */
package org.zalvavo.common;

public class TweenInterceptor {
	public TweenInterceptor(){
	}
	public void onUpdate(int now,int max){
		
	}
	public void onUpdate(){}
	public void complete(){
		
	}
	public void complete(Object val){}
	public void completeError(){}
	public void completeError(Object val){}
	public void completeError(Exception ex){}
}
