package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.skplanet.taekwondo.R;

/**
 * Screen for sending sample analytics events; each button drives one tracker call.
 */
public class GoogleAnalyticsTrakerActivity extends Activity {
    /**
     * One tracker session spans this activity. It starts in onCreate and ends in onDestroy, so
     * tracker calls are only valid between them.
     */
    GoogleAnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        tracker = GoogleAnalyticsTracker.getInstance();

        // Start the tracker.
        tracker.startNewSession("UA-00000000-0", this);

        setContentView(R.layout.google_analytics);

        // Get the button that will generate the event.
        Button createEventButton = (Button) findViewById(R.id.NewEventButton);

        // Attach an click listener to the Create Event button
        createEventButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Track a click button event.
                tracker.trackEvent("Clicks",  // Category
                        "Button",         // Action
                        "clicked",        // Label
                        77);              // Value
                // The event is queued by trackEvent and sent only when dispatch() runs from the
                // Dispatch button.
                Log.v("aa", "aa");
            }
        });

        // Get the button that will generate the page view.
        Button createPageButton = (Button) findViewById(R.id.NewPageButton);

        // Attach an click listener to the Create Page button
        createPageButton.setOnClickListener(new View.OnClickListener() {
            // The custom variable must be set before trackPageView so it goes out with that page
            // view.
            @SuppressWarnings("deprecation")
			public void onClick(View v) {
                // Creates a custom variable and adds it to the tracker.
                tracker.setCustomVar(1,                     // Index
                        "Navigation Type",     // Name
                        "Button click",        // Value
                        2);                    // Scope
                
                // Track a page view.
                tracker.trackPageView("/testApplicationHomeScreen");
            }
        });

        // Setup a click listener that dispatches the queued events when the button is clicked.
        Button dispatchButton = (Button) findViewById(R.id.DispatchButton);
        dispatchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               tracker.dispatch();
            }
        });

        // Setup the click listener for the quit button.
        Button quitButton = (Button) findViewById(R.id.QuitButton);
        quitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop the tracker when it is no longer needed.
        tracker.stopSession();
    }
}
