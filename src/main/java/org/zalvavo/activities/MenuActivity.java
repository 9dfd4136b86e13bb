/*
 * Builds the menu as a full-screen FrameLayout with the GL surface at the bottom of the stack,
 * driven by a MenuView renderer that is given the screen size and the user. onCreate then starts
 * the banner download and runs the daily checks. The banner and the loading overlay are added
 * later, so they draw over the GL view. The renderer's completion callback shares the invite code,
 * and returning from any started screen hides the loading overlay.
 */
package org.zalvavo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.GetNewsImageTask;
import org.zalvavo.views.MenuView;
import org.zalvavo.views.factory.BnrDialog;
import org.zalvavo.views.factory.InputInviteDialog;

//メニュー画面
public class MenuActivity extends CommonActivity {

	//バナーをタップした時に開くページ
	public static final String BNR_URL = "file:///android_asset/bnr.html";

	public FrameLayout root_layout;
	private User user;
	private LanguageLibrary lang;
	private View load_view = null;
	private ImageView bnr_view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("myRoom for Android");
		// Window features must be requested before any content is set, so this comes before
		// setContentView below.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		user = new User(this, getKeyValueString("lang"));
		lang = new LanguageLibrary(user.lang);
		root_layout = new FrameLayout(this);
		// Needs user already set, since MenuView receives it.
		createGLview();
		root_layout.addView(_glSurfaceView);
		setContentView(root_layout);

		viewNews();
		viewWelcome();
	}

	/**
	 * 招待コード入力の案内（「次回から表示しない」まで毎回）と、その日最初の起動のお礼
	 */
	private void viewWelcome() {
		// Anything other than a stored Boolean.TRUE, including null, shows the dialog again.
		if (!Boolean.TRUE.equals(loadObjectData("invite_urges.log"))) {
			new InputInviteDialog(this, user, lang, true).show();
		}
		// yyyyMMdd as a number orders by date: a stored 20120101 is less than 20120102, so the
		// first start on the next day thanks again.
		long today = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		if (user.last_bonus_date == null || user.last_bonus_date < today) {
			// The date is saved before the toast, so later starts on the same day skip it.
			user.updateBonusDate(this, today);
			Toast.makeText(this, lang.getStringFromCode(120), Toast.LENGTH_LONG).show();
		}
	}

	private void createGLview() {
		_glSurfaceView = new GLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		_renderer = new MenuView(this, display.getWidth(), display.getHeight(), user, new TweenInterceptor() {
			@Override
			public void complete() {
				postInvite();
			}
		});
		_glSurfaceView.setRenderer(_renderer);
	}

	/**
	 * 招待コードを他のアプリで共有する
	 */
	private void postInvite() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, lang.getStringFromCode(113));
		intent.putExtra(Intent.EXTRA_TEXT, lang.getStringFromCode(114) + "\n\n"
				+ lang.getStringFromCode(115) + " : " + user.getUserCode(this));
		startActivity(intent);
	}

	/**
	 * サーバーからお知らせバナーを取得して画面下に表示する。タップでお知らせを開く。
	 */
	private void viewNews() {
		GetNewsImageTask task = new GetNewsImageTask(this, user, new TweenInterceptor() {
			@Override
			public void complete(Object val) {
				// A null result means there is no banner image, and nothing is added.
				if (val == null) return;
				bnr_view = new ImageView(MenuActivity.this);
				bnr_view.setImageBitmap((Bitmap) val);
				bnr_view.setAdjustViewBounds(true);
				bnr_view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new BnrDialog(MenuActivity.this, BNR_URL, null, lang).show();
					}
				});
				root_layout.addView(bnr_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
		});
		task.execute(new Bitmap[0]);
	}

	//各画面から戻ってきた時
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		viewLoading(false);
	}

	/**
	 * ローディング表示の切り替え
	 */
	public void viewLoading(boolean enable) {
		if (enable) {
			// The overlay is inflated once and reused; later calls only change its visibility, and
			// hiding it before it exists does nothing.
			if (load_view == null) {
				load_view = LayoutInflater.from(this).inflate(R.layout.loading, null);
				root_layout.addView(load_view);
			}
			load_view.setVisibility(View.VISIBLE);
		} else if (load_view != null) {
			load_view.setVisibility(View.INVISIBLE);
		}
	}
}
