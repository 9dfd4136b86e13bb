/*
 * Bundles another user's room snapshot: a decoded image plus the user code, layout name, image
 * path and user JSON as strings.
 */
package org.zalvavo.views.data;

import android.graphics.Bitmap;

public class OtherRoomData {
	public Bitmap imageData = null;
	public String  user_code = null;
	public String  layout_name = null;
	public String  image = null;
	public String  user_json = null;
}
