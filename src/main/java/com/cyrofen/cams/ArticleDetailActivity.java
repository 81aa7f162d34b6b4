package com.cyrofen.cams;

/**
 * Only its JavascriptCallback is used: the type of the object a WebView page reaches as
 * window.Android.
 */
public class ArticleDetailActivity {

    public interface JavascriptCallback {
    }
}
