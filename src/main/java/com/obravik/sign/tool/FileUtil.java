/*
 * Static helpers for whole-file writes and reads and for clearing cache folders under the external
 * storage root. writeFile creates missing parent directories, overwrites the file with content and
 * reports success as a Boolean. readFileByte returns null when the file is missing or unreadable.
 * The cleaners differ: the video and photo caches lose their files but keep their folder tree,
 * while the pdf cache folder is removed entirely.
 */
package com.obravik.sign.tool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static Boolean writeFile(String path,byte[] content) {
        Boolean rel = true;
        try {
            String[] array = path.split("/");

            String tempPath = "";
            // Parents are made one level at a time. For "/a/b/c.txt" the parts are "", "a", "b"
            // and "c.txt", giving "/", "/a/" and "/a/b/" in turn.
            for (int i = 0; i < array.length - 1; i++) {
                tempPath = tempPath + array[i] + "/";
                if (!new File(tempPath).exists()) {
                    new File(tempPath).mkdir();
                }
            }

            File finalfile = new File(path);
            if (!finalfile.exists()) {
                finalfile.createNewFile();
            }


            File file = new File(path);
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try {

                // Opening the stream truncates any existing content, so the file ends up holding
                // exactly content.
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);

                bos.write(content);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                rel = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while creating paths or writing turns the result into false instead of
            // propagating.
            rel = false;
        }
        return rel;
    }
    
    public static byte[] readFileByte(String str) {
        File f = new File(str);
        byte[] buffer = null;
        try {
            if(f.exists()){
                FileInputStream bi = new FileInputStream(f);
                // The buffer is sized from the file length cast to int, with a single read filling
                // it.
                buffer = new byte[(int) f.length()];
                bi.read(buffer);
                bi.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
    
    
    /**
     * 删除文件
     * @param file
     */
    public static void deletesingleFile(File file){
        try {
            // A missing file is ignored, and the result of delete is not checked.
            if(file.exists()){
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public static void deleteVideocacheFile(){
        File file = new File(SdTool.getSDPath()+"/zoomlioncache/video");
        deletecacheFile(file);
    }
    
    public static void deletephotocacheFile(){
        File file = new File(SdTool.getSDPath()+"/zoomlioncache/photo/");
        deletecacheFile(file);
    }
    
    public static void deletepdfcacheFile(){
        File file = new File(SdTool.getSDPath()+"/zoomlioncache/pdf");
        deleteDir(file);
    }
    
    /**
     * 根据file清空此文件夹
     */
    public static void deletecacheFile(File file){
        
        try {
            // Recursion removes files at every depth but leaves the directories themselves. A
            // non-directory argument, or an empty or unlistable folder, does nothing.
            if(file.isDirectory()){
                final File childFile[] = file.listFiles();
                if(childFile==null||childFile.length==0){
                    return;
                }
                for (File child : childFile) {
                    if(child.isFile()){
                        child.delete();
                    }else{
                        deletecacheFile(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }
    
  //删除文件夹和文件夹里面的文件  
    public static void deleteDir(final File dir) {  
        // Children are deleted before their folder because File.delete fails on a non-empty
        // directory. A path that does not exist skips the loop.
        if (dir.isFile()) {  
            dir.delete();  
            return;  
        }   
        if(dir.exists()){
            final File[] files = dir.listFiles();  
            for (final File file : files) {  
                deleteDir(file);  
            }  
        }
  
        dir.delete();  
    } 
}
