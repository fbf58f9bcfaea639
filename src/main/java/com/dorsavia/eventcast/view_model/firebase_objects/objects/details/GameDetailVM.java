/*
 * Turns a Game into display items for its detail screen: a banner for the name and a
 * subtitle-plus-paragraph pair for the information. Each is added only when its field is non-null.
 * The section passed in is kept as a public field beside the game.
 */
package com.dorsavia.eventcast.view_model.firebase_objects.objects.details;

import com.dorsavia.eventcast.model.firebase_objects.objects.App;
import com.dorsavia.eventcast.model.firebase_objects.objects.Game;
import com.dorsavia.eventcast.view_model.basic.BannerVM;
import com.dorsavia.eventcast.view_model.basic.ParagraphVM;
import com.dorsavia.eventcast.view_model.basic.SubtitleVM;

import java.util.ArrayList;

public class GameDetailVM {

    public App.Display.View.List.Section appDisplayViewListSection;
    public Game game;

    public GameDetailVM(Game game, App.Display.View.List.Section appDisplayViewListSection) {
        this.game = game;
        this.appDisplayViewListSection = appDisplayViewListSection;
    }

    /**
     * Yields zero to three items; a game with only information gives two. The game is read without
     * a check, so it must be non-null.
     */
    public ArrayList<Object> objects() {
        ArrayList<Object> someObjects = new ArrayList<>();

        if(this.game.name != null) {
            someObjects.add(new BannerVM(this.game.name));
        }

        if(this.game.information != null) {
            someObjects.add(new SubtitleVM("Information"));
            someObjects.add(new ParagraphVM(this.game.information));
        }

        return someObjects;
    }

}
