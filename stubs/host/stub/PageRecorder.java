package stub;

import android.webkit.WebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host part: Robolectric's WebView keeps only the last URL it was given; this keeps every
 * javascript: call the app sends to its page, in order, without the "javascript:" prefix.
 */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (url.startsWith("javascript:")) {
            calls.add(url.substring("javascript:".length()));
        }
    }
}
