/*
 * Hosts a WebView that shows bundled HTML, hands links with special schemes to other apps, and
 * answers geolocation prompts from pages. For each navigation, HtmlViewClient.handleUrl decides
 * whether the WebView loads the URL or an intent handles it. It records lastUrl so that a later
 * about:blank load can replay the previous target. HtmlChromeClient keeps a pending geolocation
 * callback and origin in activity fields, and onRequestPermissionsResult answers and clears them;
 * request code 1 ties the two together. Lifecycle methods forward pause and resume to the WebView,
 * start and stop cookie sync, and save or restore WebView history.
 */
package com.mivorio.dev741887.app861053;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html108200 extends MivorioActivity {
	private int pendingIndex = -1;

	/**
	 * Supplies storage quota and geolocation decisions for pages shown in the WebView.
	 */
	private final class HtmlChromeClient extends WebChromeClient {
		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onExceededDatabaseQuota(java.lang.String, java.lang.String, long, long, long, android.webkit.WebStorage.QuotaUpdater)
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				                                     long currentQuota,
				                                     long estimatedSize,
				                                     long totalUsedQuota,
				                                     WebStorage.QuotaUpdater quotaUpdater) {
			//give twice what has been asked
			long newQuota = estimatedSize * 2;
			// Only estimatedSize matters here, so a request estimated at 1000 bytes gets a
			// 2000-byte quota whatever the current or total usage.
			quotaUpdater.updateQuota(newQuota);
		}

		/**
		 * Denies the request at once when geolocation is off, and grants it at once when both
		 * location permissions are already held. Otherwise it stores the callback and then either
		 * shows a rationale dialog or asks the system directly; the final false tells the WebView
		 * not to remember the answer.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			boolean showReason = false;
			// Both fine and coarse permission must be granted; if either is missing, the prompt is
			// deferred.
			if (!(ContextCompat.checkSelfPermission( Html108200.this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
					        && ContextCompat.checkSelfPermission( Html108200.this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED)) {
				// Kept in activity fields so the dialog buttons or onRequestPermissionsResult can
				// answer this origin later.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;

				// The rationale is shown if the system asks for it on either of the two
				// permissions.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Html108200.this, Manifest.permission.ACCESS_FINE_LOCATION)
						    || ActivityCompat.shouldShowRequestPermissionRationale(Html108200.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					showReason = true;
				}
			}
			else {
				callback.invoke(origin, true, false);
				return;
			}

			if (showReason) {
				String rationale = getString( R.string.location_permission_request );
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Request code 1 is the only code onRequestPermissionsResult
								// treats as a location request.
								ActivityCompat.requestPermissions( Html108200.this, locationPermissions, 1 );
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;

							default:
								break;
						}
					}
				};

				// Dismissing the dialog without a button, for example with back, also denies, so
				// the page still gets an answer.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html108200.this)
						.setMessage( rationale )
						.setPositiveButton( android.R.string.ok, listener )
						.setNegativeButton( android.R.string.cancel, listener );
				builder.setOnCancelListener( cancelListener );
				builder.create()
						.show();
			}
			else {
				ActivityCompat.requestPermissions( Html108200.this, locationPermissions, 1 );
			}
		}

	}

	/**
	 * Both permissions are requested together, which is why every grant result must be granted in
	 * onRequestPermissionsResult.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	final private class HtmlViewClient extends WebViewClient {
		/**
		 * Last URL handled or loaded; an about:blank navigation replays it.
		 */
		String lastUrl = "";

		/**
		 * Returns true when it consumes the navigation (handed to another app, reported, or
		 * replayed) and false to let the WebView load it. Checks run in order: app links, the
		 * fixed schemes, the external-browser mode, then the asset root and about:blank.
		 */
		private boolean handleUrl( WebView view, Uri uri )
		{
			String scheme = uri.getScheme();
			String uriString = uri.toString();

			// App links are always consumed, even when opening fails and only a toast is shown.
			if ( UriChecker.isAppLinkUri( uri ) ) {
				if ( !IntentHelper.openAppLink( Html108200.this, uri ) )
					Toast.makeText( getApplicationContext(), getString( R.string.failed_to_open_url, UriChecker.getDisplayUrl( uri ) ), Toast.LENGTH_SHORT ).show();

				lastUrl = uri.toString();
				return true;
			}

			if ( "tel".equals( scheme ) )
			{
				// The URI is converted for ACTION_DIAL, so the dialer opens with the number filled
				// in.
				tryStartActivity(Intent.ACTION_DIAL, UriHelper.sanitize(UriChecker.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if ( !openExternally && ( "sms".equals( scheme ) || "smsto".equals( scheme ) ) )
			{
				// When openExternally is true, sms and smsto skip this branch and fall through to
				// the external-browser branch below.
				startIntentForUri( UriHelper.sanitize( uri, 5432), scheme );
				return true;
			}
			else if ( "mailto".equals( scheme ) )
			{
				tryStartActivity( Intent.ACTION_VIEW, UriHelper.sanitize( uri, 5418 ), R.string.no_email_clients_configured );
				return true;
			}
			else if ( "geo".equals( scheme ) )
			{
				tryStartActivity( Intent.ACTION_VIEW, UriHelper.sanitize( uri, 5418 ), R.string.no_app_found_to_open_map_location );
				return true;
			}
			else if ( "market".equals( scheme ) )
			{
				tryStartActivity( Intent.ACTION_VIEW, UriHelper.sanitize( uri, 5432 ), R.string.no_app_found_to_open_market_link );
				return true;
			}
			else if ( "vnd.youtube".equals( scheme ) )
			{
				tryStartActivity( Intent.ACTION_VIEW, UriHelper.sanitize( uri, 5383 ), R.string.no_app_found_to_open_url );
				return true;
			}
			else if ( openExternally )
			{
				// In this mode, any URI not matched above leaves the app unless it is local, which
				// still loads in the WebView.
				Uri newUri = null;
				String newUriString = null;
				try
				{
					if ( UriChecker.isLocalUri( uri ) )
					{
						lastUrl = uriString;
						return false;
					}
					// Normalizing or opening may throw; the outer catch then reports the failure
					// and still consumes the navigation.
					newUri = UriHelper.normalize(uri);
					newUriString = newUri.toString();

					try
					{
						IntentHelper.openInBrowser( view.getContext(), newUriString );
					}
					catch ( ActivityNotFoundException ex )
					{
						Toast.makeText( getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT ).show();
					}

					lastUrl = newUriString;
					return true;
				}
				catch( Exception ex2 )
				{
					// A local URI gets a formatted display URL in its toast. If normalizing worked
					// and a later step threw, the normalized URL is shown and recorded; otherwise
					// the original URI is shown.
					if ( UriChecker.isLocalUri( uri ) )
						Toast.makeText( getApplicationContext(), getString( R.string.failed_to_open_url, UriChecker.formatDisplayUrl( UriChecker.getDisplayUrl( uri ) ) ), Toast.LENGTH_SHORT ).show();
					else if ( newUri != null )
					{
						Toast.makeText( getApplicationContext(), getString( R.string.failed_to_open_url, UriChecker.getDisplayUrl( newUri ) ), Toast.LENGTH_SHORT ).show();
						lastUrl = newUriString;
						return true;
					}
					else
						Toast.makeText( getApplicationContext(), getString( R.string.failed_to_open_url, UriChecker.getDisplayUrl( uri ) ), Toast.LENGTH_SHORT ).show();
					lastUrl = uriString;
					return true;
				}
			}

			// The bundled asset webkit root always loads in the WebView, even in external mode.
			if ("file:///android_asset/webkit/".equals(uriString)) {
				return false;
			}
			else if ( "about:blank".equalsIgnoreCase( uriString ) )
			{
				// Replays the previous target instead of showing a blank page. For example,
				// lastUrl "tel:123" has a listed scheme, so it goes through handleUrl again and
				// opens the dialer; an http lastUrl is simply reloaded.
				Uri lastUri = Uri.parse( lastUrl );
				String lastScheme = null;
				boolean lastIsIntent = false;
				if ( ( lastUri != null ) && ( ( lastScheme = lastUri.getScheme() ) != null ) )
				{
					// Lists the custom scheme plus the schemes that the branches above hand to
					// other apps.
					lastIsIntent = "mivorio".equals( lastScheme ) || "tel".equals( lastScheme )
						|| "mailto".equals( lastScheme ) || "geo".equals( lastScheme )
						|| "market".equals( lastScheme ) || "vnd.youtube".equals( lastScheme )
						|| "sms".equals( lastScheme ) || "smsto".equals( lastScheme );
				}
				if ( lastIsIntent )
					handleUrl( view, lastUri );
				else
					view.loadUrl( lastUrl );
				return true;
			}
			// Ordinary URLs are recorded and left to the WebView.
			lastUrl = uriString;
			return false;
		}

		/**
		 * Sets lastUrl before trying so that about:blank can replay the target. Any exception, not
		 * only a missing activity, leads to the toast, and a resource id of 0 suppresses it.
		 * handleUrl ignores the result.
		 */
		private boolean tryStartActivity( String action, Uri uri, int errorMessageResId )
		{
			lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent( action, uri );

				startActivity( intent );
				return true;
			}
			catch ( Exception ex )
			{
			}
			if ( errorMessageResId != 0 )
				Toast.makeText( getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT ).show();
			return false;
		}

		/**
		 * Used on API 24 and later; older versions call the String overload below.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		/**
		 * Builds the SMS intent through IntentHelper, records the URI first like tryStartActivity,
		 * and shows a toast on any failure.
		 */
		private boolean startIntentForUri( Uri uri, String scheme ) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent( uri, scheme );
				startActivity( intent );
				return true;
			}
			catch( Exception ex ) {
			}
			Toast.makeText( getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT ).show();
			return false;
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// A null or empty URL is consumed without loading and still recorded as lastUrl.
			if ( url == null || url.equals("") )
			{
				lastUrl = url;
				return true;
			}

			return handleUrl( view, Uri.parse( url ) );
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing loading matters because onCreateOptionsMenu checks it to decide whether to
			// show the spinner.
			loading = false;
			if ( refreshItem != null )
				android.support.v4.view.MenuItemCompat.setActionView( refreshItem, null );
			// Writes cookies to storage after each page load.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The animation is a no-op until the menu exists; onCreateOptionsMenu starts it later
			// if loading is still true.
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	WebView webView;
	/**
	 * -1 means not resolved yet; onCreate fills it from AppTheme.
	 */
	int themeId = -1;
	MenuItem refreshItem;
	/**
	 * When true, non-local links open in an external browser instead of the WebView.
	 */
	private boolean openExternally = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Calls a public no-argument WebView method by name through reflection. A null webView, a
	 * missing method or a failed call is silently ignored.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if ( webView != null )
		{
			try
			{
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException e) { }
			catch (IllegalAccessException e) { }
			catch (InvocationTargetException e) { }
		}
	}

	protected final void startRefreshAnimation() {
		if ( refreshItem != null )
			android.support.v4.view.MenuItemCompat.setActionView( refreshItem, R.layout.refresh_progress );
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sets up the clients and settings before loading any content, so the first page load already
	 * goes through them. With a navigation page extra, the matching asset page is always loaded
	 * and saved state is ignored.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if ( themeId == -1 )
			themeId = AppTheme.getThemeResId( this );

		setToolbarTitle( R.string.Html108200_activity_title );

		// Creates the singleton that onPageFinished, onPause and onResume later reach through
		// getInstance.
		CookieSyncManager.createInstance( this );

		webView = findViewById( R.id.webView1 );

		webView.setWebChromeClient(new HtmlChromeClient());

		// The WebView geolocation setting is applied only when the flag is set, which matches the
		// immediate denial in the chrome client.
		if ( geolocationEnabled )
			webView.getSettings().setGeolocationEnabled( true );
		webView.setWebViewClient(new HtmlViewClient());
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
		webView.getSettings().setLightTouchEnabled( true );
		webView.getSettings().setDatabaseEnabled( true );
		// Puts WebView databases in the app's own databases directory under its package name.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath( databasePath );
		webView.getSettings().setDomStorageEnabled( true );

		// On Lollipop and later, mixed content uses compatibility mode and third-party cookies are
		// accepted.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
			CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );
		}

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled controls zoom support and overview fitting together, while on-screen zoom
		// buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls( zoomEnabled );
		webView.getSettings().setDisplayZoomControls( false );
		webView.getSettings().setSupportZoom( zoomEnabled );
		webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Offers each download to an app that handles its URL and MIME type, and falls back to a
		// browser if no activity matches.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
			                            String contentDisposition, String mimetype, long contentLength ) {
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.setDataAndType( Uri.parse( url ), mimetype );
				try
				{
					startActivity( intent );
				}
				catch( ActivityNotFoundException ex )
				{
					IntentHelper.openInBrowser( webView.getContext(), url );
				}
			}
		});
		Intent intent = getIntent();
		String startPage = "";
		if ( intent != null ) {
			startPage = intent.getStringExtra( "com.mivorio.dev741887.app861053.NAVIGATION_PAGE" );
		}
		//Make sure they are not coming from navigation
		if(startPage == null || startPage.equals( "" ) )
		{
			//Restore state if in there
			if ( savedInstanceState != null ) {
				webView.restoreState( savedInstanceState );
			} else {
				// On first launch without a navigation page, loads the URL held in a string
				// resource.
				webView.loadUrl( getString( R.string.Html108200_webview_content ) );
			}
		}
		else {
			String file = "file:///android_asset/Html108200" + startPage;
			webView.loadUrl( file );
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.webview_options_menu, menu);
		// The menu can be built after a page has started loading, so the spinner is restored here
		// when loading is still true.
		refreshItem = menu.findItem( R.id.refresh );
		if ( loading )
			startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Check if the key event was the Back button and if there's history
	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
		webView.goBack();
		return true;
	}
	// If it wasn't the Back key or there's no web page history, bubble up to the default
	// system behavior (probably exit the activity)
	return super.onKeyDown( keyCode, event );
}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
			case R.id.refresh:
				// The item is consumed even when there is no WebView to reload.
				if ( webView != null )
					webView.reload();
				return true;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie sync; onResume undoes both.
		invokeWebViewMethod( "onPause" );
		CookieSyncManager.getInstance().stopSync();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//If we are requesting locations permission and we got some result
		if ( ( requestCode != 1 ) || pendingGeoCallback == null  || pendingGeoOrigin == null ) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean isGranted = false;
		// A grant needs a non-empty result in which every entry is granted. For example, fine
		// granted and coarse denied gives false, and an empty array also gives false.
		if ( grantResults.length > 0 ) {
			isGranted = true;
			for ( int result : grantResults ) {
				if ( result != PackageManager.PERMISSION_GRANTED ) {
					isGranted = false;
					break;
				}
			}
		}

		pendingGeoCallback.invoke(pendingGeoOrigin, isGranted, false);
		// Cleared so that a later unrelated result with code 1 falls through to the superclass.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod( "onResume" );
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState( Bundle bundle ) {
		super.onSaveInstanceState( bundle );
		// Saves WebView history into the same bundle that onCreate passes to restoreState.
		webView.saveState(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// This layout must contain the webView1 view that onCreate looks up.
		setContentView( R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString( R.string.Html108200_activity_title );
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * One helper shared by every instance of this activity.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable( this, "material" );
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
