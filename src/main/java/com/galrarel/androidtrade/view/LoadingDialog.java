package com.galrarel.androidtrade.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

/**
 * A spinner with a message, shown while the app waits for the server.
 */
public class LoadingDialog extends Dialog {

    private String message;

    public LoadingDialog(Context context, int theme) {
        this(context, theme, null);
    }

    /**
     * @param theme a style; a value that is no resource id (callers pass 0, LoginActivity 1)
     *              means CustomProgressDialog
     */
    public LoadingDialog(Context context, int theme, String message) {
        // Android resource ids carry a nonzero package byte at the top, so 0 and 1 both shift to 0
        // and fall back to CustomProgressDialog.
        super(context, (theme >>> 24) == 0 ? R.style.CustomProgressDialog : theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        // A null message keeps the layout's own text.
        if (message != null) {
            ((TextView) findViewById(R.id.loading_message)).setText(message);
        }
    }
}
