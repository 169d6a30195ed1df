/*
 * Walks the Gobang start menu into single-player mode. Three down presses and fire select the
 * fourth entry, and the test checks that the board became MainMidlet.tableCanvas. It then starts
 * the game and places black with fire at the cursor's starting point 7,7. Reading the private
 * static board, it checks that exactly one white stone answered and that the turn came back to the
 * player.
 */
package com.valsaren.j2me.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.WelcomeScreen;

public class StartTest {
    @Test
    public void startMenuOpensSinglePlayerAndTheComputerAnswers() throws Exception {
        Phone.start("com.valsaren.j2me.gobang.MIDletGobang");
        assertNotNull(Phone.waitFor(WelcomeScreen.class, 2000));
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        // 单机模式 is the fourth entry.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        GobangCanvas game = (GobangCanvas) Phone.waitFor(GobangCanvas.class, 2000);
        assertNotNull(game);
        assertSame(game, MainMidlet.tableCanvas);
        // The right soft key starts the game: the player is black and places on 7,7 with fire.
        Phone.key(-7);
        // gameState must already be 4 right after the key press, with no wait.
        assertEquals(4, game.gameState);
        Phone.key(-5);
        Move[][] board = board();
        // Score 0 marks a black stone and score 1 a white one, as ThreatAnalyzerTest sets them.
        assertEquals(0, board[7][7].getScore());
        // The computer has answered with a white stone and handed the turn back.
        int white = 0;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                if (board[i][j].getScore() == 1) {
                    white++;
                }
            }
        }
        // Exactly one white stone means the computer answered once and only once.
        assertEquals(1, white);
        assertEquals(game.side, game.pendingAction);
    }

    static Move[][] board() throws Exception {
        Field f = GobangCanvas.class.getDeclaredField("board");
        f.setAccessible(true);
        // The board field is static, so no instance is passed.
        return (Move[][]) f.get(null);
    }
}
