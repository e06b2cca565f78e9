/*
 * A WebView built from layout XML that enables JavaScript, keeps link navigation inside itself and
 * loads the mobile Facebook site as soon as it is constructed.
 */
package boss.rizki.rizaldi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class facebookrizal extends WebView
{

 public facebookrizal(Context context, AttributeSet attrs)
 {
super(context, attrs); 
this.getSettings().setJavaScriptEnabled(true); 
this.setWebViewClient(new MyCustomWebViewClient());
 this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
 this.loadUrl("https://m.facebook.com");


 }

 private class MyCustomWebViewClient extends WebViewClient
 {

 @Override
 public boolean shouldOverrideUrlLoading(WebView view, String url)  
 {

  view.loadUrl(url);
  // Returning true after loadUrl tells the WebView this load was handled here, so links open in
  // this view.
  return true;

 }

 }

 

}
