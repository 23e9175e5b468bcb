/*
 * Loads a native library, falling back to unpacking the .so from the app's own APK when
 * System.loadLibrary cannot find it. The copy is written under its bare file name to the files
 * directory and loaded by absolute path. If that fails, the same is tried in the external cache
 * directory. UnzipUtil reads the APK as a ZIP archive and also offers a full-archive unzip.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SNSNativeLibLoader {
    public static final String TAG = "SNSNativeLibLoader";	

    /**
     * 加载native库的流程:
     * 1) 调用System.loadLibrary传入moduleName
     * 2) 如果上述调用失败, 删除"files"目录里面可能存在的fileName, 从APK中解出lib/armeabi/fileName到"files"目录并加载
     * 3) 如果仍然失败, 在外部缓存目录重复上述过程; 都失败则抛出NullPointerException
     */

    public static void initNativeLib(Context context, String moduleName, String fileName)
    {
        // Stays false only when both fallbacks end in a caught IOException. The caller then gets a
        // NullPointerException instead of the original link error.
        boolean libOK = false;
        try
        {
            System.loadLibrary(moduleName);
            libOK = true;
        }
        catch (UnsatisfiedLinkError ex)
        {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String localPath = context.getFilesDir().toString();

            try
            {
                String soPath = localPath + File.separator + fileName;
                File f = new File(soPath);
                // Any older copy is removed first, so if the entry is not found, an earlier file
                // is not loaded instead. Deleting a file that does not exist just returns false.
                f.delete();

                // sourceDir is the path of the installed APK, so the entry is read straight from
                // the package.
                UnzipUtil.extractFile(appInfo.sourceDir, "lib/armeabi/" + fileName, localPath);

                System.load(soPath);
                libOK = true;

            }
            catch (IOException | UnsatisfiedLinkError iex)
            {
                //if fail to load the library from "files" directory, try "cache" directory
                localPath = context.getExternalCacheDir().toString();
                // Only IOException is caught for this second attempt, so a link error from the
                // cache copy reaches the caller directly.
                try
                {
                    String soPath = localPath  + File.separator+ fileName;
                    File f = new File(soPath);
                    f.delete();

                    UnzipUtil.extractFile(appInfo.sourceDir, "lib/armeabi/" + fileName, localPath);

                    System.load(soPath);
                    libOK = true;

                }
                catch (IOException iiex)
                {
                    Log.e(TAG, "Exception in InstallInfo.init(): " + iiex);
                    iiex.printStackTrace();
                    libOK = false;


                }
            }

        }
        if ( ! libOK )
        {
            throw new NullPointerException ();
        }

    }


    /**
     *  解压zip包,
     *
     */
    public static class UnzipUtil
    {
        /**
         * Bytes copied per read while extracting an entry.
         */
        private static final int BUFFER_SIZE = 4096;

        /**
         *  unzip file with zipFile path, destination path
         * @param zipFilePath
         * path of zip file
         * @param destDirPath
         * path of destination directory
         * @throws IOException
         */
        public static void unzip(String zipFilePath, String destDirPath) throws IOException
        {
            // mkdir creates only the last directory level, so the parent of destDirPath must
            // already exist.
            File fileDir = new File(destDirPath);
            if (!fileDir.exists())
            {
                fileDir.mkdir();
            }
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
                    zipFilePath));
            ZipEntry entry = zipIn.getNextEntry();

            // iterates over entries in the zip file
            while (entry != null)
            {
                // Entry names are appended as stored. A file entry's folders must already exist or
                // appear earlier as directory entries, because only those entries create folders.
                String filePath = destDirPath + File.separator  + entry.getName();
                if (!entry.isDirectory())
                {
                    // if the entry is a file, extracts it
                    extractFile(zipIn, filePath);
                }
                else
                {
                    File dir = new File(filePath);
                    dir.mkdir();
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
            zipIn.close();
        }


        /**
         * extract a single entry of a zipfile with zip path, entry path, destination path
         * @param zipFilePath
         * @param entryPath
         * @param destDirPath
         * @throws IOException
         */
        public static void extractFile(String zipFilePath, String entryPath, String destDirPath) throws IOException
        {
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
                    zipFilePath));
            ZipEntry entry = zipIn.getNextEntry();

            // iterates over entries in the zip file
            while (entry != null)
            {

                // Matches entryPath exactly against the stored name, writes only the first match,
                // and keeps its last path segment, so lib/armeabi/libx.so becomes
                // destDirPath/libx.so. If nothing matches, no file is written and no error is
                // raised.
                if (!entry.isDirectory() && entryPath.equals(entry.getName()))
                {
                    String fileName = entry.getName();
                    int pos = fileName.lastIndexOf(File.separator);
                    if ( pos > -1 )
                    {
                        fileName = fileName.substring(pos + 1, fileName.length());
                    }

                    // uncompress the entry file
                    String filePath = destDirPath + File.separator + fileName;
                    extractFile(zipIn, filePath);
                    break;
                }

                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
            zipIn.close();

        }

        /**
         * Copies the rest of the current entry, since ZipInputStream.read returns -1 at the end of
         * the entry, not the archive. An existing file at filePath is overwritten.
         */
        private static void extractFile(ZipInputStream zipIn, String filePath)
                throws IOException
        {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(filePath));
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = zipIn.read(bytesIn)) != -1)
            {
                bos.write(bytesIn, 0, read);
            }
            bos.close();
        }
    }


}
