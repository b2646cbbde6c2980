package com.dorravia.utils;

import anywheresoftware.b4a.BA;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@BA.Author("Example Author")
@BA.ShortName("RSCompress")
@BA.Version(1.0F)
public class Compressor {
    
    /**
     * ZIP_BUFFER_SIZE can be used to change the BufferSize in Bytes when zipping and unzipping Files.
     * 1MB ( 1,000,000 ) Bytes is default. 
     */
    
    public static int ZIP_BUFFER_SIZE = 1000000;
    

    /**
     *  Zips the given files in a new thread and raises the subs Event_progress,
     *  Event_finish and Event_error.
     * 
     * @param bpa Calling module
     * @param Event Prefix of the subs that will be called by this sub
     * @param files Paths of the files and folders to add
     * @param zipFile path of the zip file to create
     * @param CompressLevel Compression level 0-9, any other value uses level 8
     * @param UseTree true keeps the full paths, false stores only the file names
     */    
    
    public static void zip(final BA bpa, final String Event, final String[] files, final String zipFile, final int CompressLevel, final Boolean UseTree) {
        
        // The empty check runs on the caller's thread, so this error is raised before any thread
        // starts.
        if ( files == null || files.length < 1){
            if (bpa.subExists(Event+"_error")) {
                bpa.raiseEvent(bpa, Event+"_error", "File list is empty!");
            }
        } else {
            // All zipping runs on this thread, so every later event is raised from it.
            new Thread(new Runnable() {
                @Override
                public void run() {
            
                    //Buffer size provided by the user.

                        int BUFFER_SIZE = ZIP_BUFFER_SIZE;
                        BufferedInputStream origin = null;
                        ZipOutputStream out = null;

                        ZipEntry entry = null;

                        try{
                            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

                        } catch (Exception e) {
                            if (bpa.subExists(Event+"_error")) {
                                bpa.raiseEvent(bpa, Event+"_error", e.getMessage());
                            }
                            // If the zip file cannot be created, the thread ends without raising
                            // Event_finish.
                            return;
                        }

                        // Any level outside 0-9, such as -1 or 10, falls back to 8.
                        int C_level = 8;
                        
                        if (CompressLevel > -1 && CompressLevel < 10){
                            C_level = CompressLevel;
                        }
                        out.setLevel(C_level);

                        byte data[] = new byte[BUFFER_SIZE];

                        for (int i = 0; i < files.length; i++) {
                            
                            File TF = new File(files[i]);

                            if (TF.isFile() == true){
                            //Read the input files.
                                try{
                                    FileInputStream fi = new FileInputStream(files[i]);
                                    origin = new BufferedInputStream(fi, BUFFER_SIZE);

                                    if (!UseTree){
                                        // Keeps only the part after the last "/", so
                                        // "/sdcard/a/b.txt" becomes "b.txt". A path with no "/"
                                        // gives -1 + 1 = 0 and stays whole.
                                        entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/")+1));
                                    } else {
                                        entry = new ZipEntry(files[i]);
                                    }
                                    
                                    if (bpa.subExists(Event+"_progress")) {
                                        bpa.raiseEvent(this, Event+"_progress", entry.getName());
                                    }

                                    //Create a zip entry to maintain the original name of the file.
                                    out.putNextEntry(entry);
                                    int count;

                                    //Write file.
                                    while((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                                         out.write(data, 0, count);
                                    }
                                    origin.close();
                                


                                } catch (Exception e){
 
                                    // A failing file only raises Event_error, and the loop
                                    // continues with the remaining paths.
                                    if (bpa.subExists(Event+"_error")) {
                                        bpa.raiseEvent(bpa, Event+"_error", e.getMessage());
                                    }

                                }
                            } else {

                                try{
                                    
                                    if (UseTree){
                                        // Any path that is not a regular file, including one that
                                        // does not exist, lands here. Only an entry for the folder
                                        // itself is written, and the trailing "/" marks it as a
                                        // directory entry. Its contents are not walked. With
                                        // UseTree false, nothing is written.
                                        entry = new ZipEntry(TF.getParent()+"/"+TF.getName()+"/");
                                        out.putNextEntry(entry);
                                        if (bpa.subExists(Event+"_progress")) {
                                            bpa.raiseEvent(this, Event+"_progress", TF.getName());
                                        }
                                    }
                                    
                                } catch (Exception e){
                                    if (bpa.subExists(Event+"_error")) {
                                        bpa.raiseEvent(bpa, Event+"_error", e.getMessage());
                                    }

                                }                            
                            }
                        }
                        
                        //Compressed files are also closed streams.
                        try{
                            out.close();
                            if (origin != null) {
                                origin.close();
                            }
                        } catch (Exception e) {
                            if (bpa.subExists(Event+"_error")) {
                                bpa.raiseEvent(bpa, Event+"_error", e.getMessage());
                            } 
                        }

                        // Event_finish is raised even if some files raised Event_error, and only
                        // once the archive is closed, so a finish sub can read it.
                        if (bpa.subExists(Event+"_finish")) {
                            bpa.raiseEvent(bpa, Event+"_finish");
                        }
                }
            }).start();
        }
    }

    /**
     *  Use this function and the subs Event_progress, Event_finish and Event_error
     *  to build a threaded unzip system!
     * 
     * @param bpa Calling module
     * @param Event Prefix of the subs that will be called by this sub
     * @param zipFile path to zip file
     * @param UnzipPath Output path
     */
    
    public static void unzip(final BA bpa, final String Event, final String zipFile, final String UnzipPath) {
        
        File file = new File(zipFile);
                    
        if (!file.exists()) {
            if (bpa.subExists(Event+"_error")) {
                bpa.raiseEvent(bpa, Event+"_error", "file"+zipFile+" not found!");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
          
                Exception stored = null;
                int BUFFER_SIZE = ZIP_BUFFER_SIZE;
                byte[] buffer = new byte[BUFFER_SIZE];
                String location = UnzipPath;

                try {

                    // Entry names are appended directly, so the folder path must end in "/", or
                    // "out" plus "a.txt" would become "outa.txt".
                    if (!location.endsWith("/")) {
                        location += "/";
                    }
                    File f = new File(location);
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }

                    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
                    try {
                        ZipEntry ze = null;
                        while ((ze = zin.getNextEntry()) != null) {

                        String path = location + ze.getName();
                        
                        if (bpa.subExists(Event+"_progress")) {
                            bpa.raiseEvent(this, Event+"_progress", ze.getName());
                        }

                        File unzipFile = new File(path);

                        // Skip entries that would end up outside the output folder
                        if (!unzipFile.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
                            // Entries whose resolved path falls outside the output folder, such as
                            // "../x", are skipped without raising Event_error. The separator
                            // appended to the folder path keeps a sibling like "out2" from passing
                            // as inside "out".
                            continue;
                        }

                        // Directory entries only create folders, and nothing is written for them.
                        if (ze.isDirectory()) {
                            if(!unzipFile.isDirectory()) {
                                unzipFile.mkdirs();
                            }
                            continue;
                        } 

                        // Check for and create parent directories if they don't exist
                        File parentDir = unzipFile.getParentFile();
                        if ( null != parentDir ) {
                            if ( !parentDir.isDirectory() ) {
                                parentDir.mkdirs();
                            }
                        }

                        // Unzip the file
                        FileOutputStream out = new FileOutputStream(unzipFile, false);
                        // Append is false, so an existing file at this path is truncated and
                        // overwritten.
                        BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                        try {
                            int size = 0;
                            while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                                fout.write(buffer, 0, size);
                            }

                            // Closes the current entry so getNextEntry can move to the next one.
                            zin.closeEntry();
                        }
                        finally {
                            fout.flush();
                            fout.close();
                        }
                    }
             
                    if (bpa.subExists(Event+"_finish")) {
                        bpa.raiseEvent(bpa, Event+"_finish");
                    }
             
                } finally {
                    zin.close();
                }
                }
                catch (Exception e) {
                    // Any exception ends the whole unzip. Files already written stay on disk, and
                    // Event_finish is not raised.
                    stored = e;
                }
                finally {
                    if (stored != null) {
                        if (bpa.subExists(Event+"_error")) {
                            bpa.raiseEvent(bpa, Event+"_error", stored.getMessage());
                        }
                    }
                }
        }
        }).start();        
    }
}
