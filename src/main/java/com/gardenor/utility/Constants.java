/*
 * Holds the relative URI of the feedback web page, with a query flag that hides UI.
 */
package com.gardenor.utility;

import android.net.Uri;

public interface Constants
{
    Uri WEBVIEW_FEEDBACK_URL = Uri.parse( "feedback?" + "hideExcessUI" + "=" + "true" );
}
