/*
 * Settings form for play against the computer, with two popup lists for difficulty and move order.
 * OK writes the chosen indexes plus one into the game's difficulty and colorPref and calls
 * recordResult(0). OK and Cancel both return the display to the game canvas and set screen id 4.
 */
package com.valsaren.j2me.gobang;

import com.valsaren.j2me.MainMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 设置窗口，用于AI对战时调整难度和先后手模式。
 */
class SettingsForm extends Form implements CommandListener {
    private ChoiceGroup difficultyGroup; // 难度选择框
    private ChoiceGroup modeGroup;       // 模式选择框

    public SettingsForm() {
        super("设置");
        difficultyGroup = new ChoiceGroup("难度", Choice.POPUP,
                GameConstants.DIFFICULTY_NAMES, null);
        modeGroup = new ChoiceGroup("模式", Choice.POPUP,
                GameConstants.MODE_NAMES, null);
        this.append(difficultyGroup);
        this.append(modeGroup);
        this.addCommand(new Command("确认", Command.OK, 1));
        this.addCommand(new Command("取消", Command.CANCEL, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            // Indexes 0..2 become 1..3, so 难 is stored as 3, one above DIFFICULTY_HARD. Mode 0 or
            // 1 becomes 1 or 2.
            MIDletGobang.game.difficulty = (byte) (difficultyGroup.getSelectedIndex() + 1);
            MIDletGobang.game.colorPref = (byte) (modeGroup.getSelectedIndex() + 1);
            MIDletGobang.game.recordResult((byte) 0);
        }
        Display.getDisplay(MainMidlet.instance).setCurrent(MIDletGobang.game);
        MainMidlet.currentScreenId = 4;
    }
}
