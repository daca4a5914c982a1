package net.evvemex.kyoikukanji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The app's start here: MainActivity in Robolectric against the stub API server. Prints the
 * first screen's texts once the levels have loaded and writes target/start.png.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launchOnline();
        View decor = activity.getWindow().getDecorView();
        System.out.println(texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
