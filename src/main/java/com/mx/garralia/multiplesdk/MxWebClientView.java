/*
 * Wraps one pooled WebView taken from a WebViewManager shared by all instances, and wires the
 * chrome client, the page client and this view as download listener to it. Page events come back
 * here and go on to the browser listener. Loads can go through a gateway: doLoadUrl wraps the url
 * and onPageStarted unwraps it, so mUrl keeps the page address. The long-press menu captures a hit
 * test when it is built and acts on it on click, sending link actions to mHandler. Dialog fields
 * keep the open HTTP auth, page info and certificate dialogs and the SSL error they belong to.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuItem;
import com.mx.cyvonor.JsObjNextPage;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.PrereadNotifier;
import com.mx.garralia.WebViewManager;
import com.mx.garralia.appendix.R;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.util.BrowserUtils;

/**
 * The client view of a web page: a pooled web view whose page callbacks reach the browser, with
 * the page commands, the long-press menu, the page dialogs and the side page toolbar.
 */
public class MxWebClientView extends MxBrowserClientView implements DownloadListener, JsObjNextPage.NextPageListener {

    /** Marks a url to be loaded through the save-flow gateway (pref "gate"). */
    static final String GATE_MARK = "&_gate_=_mygate_";
    private static final String GROUP = "web";
    /**
     * Created on the first construction from the application context and shared by every instance,
     * so all client views draw from and return to one pool.
     */
    private static WebViewManager webViewManager;

    WebView mWv;
    WebViewClient mWebViewClient;
    /**
     * Receives the link menu actions and the side toolbar update as messages, so they run later
     * rather than inside the event that asked for them.
     */
    final WebViewMessageHandler mHandler = new WebViewMessageHandler(this);
    View mSideToolbar;
    int saveY;
    /**
     * State of the open sign-in dialog; the sign-in button clears all three once it has answered
     * the handler.
     */
    Dialog mHttpAuthDialog;
    HttpAuthHandler mHttpAuthHandler;
    String mHttpAuthDialogTitle;
    Dialog mPageInfoDialog;
    Dialog mSSLCertificateDialog;
    /**
     * Set by showSSLCertificateOnError so that page info opened from the error dialog can show the
     * page in error rather than mWv's committed page.
     */
    Dialog mSSLCertificateOnErrorDialog;
    WebView mSSLCertificateOnErrorView;
    SslErrorHandler mSSLCertificateOnErrorHandler;
    SslError mSSLCertificateOnErrorError;
    /**
     * Null from each page start until the page reports a title; getTitle falls back to the
     * inherited title meanwhile.
     */
    String mTitle;
    Bitmap mFavicon;
    /**
     * Cleared at each page start, so a link found on an earlier page never outlives it.
     */
    String mNextPageUrl;
    /**
     * True by default: a view counts as shown until setHasViewed(false) marks it as read ahead.
     */
    private boolean mHasViewed = true;
    private boolean mSelectTextMode;

    public MxWebClientView(MxActivity<?> activity, BrowserContext listener) {
        super(activity, listener, FLAG_SUPPORT_GATE | FLAG_SUPPORT_COPY | FLAG_SUPPORT_AS_BOOKMARK | FLAG_SUPPORT_REFERSH);
        if (webViewManager == null) {
            webViewManager = new WebViewManager(activity.getApplicationContext());
        }
        // Comes with the page objects and the preference web settings (images, zoom, user agent).
        mWv = webViewManager.obtainWebView(GROUP);
        // This call runs inside the constructor, so an override executes before any subclass field
        // initializers and must not rely on them.
        mWebViewClient = createWebViewClient();
        mWv.setWebViewClient(mWebViewClient);
        mWv.setWebChromeClient(new BaseWebChromeClient(this));
        mWv.setDownloadListener(this);
        // Added first, so the side toolbar added later by setupSideToolbar draws above the page.
        addView(mWv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (AppPreferences.getInstance().pageUpDownEnabled) {
            setupSideToolbar();
        }
    }

    protected WebViewClient createWebViewClient() {
        return new BaseWebViewClient(this);
    }

    public WebView getWebView() {
        return mWv;
    }

    @Override
    protected void doLoadUrl(String url) {
        if (url == null) {
            return;
        }
        // A url that already carries the mark always goes through the gateway, whatever the
        // preference; for any other url the preference decides.
        boolean gateway = url.endsWith(GATE_MARK) || AppPreferences.getInstance().gatewayEnabled;
        mWv.loadUrl(gateway ? toGatewayUrl(url) : url);
    }

    /**
     * The gateway form of a page url: the address of pref "gate", the page url encoded and the gate
     * mark. Without a gateway address, or for a url that is no web page, the page url alone.
     */
    String toGatewayUrl(String url) {
        // Unwrapping first means a url already in gateway form is wrapped once, not twice. Example
        // with gateway address G and page P: P gives G + encode(P) + mark, and G + encode(P) +
        // mark gives the same result.
        String page = toPageUrl(url);
        String gate = getActivity().getMxSharedPreferences().getString("gate", null);
        // The mark is dropped here too, so without a gateway address a marked url loads as its
        // plain page.
        if (gate == null || !page.startsWith("http")) {
            return page;
        }
        return gate + Uri.encode(page) + GATE_MARK;
    }

    /** The page url of a gateway url (or of a url with the gate mark); any other url as it is. */
    String toPageUrl(String url) {
        if (url == null || !url.endsWith(GATE_MARK)) {
            return url;
        }
        // Example with gateway address G: G + encode(P) + mark loses the mark, then loses G, then
        // is decoded back to P. A marked url that does not start with G only loses the mark.
        String page = url.substring(0, url.length() - GATE_MARK.length());
        String gate = getActivity().getMxSharedPreferences().getString("gate", null);
        return gate != null && page.startsWith(gate) ? Uri.decode(page.substring(gate.length())) : page;
    }

    public void loadUrlWithSaveMode() {
        // getUrl gives the page form kept by onPageStarted, so the gateway wraps the plain
        // address.
        mWv.loadUrl(toGatewayUrl(getUrl()));
    }

    public void loadUrlWithNormalMode() {
        // Calls mWv directly, bypassing doLoadUrl, so the gateway preference is not applied.
        mWv.loadUrl(getUrl());
    }

    void onPageStarted(String url, Bitmap favicon) {
        // Stores the page form, so mUrl never holds a wrapper made by toGatewayUrl. Title and
        // next-page link are reset so nothing from the previous page shows for this one.
        mUrl = toPageUrl(url);
        mFavicon = favicon;
        mTitle = null;
        mNextPageUrl = null;
        notifyLoadStart();
    }

    /** A page that is read ahead and not yet shown keeps its title to itself until it is viewed. */
    void onReceivedTitle(String title) {
        mTitle = title;
        if (mHasViewed) {
            getClientViewListener().onPageTitleChanged(this, title);
        }
    }

    void onReceivedIcon(Bitmap icon) {
        mFavicon = icon;
        getClientViewListener().onPageFavicon(this, icon);
    }

    public void setHasViewed(boolean viewed) {
        boolean wasViewed = mHasViewed;
        mHasViewed = viewed;
        // Only the change from not viewed to viewed replays a title held back by onReceivedTitle;
        // setting true twice sends it once.
        if (viewed && !wasViewed && mTitle != null) {
            getClientViewListener().onPageTitleChanged(this, mTitle);
        }
    }

    @Override
    public String getTitle() {
        // An empty title counts as none.
        return mTitle != null && mTitle.length() > 0 ? mTitle : super.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return mFavicon;
    }

    @Override
    public void stopLoading() {
        // The web view stops first, then the inherited stop runs.
        mWv.stopLoading();
        super.stopLoading();
    }

    @Override
    public void reload() {
        mWv.reload();
    }

    @Override
    public boolean canGoBack() {
        // The web view's own history comes first, and the inherited history counts only past its
        // ends; goBack and goForward follow the same order.
        return mWv.canGoBack() || super.canGoBack();
    }

    @Override
    public boolean canForward() {
        return mWv.canGoForward() || super.canForward();
    }

    @Override
    public void goBack() {
        if (mWv.canGoBack()) {
            mWv.goBack();
        } else {
            super.goBack();
        }
    }

    @Override
    public void goForward() {
        if (mWv.canGoForward()) {
            mWv.goForward();
        } else {
            super.goForward();
        }
    }

    @Override
    public void zoomIn() {
        mWv.zoomIn();
    }

    @Override
    public void zoomOut() {
        mWv.zoomOut();
    }

    @Override
    public boolean supportZoom() {
        return true;
    }

    @Override
    public void setoffline(boolean offline) {
        super.setoffline(offline);
        // Tells the page's scripts the network state, the inverse of offline.
        mWv.setNetworkAvailable(!offline);
    }

    /** The side toolbar's and the volume keys' page commands. */
    @Override
    public boolean handleCommand(int action, View caller) {
        switch (action) {
            case R.id.page_up:
                // false moves one screen; true, in page_gotop and page_gobottom, jumps to the top
                // or bottom.
                mWv.pageUp(false);
                return true;
            case R.id.page_down:
                mWv.pageDown(false);
                return true;
            case R.id.page_gotop:
                mWv.pageUp(true);
                return true;
            case R.id.page_gobottom:
                mWv.pageDown(true);
                return true;
            default:
                return super.handleCommand(action, caller);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are consumed only with the preference on. handleCommand returns true for
        // both, so the key does not also change the volume.
        if (AppPreferences.getInstance().volumeKeyEnabled) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return handleCommand(R.id.page_up, null);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return handleCommand(R.id.page_down, null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void destory() {
        // Returns mWv to the shared pool under the same group it was obtained from.
        webViewManager.releaseWebView(GROUP, mWv);
    }

    /** The next page link the page's "nextpage" script found (MxWebView hands it on); read ahead in this tab. */
    @Override
    public void onFoundNextPage(String url) {
        mNextPageUrl = url;
        // The read-ahead is asked only of an activity that implements PrereadNotifier. It passes
        // this view's index in the view manager so the next page is tied to this tab.
        if (getActivity() instanceof PrereadNotifier) {
            ((PrereadNotifier) getActivity()).onPrereadNextPage(url, getActivity().getViewManager().indexOf(this));
        }
    }

    public String getNextPageUrl() {
        return mNextPageUrl;
    }

    // ---- text selection and the long-press menu

    /** While on, the browser's gestures and link menu stand aside for the page's own selection. */
    @Override
    public boolean isSelectTextMode() {
        return mSelectTextMode;
    }

    @Override
    public void selectText() {
        mSelectTextMode = true;
    }

    @Override
    public void cancelSelectTextMode() {
        mSelectTextMode = false;
    }

    /** The web view's own long press shows this view's hit-test menu; in select text mode the page takes it. */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        // For the web view, select text mode returns false, leaving the long press to the page's
        // own selection; other children get the inherited handling.
        return originalView == mWv ? !mSelectTextMode && showContextMenu() : super.showContextMenuForChild(originalView);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The hit test is taken when the menu is built and carried in the menu info, so a later
        // item click acts on the element that was pressed.
        HitTestContextMenuInfo info = new HitTestContextMenuInfo();
        info.hitTestResult = mWv.getHitTestResult();
        return info;
    }

    @Override
    public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu info or hit test gives UNKNOWN_TYPE, which lands in default and offers page info
        // only. Example: an image link gets save image plus the four link items, five in all.
        WebView.HitTestResult hit = menuInfo == null ? null : ((HitTestContextMenuInfo) menuInfo).hitTestResult;
        int type = hit == null ? WebView.HitTestResult.UNKNOWN_TYPE : hit.getType();
        switch (type) {
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                addMenuItem(menu, R.string.web_save_image, R.id.save_image_context_menu_id);
                // fall through: an image link is a link too
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                addMenuItem(menu, R.string.web_open_new_tab, R.id.open_newtab_context_menu_id);
                addMenuItem(menu, R.string.web_open_background, R.id.open_newtab_background_context_menu_id);
                addMenuItem(menu, R.string.web_open_wap, R.id.open_newtab_wap_open);
                addMenuItem(menu, R.string.web_copy_link, R.id.copy_link_context_menu_id);
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                addMenuItem(menu, R.string.web_save_image, R.id.save_image_context_menu_id);
                break;
            case WebView.HitTestResult.PHONE_TYPE:
            case WebView.HitTestResult.EMAIL_TYPE:
            case WebView.HitTestResult.GEO_TYPE:
                addMenuItem(menu, R.string.web_copy_text, R.id.copy_text_context_menu_id);
                break;
            default:
                addMenuItem(menu, R.string.web_page_info, R.id.page_info_context_menu_id);
                break;
        }
        return true;
    }

    private void addMenuItem(MxContextMenu menu, int title, int id) {
        menu.add(getContext().getString(title), id);
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        WebView.HitTestResult hit = menuInfo == null ? null : ((HitTestContextMenuInfo) menuInfo).hitTestResult;
        // extra is the link or image url, or the text of a phone, email or geo hit; it is null
        // without a hit test.
        String extra = hit == null ? null : hit.getExtra();
        int id = item.getItemId();
        if (id == R.id.save_image_context_menu_id) {
            showSaveImageDialog(extra);
        } else if (id == R.id.copy_text_context_menu_id) {
            showCopyTextDialog(extra);
        } else if (id == R.id.page_info_context_menu_id) {
            showPageInfo(false);
        } else {
            // The link actions run in the message handler.
            Message msg = mHandler.obtainMessage(102, id, 0);
            Bundle data = new Bundle();
            data.putString("url", extra);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /** Saves into the download folder under the typed name. */
    void showSaveImageDialog(String imageUrl) {
        // Nothing to save without an address, so no dialog is shown.
        if (imageUrl == null) {
            return;
        }
        LinearLayout form = newForm();
        TextView folder = new TextView(getContext());
        folder.setText(getContext().getString(R.string.web_save_image_to) + " " + AppConfig.downloadDir);
        EditText name = new EditText(getContext());
        String last = Uri.parse(imageUrl).getLastPathSegment();
        // The last path segment names the file; a data: url or one without a path gets "image"
        // plus the current milliseconds. Example: a url whose path ends in cat.png suggests
        // cat.png.
        name.setText(imageUrl.startsWith("data:") || last == null ? "image" + System.currentTimeMillis() : last);
        form.addView(folder);
        form.addView(name);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.web_save_image).setView(form)
                .setPositiveButton(android.R.string.ok, new SaveImageClickListener(this, imageUrl, folder, name, imageUrl))
                .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this)).show();
    }

    void showCopyTextDialog(String text) {
        LinearLayout form = newForm();
        TextView textView = new TextView(getContext());
        textView.setText(text);
        Button copy = new Button(getContext());
        copy.setText(R.string.web_copy_text);
        form.addView(textView);
        form.addView(copy);
        // Created but not yet shown, so the copy button's listener can be handed the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(form).create();
        copy.setOnClickListener(new CopyTextClickListener(this, text, dialog));
        dialog.show();
    }

    private LinearLayout newForm() {
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        return form;
    }

    // ---- downloads

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The type is guessed from the url's extension; when the extension gives none, the
        // server's mimetype is used for viewing.
        String viewType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        new AlertDialog.Builder(getActivity()).setTitle(url)
                .setItems(getResources().getStringArray(R.array.web_download_choices),
                        new DownloadChoiceClickListener(this, url, userAgent, contentDisposition, mimetype, contentLength, viewType == null ? mimetype : viewType))
                .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(this)).show();
        // A link that opened this view only to download leaves no page here: go back to the last one.
        if (mWv.copyBackForwardList().getSize() == 0 && super.canGoBack()) {
            // Posted so the back step runs after this callback returns.
            post(new GoBackRunnable(this));
        }
    }

    public void downloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadHelper.startDownload(getActivity(), url, userAgent, contentDisposition, mimetype, contentLength);
    }

    // ---- HTTP auth, page info and certificate dialogs

    void showHttpAuthentication(final HttpAuthHandler handler, final String host, final String realm) {
        LinearLayout form = newForm();
        final EditText user = new EditText(getContext());
        user.setHint(R.string.web_username);
        final EditText password = new EditText(getContext());
        password.setHint(R.string.web_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(user);
        form.addView(password);
        // Kept with the title while the dialog is open; the sign-in button clears them.
        mHttpAuthHandler = handler;
        mHttpAuthDialogTitle = getContext().getString(R.string.web_sign_in_to, host, realm);
        mHttpAuthDialog = new AlertDialog.Builder(getActivity()).setTitle(mHttpAuthDialogTitle).setView(form)
                .setPositiveButton(R.string.web_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = user.getText().toString();
                        String pass = password.getText().toString();
                        // Stored in the web view, so onReceivedHttpAuthRequest can answer the next
                        // request for the same host and realm without this dialog.
                        mWv.setHttpAuthUsernamePassword(host, realm, name, pass);
                        handler.proceed(name, pass);
                        mHttpAuthDialog = null;
                        mHttpAuthHandler = null;
                        mHttpAuthDialogTitle = null;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new HttpAuthClickListener(this, handler))
                .setOnCancelListener(new HttpAuthCancelListener(this, handler)).show();
    }

    /** The page's title and url; from the SSL error dialog, those of the page in error. */
    public void showPageInfo(boolean fromSslError) {
        WebView view = fromSslError ? mSSLCertificateOnErrorView : mWv;
        // From the SSL error, the error view's own url and title are used. Otherwise this view's
        // getUrl and getTitle give the page form and the fallback title.
        String url = fromSslError ? view.getUrl() : getUrl();
        String title = fromSslError ? view.getTitle() : getTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.web_page_info)
                .setMessage(title + "\n" + url)
                .setPositiveButton(android.R.string.ok, new PageInfoDialogClickListener(this, fromSslError))
                .setOnCancelListener(new PageInfoCancelListener(this, fromSslError));
        // The certificate button appears for a page that has a certificate, and always when opened
        // from the SSL error.
        if (fromSslError || mWv.getCertificate() != null) {
            builder.setNeutralButton(R.string.web_view_certificate, new PageInfoCertClickListener(this, fromSslError));
        }
        mPageInfoDialog = builder.show();
    }

    public void showSSLCertificate() {
        mSSLCertificateDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.web_certificate)
                .setMessage(describe(mWv.getCertificate()))
                .setPositiveButton(android.R.string.ok, new SslCertDialogClickListener(this))
                .setOnCancelListener(new SslCertDialogCancelListener(this)).show();
    }

    /** The certificate of a page in error; OK goes back to the SSL warning, page info shows the page. */
    public void showSSLCertificateOnError(WebView view, SslErrorHandler handler, SslError error) {
        mSSLCertificateOnErrorView = view;
        mSSLCertificateOnErrorHandler = handler;
        mSSLCertificateOnErrorError = error;
        // The primary error code indexes R.array.web_ssl_errors directly, so the array must hold
        // one text per SslError code, in code order.
        String problem = getResources().getStringArray(R.array.web_ssl_errors)[error.getPrimaryError()];
        // Not cancelable, so the dialog closes only through one of its buttons.
        mSSLCertificateOnErrorDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.web_certificate)
                .setMessage(problem + "\n" + describe(error.getCertificate())).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new SslErrorContinueListener(this, view, handler, error))
                .setNeutralButton(R.string.web_page_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the dialog field is cleared; the error view, handler and error stay
                        // set for showPageInfo(true).
                        mSSLCertificateOnErrorDialog = null;
                        showPageInfo(true);
                    }
                }).show();
    }

    private String describe(SslCertificate cert) {
        // A null certificate is described as an empty string, so the dialog shows only the error
        // text.
        if (cert == null) {
            return "";
        }
        return getContext().getString(R.string.web_certificate_info, cert.getIssuedTo().getDName(), cert.getIssuedBy().getDName(),
                String.valueOf(cert.getValidNotBeforeDate()), String.valueOf(cert.getValidNotAfterDate()));
    }

    // ---- side page toolbar

    /** The page up/down/top/bottom buttons at the right, at the height kept for this orientation. */
    public void setupSideToolbar() {
        View bar = View.inflate(getContext(), R.layout.web_page_control, null);
        bar.findViewById(R.id.page_up).setOnClickListener(new PageUpClickListener(this));
        bar.findViewById(R.id.page_down).setOnClickListener(new PageDownClickListener(this));
        bar.findViewById(R.id.page_gotop).setOnClickListener(new GoToTopClickListener(this));
        bar.findViewById(R.id.page_gobottom).setOnClickListener(new GoToBottomClickListener(this));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        // Landscape uses its own stored offset; any other orientation takes the portrait one.
        params.topMargin = BrowserUtils.getScreenOrientation(getContext()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? AppPreferences.getInstance().pageLandscapeUpdownY : AppPreferences.getInstance().pageUpdownY;
        addView(bar, params);
        mSideToolbar = bar;
        // The first update is sent as soon as the bar is in place.
        changeSideToolbar();
    }

    public void changeSideToolbar() {
        mHandler.sendEmptyMessage(103);
    }

    /** The toolbars follow the page once it is shown in read mode. */
    public void changeToolbarReadmode() {
        updateToolbarStatus();
    }
}
