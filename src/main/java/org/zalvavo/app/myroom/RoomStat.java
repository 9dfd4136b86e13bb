/*
 * Tracks the room currently shown and which wall, ceiling, floor and background are selected for
 * it. setRoom must come first: it stores the room and resets the three surface ids to that room's
 * defaults, and the surface setters dereference the stored room. A surface change is accepted only
 * when the room's matching *_tex_change flag is true, and null ids are ignored.
 */
package org.zalvavo.app.myroom;

import android.content.res.AssetManager;

import java.io.Serializable;

import org.zalvavo.common.CommonActivity;

public class RoomStat implements Serializable{

        private Room current_room_object = null;

        private String current_wall_tex_id = null;

        private String current_ceiling_tex_id = null;

        private String current_floor_tex_id = null;

        private String current_bg_id = null;

        /**
         * Builds the Room from conf.xml and, like setRoom(Room), replaces any earlier surface
         * choices with its defaults; current_bg_id is left unchanged.
         */
        public void setRoom(CommonActivity cm,String room_id,AssetManager as,String lang){
            this.current_room_object = new Room(cm,room_id,as,lang);
            this.current_wall_tex_id = this.current_room_object.default_wall_tex;
            this.current_ceiling_tex_id = this.current_room_object.default_ceiling_tex;
            this.current_floor_tex_id = this.current_room_object.default_floor_tex;
        }

        /**
         * A null room throws NullPointerException when its defaults are read.
         */
        public void setRoom(Room room){
            this.current_room_object = room;
            this.current_wall_tex_id = this.current_room_object.default_wall_tex;
            this.current_ceiling_tex_id = this.current_room_object.default_ceiling_tex;
            this.current_floor_tex_id = this.current_room_object.default_floor_tex;
        }

        public Room getRoom(){
            return this.current_room_object;
        }

        public String getCurrent_wall_tex_id() {
            return current_wall_tex_id;
        }

        public void setCurrent_wall_tex_id(String id) {
            if(id == null) return;

            // When wall_tex_change is false, the call is ignored and the default remains; calling
            // this before setRoom throws NullPointerException.
            if(this.current_room_object.wall_tex_change){
                this.current_wall_tex_id = id;
            }
        }

        public String getCurrent_ceiling_tex_id() {
            return current_ceiling_tex_id;
        }

        public void setCurrent_ceiling_tex_id(String id) {
            if(id == null) return;

            // Same gate as the wall setter, using ceiling_tex_change.
            if(this.current_room_object.ceiling_tex_change){
                this.current_ceiling_tex_id = id;
            }
        }

        public String getCurrent_floor_tex_id() {
            return current_floor_tex_id;
        }

        public void setCurrent_floor_tex_id(String id) {
            if(id == null) return;

            // Same gate, using floor_tex_change.
            if(this.current_room_object.floor_tex_change){
                this.current_floor_tex_id = id;
            }
        }
        
        public String getCurrent_bg_id() {
            return current_bg_id;
        }

        /**
         * The background is gated by no room flag; the id is stored as its decimal string, so 12
         * becomes "12".
         */
        public void setCurrent_bg_id(Integer id) {
            if(id == null) return;

        	this.current_bg_id = String.valueOf(id);
        }

}
