package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradaria.sdkplay.util.ResourceUtil;

public class ExitActivity extends SdkBaseActivity {
    /**
     * Pressing it only closes this screen. Rapid repeat clicks are ignored.
     */
    private Button ensureButton; //confirm button pressed when the user agrees to leave
    private Button cancelButton; //cancel button pressed when the user decides to stay

    /**
     * Binds views in the view tree with variables in the java file
     */
    private void bindViews() {
        // Needs setContentView to have run first, or findViewById finds nothing.
        ensureButton = (Button) findViewById(ResourceUtil.getId(
                getApplicationContext(), "btn_exit_ensure"));
        cancelButton = (Button) findViewById(ResourceUtil.getId(
                getApplicationContext(), "btn_exit_cancel"));
    }

    /**
     * Binds views with event handlers and handling processes
     */
    private void setClickListeners() {
        // Needs bindViews to have run first, since both buttons are read from their fields.
        ensureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps. The cancel button below has no such check.
                if (ResourceUtil.isFastClick()) {
                    return;
                }
                ExitActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitActivity.this.finish();
            }
        });
    }

    /**
     * Closes the screen when the back or close view is clicked
     * @param view the clicked view
     */
    @Override
    public void clickHandler(View view) {
        // A rapid repeat click is dropped before the view id is checked.
        if(ResourceUtil.isFastClick()){
            return;
        }
        if(view.getId() == ResourceUtil.getId(getApplicationContext(), "back") ||
                view.getId() == ResourceUtil.getId(getApplicationContext(), "close")){
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(getApplicationContext(),
                "bradaria_exit_act"));
        // Views are bound before listeners are attached, and both only after the layout is set.
        bindViews();
        setClickListeners();
    }
}
