package nmg.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import hk.fennolin.MyApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers only. Methods that return String mix real paths with the sentinels "true",
 * "false" and "noSDCard", so callers must compare against those strings before treating a result
 * as a path.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NMGFileHelper {

    /**
     * Debug TAG used for methods in this Class.
     */
    private final static String TAG = "NMGFileHelper";


    /**
     * delete Files
     *
     * @param fileAbsPath
     * @param isDelDir    True means delete dirs including the input absPath's dir
     */
    public static void deleteFiles(String fileAbsPath, boolean isDelDir) {//删除文件夹
        // Depth-first recursion: children go before their parent because File.delete only removes
        // an empty directory. A path that does not exist returns silently. The same isDelDir is
        // passed down, so with false every file is removed but the whole directory tree remains.
        File path = new File(fileAbsPath);
        if (!path.exists()) {
            return;
        }
        if (path.isFile()) {
            path.delete();
        } else {
            File[] files = path.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteFiles(files[i].toString(), isDelDir);
            }
            if (isDelDir) {
                path.delete();
            }
        }
    }


    /**
     * Create a SDCard directory.
     *
     * @param dir The input directory in the SDCard you want create.
     *            Note input is never begin with '/'
     * @return String result in the "return string" category for this Class
     * the absolute directory path if it was created
     * <code>true</code> if it already existed
     * <code>noSDCard</code>if no SDCard which makes it's absFileDir being null
     * <code>false</code> if can't create it
     */
    public static String createSDCardDir(String dir) {
        // dir is appended after a separator, so "a/b" becomes "<external storage>/a/b". The result
        // is either createDir's string or "noSDCard".
        String result = null;
        if (isSDCard()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String fileDirectory = sdcardDir.getAbsolutePath() + File.separator + dir;
            Logger.i(TAG, "createSDCardDir(String dir)中SDCard的完整路径是：" + fileDirectory);
            result = createDir(fileDirectory);
        } else {
            result = "noSDCard";
        }
        return result;
    }

    /**
     * get File Absolute Path(Prepare for operate file.)
     *
     * @param context
     * @param filePath    The input relative filePath
     * @param returnModel 1 means get absolute path of SDCard</br>
     *                    2 means get absolute path of SDSoftware under system's softwarePackageName directory</br>
     *                    3 means get absolute path of Cache under system's softwarePackageName directory</br>
     *                    4 means get absolute path of Database under system's softwarePackageName directory
     * @return Relative absFilePath with "return string" category , if return "false",return error otherwise not
     */

    public static String returnAbsFilePath(Context context, String filePath, int returnModel) {
        String result = null;
        String absSDFilePath = null;
        // Modes 1 to 3 join the base directory and filePath with "/", so a filePath starting with
        // '/' gives a double slash. For example, "img/x.png" in mode 3 becomes cacheDir +
        // "/img/x.png". Mode 4 passes filePath to getDatabasePath, so it is treated as a database
        // name, not a relative path. An unknown mode returns "false", not a path.
        switch (returnModel) {
            case 1://SDFile
                absSDFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath;
                absSDFilePath = absSDFilePath.toString();
                result = absSDFilePath;
                break;

            case 2://SoftFile
                String absSoftFilePath = context.getFilesDir().getAbsolutePath() + "/" + filePath;
                result = absSoftFilePath;
                break;

            case 3://CacheFile
                String absCacheFilePath = context.getCacheDir().getAbsolutePath() + "/" + filePath;
                result = absCacheFilePath;
                break;

            case 4://DatabaseFile
                String absDatabaseFilePath = context.getDatabasePath(filePath).getAbsolutePath();
                result = absDatabaseFilePath;
                break;
            default:
                result = "false";
                break;
        }
        return result;
    }


    /**
     * @return <code>true</code> if SDCard existent and writable.
     */
    public static boolean isSDCard() {
        boolean result = false;
        // Only MEDIA_MOUNTED counts. MEDIA_MOUNTED_READ_ONLY gives false, so true also means the
        // storage is writable.
        String sdCardStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
            return true;
        }
        return result;
    }


    /**
     * create a Directory.
     *
     * @param absFileDir Input absFileDir
     * @return the input absFileDir if the dir was created,
     * <code>true</code> if dir already existed
     * <code>false</code>if error
     */
    public static String createDir(String absFileDir) {
        // Three outcomes: absFileDir itself when mkdirs created it, "true" when something already
        // exists there, and "false" when mkdirs fails or throws. exists() is also true for a plain
        // file, so "true" does not guarantee a directory.
        String result = absFileDir;
        File path = new File(absFileDir);
        try {
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    result = "false";
                }
            } else {
                result = "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "false";
        }
        return result;
    }


    /**
     * According to input filePath, check the existence of  file.
     *
     * @param context
     * @param filePath   The input relative filePath.
     * @param existModel 1 means check SDFile's existence;
     *                   2 means check softwareFile's existence;
     *                   3 means check cacheFile's existence;
     *                   4 means check the existence of filePath as given.
     * @return Return true, if there is SDFile exist;return false otherwise not.
     */
    public static boolean isFileExist(Context context, String filePath, int existModel) {
        // Modes 1 to 3 resolve filePath against their base directory. Mode 4 uses filePath
        // unchanged, so it must already be absolute. exists() is true for directories as well as
        // files.
        boolean result = false;
        switch (existModel) {
            case 1://SDFile
                String absSDFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath;
                File sdFile = new File(absSDFilePath);
                if (sdFile.exists()) {//exist
                    result = true;
                } else {
                    result = false;
                }
                break;

            case 2://SoftFile
                String absSoftFilePath = context.getFilesDir().getAbsolutePath() + "/" + filePath;
                File softFile = new File(absSoftFilePath);
                if (softFile.exists()) {//exist
                    result = true;
                } else {
                    result = false;
                }
                break;

            case 3://CacheFile
                String absCacheFilePath = context.getCacheDir().getAbsolutePath() + "/" + filePath;
                File cacheFile = new File(absCacheFilePath);
                if (cacheFile.exists()) {//exist
                    result = true;
                } else {
                    result = false;
                }
                break;

            case 4://filePath as given
                File databaseFile = new File(filePath);
                if (databaseFile.exists()) {//exist
                    result = true;
                } else {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Input a inputStream to create a new SDCard's Directory
     *
     * @param context
     * @param inputStream
     * @param absSDFileDir The input SDCard's absolute FileDir
     * @param fileName     Output fileName
     * @return the SDCard's absFilePath of this file;
     * Return false,if creating failed
     */

    public static String createFile(Context context, InputStream inputStream, String absSDFileDir, String fileName) {
        Logger.i(TAG, "absSDFileDir=" + absSDFileDir);
        // Tries mkdirs up to 10 times, 300 ms apart, and stops early when interrupted. A directory
        // that cannot be created shows up as a failed saveFile and a "false" result.
        File path1 = new File(absSDFileDir);
        for (int tries = 0; !path1.exists() && tries < 10; tries++) {
            Logger.i(TAG, "path1.mkdirs() = " + path1.mkdirs());
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        Logger.i(TAG, "absSDFileDir + / + fileName=" + absSDFileDir + "/" + fileName);
        // saveFile closes inputStream whether it succeeds or fails, so the caller's stream is
        // always consumed and closed here.
        boolean result = NMGFileHelper.saveFile(inputStream, absSDFileDir + "/" + fileName);
        return result ? absSDFileDir + "/" + fileName : "false";
    }

    /**
     * Input a inputStream to create a new file
     *
     * @param context
     * @param inputStream
     * @param relativeFileDir The input relativeFileDir,</br>
     *                        with begin at user's Environment.getExternalStorageDirectory()</br>
     *                        or user's softwareDir or user's cacheDir</br>
     *                        (Also Note: no "/" at first)</br>
     * @param fileName        Output fileName
     * @param saveModel       1 means save in SDCard with absolute path at Environment.getExternalStorageDirectory()</br>
     *                        2 means save in system's softwareDir with absolute path at context.getFilesDir()</br>
     *                        3 means create in SDCard test,if true:1,else:2</br>
     *                        4 means save in system's cacheDir with absolute path at context.getCacheDir()</br>
     * @return The new file's absFilePath
     */
    public static String createFile(Context context, InputStream inputStream, String relativeFileDir, String fileName, int saveModel) {
        String result = null;
        // Returns the new file's absolute path, or "false" on a write failure or an unknown
        // saveModel. In every mode the mkdirs result is ignored, so a missing directory only
        // shows up as a failed saveFile and a "false" result.
        switch (saveModel) {
            case 1://save in SDCard
                String absSDFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + relativeFileDir;
                Logger.i(TAG, "absSDFileDir=" + absSDFileDir);
                File path1 = new File(absSDFileDir);
                if (!path1.exists()) {
                    Logger.i(TAG, "path1.mkdirs() = " + path1.mkdirs());
                }
                Logger.i(TAG, "absSDFileDir + / + fileName=" + absSDFileDir + "/" + fileName);
                boolean saveSD = NMGFileHelper.saveFile(inputStream, absSDFileDir + "/" + fileName);
                result = saveSD ? absSDFileDir + "/" + fileName : "false";
                break;

            case 2://app's filesDir
                String absFileDir = context.getFilesDir().getAbsolutePath() + "/" + relativeFileDir;
                File path2 = new File(absFileDir);
                if (!path2.exists()) {
                    path2.mkdirs();
                }
                boolean saveFile = NMGFileHelper.saveFile(inputStream, absFileDir + "/" + fileName);
                result = saveFile ? absFileDir + "/" + fileName : "false";
                break;

            case 3://app's sdCardDir

                // Mode 3 falls back to getFilesDir() when external storage is not mounted.
                // Otherwise it behaves like mode 1.
                boolean isSDCard = isSDCard();
                if (!isSDCard) {//save in AppDir
                    absFileDir = context.getFilesDir().getAbsolutePath() + "/" + relativeFileDir;
                    File path3 = new File(absFileDir);
                    if (!path3.exists()) {
                        path3.mkdirs();
                    }
                    boolean saveFile1 = NMGFileHelper.saveFile(inputStream, absFileDir + "/" + fileName);
                    result = saveFile1 ? absFileDir + "/" + fileName : "false";

                } else {//save in SDCard
                    absSDFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + relativeFileDir;
                    File path4 = new File(absSDFileDir);
                    if (!path4.exists()) {
                        path4.mkdirs();
                    }
                    boolean saveSD3 = NMGFileHelper.saveFile(inputStream, absSDFileDir + "/" + fileName);
                    result = saveSD3 ? absSDFileDir + "/" + fileName : "false";

                }
                break;

            case 4://app's cacheDir
                String absCacheFilePath = context.getCacheDir().getAbsolutePath() + "/" + relativeFileDir;
                File path5 = new File(absCacheFilePath);
                if (!path5.exists()) {
                    path5.mkdirs();
                }
                boolean saveFile4 = NMGFileHelper.saveFile(inputStream, absCacheFilePath + "/" + fileName);
                result = saveFile4 ? absCacheFilePath + "/" + fileName : "false";
                break;

            default:
                result = "false";
                break;
        }
        return result;
    }

    /**
     * get Input file and create it with fileName as output's fileName in the absFileDir
     *
     * @param context
     * @param bytes           input's byte[]
     * @param relativeFileDir The input relativeFileDir,</br>
     *                        with begin at user's Environment.getExternalStorageDirectory()</br>
     *                        or user's softwareDir or user's cacheDir</br>
     *                        (Also Note: no "/" at first)</br>
     * @param fileName        output's fileName;
     * @param saveModel       1 means save in SDCard with absolute path at Environment.getExternalStorageDirectory()</br>
     *                        2 means save in system's softwareDir with absolute path at context.getFilesDir()</br>
     *                        3 means create in SDCard test,if true:1,else:2</br>
     *                        4 means save in system's cacheDir with absolute path at context.getCacheDir()</br>
     * @return ("return string" category)
     * the new file's absFilePath if create succeed
     * <code>false</code> if error
     */
    public static String createFile(Context context, byte[] bytes, String relativeFileDir, String fileName, int saveModel) {
        String result = null;
        InputStream ins = null;
        try {
            // A null bytes array throws when wrapped and ends up as "false". saveFile already
            // closes ins, and closing a ByteArrayInputStream has no effect, so the second close is
            // harmless.
            ins = NMGFileHelper.bytes2InputStream(bytes);
            result = NMGFileHelper.createFile(context, ins, relativeFileDir, fileName, saveModel);
        } catch (Exception e) {
            result = "false";
            e.printStackTrace();
        } finally {
            try {
                if (ins != null)
                    ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * create a input's byte[] to absFilePath
     *
     * @param bytes       input's byte[]
     * @param absFilePath The account of file
     * @return
     */
    public static boolean saveFile(byte[] bytes, String absFilePath) {
        boolean result = false;
        try {
            // FileOutputStream truncates any existing file. true is returned only after write and
            // close both succeed; the stream is closed either way.
            try (OutputStream os = new FileOutputStream(absFilePath)) {
                os.write(bytes);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * create a input file to absFilePath
     *
     * @param absFilePath The account of file
     * @return
     */
    public static boolean saveFile(InputStream inputStream, String absFilePath) {
        boolean result = false;
        int i = 0;
        // Copies in 1 KB chunks until read returns -1, truncating any existing file first. If a
        // read or write throws, whatever was already written stays on disk and false is returned.
        // Both streams are closed in the finally block, so the caller must not reuse inputStream.
        byte[] bt = new byte[1024];
        OutputStream os = null;
        try {
            os = new FileOutputStream(absFilePath);
            while ((i = inputStream.read(bt)) != -1) {
                os.write(bt, 0, i);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * copy file from srcFile to dstFile (srcFile and dstFile use two absolute path of the origin file and the copying file)
     *
     * @param srcFilePath
     * @param desFilePath
     * @return
     */
    public static boolean copyFile(String srcFilePath, String desFilePath) {
        boolean result = false;
        File srcFile = new File(srcFilePath);
        File desFile = new File(desFilePath);
        result = NMGFileHelper.copyFile(srcFile, desFile);
        return result;
    }

    /**
     * copy File from srcFile to desFile
     *
     * @param srcFile
     * @param desFile
     * @return
     */
    public static boolean copyFile(File srcFile, File desFile) {
        boolean result = false;
        FileInputStream fip = null;
        FileOutputStream fop = null;
        byte[] buf = null;
        // 2 * 1024 * 1024 = 2,097,152 bytes, allocated fresh on every call. FileOutputStream
        // truncates desFile if it already exists.
        int len = 2 * 1024 * 1024;
        try {
            fip = new FileInputStream(srcFile);
            fop = new FileOutputStream(desFile);
            buf = new byte[len];
            int counter = 0;
            while ((counter = fip.read(buf)) != -1) {
                fop.write(buf, 0, counter);
            }
            fop.flush();
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (fip != null) {
                    fip.close();
                }
                if (fop != null) {
                    fop.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * zip a OutBoundFile
     *
     * @param srcFilePath    the origin file's absolute path
     * @param desZipFilePath the desZipFile's absolute path
     * @return
     */
    //Zip a OutBoundFile
    public static boolean zipFile(String srcFilePath, String desZipFilePath) {
        boolean result = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zipos = null;
        try {
            fis = new FileInputStream(srcFilePath);
            fos = new FileOutputStream(desZipFilePath);
            zipos = new ZipOutputStream(fos);
            // The entry name is the text after the last '/', so "/a/b/c.txt" is stored as "c.txt".
            // Without any '/', lastIndexOf gives -1 and the whole path becomes the entry name.
            // Only this one file goes into the archive.
            String srcFileName = srcFilePath.substring(srcFilePath.lastIndexOf('/') + 1);
            ZipEntry zipEntry = new ZipEntry(srcFileName);
            zipos.putNextEntry(zipEntry);
            byte b[] = new byte[512];
            int size = 0;
            while ((size = (fis.read(b))) != -1) {
                zipos.write(b, 0, size);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (zipos != null) {
                    zipos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * uzip a InBoundFile
     *
     * @param srcZipFilePath   the origin zipFile's absolute path
     * @param desUzipFilePath  the desUzipFile's absolute path
     * @return
     * <code>true</code> if unzip succeed
     * <code>false</code> if error
     */
    //UZip a InBoundFile
    public static boolean uzipFile(String srcZipFilePath, String desUzipFilePath) {
        boolean result = false;
        FileInputStream fis = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcZipFilePath);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            fos = new FileOutputStream(desUzipFilePath);
            // only the first entry is extracted
            zis.getNextEntry();
            int counter = 0;
            byte[] buf = new byte[1024];
            // ZipInputStream.read returns -1 at the end of the current entry, which ends the copy.
            while ((counter = zis.read(buf)) > 0) {
                fos.write(buf, 0, counter);
            }
            fos.flush();
            Logger.i(TAG, "解压缩Zip文件while结束");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Change byte[] to ByteArrayInputStream
     *
     * @param buf input's byte[]
     * @return
     */
    public final static InputStream bytes2InputStream(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }

    /**
     * input's InputSteam change to byte[]
     *
     * @param inStream InputStream
     * @return buf
     * @throws IOException
     */
    public final static byte[] inputStream2bytes(InputStream inStream) throws IOException {
        // Reads in 100-byte chunks until read returns a value of 0 or less; a 250-byte stream is
        // read as 100, 100 and 50. The stream is not closed here and stays the caller's to close.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }

    /**
     * checkFileDir exist or not
     *
     * @param location input location
     * @param dir      input relative Dir
     */
    public static void dirChecker(String location, String dir) {
        // location and dir are joined with no separator, so location must end with one: "/x/" +
        // "y" gives "/x/y". The mkdirs result is ignored.
        File f = new File(location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private static String getSDCard() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getImageDirDownloadPath() {
        String localFile = "";
        // On emulated external storage this uses the app-specific external files directory,
        // otherwise the private getDir directory; both end in "/".
        if (Environment.isExternalStorageEmulated()) {
            File f = MyApplication.instance.getExternalFilesDir("os_reader_image");
            localFile = f.getAbsolutePath() + "/";
        } else {
            File f = MyApplication.instance.getDir("os_reader_image", Context.MODE_PRIVATE);
            localFile = f.getAbsolutePath() + "/";
        }

        return localFile;
    }

    public static String getFileDirDownloadPath() {
        String localFile = "";
        if (Environment.isExternalStorageEmulated()) {
            // Same choice as getImageDirDownloadPath.
            File f = MyApplication.instance.getExternalFilesDir("os_reader_book/");
            localFile = f.getAbsolutePath() + "/";
        } else {
            File f = MyApplication.instance.getDir("os_reader_book", Context.MODE_PRIVATE);
            localFile = f.getAbsolutePath() + "/";
        }
        return localFile;
    }
}
