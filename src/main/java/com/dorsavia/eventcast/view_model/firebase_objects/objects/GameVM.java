/*
 * Wraps a game with its list section and exposes the game's name and information as text, each
 * turned from null into an empty string so it can be shown directly.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Game;

public class GameVM {
    public Game game;
    public App.Display.View.List.Section appDisplayViewListSection;

    public String gameName() {
        return game.name != null ? game.name : "";
    }

    public String gameInformation() {
        return game.information != null ? game.information : "";
    }

    public GameVM(Game inGame, App.Display.View.List.Section inAppDisplayViewListSection) {
        game = inGame;
        appDisplayViewListSection = inAppDisplayViewListSection;
    }
}
