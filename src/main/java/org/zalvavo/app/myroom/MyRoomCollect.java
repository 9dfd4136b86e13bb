/*
 * Serializable data holder for an id, name, user_json text and room_id, with no behaviour.
 */
package org.zalvavo.app.myroom;

import java.io.Serializable;

public class MyRoomCollect implements Serializable{
    public int id = 0;
    public String name = null;
    public String user_json = null;
    public String room_id = null;
}
