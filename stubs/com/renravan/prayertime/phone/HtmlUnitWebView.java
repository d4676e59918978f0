/*
 * Shadows WebView so that HTML given to loadDataWithBaseURL is run by HtmlUnit, with the added
 * interfaces bound into the page's window and javascript: URLs executed against that page.
 */
package com.renravan.prayertime.phone;

import android.webkit.WebView;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.StringWebResponse;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.MimeType;
import org.htmlunit.util.NameValuePair;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone's WebView engine, not app code: under Robolectric a WebView runs no
 * script. This shadow, registered in src/test/resources/robolectric.properties, hands the page to
 * HtmlUnit: loadDataWithBaseURL loads the HTML (file:///android_asset/ served from the app's
 * assets) and then calls the WebViewClient's onPageFinished; loadUrl("javascript:...") runs the
 * script in that page, where each object given to addJavascriptInterface is reachable under its
 * name. Other URLs load as in Robolectric's ShadowWebView.
 */
@Implements(WebView.class)
public class HtmlUnitWebView extends ShadowWebView {

	private static final String ASSETS = "/android_asset/";

	@RealObject
	private WebView webView;
	private final Map<String, Object> interfaces = new LinkedHashMap<>();
	private WebClient browser;
	private HtmlPage page;

	@Implementation
	@Override
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		interfaces.put(name, object);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		try {
			if (browser == null) {
				browser = new AssetBrowser();
				browser.getOptions().setCssEnabled(false);
				browser.getOptions().setThrowExceptionOnScriptError(false);
			}
			page = (HtmlPage) browser.loadWebResponseInto(
					new StringWebResponse(data, new URL(baseUrl)), browser.getCurrentWindow());
			ScriptableObject window = page.getEnclosingWindow().getScriptableObject();
			for (Map.Entry<String, Object> each : interfaces.entrySet())
				window.put(each.getKey(), window, bridge(window, each.getValue()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// onPageFinished is called here before loadDataWithBaseURL returns, while a device WebView
		// reports it asynchronously once the page has loaded.
		if (getWebViewClient() != null)
			getWebViewClient().onPageFinished(webView, baseUrl);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (page != null && url.startsWith("javascript:"))
			page.executeJavaScript(url.substring("javascript:".length()));
		else
			super.loadUrl(url);
	}

	@Implementation
	@Override
	protected void destroy() {
		super.destroy();
		if (browser != null)
			browser.close();
	}

	/** The object's public methods as script functions, as WebView hands them to a page. */
	private static Scriptable bridge(Scriptable scope, Object target) {
		NativeObject object = new NativeObject();
		object.setParentScope(scope);
		object.setPrototype(ScriptableObject.getObjectPrototype(scope));
		for (final Method method : target.getClass().getMethods()) {
			// Every public method not declared by Object becomes callable, with no check for the
			// @JavascriptInterface annotation that a device WebView requires of apps targeting API
			// 17 or above.
			if (method.getDeclaringClass() == Object.class)
				continue;
			method.setAccessible(true);
			object.put(method.getName(), object, new BaseFunction(scope,
					ScriptableObject.getFunctionPrototype(scope)) {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
					Class<?>[] types = method.getParameterTypes();
					Object[] values = new Object[types.length];
					for (int i = 0; i < types.length; i++)
						values[i] = Context.jsToJava(i < args.length ? args[i] : Undefined.instance, types[i]);
					try {
						return Context.javaToJS(method.invoke(target, values), scope);
					} catch (ReflectiveOperationException e) {
						throw Context.throwAsScriptRuntimeEx(e);
					}
				}
			});
		}
		return object;
	}

	/** HtmlUnit's browser, reading file:///android_asset/ from the app's assets. */
	private class AssetBrowser extends WebClient {
		@Override
		public WebResponse loadWebResponse(WebRequest request) throws IOException {
			URL url = request.getUrl();
			if (!"file".equals(url.getProtocol()) || !url.getPath().startsWith(ASSETS))
				return super.loadWebResponse(request);
			String path = url.getPath().substring(ASSETS.length());
			try (InputStream in = webView.getContext().getAssets().open(path)) {
				String type = path.endsWith(".js") ? MimeType.TEXT_JAVASCRIPT : MimeType.TEXT_HTML;
				return new WebResponse(new WebResponseData(in.readAllBytes(), 200, "OK",
						Collections.singletonList(new NameValuePair("Content-Type", type))), request, 0);
			}
		}
	}
}
