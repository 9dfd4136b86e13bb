/*
 * Builds the title screen's GL surface: a TitleView sized to the default display is started with
 * "jp", that language is saved under the "lang" key, and only then is the view set as the
 * surface's renderer.
 */
package org.zalvavo.myroom.jp;

import android.opengl.GLSurfaceView;
import android.view.Display;

import org.zalvavo.activities.TitleActivity;
import org.zalvavo.views.TitleView;

public class StartActivity extends TitleActivity{

	@Override
	protected void createGLview(){
    	
   	 _glSurfaceView = new GLSurfaceView(this);
     
        Display display = getWindowManager().getDefaultDisplay();
        _renderer = new TitleView(this,display.getWidth(),display.getHeight());
        ((TitleView)_renderer).execView("jp");
        def_lang = "jp";
       setKeyValueString("lang",def_lang);
        
        _glSurfaceView.setRenderer( _renderer );
	}

}
