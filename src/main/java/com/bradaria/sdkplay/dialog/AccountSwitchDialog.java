/*
 * Shows an account switch dialog with three actions: open the login screen, open the bind-change
 * screen, or close and tell the login callback to start again. One dialog is tracked through a
 * static weak reference, which the constructor fills and dismiss clears, so getInstance reuses a
 * live dialog and builds a new one otherwise. onCreate first hides any loading dialog, then
 * inflates the layout, looks up the views and wires their clicks.
 */
package com.bradaria.sdkplay.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradaria.newsdkplay.callback.SdkManager;
import com.bradaria.newsdkplay.core.LoginService;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.ModifyBindActivity;
import com.bradaria.sdkplay.util.ResourceUtil;

import java.lang.ref.WeakReference;

public class AccountSwitchDialog extends BaseDialog {
    private RelativeLayout switchCheckoutLayout;
    private RelativeLayout bindLayout;
    private Button closeButton;
    private Context context;
    private LoginService loginService;

    /**
     * Private so that dialogs are made only through getInstance; storing this in instance is what
     * lets ensureInstance find it on later calls.
     */
    private AccountSwitchDialog(Context context) {
        super(context);
        this.context = context;
        instance = new WeakReference<AccountSwitchDialog>(this);//创建对象需要将引用赋值给它
    }

    public static AccountSwitchDialog getInstance(Context context) {
        ensureInstance(context);
        //使用弱引用中保存的对象得到返回的实例
        return instance.get();
    }

    /**
     * Weak so the dialog and its context can still be collected; it is null before first use and
     * after every dismiss.
     */
    private static WeakReference<AccountSwitchDialog> instance = null;

    private static void ensureInstance(Context context) {
        if (instance == null || instance.get() == null) { //得到弱引用对象为空需要将对象实例化
            new AccountSwitchDialog(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoadingDialogUtil.dismissLoading();
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(context, "bradaria_account_switch_act"));
        // loginService must be set before initViews reads it. initViews must run
        // before setListeners, which uses the views it looks up.
        loginService = SdkManager.getInstance().getLoginService();
        initViews();
        setListeners();
    }


    private void setListeners() {
        // One intent serves both rows; each click sets its own target class before starting, so
        // the earlier target never carries over.
        final Intent intent = new Intent();
        switchCheckoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
                dismiss();
            }
        });
        // Unlike the switch row, this row leaves the dialog open while the bind screen runs.
        bindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(context, ModifyBindActivity.class);
                context.startActivity(intent);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The callback may be absent, so it is checked before onStart is called.
                if (loginService.getLoginCallback()!=null){
                    loginService.getLoginCallback().onStart();
                }
            }
        });
    }

    private void initViews() {
        switchCheckoutLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context,"rl_switch_checkout"));
        bindLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context,"rl_switch_bind"));
        closeButton = (Button) findViewById(ResourceUtil.getId(context,"close"));
        // The bind row is hidden after a third-party login and for a tourist account.
        if (loginService.isThirdPartLogin()||loginService.isTouristMode()){
            bindLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Clearing instance after closing means the next getInstance call builds a fresh dialog
        // with its own views and service lookup.
        super.dismiss();
        if (instance != null) {
            instance.clear(); // 取消对弱引用的引用，避免内存泄漏
            instance = null;
        }

    }
}
