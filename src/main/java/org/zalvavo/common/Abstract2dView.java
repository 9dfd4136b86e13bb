/*
 * Turns gesture callbacks into per-sprite events and subclass hooks. Each callback first runs the
 * LantaRa base handler, then hit-tests the touch point against the 2D image list (last entry
 * first, with the origin at the bottom left). For single tap and long press only, when no image
 * was hit, it also tests the 3D models and picks the one nearest the camera. The hit sprite's
 * event object is notified before the abstract hook, while up and single-tap-up go to every image
 * in the list. Two flags shared across callbacks gate scrolling: one is set from scale begin to
 * scale end, the other by a down, and it is cleared by an up or a scale begin.
 */
package org.zalvavo.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.lantara.LantaRa;
import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;

import java.util.List;

import org.zalvavo.lib.Util3D;

public abstract class Abstract2dView extends LantaRa
{
    /**
     * True from onScaleBegin until onScaleEnd; while it is true, onScroll does not reach
     * _onScroll.
     */
    private boolean scaling = false;
    /**
     * Set by onDown and cleared by _onUp and onScaleBegin. A scroll that continues after a pinch
     * has started is therefore not forwarded until a fresh down.
     */
    private boolean onDowned = false;

    /**
     * The display size is stored into the inherited _width and _height; _convY needs _height to
     * flip touch y into the bottom-left origin used for image hit tests.
     */
    public Abstract2dView(Context context, int disp_width, int disp_height)
    {
        super(context);
        this._width = disp_width;
        this._height = disp_height;
    }

    @Override
    public void _onUp(MotionEvent e)
    {
        // Clearing the flag here stops any later onScroll from reaching _onScroll until the next
        // down.
        this.onDowned = false;
        List<Sprite2D> list = this.getAllImage();
        // Walks from the last image to the first and notifies every image, not only the one under
        // the finger. Each TapEvent reports an up only if it recorded a down itself.
        for (int i = list.size(); i > 0; i--)
        {
            Sprite2D _img = list.get(i - 1);
            // すべての画像のイベントを実行
            _img.event._onUp();
        }
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Order matters: the base handler runs first, then the flag is set, then the generic
        // _onDown hook runs before any hit test. _onDownTarget runs only when an image was hit.
        super.onDown(event);
        this.onDowned = true;
        this._onDown(event);
        Sprite2D img = this.getTargetImage(event.getX(), event.getY());
        if (img != null)
        {
            // ダウンイベントの実行
            img.event._onDown(event, img);
            this._onDownTarget(img, event);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        super.onFling(e1, e2, velocityX, velocityY);
        this._onFling(e1, e2, velocityX, velocityY);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        super.onScroll(e1, e2, distanceX, distanceY);
        // Scroll reaches the subclass only after a down and outside a pinch. Both the base handler
        // and the return value of false are unaffected by the gate.
        if (this.scaling == false && this.onDowned == true)
            this._onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        super.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        super.onSingleTapUp(event);
        // Not hit-tested: every image's handler receives the event together with its own sprite,
        // last list entry first.
        List<Sprite2D> list = this.getAllImage();
        for (int i = list.size(); i > 0; i--)
        {
            Sprite2D _img = list.get(i - 1);
            // すべての画像のイベントを実行
            _img.event._onSingleTapUp(event, _img);
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        super.onDoubleTapEvent(event);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        super.onDoubleTap(event);
        Sprite2D img = this.getTargetImage(event.getX(), event.getY());
        if (img != null)
            img.event._onDoubleTap(event, img);
        // Called even when nothing was hit, so _onDoubleTapTarget must accept null.
        this._onDoubleTapTarget(img);
        this._onDoubleTapEvent(event);
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        super.onSingleTapConfirmed(event);
        // Images take priority over models: the model search runs only when no image was hit.
        Sprite2D img = this.getTargetImage(event.getX(), event.getY());
        if (img != null)
            img.event._onSingleTap(event, img);
        this._onSingleTapTarget(img, event);

        Sprite3D model = null;
        if (img == null)
        {
            model = this.getTargetModel(event.getX(), event.getY());
        }
        // Both _onSingleTapTarget overloads run on every confirmed tap. The variable's static type
        // Sprite3D picks this overload even when model is null, and at least one of the two calls
        // receives null.
        this._onSingleTapTarget(model, event);
        this._onSingleTapConfirmed(event);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

        super.onLongPress(e);

        // Same image-first, model-second selection as onSingleTapConfirmed, with both
        // _onLongPressTarget overloads always called before the plain _onLongPress hook.
        Sprite2D img = this.getTargetImage(e.getX(), e.getY());
        if (img != null)
            img.event._onLongPress(e, img);
        this._onLongPressTarget(img, e);

        Sprite3D model = null;
        if (img == null)
        {
            model = this.getTargetModel(e.getX(), e.getY());
        }
        this._onLongPressTarget(model, e);
        this._onLongPress(e);
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector)
    {
        super.onScaleBegin(detector);
        this.scaling = true;
        // Starting a pinch cancels the pending down, so scrolling stays off until the fingers are
        // lifted and pressed again.
        this.onDowned = false;
        this._onScaleBegin(detector.getScaleFactor());
    }

    @Override
    public void onScale(ScaleGestureDetector detector)
    {
        super.onScale(detector);
        this._onScale(detector.getScaleFactor());
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        super.onScaleEnd(detector);
        // Only the scaling flag is reset here; onDowned stays false, so scrolling resumes only
        // after the next down.
        this.scaling = false;
        this._onScaleEnd(detector.getScaleFactor());
    }

    /**
     * タッチしたときに選択されるモデルを取得します（カメラに最も近いもの）
     */
    private Sprite3D getTargetModel(float x, float y)
    {
        // Linear scan with raw screen coordinates, unlike images, which go through _convX/_convY.
        // Among models whose hit test passes, the smallest camera-to-model distance wins, and ties
        // keep the earlier model. For example, hits at distances 5 then 3 return the second.
        // distance starts at 0 but is only compared after the first hit has set it.
        Sprite3D _model = null;
        float distance = 0.0f;
        for (int i = 0; i < this._model_list.size(); i++)
        {
            Sprite3D model = this._model_list.get(i);
            if (model.hit(x, y))
            {
                if (_model == null)
                {
                    _model = model;
                    distance = Util3D.getDistance3D(this.camera._x, this.camera._y, this.camera._z, model.model_x, model.model_y, model.model_z);
                }
                else
                {
                    float tmp_dis = Util3D.getDistance3D(this.camera._x, this.camera._y, this.camera._z, model.model_x, model.model_y, model.model_z);
                    if (tmp_dis < distance)
                    {
                        _model = model;
                        distance = tmp_dis;
                    }
                }
            }
        };
        return _model;
    }

    /**
     * タッチしたときに選択される画像スプライトを取得します
     *
     * @param x(入力，画像の当たり判定)
     * @param y(入力,画像の当たり判定)
     *
     * @return Sprite2D 選択された画像、未選択の場合はnull
     */
    private Sprite2D getTargetImage(float x, float y)
    {
        Sprite2D _img = null;

        float glX, glY;
        // Converts to the bottom-left origin before testing: with _height 800, a touch at y 100 is
        // tested at y 700.
        glX = this._convX(x);
        glY = this._convY(y);

        // Scans from the end, so a later list entry wins over an earlier one at the same point.
        // Returns null for an empty list or when no image is hit.
        for (int i = this._img_list.size(); i > 0; i--)
        {
            // 後ろから
            _img = this._img_list.get(i - 1);
            if (_img.hit(glX, glY) == true)
            {
                return _img;
            }
        };
        return null;
    }

    private List<Sprite2D> getAllImage()
    {
        // Returns the view's own list object, so callers see later additions and removals.
        return this._img_list;
    }

    public float _convX(float x)
    {
        // 画面の左上を(0,0)とする
        return x;
    }

    /**
     * Flips the y axis against the stored display height. These converters are public and
     * non-final, and getTargetImage calls them through this, so a subclass override changes image
     * hit testing.
     */
    public float _convY(float y)
    {
        // 画面の左上を(0,0)とする
        return this._height - y;
    }

    /**
     * [Override] タップ 2回
     *
     * @param img タップした画像、未選択の場合はnull
     */
    public abstract void _onDoubleTapTarget(Sprite2D img);

    /**
     * [Override] タップ 1回
     *
     * @param img タップした画像
     */
    public abstract void _onDownTarget(Sprite2D img, MotionEvent event);

    /**
     * Runs on every down, before the image hit test and regardless of whether anything is under
     * the finger.
     */
    public abstract void _onDown(MotionEvent event);

    /**
     * Runs for every fling with no hit test and no flag check.
     */
    public abstract void _onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * Reached only while no pinch is active and a down has been seen since the last up or scale
     * begin.
     */
    public abstract void _onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * [Override] タップ 1回
     *
     * @param img タップした画像、未選択の場合はnull
     */
    public abstract void _onSingleTapTarget(Sprite2D img, MotionEvent event);

    /**
     * [Override] タップ 1回
     *
     * @param model タップしたモデル、未選択の場合はnull
     */
    public abstract void _onSingleTapTarget(Sprite3D model, MotionEvent event);

    /**
     * [Override]ズームを検知したときのイベントの設定
     *
     */
    public abstract void _onScaleBegin(float scale_factor);

    /**
     * [Override]ズーム中のイベントの設定
     *
     */
    public abstract void _onScale(float scale_factor);

    /**
     * [Override]ズーム終了したときに呼ばれるメソッドです
     *
     */
    public abstract void _onScaleEnd(float scale_factor);

    /**
     * [Override]長押しをした時のイベントの設定
     *
     * @param img タップした画像、未選択の場合はnull
     */
    public abstract void _onLongPressTarget(Sprite2D img, MotionEvent e);

    /**
     * [Override]長押しをした時のイベントの設定
     *
     * @param model タップしたモデル、未選択の場合はnull
     */
    public abstract void _onLongPressTarget(Sprite3D model, MotionEvent e);

    /**
     * [Override]長押しをした時のイベントの設定
     *
     */
    public abstract void _onLongPress(MotionEvent e);

    /**
     * [Override]シングルタップが確定した時のイベントの設定
     *
     */
    public abstract void _onSingleTapConfirmed(MotionEvent event);

    /**
     * [Override]ダブルタップ中のイベントの設定
     *
     */
    public abstract void _onDoubleTapEvent(MotionEvent event);
}
