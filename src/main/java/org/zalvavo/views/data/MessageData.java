/*
 * Carries one message as Serializable data: sender and receiver codes, an optional present (type,
 * id and count) and text and time fields kept as strings.
 */
package org.zalvavo.views.data;

import java.io.Serializable;

public class MessageData implements Serializable{
	public int id;
	public String from_user_code = null;
	public String to_user_code = null;
	/**
	 * Integer rather than int, so a message without a present can leave these null.
	 */
	public Integer present_type = null;
	public Integer present_id = null;
	public int present_cnt;
	
	public String title = null;
	public String message = null;
	public String posted_at = null;
	public String getted_at = null;
	public String expire_date = null;
	
	/**
	 * A message counts as received once getted_at holds any non-null string.
	 */
	public boolean isGetted(){
		return this.getted_at!=null;
	}
}
