/*
 * Hosts the libGDX FlowGame inside an Android activity and layers native views over its GL
 * surface: two ad banner layouts, a quit dialog and a rate dialog. The game calls the public
 * methods (addAdmob, removeAdmob, showRate, showRateDialog, getMoreHint), and these post message
 * codes to mHandler so that view changes run on the UI thread. Dialog buttons call back into the
 * game to disable or enable input, mark the app rated or add hints. Chartboost, Tapjoy and Umeng
 * analytics are started in onCreate and driven by the lifecycle callbacks, and a reported Tapjoy
 * point balance is turned into hints.
 */
package com.game.flow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.chartboost.sdk.Chartboost;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Implements the Tapjoy notifier interfaces so that point balance and spend results are delivered
 * to this activity.
 */
public class MainActivity extends AndroidApplication implements TapjoyNotifier, TapjoyEarnedPointsNotifier,TapjoySpendPointsNotifier {

	/**
	 * Message codes for mHandler's switch, so each must stay distinct; the BOTTOM codes toggle
	 * admobLayoutA and the TOP codes toggle admobLayoutB.
	 */
	private static final int SHOW_BOTTOM_ADVERTISEMENT = 0;
	private static final int HIDE_BOTTOM_ADVERTISEMENT = 1;
	private static final int SHOW_TOP_ADVERTISEMENT = 2;
	private static final int HIDE_TOP_ADVERTISEMENT = 3;
	private static final int SHOW_TAPJOYOFFER = 4;
	private static final int RATE_APP = 5;
	private static final int POP_RATE_APP_DIALOG = 6;
	final static private String TapjoyAppID = "YOUR_TAPJOY_APP_ID";
    final static private String TapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";

	/**
	 * Both dialog layouts are inflated once in onCreate but attached to the window only the first
	 * time they are shown.
	 */
	private RelativeLayout rateDialogLayout;
	private RelativeLayout quitDialogLayout;

	public Chartboost cb;
	/**
	 * These flags record whether addContentView has already run for each dialog, so each one is
	 * attached at most once.
	 */
	boolean bIsAddQuitContentView = false;
	boolean bIsAddRateContentView = false;
	private FlowGame game = null;
	/**
	 * After initialAdmob, admobLayoutA is visible and admobLayoutB is hidden until a
	 * SHOW_TOP_ADVERTISEMENT message arrives.
	 */
	private RelativeLayout admobLayoutA = null;
	private RelativeLayout admobLayoutB = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AndroidAppAdapter adapter = new AndroidAppAdapter(this);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// With useGL20 false, the backend creates an OpenGL ES 1.x context.
		cfg.useGL20 = false;

		game = new FlowGame(adapter);

		// initialize installs the game view as the content view, so every overlay added later with
		// addContentView is stacked on top of it; that is why the dialogs and ads are created
		// after this call.
		initialize(game, cfg);

		initQuitLayout();
		initRateLayout();
		// addAds must run in onCreate because it assigns cb, which onStart, onBackPressed and the
		// quit dialog dereference.
		addAds();

		Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		connectFlags.put("enable_logging", "true");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				TapjoyAppID, TapjoySecretKey, connectFlags);
		// Only the earned-points notifier is registered here; balance and spend results arrive
		// through the listener passed with each request.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Chartboost gets the first chance at the back press; when it reports the press as
		// handled, the game never sees it.
		if(cb.onBackPressed())
        {
        	return;
        }
		
		game.processBackPressed();
	}
	
	/**
	 * Both banner layouts fill the parent. A stays visible, while B is hidden until it is
	 * requested.
	 */
	private void initialAdmob()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		admobLayoutA = (RelativeLayout) inflater.inflate(R.layout.admob1, null);
		addContentView(admobLayoutA, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	
		admobLayoutB = (RelativeLayout) inflater.inflate(R.layout.admob2, null);
		addContentView(admobLayoutB, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		admobLayoutB.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Position 0 maps to the top layout (B) and any other value maps to the bottom layout (A). The
	 * method only posts a message, so it can be called from the render thread.
	 */
	public void addAdmob(int position)
	{
		if(position == 0)
		{
			Gdx.app.log("Flow", "send SHOW_TOP_ADVERTISEMENT message");
			mHandler.sendEmptyMessage(SHOW_TOP_ADVERTISEMENT);
		}
		else
		{
			Gdx.app.log("Flow", "send SHOW_BOTTOM_ADVERTISEMENT message");
			mHandler.sendEmptyMessage(SHOW_BOTTOM_ADVERTISEMENT);
		}
	}
	
	public void removeAdmob(int position)
	{
		if(position == 0)
		{
			Gdx.app.log("Flow", "send HIDE_TOP_ADVERTISEMENT message");
			mHandler.sendEmptyMessage(HIDE_TOP_ADVERTISEMENT);
		}
		else
		{
			Gdx.app.log("Flow", "send HIDE_BOTTOM_ADVERTISEMENT message");
			mHandler.sendEmptyMessage(HIDE_BOTTOM_ADVERTISEMENT);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so the
	 * handler is bound to the main looper and handleMessage runs on the UI thread whatever thread
	 * sent the message. The null checks cover messages that arrive before initialAdmob.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_BOTTOM_ADVERTISEMENT:
				if(admobLayoutA != null)
				{
					admobLayoutA.setVisibility(View.VISIBLE);
					Gdx.app.log("Flow","View.VISIBLE");
				}
				break;

			case HIDE_BOTTOM_ADVERTISEMENT:
				if(admobLayoutA != null)
				{
					admobLayoutA.setVisibility(View.INVISIBLE);
					Gdx.app.log("Flow","View.INVISIBLE");
				}
				break;
				
			case SHOW_TOP_ADVERTISEMENT:
				if(admobLayoutB != null)
				{
					admobLayoutB.setVisibility(View.VISIBLE);
					Gdx.app.log("Flow","View.VISIBLE");
				}
				break;

			case HIDE_TOP_ADVERTISEMENT:
				if(admobLayoutB != null)
				{
					admobLayoutB.setVisibility(View.INVISIBLE);
					Gdx.app.log("Flow","View.INVISIBLE");
				}
				break;
				
			case SHOW_TAPJOYOFFER:
				// Opens the Tapjoy offer wall. Points earned there come back as a balance in
				// getUpdatePoints after the next onResume.
				TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(TapjoyAppID, false);
				Gdx.app.log("Flow","showOffersWithCurrencyID");
				break;
				
			case RATE_APP:
				rateApp();
				break;
			case POP_RATE_APP_DIALOG:
				activeRateDialogView();
				break;
				default:
					break;
			}
		}
	};
	
	private boolean quitDialogLayoutLoaded = false;
	private boolean rateDialogLayoutLoaded = false;
	
	private void rateApp()
	{
		// runOnUiThread runs the block immediately when it is called on the UI thread, which is
		// the case for both callers here.
		runOnUiThread(new Runnable() {
	        public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				String s = "market://details?id=" + MainActivity.this.getPackageName();
				i.setData(Uri.parse(s));
						
				// startActivity throws when no installed app handles the market: URI; catching the
				// exception shows a toast instead of crashing.
				try {
					startActivity(i);
				} catch (Exception e) {
					
					Toast toast = Toast.makeText(getBaseContext(), "Market Not Work",
							 Toast.LENGTH_LONG);
					toast.show();
				}
	    	}});
	}
	
	private void popRateDialog()
	{

	}
	
	public void moreApp()
	{
		 cb.showMoreApps();
	}

	private void addAds()
	{
		// The steps run in order: cb.onCreate with the credentials, then startSession, and only
		// then the interstitial and the more-apps cache that moreApp and the quit dialog's button
		// later use.
		cb = Chartboost.sharedChartboost();
		
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		
		cb.onCreate(this,  appId, appSignature,null);
		
		cb.startSession();
		
		cb.showInterstitial();
		
		cb.cacheMoreApps();
		
		initialAdmob();
	}

	private void initQuitLayout() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		quitDialogLayout = (RelativeLayout) inflater.inflate(R.layout.quitdialog, null);
		// The opaque background hides the game view behind the quit dialog.
		quitDialogLayout.setBackgroundColor(0xFF80D7E5);

		View btn_quit_no = quitDialogLayout.findViewById(R.id.btn_quit_no);
		btn_quit_no.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each listener acts only on ACTION_UP. Returning true consumes every event, so
				// touches never fall through to the game view underneath.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					deactiveQuitDialogView();
					break;
				}
				return true;
			}
		});

		View btn_quit_yes = quitDialogLayout.findViewById(R.id.btn_quit_yes);
		btn_quit_yes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					trueQuit();
					break;
				}
				return true;
			}
		});

		View btn_quit_more = quitDialogLayout.findViewById(R.id.btn_quit_moregame);
		btn_quit_more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					cb.showMoreApps();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void initRateLayout() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rateDialogLayout = (RelativeLayout) inflater.inflate(R.layout.ratedialog, null);

		View btn_rate = rateDialogLayout.findViewById(R.id.btn_rate);
		btn_rate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// The dialog is hidden first, which re-enables game input. The store is opened
				// next, and then the game is told the app was rated.
				case MotionEvent.ACTION_UP:
					deactiveRateDialogView();
					rateApp();
					game.setRated();
					break;
				}
				return true;
			}
		});

		View btn_later = rateDialogLayout.findViewById(R.id.btn_later);
		btn_later.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					deactiveRateDialogView();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * quitDialogLayoutLoaded tracks whether the dialog is showing, so hiding it when it is not
	 * shown does nothing.
	 */
	private void deactiveQuitDialogView() {
		if (quitDialogLayoutLoaded == false || quitDialogLayout == null)
			return;

		quitDialogLayout.setVisibility(View.GONE);
		quitDialogLayoutLoaded = false;
	}

	/**
	 * The layout is attached on the first call only; later calls just change its visibility, so
	 * repeated calls never stack copies.
	 */
	private void activeQuitDialogView() {
		if (bIsAddQuitContentView == false) {
			addContentView(quitDialogLayout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			bIsAddQuitContentView = true;
		}

		quitDialogLayout.setVisibility(View.VISIBLE);
		quitDialogLayoutLoaded = true;
	}

	/**
	 * Input is re-enabled only when the dialog was actually showing, which keeps the calls paired
	 * with disableInput in activeRateDialogView.
	 */
	private void deactiveRateDialogView() {
		if (rateDialogLayoutLoaded == false || rateDialogLayout == null)
			return;

		rateDialogLayout.setVisibility(View.GONE);
		rateDialogLayoutLoaded = false;

		game.enableInput();
	}

	private void activeRateDialogView() {
		if (bIsAddRateContentView == false) {
			addContentView(rateDialogLayout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			bIsAddRateContentView = true;
		}

		rateDialogLayout.setVisibility(View.VISIBLE);
		rateDialogLayoutLoaded = true;

		game.disableInput();
	}

	public void trueQuit() {
		finish();
	}

	/**
	 * While the quit dialog is showing, a back press goes only to Chartboost and the dialog stays
	 * open. Otherwise the dialog opens unless Chartboost consumed the press.
	 */
	public void gameExit() {
		if (quitDialogLayoutLoaded) {
			cb.onBackPressed();
		} else {
			if(!cb.onBackPressed())
				activeQuitDialogView();
		}

	}

	/**
	 * showRate opens the store directly, while showRateDialog shows the dialog first; both go
	 * through mHandler.
	 */
	public void showRate() {
		mHandler.sendEmptyMessage(RATE_APP);
	}

	public void showRateDialog() {
		mHandler.sendEmptyMessage(POP_RATE_APP_DIALOG);
	}
	
	/**
	 * Returns today's date in the device's default time zone as a four-digit year, two-digit month
	 * and two-digit day joined by hyphens.
	 */
	public String getDate()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		Date curDate = new Date(System.currentTimeMillis()); 
		return formatter.format(curDate);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Umeng onPause and onResume are called in pairs so the analytics library can track
        // session time.
        MobclickAgent.onPause(this);
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		// Each resume requests the current point balance; the answer arrives in getUpdatePoints or
		// getUpdatePointsFailed.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	    MobclickAgent.onResume(this);
    }
    @Override
    protected void onStart() {
		super.onStart();
		cb.onStart(this);
    }
    
	@Override
    protected void onStop() {
		super.onStop();
		cb.onStop(this);
    }
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Tapjoy's shutdown event is sent before Chartboost is torn down.
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		cb.onDestroy(this);
    }
	
	public void earnedTapPoints(int amount) {
		
	}
	
	// All available Tapjoy points are spent and turned into hints
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		// For a balance of 3, spendTapPoints(3) requests that all three be removed, and addHint(3)
		// runs at once without waiting for getSpendPointsResponse. A balance of 0 passes 0 to both
		// calls.
		Log.d("Flow", "pointTotal: " + pointTotal);
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
		game.addHint(pointTotal);
	}
	
	public void getUpdatePointsFailed (String error)
	{
		
	}
	
	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{
		
	}
	
	public void getSpendPointsResponseFailed(String error)
	{
		
	}
	
	public void getMoreHint()
	{
		// Posting the message makes the offer wall open on the UI thread even when the game calls
		// this from its render thread.
		mHandler.sendEmptyMessage(SHOW_TAPJOYOFFER);
	}
}
