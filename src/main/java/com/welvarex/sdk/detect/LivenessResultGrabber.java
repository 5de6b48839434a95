/*
 * Stores liveness results as files under the app's external files directory "action_liveness",
 * reached through LFv2Module.Mainactivity. Every method looks this path up again and writes to it:
 * the compressed liveness.lf, a liveness.txt record, the ids of the chosen frames, serialized
 * frames in an analysis subfolder, and PNG bitmaps; clearLivenessOnSD removes the whole tree.
 * addTask hands frames to a shared static pool as JournalTask jobs.
 */
package com.welvarex.sdk.detect;

import android.graphics.Bitmap;

import com.example.athree_LFv2.LFv2Module;
import com.welvarex.sdk.bean.LivenessFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LivenessResultGrabber {


    /**
     * Shared scratch copy of the directory path, overwritten by almost every method before use.
     */
    private static String livenessPath;

    /**
     * Ten fixed threads with a 256-slot queue; once the queue is full the oldest waiting task is
     * dropped to make room.
     */
    static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 100,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(256), new ThreadPoolExecutor.DiscardOldestPolicy());


    /**
     * Also refreshes livenessPath as a side effect.
     */
    public static String getVideoPath() {
        livenessPath = LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        return livenessPath + File.separator + "liveness_video.mp4";
    }


    public static String getLivenessPath() {
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        return livenessPath;
    }


    /**
     * Writes the ids of the selected frames to liveData_select.txt
     * @param saveFrames
     */
    public static void writeSelectFrame(ArrayList<LivenessFrame> saveFrames) {
        createFolder();
        if (saveFrames == null || saveFrames.size() <= 0){
            return;
        }

        // Example: frames with ids 6, 14 and 30 give "6,14,30".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < saveFrames.size(); i++) {
            sb.append(saveFrames.get(i).getId());
            if (i != saveFrames.size() - 1){
                sb.append(",");
            }
        }
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        FileUtils.writeTxtToFile(livenessPath, "liveData_select.txt", sb.toString());
    }

    /**
     * serialize each frame to a txt file in the analysis folder
     * @param dataResultVoArrayList
     */
    public static void saveLivenessAnalysis(ArrayList<LivenessFrame> dataResultVoArrayList) {
        if (dataResultVoArrayList == null || dataResultVoArrayList.size() == 0) return;

        createFolder();


        // save the frames
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        String dir = livenessPath + File.separator + "analysis";
        File folder = new File(dir);
        if (!folder.exists()) {
            //create directory
            folder.mkdirs();
        }
        for (int i = 0; i < dataResultVoArrayList.size(); i++) {
            LivenessFrame livenessFrame = dataResultVoArrayList.get(i);
            // Ids are zero-padded to two digits: id 7 gives liveData_07.txt, id 123 gives
            // liveData_123.txt; an existing file with the same id is overwritten.
            File myFile = new File(dir + File.separator + "liveData_" + String.format(Locale.CHINA, "%02d", livenessFrame.getId()) + ".txt");
            // Both streams close, also when the ObjectOutputStream cannot be made.
            try (FileOutputStream myFileOutPutStream = new FileOutputStream(myFile);
                 ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(myFileOutPutStream)) {
                // Uses Java serialization, so a frame that is not Serializable raises
                // NotSerializableException, an IOException that is printed and skipped.
                mObjectOutputStream.writeObject(livenessFrame);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent calls never write the same file at the same time.
     */
    public synchronized static void saveFrameToSD(LivenessFrame dataResultVo) {
        if (dataResultVo == null) {
            return;
        }
        createFolder();


        // save the frame
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        String dir = livenessPath + File.separator + "analysis";
        File folder = new File(dir);
        if (!folder.exists()) {
            //create new dir
            folder.mkdirs();
        }
        File myFile = new File(dir + File.separator + "liveData_" + String.format(Locale.CHINA, "%02d", dataResultVo.getId()) + ".txt");
        try (FileOutputStream myFileOutPutStream = new FileOutputStream(myFile);
             ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(myFileOutPutStream)) {
            mObjectOutputStream.writeObject(dataResultVo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void saveBitmap(Bitmap mBitmap,String bitName){
        if (mBitmap == null) return;

        File file = new File(bitName);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 90 has no effect.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * clear the liveness folder
     */
    public static void clearLivenessOnSD() {
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        deleteDirs(livenessPath);
    }

    /**
     * delete a file or a directory recursively
     *
     * @param filePath
     * @return  false fails , true succeed
     */

    private static boolean deleteDirs(String filePath) {
        // Walks depth-first, deleting children before their directory, because File.delete cannot
        // remove a non-empty directory.
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            try {
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean isSuccess = true;
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be read.
        if (files == null) {
            return false;
        }
        for (File f : files) {
            isSuccess = isSuccess && deleteDirs(f.getAbsolutePath());
        }
        boolean dirDel = true;
        try {
            dirDel = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isSuccess && dirDel;
    }


    /**
     * Returns the result of mkdirs only when the root had to be created; callers ignore the value.
     */
    private static boolean createFolder() {
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        File root = new File(livenessPath);
        if (!root.exists()) {
            return root.mkdirs();
        }
        return true;
    }


    public static void saveLivenessEncryptionData(byte[] data) {
        createFolder();
        livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
        // Truncates and replaces any liveness.lf from an earlier session.
        File file = new File(livenessPath + File.separator + "liveness.lf");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveLivenessRecordToFile(String content) {
        try {
            createFolder();
            livenessPath =LFv2Module.Mainactivity.getExternalFilesDir("action_liveness").getAbsolutePath();
            File file = new File(livenessPath + File.separator + "liveness.txt");
            // Existing content is replaced either way, because the stream below opens the file
            // without append.
            if (!file.createNewFile()) {
                System.out.println("File already exists");
            }
            try (FileOutputStream output = new FileOutputStream(file)) {
                // Encodes with the platform default charset.
                output.write(content.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * queue the frame on the executor as a JournalTask
     * @param dataResult
     */
    public static void addTask(LivenessFrame dataResult) {
        new JournalTask().executeOnExecutor(executor,dataResult);
    }


}
