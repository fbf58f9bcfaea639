/*
 * Supplies the text hooks title() and subtitle(), which TitleSubtitleAdapter declares, from a
 * single GameVM; getItem returns that same view model for any position.
 */
package com.dorsavia.eventcast.controllers.adapters;

import com.dorsavia.eventcast.view_model.firebase_objects.objects.GameVM;

// One row: the game's name and information
public class GameAdapter extends TitleSubtitleAdapter {

    GameVM object;

    public GameAdapter(GameVM object) {
        this.object = object;
    }

    @Override
    public GameVM getItem(int position) {
        return object;
    }

    @Override
    String title() {
        return object.gameName();
    }

    @Override
    String subtitle() {
        return object.gameInformation();
    }
}
