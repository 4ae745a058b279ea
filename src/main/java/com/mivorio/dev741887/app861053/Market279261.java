/*
 * Opens a store page for the link held in a string resource, picking the link form from
 * IntentHelper's build checks. Each branch passes a primary URL and a fallback URL to
 * openUrlWithFallback.
 */
package com.mivorio.dev741887.app861053;

import android.content.Context;
import android.widget.Toast;

public class Market279261 {

	public void runIntent( Context sourceContext )
	{
		Context c = sourceContext.getApplicationContext();

		String linkValue = c.getResources().getString(R.string.Market279261_sublink);

		if ( IntentHelper.isAmazonBuild() )
		{
			String itemId = IntentHelper.getAmazonAppId( linkValue );
			// If the app id extracted from the link is empty, a toast is shown instead of a link.
			if ( itemId.length() > 0 )
			{
				IntentHelper.openUrlWithFallback( sourceContext, "amzn://apps/" + itemId, "http://www.amazon.com/gp/mas/dl/" + itemId );
			}
			else
			{
				Toast.makeText( sourceContext, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT ).show();
			}
		}
		else if ( IntentHelper.isAlternateStoreBuild() )
		{
			String targetUrl = IntentHelper.getAlternateStoreUrl( sourceContext, linkValue );
			// A null or empty store URL leaves the method without any feedback.
			if ( ( targetUrl != null ) && !targetUrl.equals( "" ) )
			{
				IntentHelper.openUrlWithFallback( sourceContext, targetUrl, targetUrl );
			}
		}
		else
		{
			// Build the link
			String httpLink = "http://play.google.com/store/";

			if ( linkValue.startsWith( "details?" ) )
			{
				httpLink += "apps/";
			}
			else if ( linkValue.startsWith( "developer?" ) )
			{
				httpLink += "apps/";
			}
			else if ( linkValue.startsWith( "dev?" ) )
			{
				httpLink = "https://play.google.com/store/apps/";
			}
			httpLink += linkValue;
			IntentHelper.openUrlWithFallback(sourceContext, "market://" + linkValue, httpLink);
		}
	}
}
