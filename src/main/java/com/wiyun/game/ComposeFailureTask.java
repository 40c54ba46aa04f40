/*
 * Runnable that undoes a ComposeTopic's busy state after a failure: it hides the progress bar,
 * re-enables the main layout and toasts the error text.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class ComposeFailureTask implements Runnable {
    final ComposeTopic topic;
    private final ApiResponse error;

    ComposeFailureTask(ComposeTopic _topic, ApiResponse _error) {
        this.topic = _topic;
        this.error = _error;
    }

    @Override
    public final void run() {
        topic.progressBar.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(topic.mainLayout);
        // error.data must hold a String, or the cast throws ClassCastException.
        Toast.makeText(topic, (String) error.data, Toast.LENGTH_SHORT).show();
    }
}
