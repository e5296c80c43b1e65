/*
 * A compound view that inflates its own layout into itself and switches between three error
 * messages. Each public setter picks a string resource and whether the try again button shows. A
 * click on that button is forwarded to the listener set with setTryAgainClickListener, and nothing
 * happens while none is set.
 */
package com.tt.nearbylocation.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.nearbylocation.R;

/**
 * Shown in place of a screen's content when it can't be loaded: no internet, no result or no Play
 * services. Try again is handed to the TryAgainClickListener.
 */
public class NegativeView extends LinearLayout {

    public interface TryAgainClickListener {
        void tryAgainClicked();
    }

    private TextView errorMessage;
    private Button tryAgainButton;
    private TryAgainClickListener tryAgainClickListener;

    public NegativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // attachToRoot true puts the inflated children directly into this LinearLayout, so the ids
        // below are found on it.
        LayoutInflater.from(context).inflate(R.layout.negative_view_layout, this, true);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
        tryAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after construction or not at all, so a click checks for
                // it each time.
                if (tryAgainClickListener != null) {
                    tryAgainClickListener.tryAgainClicked();
                }
            }
        });
    }

    public void setTryAgainClickListener(TryAgainClickListener tryAgainClickListener) {
        this.tryAgainClickListener = tryAgainClickListener;
    }

    public void setNoInternetView() {
        showMessage(R.string.no_internet_found, true);
    }

    public void setNoResultFoundView() {
        showMessage(R.string.no_result_found, true);
    }

    public void setNoGooglePlayServiceView() {
        // Missing Play services is the one message shown without a try again button.
        showMessage(R.string.no_google_play_service, false);
    }

    private void showMessage(int message, boolean canTryAgain) {
        errorMessage.setText(message);
        // GONE rather than INVISIBLE, so the hidden button takes no space and the centred message
        // stays centred.
        tryAgainButton.setVisibility(canTryAgain ? View.VISIBLE : View.GONE);
    }
}
