package midlet;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;

import org.junit.Test;

import unnamed.MainMenu;
import unnamed.Messages;
import unnamed.RoomNickScreen;
import unnamed.Settings;

public class StartTest {
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Emulator.start();
        MainMenu menu = Emulator.menu;
        assertEquals(Messages.exitLabel, menu.getString(menu.size() - 1));
    }

    @Test
    public void roomNickIsKeptAcrossScreens() throws Exception {
        FakeDisplay display = Emulator.start();
        RoomNickScreen screen = new RoomNickScreen(display);
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        TextBox editor = (TextBox) Emulator.waitFor(TextBox.class);
        editor.setString(" nick ");
        Emulator.press(editor, Messages.okLabel);
        assertSame(screen, Emulator.waitFor(RoomNickScreen.class));
        Emulator.press(screen, Messages.okLabel);
        assertEquals("nick", new RoomNickScreen(display).roomNameField.getText());
    }

    @Test
    public void settingsRoundTripThroughRecordStore() throws Exception {
        Emulator.start();
        Settings.getInstance().lastPath = "file:///c/saved/";
        Settings.getInstance().fontSize = 2;
        Settings.getInstance().save();
        Settings.staticSuperCleaningRoutine();
        assertEquals("file:///c/saved/", Settings.getInstance().lastPath);
        assertEquals(2, Settings.getInstance().fontSize);
    }
}
