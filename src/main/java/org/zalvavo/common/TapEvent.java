/*
 * Per-sprite gesture handler: the view calls the underscore dispatchers, which forward to empty
 * callbacks meant for overriding. Its only state is the pressed sprite, recorded by _onDown and
 * consumed by the no-argument _onUp, so onUp runs once per down, on the sprite that was pressed.
 * The view sends up to every image, and instances with no recorded down ignore it.
 */
package org.zalvavo.common;

import android.view.MotionEvent;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;

public class TapEvent
{
    /**
     * Null whenever no press is pending.
     */
    private Sprite2D down_object = null;

    public TapEvent()
    {

    }

    public void onDraw(Sprite2D _img)
    {

    }

    public void onDraw(Sprite3D _model)
    {

    }

    public void _onUp()
    {
        // Reports the up for the sprite stored at down time, not for the one under the finger at
        // release.
        this._onUp(this.down_object);
    }

    public void _onUp(Sprite2D _img)
    {
        if (_img != null)
        {
            // The callback runs before the field is cleared, so a second _onUp without a new down
            // does nothing.
            this.onUp(_img);
            this.down_object = null;
        }
    }

    public void onUp(Sprite2D _img)
    {

    }

    public void _onDoubleTap(MotionEvent event, Sprite2D _img)
    {
        this.onDoubleTap(event, _img);
    }

    public void onDoubleTap(MotionEvent event, Sprite2D _img)
    {

    }

    public void _onSingleTap(MotionEvent event, Sprite2D _img)
    {
        this.onSingleTap(event, _img);
    }

    public void onSingleTap(MotionEvent event, Sprite2D _img)
    {

    }

    public void _onLongPress(MotionEvent e, Sprite2D _img)
    {
        this.onLongPress(e, _img);
    }

    public void onLongPress(MotionEvent e, Sprite2D _img)
    {

    }

    public void _onDown(MotionEvent event, Sprite2D _img)
    {
        // Stored before the callback so the following up can be matched to this sprite.
        this.down_object = _img;
        this.onDown(event, _img);
    }

    public void onDown(MotionEvent event, Sprite2D _img)
    {

    }

    public void _onSingleTapUp(MotionEvent event, Sprite2D _img)
    {

        this.onSingleTapUp(event, _img);
    }

    public void onSingleTapUp(MotionEvent event, Sprite2D _img)
    {

    }
}
