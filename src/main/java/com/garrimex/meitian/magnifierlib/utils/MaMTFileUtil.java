/*
 * Static file helpers: fixed relative folder names under xz, a fixed save file in internal
 * storage, creating and deleting files and folders, and copying an app asset out into a folder.
 */
package com.garrimex.meitian.magnifierlib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MaMTFileUtil {
    /**
     * Relative paths with leading and trailing slashes, so a base directory and a file name can be
     * joined to them by plain concatenation.
     */
    public static final String CARD_CAMERA = "/xz/camera/";

    public static final String PIC_PATH = "/xz/pic/";
    public static final String draftPath = "/xz/record/";
    public static final String sharePath = "/xz/share/";
    public static final String shareFileName = "shareimg.jpg";

    /**
     * Only builds the File for pic.jpg in the app's internal files directory; nothing is created
     * on disk.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * A missing file is skipped, and the result of delete is ignored.
     */
    public static void deleteFile(String file) {
        File f = new File(file);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Creates any missing parent folders too; an existing path is left as it is.
     */
    public static void mkDirs(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void mkDirs(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * path must end with a separator because the name is appended directly: path /a/xz/pic/ and
     * a.jpg give /a/xz/pic/a.jpg. fileName is also the asset name. The asset is copied in
     * 1024-byte chunks until read returns no more bytes. An IOException is printed and not
     * rethrown, so the caller gets no sign of failure.
     */
    public static void copyDataToSD(Context context, String fileName, String path) {
        OutputStream myOutput;
        String outFileName;
        InputStream myInput;
        try {
            mkDirs(path);
            outFileName = path + fileName;
            myOutput = new FileOutputStream(outFileName);
            myInput = context.getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the plain files directly inside the folder; subfolders and the folder itself
     * remain. A path that is not a directory does nothing.
     */
    public static void deleteFolder(String localStorage) {
        File folder = new File(localStorage);
        if (folder.isDirectory()) {
            File[] temps = folder.listFiles();
            for (File temp : temps) {
                if (temp.isFile()) {
                    temp.delete();
                }
            }
        }
    }

}
