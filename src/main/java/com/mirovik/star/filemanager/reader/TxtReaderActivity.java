/*
 * Displays a .txt file named by the launching intent's Uri, paging it with a TextRenderer that
 * draws into two off-screen bitmaps shown by a PageView. onCreate measures the screen and restores
 * theme, font size and window brightness from preferences, and onStart opens the file and draws
 * the first page. Clicks open panels, add bookmarks to a FileDatabase, open the bookmark list
 * (whose result, request code 3, repositions the page) or switch themes. Seek-bar changes take
 * effect on release, under the same synchronized(this) lock used for theme redraws, and onStop
 * saves font size and brightness.
 */
package com.mirovik.star.filemanager.reader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.FileActionTask;
import com.mirovik.star.filemanager.task.PathSaver;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.Strings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * One instance serves as the click and seek-bar listener for every button, image, layout and seek
 * bar wired up in onCreate.
 */
public class TxtReaderActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {

	PageView   pageView;
	//双缓冲
	Bitmap   pageBitmap,backBitmap;
	/**
	 * pageCanvas draws into pageBitmap and backCanvas into backBitmap; theme, font and position
	 * changes redraw both so either buffer holds the current page.
	 */
	Canvas   pageCanvas,backCanvas;

	//生成文字的类,从样式到显示界面,都由他来完成
	TextRenderer   textRenderer;

	/**
	 * Opened before and closed after each bookmark insert in onClick rather than held open.
	 */
	FileDatabase bookmarkManager;
	private LinearLayout progressBarLayout,readSettingLayout;
	private ImageView bookmarkImage,addBookmarkImage;
	private Button backButton;
	LinearLayout progressLayout;
	RelativeLayout topLayout;
	LinearLayout bottomLayout;
	/**
	 * settingsPanel and progressLayout are closed by BACK before the top and bottom bars are.
	 */
	LinearLayout settingsPanel;
	private SharedPreferences defaultPrefs,themePrefs;
	SeekBar  progressSeekBar;
	private SeekBar  sizeSeekBar,brightnessSeekBar;
	/**
	 * Raw brightness seek-bar progress; the window brightness actually applied is this plus
	 * minBrightness, over 255.
	 */
	private int brightness;

	/**
	 * Overwritten in onCreate with the display size, which then sizes both bitmaps and the
	 * renderer.
	 */
	int screenWidth = 480;
	int screenHeight = 800;

	/**
	 * Set only when the intent path ends in .txt, compared in lower case; while null, onStart
	 * finishes the activity.
	 */
	String filePath = null;
	/**
	 * Milliseconds read from "updateTime" in the default preferences; 0 means no time was ever
	 * stored.
	 */
	private long lastUpdateTime;
	/**
	 * Lowest brightness on the 0–255 scale; the brightness seek bar's max is 255 minus this, so
	 * progress plus this spans minBrightness..255.
	 */
	private int minBrightness = 20;
	private boolean smallScreen = false;
private PathSaver updateTask;
private Thread updateThread;
	/**
	 * Runs the FileActionTask posted two seconds after onCreate.
	 */
	Handler  handler=new ReaderHandler(this);
	/**
	 * Stores the current time under "updateTime"; onResume compares it with now to decide whether
	 * to start a PathSaver thread again.
	 */
	private void saveUpdateTime() {
		Editor editor = defaultPrefs.edit();
		editor.putLong("updateTime", System.currentTimeMillis());
		editor.commit();
	}
	/**
	 * set window brightness
	 * @param brightness
	 */
	private void setWindowBrightness(float brightness) {
		// Takes a fraction from 0 to 1 and applies it only to this window's attributes, not to the
		// system brightness setting.
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		layoutParams.screenBrightness = brightness;
		window.setAttributes(layoutParams);
	}
	/**
	 * MODE_1..MODE_6 are saved under "THEMETYPE" by applyTheme and mapped back to theme image ids
	 * in onCreate.
	 */
	private final String TAG = "TxtReaderActivity";
	private final int MODE_1 = 1;
	private final int MODE_2 = 2;
	private final int MODE_3 = 3;
	private final int MODE_4 = 4;
	private final int MODE_5 = 5;
	private final int MODE_6 = 6;
	/**
    * 切换阅读主题并保存
    */
   private void applyTheme(int rid) {
   	// Starts as MODE_1, so an id matching no branch changes nothing on the renderer yet still
   	// saves MODE_1.
   	int type = MODE_1;
   	// 白天模式
   	if (rid == R.id.daylightImage) {
   		// Each theme branch holds the lock also taken by onStopTrackingTouch, so the renderer's
   		// setters and the drawing of both canvases aren't interleaved with a seek-bar redraw.
   		synchronized (this) {
   			textRenderer.setBackgroundBitmap(null);
   			textRenderer.setTextColor(Color.BLACK);
   			textRenderer.setBackgroundColor(Color.WHITE);
   			textRenderer.drawPage(pageCanvas);
   			textRenderer.drawPage(backCanvas);
   			pageView.postInvalidate();
   		}
   	} else if (rid == R.id.greenImage) {// 绿色
   		type = MODE_2;
   		synchronized (this) {
   			textRenderer.setBackgroundBitmap(null);
   			textRenderer.setTextColor(Color.BLACK);
   			textRenderer.setBackgroundColor(-3348273); //  FFCCE8CF
   			textRenderer.drawPage(pageCanvas);
   			textRenderer.drawPage(backCanvas);
   			pageView.postInvalidate();
   		}
   	} else if (rid == R.id.blackImage) { // 黑色
   		type = MODE_3;
   		synchronized (this) {
   			textRenderer.setBackgroundBitmap(null);
   			textRenderer.setTextColor(Color.WHITE);
   			textRenderer.setBackgroundColor(Color.BLACK);
   			textRenderer.drawPage(pageCanvas);
   			textRenderer.drawPage(backCanvas);
   			pageView.postInvalidate();
   		}
   	} else if (rid == R.id.chineseLnkImage) { // 宣纸
   		type = MODE_4;
   		synchronized (this) {
   			// Image themes set a white color and then a background bitmap; color-only themes clear
   			// the bitmap with null instead.
   			textRenderer.setBackgroundColor(Color.WHITE);
   			textRenderer.setTextColor(Color.BLACK);
   			textRenderer.setBackgroundBitmap(BitmapFactory.decodeResource(
   					getResources(), R.drawable.theme_chinese_big));
   			textRenderer.drawPage(pageCanvas);
   			textRenderer.drawPage(backCanvas);
   			pageView.postInvalidate();
   		}
   	} else if (rid == R.id.kraftImage) { // 牛皮纸
   		type = MODE_5;
   		synchronized (this) {
   			textRenderer.setBackgroundColor(Color.WHITE);
   			textRenderer.setTextColor(Color.BLACK);
   			textRenderer.setBackgroundBitmap(BitmapFactory.decodeResource(
   					getResources(), R.drawable.theme_kraft_big));
   			textRenderer.drawPage(pageCanvas);
   			textRenderer.drawPage(backCanvas);
   			pageView.postInvalidate();
   		}
   	}else if (rid == R.id.pinkImage) { // 粉纸
   		type = MODE_6;
   		synchronized (this) {
   			textRenderer.setBackgroundColor(Color.WHITE);
   			textRenderer.setTextColor(Color.BLACK);
   			textRenderer.setBackgroundBitmap(BitmapFactory.decodeResource(
   					getResources(), R.drawable.theme_pink_big));
   			textRenderer.drawPage(pageCanvas);
   			textRenderer.drawPage(backCanvas);
   			pageView.postInvalidate();
   		}
   	}
   	// Saved after the redraw; commit writes synchronously, and onCreate reads this value on the
   	// next launch.
   	Editor editor = themePrefs.edit();
   	editor.putInt("THEMETYPE", type);
   	editor.commit();
   }
   /***
    * 
    * @param resolver
    * @return 是否自动调节亮度模式
    */
	private static boolean isAutoBrightnessMode(ContentResolver resolver) {
		// The system value "screen_brightness_mode" equal to 1 counts as automatic; a missing
		// setting prints its trace and yields false.
		try {
			if (Settings.System.getInt(resolver,
					"screen_brightness_mode") == 1)
				return true;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 读取系统最低亮度，读取失败时返回20
	 * 
	 * @return
	 */
	private static int getDimBrightness() {
		// Reads the static field BRIGHTNESS_DIM of android.os.Power by reflection; any exception
		// (class or field absent, or a failed cast to Integer) lands in the catch.
		int brightness;
		try {
			Field field = Class.forName("android.os.Power")
					.getField("BRIGHTNESS_DIM");
			field.setAccessible(true);
			brightness = (Integer) field
					.get(Class.forName("android.os.Power"));
		} catch (Exception e) {
			e.printStackTrace();
			brightness = 20;
		}
		return brightness;
	}
	/**
	 * 切换顶部和底部菜单的显示
	 */
	static void toggleMenu(TxtReaderActivity activity) {
		// Shows both bars only when both are hidden; if either is visible, both are hidden, so a
		// state with one bar showing ends with none.
		if (activity.topLayout.getVisibility() != View.VISIBLE && activity.bottomLayout.getVisibility() != View.VISIBLE) {
			activity.bottomLayout.setVisibility(View.VISIBLE);
			activity.topLayout.setVisibility(View.VISIBLE);
		} else {
			activity.bottomLayout.setVisibility(View.GONE);
			activity.topLayout.setVisibility(View.GONE);
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful result from request code 3, the bookmark list, is handled; the extras
    	// must carry the "begin" and "end" offsets.
    	if (resultCode == RESULT_OK) {
    		if (requestCode == 3) {
    			Bundle bundle = data.getExtras();
    			if (bundle != null) {
    				// Clears the current layout before the bookmark's offsets are applied and the
    				// page is reloaded from them.
    				textRenderer.resetLayout();
    				// The page is laid out from the bookmark's "begin" value.
    				// Request code 3 matches the bookmark list started in onClick.
    				textRenderer.setPageStart(bundle.getInt("begin"));
    				textRenderer.setPageEnd(bundle.getInt("end"));
    				try {
    					// If loading throws, the trace is printed and the draw below still runs on
    					// whatever state the renderer holds.
    					textRenderer.loadPage();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
					textRenderer.drawPage(pageCanvas);

    			}
    		}
    	}
    }
	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == R.id.backButton) {
			
			// Goes straight to onBackPressed, so unlike the BACK key in onKeyDown it closes no
			// panel first.
			onBackPressed();
		} else if (v.getId() == R.id.readSettingLinearLayout) {
			// Opening a panel hides both bars; BACK in onKeyDown later closes the panel.
			settingsPanel.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);

		} else if (v.getId() == R.id.progressBarLinearLayout) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}  else if (v.getId() == R.id.addbookmarkImage) {
			// The bookmark records the current page's start and end offsets, title and summary for
			// filePath; any exception, including from open, shows the failure toast.
			try {
				bookmarkManager.open();
				int start = textRenderer.getPageStart();
				int end = textRenderer.getPageEnd();
				String title = textRenderer.getPageTitle();
				String summary = textRenderer.getPageSummary();
				bookmarkManager.insertBookmark(filePath, title, start, end,
						summary);
				bookmarkManager.close();
				Toast.makeText(TxtReaderActivity.this,
						R.string.bookmark_added_successfully, Toast.LENGTH_SHORT)
						.show();
			} catch (Exception ex) {
				Toast.makeText(TxtReaderActivity.this,
						R.string.bookmark_added_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}else if (v.getId() == R.id.bookmarkImage) {
			// Request code 3 ties this list to onActivityResult; the file path travels under
			// "filename".
			Intent listIntent = new Intent(TxtReaderActivity.this, ListAllBookmarkActivity.class);
			listIntent.putExtra("filename", filePath);
			startActivityForResult(listIntent, 3);
		} else if (v.getId() == R.id.daylightImage) {// 白天模式
			applyTheme(R.id.daylightImage);
		} else if (v.getId() == R.id.greenImage) {// 绿色模式
			applyTheme(R.id.greenImage);
		} else if (v.getId() == R.id.blackImage) {// 黑色模式
			applyTheme(R.id.blackImage);
		} else if (v.getId() == R.id.chineseLnkImage) {// 宣纸模式
			applyTheme(R.id.chineseLnkImage);
		} else if (v.getId() == R.id.kraftImage) {// 牛皮纸模式
			applyTheme(R.id.kraftImage);
		}else if (v.getId() == R.id.pinkImage) {// 粉纸模式
			applyTheme(R.id.pinkImage);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.txtreaderlayout);
		 Display display = getWindowManager().getDefaultDisplay();
		 screenWidth = display.getWidth();screenHeight = display.getHeight();
			int screenLayout = getResources().getConfiguration().screenLayout;
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			// Masking keeps only the size class. Normal screens count as small only when the
			// longer side is under 800 px and the diagonal under 6.5 in: 320x480 at 160 dpi gives
			// 2 in by 3 in, about 3.61 in, so small; 480x800 keeps false. The small class is
			// always small.
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
			dm.densityDpi = dm.densityDpi;
			double screenInches ;
			if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (Math.max(dm.heightPixels, dm.widthPixels) < 800) {// 横向EWVGA及以下
					float heightInches = dm.heightPixels / dm.ydpi;
					float widthInches = dm.widthPixels / dm.xdpi;
					screenInches = Math.sqrt(Math.pow(heightInches, 2)
							+ Math.pow(widthInches, 2));
					if (screenInches < 6.5) {
						smallScreen=true;
					} else {
						smallScreen = false;
					}
				}
			} else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				smallScreen = true;
			}

		// Read before the brightness seek bar's max is set from it below.
		minBrightness = TxtReaderActivity.getDimBrightness();
		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(TxtReaderActivity.this);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(TxtReaderActivity.this);

		bookmarkImage = (ImageView) findViewById(R.id.bookmarkImage);
		addBookmarkImage = (ImageView) findViewById(R.id.addbookmarkImage);

		bookmarkImage.setOnClickListener(this);
		addBookmarkImage.setOnClickListener(this);
		findViewById(R.id.daylightImage).setOnClickListener(this);
		findViewById(R.id.blackImage).setOnClickListener(this);
		findViewById(R.id.greenImage).setOnClickListener(this);
		findViewById(R.id.chineseLnkImage).setOnClickListener(this);
		findViewById(R.id.kraftImage).setOnClickListener(this);
		findViewById(R.id.pinkImage).setOnClickListener(this);

		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLinearLayout);
		readSettingLayout = (LinearLayout) findViewById(R.id.readSettingLinearLayout);
		topLayout = (RelativeLayout) findViewById(R.id.topRelativeLayout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLinearLayout);
		settingsPanel = (LinearLayout) findViewById(R.id.readsettingLayout);
		
		progressBarLayout.setOnClickListener(this);
		readSettingLayout.setOnClickListener(this);
		
		progressLayout = (LinearLayout) findViewById(R.id.progressSeekBarLayout);;
		   
		pageView  = (PageView)findViewById(R.id.pageview);
		pageView.setSmallScreen(smallScreen);

		progressSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
		progressSeekBar.setOnSeekBarChangeListener(this);
		sizeSeekBar = (SeekBar) findViewById(R.id.sizeSeekBar);
		sizeSeekBar.setOnSeekBarChangeListener(this);
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		brightnessSeekBar.setMax(255 - minBrightness);
		
		pageView.setScreenWidth(screenWidth) ;
		pageView.setScreenHeight(screenHeight);
	    //创建双缓冲  
	    try{
	    // Both buffers cover the whole display at 4 bytes per pixel; any Throwable, such as
	    // running out of memory, falls back to ALPHA_8 at 1 byte per pixel.
	    pageBitmap  =  Bitmap.createBitmap( screenWidth,  screenHeight,  Bitmap.Config.ARGB_8888 );
	    backBitmap =   Bitmap.createBitmap(  screenWidth,  screenHeight,  Bitmap.Config.ARGB_8888 );
	    }catch(Throwable e){
	    pageBitmap  =  Bitmap.createBitmap( screenWidth,  screenHeight,  Bitmap.Config.ALPHA_8 );
	    backBitmap =   Bitmap.createBitmap(  screenWidth,  screenHeight,  Bitmap.Config.ALPHA_8 );        	
	    }
	    //加载到图形引擎中
	    pageCanvas  =   new  Canvas(pageBitmap);
	    backCanvas =   new  Canvas(backBitmap);

		// The renderer lays pages out for the same size as the bitmaps it draws into.
		textRenderer = new TextRenderer(screenWidth,screenHeight);

		// This preference file holds the theme type, font size, colors and brightness; onStop
		// writes to the same file by name.
		themePrefs = getSharedPreferences("sndatxtreader", 0);
		int themeType = themePrefs.getInt("THEMETYPE", MODE_1);
		// Font size defaults to 25 when never saved.
		textRenderer.setFontSize(themePrefs.getInt("fontsize", 25));
		textRenderer.setTextColor(themePrefs.getInt("textcolor", Color.BLACK));
		textRenderer.setBackgroundColor(themePrefs.getInt("bgcolor", Color.WHITE));
		// 默认为白天模式
		int imageId = R.id.daylightImage;
		// Maps the saved theme type back to its image id; an unknown value keeps the day-mode id.
		switch (themeType) {
		case MODE_1:
			// 白天
			imageId = R.id.daylightImage;
			break;
		case MODE_2:
			// 绿色
			imageId = R.id.greenImage;
			break;
		case MODE_3:
			// 黑色
			imageId = R.id.blackImage;
			break;
		case MODE_4:
			// 宣纸
			imageId = R.id.chineseLnkImage;
			break;
		case MODE_5:// 牛皮纸
			imageId = R.id.kraftImage;
			break;
		case MODE_6:// 粉纸
			imageId = R.id.pinkImage;
			break;

		}
		// A stored 0 is treated as unset and replaced by the system "screen_brightness" (default
		// 100). With minBrightness 20 and 100 read, progress 100 gives (100 + 20) / 255, about
		// 0.47; SeekBar clamps progress above its max of 235.
		brightness = themePrefs.getInt("brightness", 0);
		if (brightness == 0) {
			brightness = Settings.System.getInt(this.getContentResolver(),
					"screen_brightness", 100);
		}
		brightnessSeekBar.setProgress(brightness);
		setWindowBrightness((float) (brightnessSeekBar.getProgress() + minBrightness)
		/ 255);
		
		// mode switch
		if (imageId == R.id.daylightImage) {
			textRenderer.setBackgroundBitmap(null);
			textRenderer.setTextColor(Color.BLACK);
			textRenderer.setBackgroundColor(Color.WHITE);
		} else if (imageId == R.id.greenImage) {// 绿色
			textRenderer.setBackgroundBitmap(null);
			textRenderer.setTextColor(Color.BLACK);
			textRenderer.setBackgroundColor(0xFFCCE8CF);
		} else if (imageId == R.id.blackImage) { // 黑色
			textRenderer.setBackgroundBitmap(null);
			textRenderer.setTextColor(Color.WHITE);
			textRenderer.setBackgroundColor(Color.BLACK);
		} else if (imageId == R.id.chineseLnkImage) { // 宣纸
			textRenderer.setTextColor(Color.BLACK);
			textRenderer.setBackgroundBitmap(BitmapFactory.decodeResource(TxtReaderActivity.this
					.getResources(), R.drawable.theme_chinese_big));
		} else if (imageId == R.id.kraftImage) { // 牛皮纸
			textRenderer.setTextColor(Color.BLACK);
			textRenderer
					.setBackgroundBitmap(BitmapFactory.decodeResource(TxtReaderActivity.this
							.getResources(), R.drawable.theme_kraft_big));
		} else if (imageId == R.id.pinkImage) { // 粉纸
			textRenderer.setTextColor(Color.BLACK);
			textRenderer
					.setBackgroundBitmap(BitmapFactory.decodeResource(TxtReaderActivity.this
							.getResources(), R.drawable.theme_pink_big));
		}
		// Progress is font size minus 24, the inverse of onStopTrackingTouch: the default 25 gives
		// progress 1, and sizes below 24 clamp to 0.
		sizeSeekBar.setProgress(textRenderer.getFontSize() - 24);
		bookmarkManager = new FileDatabase(TxtReaderActivity.this);
		// Posted on handler to run two seconds later with the base context and these two labels.
		handler.postDelayed(new FileActionTask(
				getBaseContext(), "App OnCreate",TxtReaderActivity.class.getName()), 2000);
		
		
		// A missing, empty or non-.txt path calls finish(); onCreate still returns normally, and
		// onStart finishes again when filePath stayed null.
		Uri uri = this.getIntent().getData();
		if (uri != null && !Strings.isEmpty(uri.getPath())) {
			String absPath = uri.getPath();
			String lowerPath = absPath.toLowerCase();
			if(lowerPath.endsWith(".txt")){
				filePath = absPath;	
			}else{
				finish();
			}
		}else{
			finish();
		}
		
		
	}
	
	/*
	   * use the BACK and MENU button
	   **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the innermost open layer: settings panel, then progress panel, then the
		// bars; only when all are hidden does it reach super and leave.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(settingsPanel.getVisibility() == View.VISIBLE){
				settingsPanel.setVisibility(View.GONE);
			}else if (progressLayout.getVisibility() == View.VISIBLE) {
				progressLayout.setVisibility(View.GONE);
			} else if (topLayout.getVisibility() == View.VISIBLE||bottomLayout.getVisibility() == View.VISIBLE) {
				bottomLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
			}else{
				//exit
				handled = super.onKeyDown(keyCode, event);
			}
			return handled;
		} else if (keyCode != KeyEvent.KEYCODE_MENU )
			return super.onKeyDown(keyCode, event);

		// MENU uses the same rule as toggleMenu: show both bars only when both are hidden,
		// otherwise hide both.
		if (this.topLayout.getVisibility() == View.VISIBLE||bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
		}
		return true;
	}
	/**
	 * Left empty: every seek-bar effect is applied on release in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
				
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// When no time was stored, or DateUtil reports more than zero days between now and the
			// stored time (compared as locale strings), the time is saved first and a PathSaver
			// starts on a new thread; any exception is only logged.
			lastUpdateTime = defaultPrefs.getLong("updateTime", 0);
			if (lastUpdateTime == 0) {
				 saveUpdateTime();
				updateTask = new PathSaver(TxtReaderActivity.this);
				updateThread = new Thread(updateTask);
				updateThread.start();
			} else {
				long days = DateUtil.daysBetween(
						new Date(System.currentTimeMillis()).toLocaleString(),
						 new Date(lastUpdateTime).toLocaleString());
				if (days > 0) {
					saveUpdateTime();
					updateTask = new PathSaver(TxtReaderActivity.this);
					updateThread = new Thread(updateTask);
					updateThread.start();
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
	}
@Override
protected void onSaveInstanceState(Bundle outState) {		
	     super.onSaveInstanceState(outState);	 
	}
	@Override
	protected void onStart() {
		super.onStart();
		try {
		// The file is opened only when the renderer holds a different path, so a restart just
		// redraws the current page; a null filePath finishes the activity.
		if(filePath!=null){
        if( ! filePath.equals( textRenderer.getFilePath() ) ){
        	textRenderer.openFile(filePath);
        	textRenderer.drawPage(pageCanvas);
		}			 
		else
			textRenderer.drawPage(pageCanvas);	
		}else{
			finish();
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		pageView.setBitmaps(pageBitmap,pageBitmap);
		// A new touch listener is set on every start.
		pageView.setOnTouchListener(new PageTouchListener(this));
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	// When the system is in automatic brightness mode, touching the brightness bar writes 0 to the
	// system "screen_brightness" setting.
	if ((seekBar.getId() == R.id.brightnessSeekBar) && (isAutoBrightnessMode(getContentResolver())))
		Settings.System.putInt(getContentResolver(), "screen_brightness", 0);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Saves raw seek-bar progress, which onCreate restores directly; a saved 0 reads as unset
		// there and falls back to the system brightness.
		SharedPreferences.Editor sharePre = getSharedPreferences("sndatxtreader", 0).edit();
		// 保存字号
		sharePre.putInt("fontsize", textRenderer.getFontSize());
		// 保存亮度
		sharePre.putInt("brightness", brightnessSeekBar.getProgress());
		sharePre.commit();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
		if (seekBar.getId() == R.id.progressSeekBar) {
			// 读取进度
			synchronized (this) {
				textRenderer.resetLayout();
				// Progress over 1000.0 gives the fraction passed to seekTo, e.g. 250 gives 0.25;
				// the layout is reset before and the position adjusted after.
				textRenderer.seekTo(progressSeekBar.getProgress() / 1000.0);
				textRenderer.adjustPosition();
				textRenderer.drawPage(pageCanvas);
				textRenderer.drawPage(backCanvas);
				pageView.postInvalidate();
			}
		} else if (seekBar.getId() == R.id.sizeSeekBar) {// 字体大小
			synchronized (this) {
				// Progress plus 24 is the new size, e.g. 6 gives 30; the layout must be reset
				// after the size changes and before redrawing.
				textRenderer.setFontSize(seekBar.getProgress() + 24);
				textRenderer.resetLayout();
				textRenderer.drawPage(pageCanvas);
				textRenderer.drawPage(backCanvas);
				pageView.postInvalidate();
			}
		} else if (seekBar.getId() == R.id.brightnessSeekBar) {
			// Shifts progress by minBrightness and scales to 0–1: with minBrightness 20, progress
			// 235 gives 255 / 255 = 1.0.
			int brightness = seekBar.getProgress() + minBrightness;
			setWindowBrightness((float) brightness / 255);
		}

	}
}
