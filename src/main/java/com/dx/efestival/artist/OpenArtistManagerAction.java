package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

/**
 * Each use opens a new, separate artist manager window.
 */
public class OpenArtistManagerAction extends GenericAction {

    public OpenArtistManagerAction() {
        super("Artistmanager", "Vis artistmanager", ImageLoader.loadImageIcon("icons", "group.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The window is sized 1024 by 768.
        new ArtistManager().display(1024, 768, true);
    }

}
