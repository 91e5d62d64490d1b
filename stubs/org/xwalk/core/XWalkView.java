// Stand-in for Crosswalk's XWalkView, which cannot be had here: a plain WebView that logs and
// loads each url.
package org.xwalk.core;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class XWalkView extends WebView {
    public XWalkView(Context context) {
        super(context);
    }

    public void load(String url, String content) {
        Log.i("XWalkView", "load " + url);
        loadUrl(url);
    }
}
