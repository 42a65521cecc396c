package com.solmevel.word_search_words_in_pics;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartWindowTest extends GameTestSupport {
    @Test
    public void smoke() {
        settings().markInGame();
        StartWindow w = Robolectric.buildActivity(StartWindow.class).setup().get();
        assertEquals(View.VISIBLE, w.findViewById(R.id.menu_layout).getVisibility());
    }
}
