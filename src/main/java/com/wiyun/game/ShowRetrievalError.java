/*
 * Undoes AccountRetrieval's busy state after a failed request: it hides the progress panel,
 * re-enables the main panel and shows the response message as a short toast.
 */
package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;

final class ShowRetrievalError implements Runnable {

    private final ApiResponse response;

    final AccountRetrieval retrieval;

    ShowRetrievalError(AccountRetrieval retrieval, ApiResponse response) {
        this.retrieval = retrieval;
        this.response = response;
    }

    @Override
    public final void run() {
        retrieval.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(retrieval.mainPanel);
        // response.data must be a String here; any other type makes the cast throw.
        Toast.makeText(retrieval, (String) response.data, Toast.LENGTH_SHORT).show();
    }
}
