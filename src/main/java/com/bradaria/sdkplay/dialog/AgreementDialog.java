/*
 * Shows one agreement dialog whose layout holds a web view that loads a fixed page, plus a close
 * button. Callers go through getInstance, which builds a dialog only when the weak static
 * reference is empty or cleared. onCreate then inflates the layout by name and wires the web view
 * and button. Closing runs dismiss, which tears down the web view and drops the static reference,
 * so the next getInstance builds a fresh dialog with the context it is given.
 */
package com.bradaria.sdkplay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.bradaria.sdkplay.util.ResourceUtil;

import java.lang.ref.WeakReference;

public class AgreementDialog extends BaseDialog {
    /**
     * Weak so the static field does not keep the dialog and its context alive; the constructor
     * fills it and dismiss nulls it.
     */
    private static WeakReference<AgreementDialog> instanceRef;
    private Context context;
    private WebView webView;

    private AgreementDialog(Context context) {
        super(context);
        this.context = context;
        instanceRef = new WeakReference<>(this);
    }

    /**
     * Returns the live dialog if there is one, in which case the context argument is ignored;
     * otherwise a new dialog is built with this context.
     */
    public static AgreementDialog getInstance(Context context) {
        ensureInstance(context);
        return instanceRef.get();
    }

    private void initWebView() {
        webView = (WebView) findViewById(ResourceUtil.getId(context, "wv_syxy"));
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.loadUrl("http://sdkweb.example/agreement.html");
    }

    private static void ensureInstance(Context context) {
        if (instanceRef == null || instanceRef.get() == null) {
            new AgreementDialog(context);
        }
    }

    private void initCloseButton() {
        // 关闭
        final Button button = (Button) findViewById(ResourceUtil.getId(context, "close"));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void releaseWebView() {
        if (webView != null) {
            // Blank content is loaded and history and form data are cleared before the view is
            // detached from its parent and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearFormData();
            ViewGroup parent = (ViewGroup)webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            // Nulling the field makes a second dismiss skip this whole block.
            webView = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The web view is released after the window is dismissed, and the reference is cleared so
        // getInstance will not hand back this torn-down dialog.
        releaseWebView();
        if (instanceRef != null) {
            instanceRef.clear();
            instanceRef = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String layoutName = "bradaria_agreement_act";
        setContentView(ResourceUtil.getLayout(context, layoutName));
        initWebView();
        initCloseButton();
    }
}
