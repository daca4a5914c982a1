package net.evvemex.kyoikukanji.util;

import android.content.res.Resources;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.evvemex.kyoikukanji.R;

/**
 * Turns SVG files and raw SVG resources into drawables.
 */
public class Helper {

    /**
     * Null when the file can't be read or parsed.
     */
    public static PictureDrawable getPictureDrawable(File file) {
        try (InputStream is = new FileInputStream(file)) {
            return new PictureDrawable(SVG.getFromInputStream(is).renderToPicture());
        } catch (IOException | SVGParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PictureDrawable getPictureDrawable(Resources resources, int rawId) {
        try {
            return new PictureDrawable(SVG.getFromResource(resources, rawId).renderToPicture());
        } catch (SVGParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The raw resource with that name, or -1 when there is none.
     */
    public static int getRawResourceFromString(String name) {
        try {
            return R.raw.class.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
