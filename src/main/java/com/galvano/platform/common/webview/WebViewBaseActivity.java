/*
 * Hosts a full-screen WebView that opens a URL passed in the launching intent's extras, shows a
 * loading dialog and an optional title bar, and reports results back to the caller through
 * setResult before finishing. onCreate stores the extras and lays out the screen, but the page is
 * only wired up once a subclass calls init(), which reads the extras, builds the views and
 * listeners, and starts the loading-dialog timer. Page events from JoypleWebClient decide when the
 * first page counts as opened, which buttons show, and whether the not-found layout replaces the
 * WebView. JavaScript calls through the JoypleData bridge are posted to the main thread and
 * dispatched in actionRun, where payment, verification and button-control actions set the activity
 * result or close the screen. Every close path goes through doWebviewClose, and onDestroy tears
 * the WebView down and removes all cookies.
 */
package com.galvano.platform.common.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.account.JoypleThemeType;
import com.galvano.platform.account.ui.common.ThemeColors;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.client.JoypleWebChromeClient;
import com.galvano.platform.common.webview.client.JoypleWebClient;
import com.galvano.platform.common.webview.iternal.JoypleWebActionData;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public abstract class WebViewBaseActivity extends FragmentActivity
{
	public static String TAG = JoypleUtil.GetClassTagName(WebViewBaseActivity.class);

	/**
	 * Becomes true on the first onPageFinished or on the first error, whichever comes first;
	 * onFirstPageFinished fires only in the first case, so an error before any page finishes means
	 * it is never called.
	 */
	private boolean mbViewOpened = false;

	private RelativeLayout mBtnClose, mBtnBack, mBtnNavigationClose;
	private ImageView mBtnCloseImg, mBtnBackImg;
	private TextView mTxtTitle;
	private View.OnClickListener mClickListener;
	private String mTitle;

	private RelativeLayout mLayoutTopNavigation;
	private RelativeLayout mLayoutTop;
	private RelativeLayout mLayoutNotFound;

	protected WebView mWebView;
	protected WebSettings mWebSettings;
	protected String mUrl = "";
	/**
	 * Set only by the send_data bridge action; when non-empty, the close button and back key
	 * return it with RESULT_CANCELED.
	 */
	private String mPaymentKey;

	boolean mbAppleLogin = false;
	private Timer mTimer;
	protected boolean mbEnableLoadingBar;
	/**
	 * System UI visibility flags captured in onCreate and reapplied whenever the window regains
	 * focus.
	 */
	private int mUiOption;
	private View mDecorView;
	private JoypleLoadingManager.JoypleLoadingDialog mLoadingDialog;
	// 웹 뷰 오픈을 위해 전달받은 Bundle 파라미터를 멤버에 세팅
	protected Bundle mWebViewInfo;

	/**
	 * Built when the activity is constructed on the main thread, so runnables posted here from the
	 * JavaScript bridge run on the UI thread.
	 */
	protected Handler mWebViewHandler = new Handler();

	boolean mbEnableBackBtn = true;
	boolean mbEnableExitBtn = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Navigation bar hiding
		super.onCreate(savedInstanceState);

		// Without the main context the activity finishes before any layout is set, so none of the
		// view fields are ever assigned.
		if(JoypleGameInfoManager.GetInstance().getMainContext() == null)
		{
			JoypleLogger.d(TAG + "Galvano.getStaticContext() is null");
			finish();
			return;
		}

		mDecorView = getWindow().getDecorView();
		mUiOption = getWindow().getDecorView().getSystemUiVisibility();

		JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);

		setContentView(JR.layout("joyple_notice_webview"));
		getDisplayCutOut();

		Intent intent = getIntent();
		mWebViewInfo = intent.getExtras();
		// On API 26 exactly, the sensor orientation is requested instead of the orientation
		// configured in JoypleGameInfoManager.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(JoypleGameInfoManager.GetInstance().getWebviewOrientation().getAndroidScreenValue());
	}

	/**
	 * Must be called by the subclass after onCreate, because it reads mWebViewInfo that onCreate
	 * sets and looks up views from the layout that onCreate inflates. mbEnableLoadingBar stays
	 * true only when the intent had no extras; with extras, a missing key turns it off.
	 */
	protected void init()
	{
		mbEnableLoadingBar = true;

		if(mWebViewInfo != null)
		{
			mUrl = mWebViewInfo.getString("joyple_webview_url", "");
			mTitle = mWebViewInfo.getString("joyple_webview_title", "");
			mbEnableLoadingBar = mWebViewInfo.getBoolean("joyple_webview_enable_loading_bar", false);
			mbAppleLogin = mWebViewInfo.getBoolean("joyple_webview_apple_login", false);
			JoypleLogger.d(TAG + "isAppleLogin : " + mbAppleLogin);
			mbEnableBackBtn = mWebViewInfo.getBoolean("joyple_webview_enable_back_buttion", true);
			mbEnableExitBtn = mWebViewInfo.getBoolean("joyple_webview_enable_exit_buttion", true);
		}

		initViewSetting();
		initListener();
		showProgress();
		startTimeTask();
	}

	private void getDisplayCutOut()
	{
		// The listener can run before initViewSetting has found the views, hence the null checks;
		// once they exist, both the top bar and the WebView are pushed down by the cutout's safe
		// top inset.
		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) ->
		{
			DisplayCutoutCompat cutoutCompat;

			cutoutCompat = insets.getDisplayCutout();

			if (cutoutCompat != null)
			{
				int top = cutoutCompat.getSafeInsetTop();

				if(mLayoutTop != null)
				{
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mLayoutTop.getLayoutParams();
					marginLayoutParams.topMargin = top;

					mLayoutTop.setLayoutParams(marginLayoutParams);
				}

				if(mWebView != null)
				{
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
					marginLayoutParams.topMargin = top;

					mWebView.setLayoutParams(marginLayoutParams);
				}
			}

			return insets;
		});
	}

	protected abstract void onFirstPageFinished();

	private void initViewSetting()
	{
		mLayoutTopNavigation = (RelativeLayout)findViewById(JR.id("joyple_webview_topbar_navigation_layout"));
		mLayoutTop = (RelativeLayout)findViewById(JR.id("joyple_webview_topbar_layout"));
		mLayoutNotFound = (RelativeLayout)findViewById(JR.id("joyple_webview_not_found"));
		mTxtTitle = (TextView)findViewById(JR.id("joyple_webview_topbar_navigation_title"));
		mBtnNavigationClose = (RelativeLayout)findViewById(JR.id("joyple_webview_topbar_navigation_close_btn"));

		mBtnBack = (RelativeLayout)findViewById(JR.id("webview_back"));
		mBtnClose = (RelativeLayout)findViewById(JR.id("webview_close"));
		mBtnBackImg = (ImageView)findViewById(JR.id("webview_back_iv"));
		mBtnCloseImg = (ImageView)findViewById(JR.id("webview_close_iv"));

		mWebView = (WebView)findViewById(JR.id("joyple_webview_content"));			// 웹 뷰

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mLayoutTop.setVisibility(View.GONE);
		mBtnBack.setVisibility(View.GONE);
		mBtnClose.setVisibility(View.GONE);

		// With no title the navigation bar is hidden and the plain top bar is shown at once if no
		// loading dialog is used; otherwise hideProgress shows it when the dialog goes away.
		if(TextUtils.isEmpty(mTitle))
		{
			mLayoutTopNavigation.setVisibility(View.GONE);
			if(!mbEnableLoadingBar)
			{
				mLayoutTop.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mLayoutTopNavigation.setVisibility(View.VISIBLE);
			mTxtTitle.setText(mTitle);
		}

		if(mbEnableExitBtn)
		{
			mBtnClose.setVisibility(View.VISIBLE);
		}

		mWebSettings=mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(false);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		mWebView.setWebViewClient(new JoypleWebClient(this, mWebEventListener));
		mWebView.setWebChromeClient(new JoypleWebChromeClient(this, mWebView));
		// Pages call window.JoypleData.joypleResponse(...) or setMessage(...) to reach
		// JoypleAndroidBridge.
		mWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");

		// An empty or unparsable URL swaps the WebView for the not-found layout; for example mUrl
		// = "" makes new URL throw MalformedURLException, so isValidURL returns false.
		if(!isValidURL(mUrl))
		{
			JoypleLogger.d(TAG + "url empty or not valid!!");
			if(mWebView != null) mWebView.setVisibility(View.GONE);
			if(mLayoutNotFound != null ) mLayoutNotFound.setVisibility(View.VISIBLE);
		}

		setTheme();
	}

	public void setTheme()
	{
		ThemeColors themeColors;

		// Falls back to the DARK theme when no auth info exists yet; only the back and close icons
		// are themed here.
		if(JoypleGameInfoManager.GetInstance().getJoypleAuthInfo() == null)
		{
			themeColors = JoypleThemeType.getThemeColors(JoypleThemeType.DARK, this);
		}
		else
		{
			themeColors = JoypleThemeType.getThemeColors(JoypleGameInfoManager.GetInstance().getJoypleAuthInfo().getTheme(), this);
		}

		mBtnBackImg.setBackgroundResource(themeColors.getWebViewBackImage());
		mBtnCloseImg.setBackgroundResource(themeColors.getWebViewCloseImage());
	}

	private void initListener()
	{
		mClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back only steps one page back in WebView history; the button's visibility is
				// refreshed on the next onPageFinished.
				if(view.getId() == mBtnBack.getId())
				{
					mWebView.goBack();
				}
				else if(view.getId() == mBtnClose.getId() || view.getId() == mBtnNavigationClose.getId())
				{
					if (mWebView != null)
					{
						// 웹 뷰 요청 중지
						mWebView.stopLoading();
					}

					// A stored payment key means a payment page was left without completing, so
					// the caller gets RESULT_CANCELED with that key; without a key no result is
					// set here.
					if (!TextUtils.isEmpty(mPaymentKey))
					{
						Intent intent = new Intent();
						intent.putExtra("payment_key", mPaymentKey);
						setResult(RESULT_CANCELED, intent);
					}

					doWebviewClose();
				}
			}
		};

		mWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// 뒤로 가기 키를 떼면 웹뷰를 닫는다
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{
					if(mWebView != null)
					{
						// 웹 뷰 요청 중지
						mWebView.stopLoading();
					}

					if (!TextUtils.isEmpty(mPaymentKey))
					{
						Intent intent = new Intent();
						intent.putExtra("payment_key", mPaymentKey);
						setResult(RESULT_CANCELED, intent);
					}

					doWebviewClose();
					return true;
				}
				return false;
			}
		});

		mBtnClose.setOnClickListener(mClickListener);
		mBtnBack.setOnClickListener(mClickListener);
		mBtnNavigationClose.setOnClickListener(mClickListener);
	}

	/**
	 * Shared with JoypleWebClient, which forwards page and error callbacks here; protected so
	 * subclasses can reach it.
	 */
	protected JoypleWebClient.WebEventListener mWebEventListener = new JoypleWebClient.WebEventListener()
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			JoypleLogger.d(TAG + "setWebViewClient onPageStarted() URL : " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			JoypleLogger.d(TAG + "setWebViewClient onPageFinished(), url : " + url);
			if(!mbViewOpened)
			{
				mbViewOpened = true;
				onFirstPageFinished();
			}

			// 웹 뷰 백 버튼 처리
			if(mWebView != null)
			{
				mBtnBack.setVisibility(View.GONE);
				// The back button is hidden first, then shown again only if history allows going
				// back and neither the intent nor a webview_button action disabled it.
				if(mWebView.canGoBack() && mbEnableBackBtn)
				{
					mBtnBack.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String errorMsg, String failingUrl)
		{
			JoypleLogger.d(TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, errorMsg, failingUrl);

			if(!mbViewOpened)
			{
				hideProgress();
				stopTimeTask();
				mbViewOpened = true;
			}

			// Only a failure of the main URL replaces the page; failures of other resources on the
			// page leave the WebView visible.
			if(mUrl.equals(failingUrl))
			{
				// 오류 화면 처리
				if(mWebView != null)
				{
					mWebView.setVisibility(View.GONE);
				}

				if(mLayoutNotFound != null)
				{
					mLayoutNotFound.setVisibility(View.VISIBLE);
				}
				if(mLayoutTop != null)
					mLayoutTop.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			JoypleLogger.d(TAG + "onReceivedError2, errorCode : " + error.getErrorCode() + ", msg : " + error.getDescription());
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
		{
			JoypleLogger.d(TAG + "setWebViewClient onReceivedHttpError, statusCode : %d , reasonPhrase : %s", errorResponse.getStatusCode(), errorResponse.getReasonPhrase());

			if(!mbViewOpened)
			{
				hideProgress();
				stopTimeTask();
				mbViewOpened = true;
			}

			// When mbAppleLogin is set, HTTP errors still end the loading state above but never
			// switch to the not-found layout.
			if(!mbAppleLogin)
			{
				if(mUrl.equals(request.getUrl().toString()))
				{
					JoypleLogger.d(TAG + "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString());

					// Only 404 and 500 on the main URL show the not-found layout; for example a
					// 403 on mUrl leaves the WebView visible.
					if(errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500)
					{
						// 오류 화면 처리
						if(mWebView != null)
						{
							mWebView.setVisibility(View.GONE);
						}

						if(mLayoutNotFound != null)
						{
							mLayoutNotFound.setVisibility(View.VISIBLE);
						}

						if(mLayoutTop != null)
							mLayoutTop.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	private boolean isValidURL(String url)
	{
	    try {
	      new URL(url).toURI();
	      return true;
	    }catch (MalformedURLException e) {
	      return false;
	    }catch (URISyntaxException e) {
	      return false;
	    }
	}

	/**
	 * Hides the loading dialog after 5*1000L = 5000 ms if no page event or bridge action has done
	 * it first; it does nothing when the loading bar is disabled or a timer already exists.
	 */
	private void startTimeTask()
	{
		if(!mbEnableLoadingBar) return;

		if(mTimer == null)
		{
			TimerTask timertask = new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask runs on the Timer's own background thread, so hideProgress moves
					// its layout change onto the UI thread with runOnUiThread.
					hideProgress();
				}
			};

			mTimer = new Timer();
			mTimer.schedule(timertask , 5*1000L);
		}
	}

	public void stopTimeTask()
	{
		if(mTimer != null)
		{
			JoypleLogger.d(TAG + "stopTimeTask");
			mTimer.cancel();
		}
	}

	/**
	 * Single exit path for the close button, back key, bridge actions and request code 15019; any
	 * result must be set before it is called because finish() returns that result to the caller.
	 */
	private void doWebviewClose()
	{
		if (mWebView != null){
			mWebView.clearCache(true);
		}
		hideProgress();
		stopTimeTask();

		finish();
	}

	/**
	 * JavascriptInterface methods are invoked on a WebView background thread, which is why both
	 * methods hand their work to mWebViewHandler.
	 */
	private class JoypleAndroidBridge
	{
		@JavascriptInterface
		public void joypleResponse(final String arg)
		{
			JoypleLogger.d(TAG + "Android Bridge : " + arg);

			actionRun(new JoypleWebActionData(arg));
		}

		@JavascriptInterface
		public void setMessage(final String appleTokenValue)
		{
			mWebViewHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(appleTokenValue == null)
					{
						doWebviewClose();
					}
					else
					{
						// The token is accepted only as two non-empty parts split on ":"; "a:b"
						// sets the result with AuthType.APPLE's login type, while "a:" splits to a
						// single element because trailing empty strings are dropped, so the screen
						// closes with no result.
						String value[] = appleTokenValue.split(":");

						if((value.length == 2) && (!TextUtils.isEmpty(value[0])) && (!TextUtils.isEmpty(value[1])))
						{
							Intent intent = new Intent();
							intent.putExtra("Token", appleTokenValue);
							setResult(AuthType.APPLE.getLoginType(), intent);
						}

						doWebviewClose();
					}
				}
			});
		}
	}

	public void showProgress()
	{
		if(mbEnableLoadingBar)
		{
			// A new dialog is created only when none is showing and the activity is not finishing,
			// so repeated calls never stack dialogs.
			if((mLoadingDialog == null || !mLoadingDialog.isShowing())
					&& !isFinishing())
			{
				mLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog(this, true);
				mLoadingDialog.show();
			}
		}
	}

	public void hideProgress()
	{
		JoypleLogger.d(TAG + "hideProgress");
		if((mLoadingDialog != null) && mbEnableLoadingBar)
		{
			// Without a title bar, the top bar with back and close buttons appears only once the
			// loading dialog is hidden.
			if(TextUtils.isEmpty(mTitle))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(!isFinishing())
							mLayoutTop.setVisibility(View.VISIBLE);
					}
				});
			}

			try
			{
				if(mLoadingDialog.isShowing())
				{
					mLoadingDialog.dismiss();
				}
			}
			catch (Exception ex)
			{
				JoypleLogger.d(TAG + "dismiss error : " + ex);
			}
		}
	}

	private void actionRun(final JoypleWebActionData joypleWebActionData)
	{
		// 여기에서 데이터 파싱후 각각 알맞는 곳에 데이터를 넣고 요청 끝나면 웹뷰 닫기한다.
		mWebViewHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Actions whose type cannot be read are ignored without closing the WebView.
				if(joypleWebActionData.getActionType() == null)
				{
					return;
				}

				switch(joypleWebActionData.getActionType())
				{
					case change_auth_type:
						// A missing or invalid auth_type reads as -1 and leaves the stored login
						// type unchanged.
						int authType = joypleWebActionData.getParam().optInt("auth_type", -1);
						if(authType >= 0)
						{
							JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), AuthType.valueOf(authType));
						}
						break;
					case pg_complete:
					{
						// 결제 성공
						String paykey = joypleWebActionData.getParam().optString("payment_key");
						Intent intent = new Intent();
						intent.putExtra("success", true);
						intent.putExtra("payment_key", paykey);
						// Both pg_complete and pg_fail use result code 1; the caller tells them
						// apart by the "success" extra.
						setResult(1, intent);
						doWebviewClose();
						break;
					}
					case pg_fail:
					{
						// 결제 취소/ 실패
						int errorCode = joypleWebActionData.getParam().optInt("error_code");
						String errorType = joypleWebActionData.getParam().optString("error_type");

						Intent intent = new Intent();
						intent.putExtra("success", false);
						intent.putExtra("error_code", errorCode);
						intent.putExtra("error_type", errorType);
						setResult(1, intent);
						doWebviewClose();
						break;
					}
					case cellPhone_verify:
					case paycoUser_verify:
					case paycoUser_withdraw:
					case paycoUser_exchage_credit:
					{
						Intent resultintent = getResultIntent(joypleWebActionData);
						setResult(1, resultintent);

						// Verification actions always set the result but close the screen only
						// when the action data asks for it, so the page may keep running after
						// reporting.
						if(joypleWebActionData.isCloseWebView())
						{
							doWebviewClose();
						}

						break;
					}
					case webview_close:
						doWebviewClose();
						break;
					case webview_button:
						// Missing keys default to 1, so {"back":0} hides the back button and keeps
						// the close button visible.
						mbEnableBackBtn = joypleWebActionData.getParam().optInt("back", 1) == 1;
						mbEnableExitBtn = joypleWebActionData.getParam().optInt("close", 1) == 1;

						if(mbEnableBackBtn)
						{
							// Enabling back shows the button only when there is history to go back
							// to.
							if(mWebView.canGoBack())
								mBtnBack.setVisibility(View.VISIBLE);
						}
						else
							mBtnBack.setVisibility(View.GONE);

						if(mbEnableExitBtn)
						{
							mBtnClose.setVisibility(View.VISIBLE);
						}
						else
						{
							mBtnClose.setVisibility(View.GONE);
						}

						break;
					case send_data:
						mPaymentKey = joypleWebActionData.getParam().optString("payment_key");

						break;
					case webview_loading_close:
						hideProgress();
						stopTimeTask();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Error code and message are added only on failure; on success the intent carries just
	 * "success" = true.
	 */
	private Intent getResultIntent(JoypleWebActionData joypleWebActionData)
	{
		Intent intent = new Intent();

		intent.putExtra("success", joypleWebActionData.isSuccess());
		if(!joypleWebActionData.isSuccess())
		{
			intent.putExtra("error_code", joypleWebActionData.getErrorCode());
			intent.putExtra("error_type", joypleWebActionData.getErrorMsg());
		}

		return intent;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Reapplies the saved UI flags whenever focus returns, because dialogs and other windows
		// can bring the system bars back.
		if(hasFocus)
			JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results consumed by ActivityResultHelper are not handled here; of the rest, only request
		// code 15019 closes the WebView.
		if(!ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data))
		{
			JoypleLogger.d(TAG + "requestCode : " + requestCode);
			if(requestCode == 15019)
			{
				doWebviewClose();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mWebView != null) {
			mWebView.onResume();		// 웹뷰의 자바스크립트를 실행시키는 함수실행
			// resumeTimers and pauseTimers act on every WebView in the process, not just this one.
			mWebView.resumeTimers();	// 모든 웹뷰의 자바스크립트를 실행시키는 함수실행
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(mWebView != null)
		{
			mWebView.onPause();			// 웹뷰의 자바스크립트를 종료시키는 함수실행
			mWebView.pauseTimers();		// 모든 웹뷰의 자바스크립트를 종료시키는 함수실행
		}
	}

	@Override
	protected void onDestroy()
	{
		JoypleLogger.d(TAG + " destroyWebView");
		if (mWebView != null)
		{
			// Because timers are process-wide, resuming them before destroy keeps any other
			// WebView from being left paused by this activity's onPause.
			mWebView.resumeTimers();
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.destroyDrawingCache();
			mWebView.destroy();
			mWebView = null;
		}

		// The field is cleared only when the dialog was still showing at destroy time.
		if(mLoadingDialog != null)
		{
			if(mLoadingDialog.isShowing())
			{
				JoypleLogger.d(TAG + "Dialog destroy");
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		}

		stopTimeTask();

		// Removes every cookie in the app's WebView cookie store, so a later WebView starts
		// without a session; flush writes the removal to storage.
		CookieManager.getInstance().removeAllCookies(value -> JoypleLogger.d("[onReceiveValue]" + value.toString()));
		CookieManager.getInstance().flush();
		super.onDestroy();
	}
}
