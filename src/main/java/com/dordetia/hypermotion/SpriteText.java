/*
 * Renders a string into a power-of-two bitmap kept in tex_bmp for upload as a texture. Size, color
 * and font metrics live in one static Paint shared by all instances, so setText on one instance
 * changes them for every instance.
 */
package com.dordetia.hypermotion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SpriteText extends Sprite2D {
    private String      value;
    private static Paint        paint   = new Paint(Paint.SUBPIXEL_TEXT_FLAG);
    static Paint.FontMetrics    font    = paint.getFontMetrics();
    
    public SpriteText(String value, float size, int color) {
    	setText(value, size, color);
    }
    
    public void setText(String value, float size, int color) {
        this.value = value;
        
    	setSize((int) size);
        
        int width = getWidth(this.value);
        int height = getHeight();
        
        //-----テクスチャ用　ここから-----
        
        int[] tsize = { width, height };
        
        int[] power_size = {2, 2};
        
        // テクスチャサイズを2のべき乗に揃える
        for (int i = 0; i < tsize.length; i++) {
        	// Each side doubles from 2 until it fits: text 100 pixels wide and 30 high gets a 128
        	// by 32 bitmap.
        	while (power_size[i] < tsize[i]) {
        		power_size[i] = power_size[i] << 1;
        	}
        }
        
        tex_bmp = Bitmap.createBitmap(power_size[0], power_size[1], Bitmap.Config.ARGB_8888);
    	
        setColor(color);
        
        Canvas cv = new Canvas(tex_bmp);
        
        paint.setAntiAlias(true);
        // Drawing at the ascent puts the top of the text at the bitmap's top edge.
        cv.drawText(this.value, 0, Math.abs(font.ascent), paint);

		// Cleared so the next loadTexture call uploads this new bitmap.
		load_tex_flg = false;
    }

    private static int getWidth(String text) {
    	return (int)(paint.measureText(text) + 0.5f);
    }
    
    private static int getHeight() {
        return (int)(Math.abs(font.top) + Math.abs(font.bottom) + 0.5f);
    }

    private static void setColor(int color) {
        paint.setColor(color);
    }

    private static void setSize(int size) {
        paint.setTextSize(size);
        font = paint.getFontMetrics();
    }
}
