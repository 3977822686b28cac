/*
 * Stand-in for the recommended-apps page of the outside recommendation SDK, which no registry
 * serves. It only tells that the list is not part of this build.
 */
package com.quararex.recommend.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HtmlAppListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Recommended applications come from the recommendation service, which this build does not include.");
        setContentView(text);
    }
}
