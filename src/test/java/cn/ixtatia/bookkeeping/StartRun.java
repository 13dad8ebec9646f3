package cn.ixtatia.bookkeeping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.ixtatia.bookkeeping.android.ui.main.MainActivity;
import cn.ixtatia.bookkeeping.android.ui.main.StartTest;
import cn.ixtatia.bookkeeping.data.StandIn;

/**
 * The README's start command (mvn test -Dtest=StartRun): starts the server stand-in, points root_url
 * at it, launches the app as Android does, writes target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        StandIn.pointApp();
        System.out.println("server stand-in: " + StandIn.SERVER.url());
        MainActivity main = StartTest.showMain(StartTest.launch());
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        System.out.println("texts: " + Ui.texts(screen, new ArrayList<>()));
    }
}
