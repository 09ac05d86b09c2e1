package com.example.bluetoothdoorapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app from its manifest with one paired door and
 * Bluetooth on, and writes what the main screen shows to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenshotTest extends AppTestBase {

    @Test
    public void writesTheMainScreen() throws Exception {
        bluetoothOn();
        MainActivity activity = launch(device("新设备1", "0a1b2c3d", 1, 0));
        idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
