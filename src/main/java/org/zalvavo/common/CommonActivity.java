/*
 * Base activity that owns a GestureDetector and a ScaleGestureDetector, feeds every touch event to
 * both, and forwards each resulting gesture callback to _renderer whenever a subclass has set it.
 * It also pauses and resumes _glSurfaceView with the activity lifecycle. The rest is helpers: a
 * SharedPreferences store named "myRoom", app-private file save and load (names pass through
 * convFileName), appends to external storage, and device queries. Both detectors are created in
 * onCreate, so onTouchEvent depends on onCreate having run first.
 */
package org.zalvavo.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.billing.util.BillingActivity;
import com.lantara.LantaRa;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class CommonActivity extends BillingActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    /**
     * Null until a subclass assigns it; every forwarding method checks for null, so gestures are
     * dropped rather than failing before then.
     */
    protected LantaRa _renderer;
    /**
     * Optional; the lifecycle methods touch it only when it is non-null.
     */
    protected GLSurfaceView _glSurfaceView;
    private GestureDetector gestureDetector;
    /**
     * Stays null until onCreate, and onTouchEvent dereferences it without a check.
     */
    private ScaleGestureDetector scaleGestureDetector = null;
    /**
     * Forwards each scale phase to the renderer, then returns the default result. onScaleBegin's
     * default of true lets the detector go on reporting the gesture. onScale's default of false
     * leaves the event unhandled, so the detector keeps accumulating and getScaleFactor measures
     * from the start of the gesture rather than from the previous callback.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if (CommonActivity.this._renderer != null)
                CommonActivity.this._renderer.onScale(detector);
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            if (CommonActivity.this._renderer != null)
                CommonActivity.this._renderer.onScaleBegin(detector);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            if (CommonActivity.this._renderer != null)
                CommonActivity.this._renderer.onScaleEnd(detector);
            super.onScaleEnd(detector);
        }
    };

    /**
     * オンクリエイト
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passing this as the listener also registers it for double-tap callbacks, because
        // GestureDetector checks whether the listener implements OnDoubleTapListener.
        this.gestureDetector = new GestureDetector(this, this);
        this.scaleGestureDetector = new ScaleGestureDetector(this, this.onScaleGestureListener);
    }

    /**
     * リジュームのオーバーライド
     *
     */
    @Override
    protected void onResume()
    {
        this._debug("CommonActivity#onResume");
        super.onResume();
        if (this._glSurfaceView != null)
        {
            Log.d("local_debug",
                    "\u518d\u63cf\u753b!!!!!\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            // The GL surface must follow the activity lifecycle; resuming it restarts its render
            // thread.
            this._glSurfaceView.onResume();
        }
    }

    /**
     * ポーズのオーバーライド
     *
     */
    @Override
    protected void onPause()
    {
        this._debug("CommonActivity#onPause");
        super.onPause();
        if (this._glSurfaceView != null)
        {
            // Pauses the GL render thread; without it, rendering would continue while the activity
            // is not visible.
            this._glSurfaceView.onPause();

        }
    }

    /**
     * タッチの検知
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // GestureDetector has no up callback, so the up is routed to the renderer here, before
        // either detector sees the event. Because the action is not masked, only the last finger
        // lifting matches; a secondary finger lifting does not.
        if (event.getAction() == MotionEvent.ACTION_UP)
            this._onUp(event);

        // Both detectors see every event, the scale detector first, and the gesture detector's
        // result is ignored.
        this.scaleGestureDetector.onTouchEvent(event);
        if (this.gestureDetector.onTouchEvent(event))
        {

        }
        // 常にtrue
        return true;
    }

    /**
     * Returns false in every case.
     */
    public boolean _onUp(MotionEvent e)
    {
        if (this._renderer != null)
            this._renderer._onUp(e);
        return false;
    }

    /*********************************************************************************
     * * 基本タッチイベント *
     ********************************************************************************/
    @Override
    public boolean onDown(MotionEvent event)
    {
        this._debug("onDown");
        // Each gesture method below only relays to the renderer, and its own return value is fixed
        // at false.
        if (this._renderer != null)
            this._renderer.onDown(event);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (this._renderer != null)
            this._renderer.onFling(e1, e2, velocityX, velocityY);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (this._renderer != null)
            this._renderer.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        if (this._renderer != null)
            this._renderer.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        if (this._renderer != null)
            this._renderer.onSingleTapUp(event);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {

        if (this._renderer != null)
            this._renderer.onDoubleTap(event);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        if (this._renderer != null)
            this._renderer.onDoubleTapEvent(event);
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        if (this._renderer != null)
            this._renderer.onSingleTapConfirmed(event);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

        if (this._renderer != null)
            this._renderer.onLongPress(e);

    }

    /*********************************************************************************
     * * ユーティリティ *
     ********************************************************************************/
    /**
     * デバッグ情報の出力
     *
     * @param msg デバッグ情報
     */
    public void _debug(String msg)
    {
        // Defaults the log tag to "local_debug".
        this._debug(msg, "local_debug");
    }

    public void _debug(String msg, String tag)
    {
        Log.d(tag, msg);
    }

    /**
     * キーバリューストアの設定
     *
     * @param key 　保存する項目のキー
     * @param value 保存する値
     *
     */
    public void setKeyValueString(String key, String value)
    {
        // A private preference file; commit writes to disk synchronously and its success result is
        // ignored.
        SharedPreferences pref = this.getSharedPreferences("myRoom", MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(key, value);
        e.commit();
    }

    /**
     * キーバリューストアの取得
     *
     * @param key 取得する項目のキー
     *
     * @return value 値
     */
    public String getKeyValueString(String key)
    {
        SharedPreferences pref = this.getSharedPreferences("myRoom", MODE_PRIVATE);
        // Returns null when the key was never set.
        return pref.getString(key, null);
    }

    /**
     * キーバリューストアの設定
     *
     * @param key 　保存する項目のキー
     * @param value 保存する値
     *
     */
    public void setKeyValueFloat(String key, float value)
    {
        SharedPreferences pref = this.getSharedPreferences("myRoom", MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putFloat(key, value);
        e.commit();
    }

    /**
     * キーバリューストアの取得
     *
     * @param key 取得する項目のキー
     *
     * @return value 値
     */
    public Float getKeyValueFloat(String key)
    {
        SharedPreferences pref = this.getSharedPreferences("myRoom", MODE_PRIVATE);
        // Returns 0 when the key is missing, so a missing key and a stored 0 look the same.
        return pref.getFloat(key, 0F);
    }

    /**
     * 文字列のSDカードへの保存（追記）
     *
     * @param fileName
     * @param content
     */
    public void saveString2SDCard(String fileName, String content)
    {
        // Appends to the file, creating its folders. Any write failure is silently ignored.
        String filePath = Environment.getExternalStorageDirectory() + "/" + fileName;
        // The file name may contain subfolders, and only the parent folder is created. mkdirs runs
        // outside the try, and its result is not checked.
        File file = new File(filePath);
        File parentDir = file.getParentFile();
        parentDir.mkdirs();
        try
        {
            FileOutputStream fos = new FileOutputStream(file, true);
            // Encodes the text as UTF-8; closing the buffered writer also closes the wrapped
            // streams.
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(content);
            bw.flush();
            bw.close();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * バイナリのSDカードへの保存（追記）
     *
     * @param fileName
     * @param bytes
     */
    public void saveBinarySDCard(String fileName, byte[] bytes)
    {
        // Appends to the file, creating its folders. Failures are silently ignored.
        String filePath = Environment.getExternalStorageDirectory() + "/" + fileName;
        Log.d("common", filePath);
        File file = new File(filePath);
        File parentDir = file.getParentFile();
        parentDir.mkdirs();
        try
        {
            // Append mode, so repeated calls add to the file one after another.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(bytes);
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * オブジェクトデータの保存
     *
     * @param file_name(convFileName)
     * @param obj
     */
    public void saveObjectData(String file_name, Object obj)
    {
        // openFileOutput rejects names containing a path separator, hence the slash-to-underscores
        // mapping before every private-storage access.
        file_name = this.convFileName(file_name);
        // A null object writes nothing and leaves any existing file as it was.
        if (obj != null)
        {
            try
            {
                // MODE_PRIVATE replaces any existing file with the same name.
                FileOutputStream fos = openFileOutput(file_name, MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // A non-Serializable object makes writeObject throw; the catch then logs and
                // finishes the activity.
                oos.writeObject(obj);
                oos.flush();
                oos.close();
            }
            catch (Exception e)
            {
                Log.e("local_debug", e.getMessage());
                this.finish();
            }
        }
    }

    /**
     * 文字列データの保存
     *
     * @param file_name(convFileName)
     * @param value
     */
    public void saveStringData(String file_name, String value)
    {
        file_name = this.convFileName(file_name);
        Log.d("common", "文字列型データ[" + file_name + "]を書き込む");
        try
        {
            // Overwrites the file, unlike the external-storage helpers, which append.
            OutputStream out = openFileOutput(file_name, MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
            // Writer.append writes the four characters "null" when value is null.
            writer.append(value);
            writer.flush();
            writer.close();

        }
        catch (IOException e)
        {

        }
    }

    /**
     * バイナリの保存
     *
     * @param file_name(convFileName)
     * @param bytes
     */
    public void saveByteData(String file_name, byte[] bytes)
    {
        file_name = this.convFileName(file_name);
        if (bytes != null)
        {
            try
            {
                FileOutputStream fos = openFileOutput(file_name, MODE_PRIVATE);
                // Replaces the whole file; a null array skips the write entirely.
                fos.write(bytes);
                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
                Log.e("local_debug", e.getMessage());
                this.finish();
            }
        }
    }

    /**
     * オブジェクトデータの読み込み
     *
     * @param file_name(convFileName)
     * @return object 読み込めない場合はnull
     */
    public Object loadObjectData(String file_name)
    {
        file_name = this.convFileName(file_name);
        Object returnObj = null;
        // The stream is closed even on failure, and any exception, including a missing file or an
        // unknown class, yields null.
        try (FileInputStream fis = openFileInput(file_name))
        {
            ObjectInputStream ois = new ObjectInputStream(fis);
            returnObj = ois.readObject();
            ois.close();
        }
        catch (Exception e)
        {

        }
        return returnObj;
    }

    /**
     * 文字列型の データの読み込み
     *
     * @param file_name(convFileName)
     * @return string 読み込めない場合はnull
     */
    public String loadStringData(String file_name)
    {
        file_name = this.convFileName(file_name);
        Log.d("common", file_name + " をローカルから読み込み");
        String s = "";
        String returnString = null;
        try
        {
            // Each line gets a newline appended, and the last character is then dropped. "a\nb"
            // reads as "a\nb\n" and returns "a\nb"; "a\n" returns "a". An empty file makes
            // substring throw, which the catch turns into null, the same result as a missing file.
            // A "\r\n" line ending comes back as "\n".
            returnString = "";
            InputStream in = openFileInput(file_name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((s = reader.readLine()) != null)
            {
                returnString += s + "\n";
            }
            reader.close();
            // 末尾の改行を除く
            returnString = returnString.substring(0, returnString.length() - 1);
        }
        catch (Exception e)
        {
            Log.d("common", file_name + " は見つからない");
            returnString = null;
        }
        return returnString;
    }

    /**
     * バイナリの データの読み込み
     *
     * @param file_name(convFileName)
     * @return byte[]
     */
    public byte[] loadByteData(String file_name)
    {
        file_name = this.convFileName(file_name);
        Log.d("common", file_name + " をローカルから読み込み");

        InputStream in;
        byte[] byteData = null;
        try
        {
            in = openFileInput(file_name);
            BufferedInputStream binput = new BufferedInputStream(in);

            // Chunks read into w are copied into a growing buffer. A missing file or a read error
            // prints the stack trace and returns null.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int length;
            byte[] w = new byte[in.available()];
            while ((length = binput.read(w)) > 0)
            {
                out.write(w, 0, length);
            }
            binput.close();
            byteData = out.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return byteData;
    }

    /**
     * データ削除
     *
     * @param file_name
     */
    public void deleteSavedFile(String file_name)
    {
        file_name = this.convFileName(file_name);
        // The boolean result of deleteFile is ignored, and a missing file is a no-op.
        this.deleteFile(file_name);
    }

    /**
     * データのファイル名方式を変換
     *
     * @param file_name
     * @return file_name
     */
    public String convFileName(String file_name)
    {
        // "save/slot1" becomes "save__slot1". A name already containing "__" can map to the same
        // file as one with "/".
        return file_name.replaceAll("/", "__");
    }

    /**
     * デバイスIDの取得
     */
    public String getAndroidId()
    {
        // Reads the platform's per-device identifier from secure settings.
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * SDカードがあるかどうか
     *
     * @return boolean
     */
    public boolean isSdcard()
    {
        String ext = Environment.getExternalStorageState();
        // True only for a read-write mount; a read-only or missing card returns false.
        return ext.equals(Environment.MEDIA_MOUNTED);
    }

    public float getDispScaleWidth()
    {
        Display display = getWindowManager().getDefaultDisplay();
        // Width relative to 480 pixels: a 960-pixel-wide display gives 2.0.
        return display.getWidth() / 480F;
    }

    public float getDispScaleHeight()
    {
        Display display = getWindowManager().getDefaultDisplay();
        // Height relative to 319 pixels: a 638-pixel-tall display gives 2.0.
        return display.getHeight() / 319F;
    }

    public String getPathByURI(Uri uri)
    {
        ContentResolver contentResolver = getContentResolver();
        String[] columns = { MediaStore.Images.Media.DATA };
        // Returns the first column of the first result row, the media DATA column.
        Cursor cursor = contentResolver.query(uri, columns, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    /**
     * アプリ内リンク
     */
    public void linkGooglePlayByApl()
    {
        String package_str = this.getPackageName();
        // Opens this app's own store listing through the market scheme; startActivity throws if no
        // installed app handles that URI.
        Uri uri = Uri.parse("market://details?id=" + package_str);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.startActivity(intent);
    }

    /**
     * アマゾンプラットか否かを取得します
     *
     * @return boolean
     */
    public boolean isAmazonPlt()
    {
        // True only for an exact match of that one package name.
        if (this.getPackageName().equals("org.zalvavo.myroom.amazon.jp"))
        {
            return true;
        }
        return false;
    }

    /**
     * 課金の表示非表示
     *
     * @return boolean
     */
    public boolean isPayment()
    {
        if (this.isAmazonPlt())
        {

        }
        return true;
    }

    /**
     * 自分のデバイスがSWFをサポートしているかどうかを取得します
     *
     * @return Boolean
     */
    public Boolean isSwfSupport()
    {
        Boolean isSupport = null;
        // API levels 1 to 6 give null, 7 to 13 give true, and 14 and everything else, including
        // unknown levels, give false. For example, SDK_INT 10 returns true and 21 returns false
        // via default.
        switch (Build.VERSION.SDK_INT)
        {
            case (1):
                isSupport = null;
                break;
            case (2):
                isSupport = null;
                break;
            case (3):
                isSupport = null;
                break;
            case (4):
                isSupport = null;
                break;
            case (5):
                isSupport = null;
                break;
            case (6):
                isSupport = null;
                break;
            case (7):
                isSupport = true;
                break;
            case (8):
                isSupport = true;
                break;
            case (9):
                isSupport = true;
                break;
            case (10):
                isSupport = true;
                break;
            case (11):
                isSupport = true;
                break;
            case (12):
                isSupport = true;
                break;
            case (13):
                isSupport = true;
                break;
            case (14):
                isSupport = false;
                break;
            case (15):
                isSupport = false;
                break;
            default:
                isSupport = false;
                break;
        }
        return isSupport;
    }
}
