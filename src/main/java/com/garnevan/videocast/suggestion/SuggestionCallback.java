package com.garnevan.videocast.suggestion;

import android.support.annotation.NonNull;

import com.garnevan.videocast.suggestion.data.Suggestion;

import java.util.List;

/**
 * Callbacks for when async suggestions are returned
 */
interface SuggestionCallback {

    /**
     * Called when the suggestions are received
     *
     * @param results the results
     */
    void onResult(@NonNull List<Suggestion> results);

}
