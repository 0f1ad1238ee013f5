package com.bradaria.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.sdkplay.util.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * Description: A dialog showing a message; its close buttons dismiss it, or exit the process when exitOnClose is set.
 */
public class MessageDialog extends BaseDialog {

    private Context context;

    private boolean exitOnClose;
    private String message = "";
    /**
     * Holds the single tracked dialog; while it holds one, getInstance creates no new one.
     */
    private static WeakReference<MessageDialog> instance = null;

    private MessageDialog(Context context, String message, boolean exitOnClose) {
        super(context);
        this.context = context;

        this.message = message;
        this.exitOnClose = exitOnClose;

        instance = new WeakReference<>(this);
    }

    /**
     * @param context      Context
     * @param message      Message to display
     * @param exitOnClose  Whether to exit
     */
    public static MessageDialog getInstance(Context context, String message, boolean exitOnClose) {
        // If a dialog is already tracked, message and exitOnClose are ignored and that dialog is
        // returned; nothing here shows it.
        createInstance(context, message, exitOnClose);
        return instance.get();
    }

    private void showMessage() {
        TextView messageView = findViewById(ResourceUtil.getId(context, "tv_aa_msg"));
        messageView.setText(this.message);
    }

    private static void createInstance(Context context, String message, boolean exitOnClose) {
        if (instance == null || instance.get() == null) {
            new MessageDialog(context, message, exitOnClose);
        }
    }

    private void bindCloseButtons() {
        Button btnClose = findViewById(ResourceUtil.getId(context, "close"));
        Button messageClose = findViewById(ResourceUtil.getId(context, "messageClose"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(exitOnClose){
                    // Ends the process, so the dismiss below only runs when exitOnClose is false.
                    System.exit(0);
                }
                MessageDialog.this.dismiss();
            }
        });
        messageClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(exitOnClose){
                    System.exit(0);
                }
                MessageDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the reference lets the next getInstance build a fresh dialog with new arguments.
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before the two methods below look up views, or findViewById returns
        // null.
        setContentView(ResourceUtil.getLayout(context, "bradaria_message_dialog"));
        showMessage();
        bindCloseButtons();
    }

}
