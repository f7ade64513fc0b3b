/*
 * Stand-in for the Facebook SDK's WebDialog, not the real SDK: show() records the dialog in
 * FacebookGraph, then, posted to the main looper, completes and dismisses itself. Only "feed" and
 * "apprequests" succeed; other actions complete with a FacebookException. cancel(), the user's back
 * key, completes it at once with a FacebookOperationCanceledException instead.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookGraph;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() { return new WebDialog(this); }
    }

    private final Builder b;

    private WebDialog(Builder builder) {
        super(builder.context, android.R.style.Theme_Translucent_NoTitleBar);
        b = builder;
    }

    @Override
    public void show() {
        super.show();
        final Bundle values = new Bundle();
        String key = "feed".equals(b.action) ? "post_id"
                : "apprequests".equals(b.action) ? "request" : null;
        if (key != null) {
            FacebookGraph.addDialog(b.action, b.params);
            values.putString(key, FacebookGraph.me().id + "_" + FacebookGraph.dialogs().size());
        }
        final FacebookException error = key != null ? null
                : new FacebookException("Unknown dialog action: " + b.action);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (b.listener != null && isShowing()) {
                    b.listener.onComplete(error == null ? values : null, error);
                }
                dismiss();
            }
        });
    }

    @Override
    public void cancel() {
        if (b.listener != null && isShowing()) {
            b.listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
        }
        super.cancel();
    }
}
