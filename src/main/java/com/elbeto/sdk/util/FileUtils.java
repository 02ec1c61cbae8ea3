package com.elbeto.sdk.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

  /**
   * The stream is copied in 1 KB chunks. This either returns true or throws RuntimeException,
   * never false. ins is always closed.
   */
  public static boolean writeStreamToFile(String target, InputStream ins) {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(target);
      byte[] buf = new byte[1024];
      int len;
      while ((len = ins.read(buf)) != -1) {
        fos.write(buf, 0, len);
      }
      fos.flush();
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException("FileNotFoundException occurred. ", e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("IOException occurred. ", e);
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw new RuntimeException("IOException occurred. ", e);
      } finally {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
          throw new RuntimeException("IOException occurred. ", e);
        }
      }
    }
  }

  /**
   * Reads the whole stream as UTF-8 text and closes it.
   */
  public static String readStreamToString(InputStream ins) throws IOException {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int len;
      while ((len = ins.read(buf)) != -1) {
        bos.write(buf, 0, len);
      }
      return bos.toString("UTF-8");
    } finally {
      ins.close();
    }
  }

  public static boolean createDirs(String dirPath, boolean forceDelete) {
    boolean bRet = false;
    if (TextUtils.isEmpty(dirPath)) {
      return bRet;
    }
    String sep = File.separator;
    if (!dirPath.endsWith(sep)) {
      dirPath = dirPath + sep;
    }
    // The separator is appended and then cut off again, so "/x/y" and "/x/y/" both become "/x/y".
    dirPath = getParentPath(dirPath);
    if (TextUtils.isEmpty(dirPath)) {
      return bRet;
    }

    File dirFile = new File(dirPath);
    bRet = dirFile.exists();
    // When forceDelete is set, an existing directory is deleted and recreated empty. Otherwise, an
    // existing directory simply gives true.
    if (bRet) {
      if (forceDelete) {
        deleteFile(dirPath);
        bRet = dirFile.mkdirs();
      }
    } else {
      bRet = dirFile.mkdirs();
    }
    return bRet;
  }

  public static String getParentPath(String path) {
    if (TextUtils.isEmpty(path)) {
      return path;
    }
    int i = path.lastIndexOf(File.separator);
    // A path without a separator gives "".
    return (i == -1) ? "" : path.substring(0, i);
  }

  public static boolean isFile(String path) {
    boolean bRet = false;
    if (TextUtils.isEmpty(path)) {
      return bRet;
    }

    File file = new File(path);
    return file != null && file.exists() && file.isFile();
  }

  public static boolean isDirectory(String path) {
    boolean isDir = false;
    if (TextUtils.isEmpty(path)) {
      return isDir;
    }

    File file = new File(path);
    return file != null && file.exists() && file.isDirectory();
  }

  public static StringBuilder readFileToString(String path) {
    File file = new File(path);
    StringBuilder builder = new StringBuilder("");
    // This returns null when the path is not a regular file.
    if (!file.isFile()) {
      return null;
    }
    BufferedReader bf = null;
    try {
      bf = new BufferedReader(new FileReader(file));
      String nextLine;
      while ((nextLine = bf.readLine()) != null) {
        // Lines are joined with "\r\n". Leading empty lines are dropped, because no separator is
        // added while the builder is still empty.
        if (!builder.toString().equals("")) {
          builder.append("\r\n");
        }
        builder.append(nextLine);
      }
    } catch (IOException e) {
      throw new RuntimeException("IOException occurred. ", e);
    } finally {
      try {
        if (bf != null) {
          bf.close();
        }
      } catch (IOException e) {
        throw new RuntimeException("IOException occurred. ", e);
      }
    }
    return builder;
  }

  public static boolean deleteFile(String path) {
    // An empty path or a missing file counts as already deleted.
    if (TextUtils.isEmpty(path)) {
      return true;
    }

    File file = new File(path);
    if (!file.exists()) {
      return true;
    }
    if (file.isFile()) {
      return file.delete();
    }
    if (!file.isDirectory()) {
      return false;
    }
    // Failed child deletions are ignored. The result is that of the final directory delete.
    for (File f : file.listFiles()) {
      if (f.isFile()) {
        f.delete();
      } else if (f.isDirectory()) {
        deleteFile(f.getAbsolutePath());
      }
    }
    return file.delete();
  }

  public static boolean ensureDir(String path) {
    return createDirs(path, false);
  }

  public static boolean createFile(String filePath, boolean forceDelete) {
    boolean bRet = false;
    if (TextUtils.isEmpty(filePath)) {
      return bRet;
    }
    try {
      File file = new File(filePath);
      if (file.exists()) {
        if (forceDelete) {
          file.delete();
          file.createNewFile();
        }
      } else {
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
          parentFile.mkdirs();
        }
        file.createNewFile();
      }
      // This is true unless an exception is thrown, even if createNewFile returned false.
      bRet = true;
    } catch (Exception e) {
      e.printStackTrace();
      bRet = false;
    }
    return bRet;
  }
}
