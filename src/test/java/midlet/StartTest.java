package midlet;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;

import org.junit.Test;

import unnamed.Messages;
import unnamed.RoomNickScreen;

public class StartTest {
    @Test
    public void roomNickIsKeptAcrossScreens() throws Exception {
        FakeDisplay display = Emulator.start();
        RoomNickScreen screen = new RoomNickScreen(display);
        // FIRE opens the nick editor; the spaces around the entered nick are dropped, and a new
        // screen reads the kept value.
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        TextBox editor = (TextBox) Emulator.waitFor(TextBox.class);
        editor.setString(" nick ");
        Emulator.press(editor, Messages.okLabel);
        assertSame(screen, Emulator.waitFor(RoomNickScreen.class));
        Emulator.press(screen, Messages.okLabel);
        assertEquals("nick", new RoomNickScreen(display).roomNameField.getText());
    }
}
