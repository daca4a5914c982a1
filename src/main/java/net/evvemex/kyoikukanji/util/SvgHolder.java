/*
 * Saves downloaded SVG streams as private app files named by level and index, and reports whether
 * a given file exists and looks complete. A batch check starts with contentsToCheck(size), which
 * resets a shared counter. Each setContent call, even one whose write fails, and each passing
 * isContentValid call raises that counter, and allClear is true once it equals the expected size.
 * setContext must be called before any file method, since each of them goes through the stored
 * Context.
 */
package net.evvemex.kyoikukanji.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SvgHolder {

    private Context mContext;
    private int mCurrentCheck;
    private int mContentsToCheck;

    public void setContext(Context context) {
        mContext = context;
        mCurrentCheck = 0;
    }

    /**
     * Copies the stream into the file in 1 KB chunks, replacing any earlier file of the same name;
     * only the output stream is closed here, so the caller still owns the input stream.
     */
    public void setContent(int level, int index, InputStream is) {

        mCurrentCheck++;

        // Files are named "<level>-<index>.svg" in app-private storage, e.g. 3-12.svg.
        String fileName = new StringBuilder()
                .append(level).append("-").append(index).append(".svg").toString();

        try (FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A cut-off download leaves no partial file to pass as content.
            mContext.deleteFile(fileName);
        }
    }

    public boolean isContentAvailable(int level, int index) {
        String fileName = new StringBuilder()
                .append(level).append("-").append(index).append(".svg").toString();

        File file = new File(mContext.getFilesDir(), fileName);
        return file.exists();
    }

    public boolean isContentValid(int level, int index) {
        if(!isContentAvailable(level, index)) return false;
        String fileName = new StringBuilder()
                .append(level).append("-").append(index).append(".svg").toString();
        File file = new File(mContext.getFilesDir(), fileName);

        // Files of 100 bytes or less count as invalid, for example an empty file; only a passing
        // check raises the counter.
        if (file.length() > 100) {
            mCurrentCheck++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the path whether or not the file exists, so callers should check isContentAvailable
     * or isContentValid first.
     */
    public File getContent(int level, int index) {
        String fileName = new StringBuilder()
                .append(level).append("-").append(index).append(".svg").toString();

        return new File(mContext.getFilesDir(), fileName);
    }

    public void contentsToCheck(int size) {
        mCurrentCheck = 0;
        mContentsToCheck = size;
    }

    public boolean allClear() {
        return mCurrentCheck == mContentsToCheck;
    }

}
