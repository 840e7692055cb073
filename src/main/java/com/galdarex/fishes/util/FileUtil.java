/*
 * Static helpers for file paths, copying, deleting, listing, hashing, text I/O and zip extraction,
 * plus storage of an AnchorDetail as one encrypted, Java-serialized JSON blob. The methods share
 * no mutable state, only constants. Directory removal is recursive: clearDirectory empties a tree
 * and calls removeDirectory for each subfolder, which clears it again and deletes it. unzipFile
 * checks every entry with isInsideDirectory before it writes anything, builds the parent folders
 * through createFileWithParents, and deletes the archive only after every entry has been written.
 */
package com.galdarex.fishes.util;

import lib.log.core.Logger;

import com.google.gson.Gson;


import text.util.log.TtsLogger;
import app.prefs.DesCipher;

import text.util.chars.StringUtil;

import android.content.Context;
import android.util.Log;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * Tag passed to TtsLogger for the anchor-data and text-write errors; other methods log through
     * Log.d or Logger instead.
     */
    private static final String TAG = "Li";

    /** 日时格式 */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";

    /** 缓冲区大小 */
    private static final int BUFFER_SIZE = 1024 * 8;

    /**
     * 加密密钥
     */
    private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    /**
     * Cuts at the last dot anywhere in the string, so "a/b.txt" gives "a/b" and "dir.v1/file"
     * gives "dir"; null, empty or dot-free input comes back unchanged.
     */
    public static String removeExtension(String filepath) {
        if (filepath != null && filepath.length() > 0) {
            int lastDot = filepath.lastIndexOf('.');
            if ((lastDot > -1) && (lastDot < (filepath.length()))) {
                return filepath.substring(0, lastDot);
            }
        }
        return filepath;
    }

    /**
     * Reads with the platform default charset and appends lines with no separator, so a file
     * holding "a\nb" yields "ab"; a missing file or any exception during reading returns "".
     */
    public static String readTextFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }

        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);

            String line = "";
            StringBuffer buffer = new StringBuffer();
            //分行读取
            while ((line = buffreader.readLine()) != null) {
                buffer.append(line);
            }
            instream.close();
            return buffer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 1 when the path already exists (file or directory), 0 when mkdirs created it, and -1
     * when creation failed; prepareDirectory relies on the value 1.
     */
    public static int createDir(String directory) {
        int errorCode = 1;
        File d = new File(directory);
        if (!d.exists()) {
            if (!directory.endsWith(File.separator)) {
                directory += File.separator;
            }
            errorCode = -1;
            if (d.mkdirs()) {
                errorCode = 0;
            }
        }
        return errorCode;
    }

    /**
     * The path is plain concatenation, so dirPath must end with a separator; writeStreamToFile
     * leaves an existing target file as it is.
     */
    public static void copyRawResource(Context context, int resourceId, String fileName, String dirPath) {
        String fullFilePath = dirPath + fileName;
        InputStream in = context.getResources().openRawResource(resourceId);
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        writeStreamToFile(fullFilePath, in);
    }

    /**
     * Takes the text between the last "/" and the last dot: "/a/b.txt" gives "b" and "b.txt" gives
     * "b". It returns null when there is no dot or the dot lies before the last slash, as in
     * "a.b/c".
     */
    public static String getBaseName(String fileName) {
        int lastPathSeparator = fileName.lastIndexOf("/");
        int lastDot = fileName.lastIndexOf(".");

        if (lastPathSeparator != -1 && lastDot > lastPathSeparator) {
            return fileName.substring(lastPathSeparator + 1, lastDot);
        }

        if (lastPathSeparator == -1 && !fileName.contains("/") && lastDot != -1) {
            return fileName.substring(0, lastDot);
        }

        return null;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks; a missing path, a directory or any read
     * failure gives "".
     */
    public static String fileMd5(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // BigInteger drops leading zero digits, so a digest that starts with byte 0x0a is written
        // as "a..." and the result can be shorter than 32 hex characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * 拷贝文件夹
     *
     * @param src 源目录
     * @param des 目标目录
     */
    public static void copyDirectory(final String src, final String des) throws IOException {
        // The target tree is created first. src must be an existing directory for listFiles to
        // return an array. Files go through copyFile, which replaces existing targets, and
        // subdirectories recurse with the same layout.
        new File(des).mkdirs();
        File[] file = (new File(src)).listFiles();

        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                copyFile(file[i], new File(des + File.separator + file[i].getName()));
            }
            if (file[i].isDirectory()) {
                String srcDir = src + File.separator + file[i].getName();
                String destDir = des + File.separator + file[i].getName();
                copyDirectory(srcDir, destDir);
            }
        }
    }

    /**
     * Returns the text after the last dot, so "a.txt" gives "txt". When there is no dot, or the
     * dot is the last character as in "a.", the whole input is returned instead.
     */
    public static String getExtension(String filepath) {
        if (filepath != null && filepath.length() > 0) {
            int lastDot = filepath.lastIndexOf('.');
            if ((lastDot > -1) && (lastDot < (filepath.length() - 1))) {
                return filepath.substring(lastDot + 1);
            }
        }

        return filepath;
    }

    /**
     * Copies the source byte for byte and then adds 64 extra bytes at the end, so the target's MD5
     * differs from the source's. Both digests are logged. If the source is missing, nothing is
     * written.
     */
    public static void copyFileAndChangeMd5(String fileFromPath, String fileToPath) {
        Log.d("dddd", "copyFileAndChangeMd5: 修改前MD5 = " + fileMd5(new File(fileFromPath)));
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (new File(fileFromPath).exists()) {
                //创建InputStream
                inputStream = new FileInputStream(fileFromPath);
                //创建OutputStream
                fileOutputStream = new FileOutputStream(fileToPath);
                //创建bytes[]数组用于缓存读和写的数据
                byte bytes[] = new byte[BUFFER_SIZE];
                //表示当前读到的文件字节长度
                int currentByte = -1;
                //用inputStream.read()方法,将当前读到的字节存入bytes[]数组，将currentByte存当前读的字节长度
                while ((currentByte = inputStream.read(bytes)) != -1) {
                    //当当前读的字节长度不等于-1时，就用io流写入该数组中。currentByte表示当前读到的字节个数。
                    fileOutputStream.write(bytes, 0, currentByte);
                }
                //在文件末尾追加含时间戳的64字节以改变MD5
                bytes = new byte[64];
                // putLong writes the current millisecond time big-endian into the first 8 bytes
                // and the other 56 stay zero; array() returns all 64 bytes regardless of flip.
                ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                byteBuffer.putLong(System.currentTimeMillis());
                byteBuffer.flip();
                fileOutputStream.write(byteBuffer.array());
                //刷新缓存区
                fileOutputStream.flush();
            }
            // Runs even when the source was missing, in which case fileMd5 of an absent target
            // logs "".
            Log.d("dddd", "copyFileAndChangeMd5: 修改后MD5 = " + fileMd5(new File(fileToPath)));
        } catch (IOException each) {
            each.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException each) {
                each.printStackTrace();
            }


            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException each) {
                each.printStackTrace();
            }

        }
    }

    /**
     * A missing path gives 0; otherwise the value is File.length of the path.
     */
    public static long getFileSize(Context context, String path) {
        long size = 0;
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        size = file.length();
        return size;
    }

    /**
     * The target is deleted and recreated empty before the source is opened, so a missing source
     * leaves an empty target behind and throws FileNotFoundException.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {

        if (targetFile.exists()) {
            targetFile.delete();
        }

        targetFile.createNewFile();


        // 新建文件输入流并对它进行缓冲
        FileInputStream input = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(input);

        // 新建文件输出流并对它进行缓冲
        FileOutputStream output = new FileOutputStream(targetFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(output);

        // 缓冲数组
        byte[] b = new byte[1024 * 5];
        int len;
        while ((len = inBuff.read(b)) != -1) {
            outBuff.write(b, 0, len);
        }
        // 刷新此缓冲的输出流
        outBuff.flush();

        // 关闭流
        inBuff.close();
        input.close();
        outBuff.close();
        output.close();
    }

    /**
     * Copies one file; false when the source cannot be read or the target cannot be written.
     */
    public static boolean copy(String srcFilePath, String dstFilePath) {
        try {
            copyFile(new File(srcFilePath), new File(dstFilePath));
            return true;
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * A directory is emptied (it stays), a file is deleted; a missing path is left alone.
     */
    public static void clearPath(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            clearDirectory(path);
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Same copy as copy(), but an IOException is only printed and the caller gets no result.
     */
    public static void copyFileQuietly(String srcFilePath, String dstFilePath) {
        File srcFile = new File(srcFilePath);
        File targetFile = new File(dstFilePath);

        try {
            copyFile(srcFile, targetFile);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Returns only non-directory entries, depth first, with subfolder contents added where the
     * folder appears in File.list order; a root that is not a directory gives an empty list.
     */
    public static List<File> listFilesRecursive(String rootDir) throws FileNotFoundException, IOException {
        List<File> Flist = new ArrayList<File>();
        try {
            File file = new File(rootDir);
            if (file.isDirectory()) {
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    File readfile = new File(rootDir + File.separator + filelist[i]);
                    if (!readfile.isDirectory()) {
                        Flist.add(readfile);
                    } else if (readfile.isDirectory()) {
                        Flist.addAll(listFilesRecursive(rootDir + File.separator + filelist[i]));
                    }
                }
            }

        } catch (FileNotFoundException e) {
            System.out.println("readfile()   Exception:" + e.getMessage());
        }
        return Flist;
    }

    /**
     * Leaves path as an existing, empty directory: creates it when missing, else clears it.
     */
    public static void prepareDirectory(String path) {
        // createDir returns 1 only for an existing path, so a fresh directory is left as created
        // and an existing one is emptied; an existing regular file makes clearDirectory return
        // false and nothing changes.
        if (createDir(path) == 1) {
            clearDirectory(path);
        }
    }

    /**
     * Empties the directory but keeps it. The result is true only if at least one subdirectory was
     * found, so a folder holding only files returns false even after they are deleted. A missing
     * path, a non-directory or an unlistable directory also gives false.
     */
    public static boolean clearDirectory(String path) {
        boolean flag = false;
        //如果path不以文件分隔符结尾，自动添加文件分隔符
        File dir = new File(path);
        if (!dir.exists()) {//判断文件目录是否存在
            return flag;
        }
        if (!dir.isDirectory()) {
            return flag;
        }
        String[] tmp = dir.list();
        if (tmp == null) {
            return flag;
        }

        File tmpFile;
        for (int i = 0; i < tmp.length; i++) {
            if (path.endsWith(File.separator)) {
                tmpFile = new File(path + tmp[i]);
            } else {
                tmpFile = new File(path + File.separator + tmp[i]);
            }

            if (tmpFile.isFile()) {
                // Each file is renamed to its own path plus "temp" and the renamed file is
                // deleted; if the rename fails, the delete targets a nonexistent path and the
                // original file remains.
                String d = tmpFile.getPath() + "temp";
                File temp = new File(d);
                tmpFile.renameTo(temp);

                temp.delete();
            }

            if (tmpFile.isDirectory()) {
                // Subdirectory paths are joined with "/" while file paths use File.separator. The
                // folder is emptied first because File.delete in removeDirectory only removes
                // empty directories.
                String dir_path = path + "/" + tmp[i];
                clearDirectory(dir_path);//先删除文件夹里面的文件
                removeDirectory(dir_path);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Clears the tree, then renames the directory to path plus "temp" and deletes it. Exceptions
     * are printed, and a failed rename or delete is not reported.
     */
    public static void removeDirectory(String path) {

        try {
            clearDirectory(path);
            File tmpFile = new File(path);
            String d = tmpFile.getPath() + "temp";
            File temp = new File(d);
            tmpFile.renameTo(temp);

            temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * "/a/b.txt" gives "b.txt", a path without "/" is returned whole, and a trailing slash gives
     * "".
     */
    public static String getFileNameFromPath(String path) {
        int lastIndexStart = path.lastIndexOf("/");
        if (lastIndexStart >= 0) {
            return path.substring(lastIndexStart + 1, path.length());
        }
        return path;
    }

    /**
     * Expects the file written by saveAnchorDetail: one object cast to byte[], decrypted with
     * DesCipher and ENCRYPT_KEY's bytes, then decoded with the default charset. A missing file or
     * any exception, including a wrong object type, gives null.
     */
    public static String readAnchorData(String anchorDataPath) {
        File file = new File(anchorDataPath);
        String anchorData = null;
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                ObjectInputStream obs = new ObjectInputStream(in);
                StringBuffer buf = new StringBuffer();
                // The file holds one object, the encrypted JSON that saveAnchorDetail writes.
                buf.append(new String(DesCipher.decrypt((byte[]) obs.readObject(), ENCRYPT_KEY.getBytes())));

                in.close();
                obs.close();
                anchorData = buf.toString();
            } catch (Exception exception) {
                TtsLogger.error(TAG, "read anchor data fail: " + exception.getMessage());
                anchorData = null;
            }
        }
        return anchorData;
    }

    /**
     * Keeps the trailing slash: "/a/b.txt" gives "/a/". When the only slash is at index 0 ("/b")
     * or there is none ("b.txt"), the input is returned unchanged.
     */
    public static String getParentDir(String filePath) {
        if (filePath == null) {
            return null;
        }
        int edx = filePath.lastIndexOf('/');

        if (edx > 0) {
            return filePath.substring(0, edx + 1);
        }

        return filePath;
    }

    /**
     * anchorDataPath is appended to PathConfig.internalConfDirPath(), unlike readAnchorData which
     * takes a full path. The detail becomes JSON through Gson and is encrypted with ENCRYPT_KEY.
     * The resulting byte[] is written as a single serialized object, which is the layout
     * readAnchorData reads back.
     */
    private void saveAnchorDetail(AnchorDetail anchorDetail, String anchorDataPath) {

        try {
            File anchorData = new File(PathConfig.internalConfDirPath() + anchorDataPath);
            if (anchorData.exists()) {
                // Any earlier file is removed before the new FileOutputStream truncates and
                // rewrites the path.
                anchorData.delete();
            }

            FileOutputStream out = new FileOutputStream(PathConfig.internalConfDirPath() + anchorDataPath);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(DesCipher.encrypt(new Gson().toJson(anchorDetail).getBytes(),
                    ENCRYPT_KEY.getBytes()));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            TtsLogger.error(TAG, "Write anchor data fail: " + e.getMessage());
        }
    }

    /**
     * Null gives false; directories count as existing too.
     */
    public static boolean fileExists(String filepath) {
        if (filepath == null) {
            return false;
        }

        File file = new File(filepath);
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Only a regular source file is moved, and an existing target file is deleted first so the
     * rename can take its place. The method returns nothing, so callers cannot tell whether the
     * rename succeeded, and a directory at the target is not removed.
     */
    public static void moveFile(String filepathFrom, String filepathTo) {
        File fromFile = new File(filepathFrom);

        if (!fromFile.exists() || !fromFile.isFile()) {
            return;
        }

        File destFile = new File(filepathTo);
        if (destFile.exists() && destFile.isFile()) {
            destFile.delete();
        }

        fromFile.renameTo(destFile);
    }

    /**
     * Creates outDir when missing and returns false if that fails. The asset is then streamed into
     * outDir under the same relative name, overwriting any earlier copy. True means the whole
     * stream was copied; an IOException, including one from a missing parent folder for a nested
     * asset name, gives false.
     */
    public static boolean copyAssetFile(Context context, String outDir, String assetFile) {
        File fileDir = new File(outDir);
        if (!fileDir.exists()) {
            boolean ok = fileDir.mkdirs();
            if (!ok) {
                return false;
            }
        }

        try {
            //获取assets目录下文件的输入流
            InputStream open = context.getAssets().open(assetFile);
            //新建一个文件用来存储拷贝的文件
            File file = new File(fileDir, assetFile);
            //新建一个文件输出流实例
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            //将输入流写出到输出流中
            while (-1 != (len = open.read(buffer))) {
                fos.write(buffer, 0, len);
            }
            open.close();
            //将缓存区数据写出到文件
            fos.flush();
            fos.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves the name against PathConfig.internalConfDirPath() in the same way as
     * saveAnchorDetail; a missing file does nothing and read errors go to TtsLogger.
     */
    public static void loadAnchorData(String anchorDataPath) {
        AnchorDetail anchorDetail = new AnchorDetail();
        File file = new File(PathConfig.internalConfDirPath() + anchorDataPath);
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                ObjectInputStream obs = new ObjectInputStream(in);
                StringBuffer buf = new StringBuffer();
                byte[] bytArray = new byte[1024 * 5];
                while ((obs.read(bytArray)) != -1) {
                    buf.append(bytArray.toString());
                }

                in.close();
                obs.close();
            } catch (Exception exception) {
                TtsLogger.error(TAG, "read anchor data fail: " + exception.getMessage());
            }
        }
    }

    /**
     * A missing file has lastModified 0, so it formats as the epoch in the device's local time
     * zone, for example 1970/01/01 00:00:00 on UTC.
     */
    public static String getLastModifiedTime(final String fileName) {
        File file = new File(fileName);
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * Only builds the path in the app's internal files directory; the file is not created.
     */
    public static File getPicFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * Writes only when the target does not exist yet; in that case nothing is read and the input
     * stream is left open for the caller. Otherwise the stream is copied to the end and closed.
     */
    public static void writeStreamToFile(String filepath, InputStream inputStream) {
        File file = new File(filepath);
        if (!file.exists()) {
            FileOutputStream fosOutputStream;
            try {
                fosOutputStream = new FileOutputStream(file);
                // The buffer size comes from available(), at least 1024 bytes. That value only
                // estimates what can be read without blocking, so the loop keeps reading until -1.
                byte[] bfBuffer = new byte[Math.max(1024, inputStream.available())];
                int byteNum = 0;
                while ((byteNum = inputStream.read(bfBuffer)) != -1) {
                    fosOutputStream.write(bfBuffer, 0, byteNum);
                }
                fosOutputStream.flush();
                fosOutputStream.close();
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only when CommonUtils.hasPermission reports MANAGE_EXTERNAL_STORAGE for the
     * application; without it the call does nothing. Text is encoded with the default charset and
     * either appended or written over the old content.
     */
    public static void writeTextToFile(String filepath, String text, boolean append) {
        if (CommonUtils.hasPermission(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            try {
                File file = new File(filepath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(filepath, append);
                out.write(text.getBytes());
                out.close();
            } catch (Exception e) {
                TtsLogger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * The same write as writeTextToFile, without the permission check. Creating the file fails if
     * its parent directory is missing, and that error is only logged.
     */
    public static void writeStringToFile(String filepath, String text, boolean append) {
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(filepath, append);
            out.write(text.getBytes());
            out.close();
        } catch (Exception e) {
            TtsLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Decodes as UTF-8 and joins lines without separators. A missing or unreadable file yields
     * whatever was read before the failure, which is "" when the file could not be opened.
     */
    public static String readFileContent(String fileName) {
        StringBuilder sb=new StringBuilder();
        try {
            File file = new File(fileName);
            InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader br=new BufferedReader(read);
            String line;
            while ((line=br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * True only for an existing regular file; null and directories give false.
     */
    public static boolean isValidFile(String filepath) {
        if (null == filepath) {
            Logger.log("path = 1111111");
            return false;
        }

        File file = new File(filepath);
        if (!file.exists() || !file.isFile()) {
            Logger.log("path = 222222222");
            return false;
        }

        return true;
    }

    /**
     * An empty path as judged by StringUtil.isEmptyText, or a missing file, gives false.
     */
    public static boolean deleteFile(String filepath) {
        Logger.log("del " + filepath);
        if (StringUtil.isEmptyText(filepath)) {
            return false;
        }

        File file = new File(filepath);

        if (!file.exists()) {
            return false;
        }

        // The result of delete is ignored, so true means only that the file existed when checked.
        file.delete();
        return true;
    }

    /**
     * 解压缩zip压缩包，成功后删除压缩包
     */
    public static boolean unzipFile(String zipFilepath, String directory) {
        // A missing archive or one that ZipFile cannot open gives false before any entry is read.
        ZipFile zipFile;
        try {
            if (!new File(zipFilepath).exists()) {
                return false;
            }

            zipFile = new ZipFile(zipFilepath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }

        Enumeration<?> emu = zipFile.entries();
        int BUFF_SIZE = 1024;
        byte[] buffer = new byte[BUFF_SIZE];
        // 循环读取每一个待解压文件
        while (emu.hasMoreElements()) {
            // 待解压文件条目
            ZipEntry entry = (ZipEntry) emu.nextElement();

            if (entry.isDirectory()) {
                // Assume directories are stored parents first then
                // children
                String name = new File(directory, entry.getName()).getPath();
                name.trim();
                File file = new File(name);
                // Canonical resolution catches names such as "../x" that would leave the target,
                // and the whole extraction stops and returns false at that entry.
                if (!isInsideDirectory(directory, file)) {
                    closeZipQuietly(zipFile);
                    return false;
                }
                file.mkdir();
            } else {
                // Backslashes become "/" for the check, matching how createFileWithParents splits
                // the name.
                if (!isInsideDirectory(directory, new File(directory, entry.getName().replace("\\", "/")))) {
                    closeZipQuietly(zipFile);
                    return false;
                }
                // 在输出目录中创建待解压条目对应的目录结构
                File file = createFileWithParents(directory, entry.getName());

                // A failure to open or copy one entry returns false and keeps the archive; files
                // already extracted stay in place.
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;

                try {
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    return false;
                }

                try {
                    bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    /* 读取待解压条目并写入到目标文件中 */
                    int count;
                    // 每次读取BUFF_SIZE个字节到缓冲区中
                    while ((count = bis.read(buffer, 0, BUFF_SIZE)) != -1) {
                        bos.write(buffer, 0, count);
                    }

                    // 关闭流
                    bis.close();
                    bos.close();
                } catch (IOException ioe) {
                    return false;
                }
            }
        }

        // The archive is deleted only after every entry was written and the zip closed without
        // error.
        try {
            zipFile.close();

            FileUtil.deleteFile(zipFilepath);
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator-terminated
     * prefix stops "/data/out" from matching "/data/outside". The base directory itself also
     * counts as inside. A canonicalisation error gives false.
     */
    private static boolean isInsideDirectory(String directory, File file) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Used on the early-return paths of unzipFile; a close error is only printed.
     */
    private static void closeZipQuietly(ZipFile zipFile) {
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * "a\\b/c.txt" becomes "a/b/c.txt" and splits into [a, b, c.txt]; directory/a/b is created if
     * missing and directory/a/b/c.txt is returned. The file itself is never created.
     */
    public static File createFileWithParents(String directory, String fullFileName) {
        String name = fullFileName.replace("\\", "/");
        // split drops trailing empty strings, so "a/" yields one segment and returns directory/a
        // with no folders created.
        String[] seg = name.split("/");
        int dirSegment = seg.length - 1;
        File dirFile = new File(directory);
        if (seg.length > 1) {
            for (int idx = 0; idx < dirSegment; ++idx) {
                String dirName = seg[idx];
                dirFile = new File(dirFile, dirName);
            }

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            String fileName = seg[seg.length - 1];

            return new File(dirFile, fileName);
        } else {
            return new File(dirFile, name);
        }
    }
}
