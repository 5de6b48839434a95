/*
 * compress writes each frame that has an image as an entry named id_motion.jpg, then adds the
 * video file under its own name, all into an in-memory zip returned as bytes.
 */
package com.welvarex.sdk.compress;

import com.welvarex.sdk.bean.LivenessFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the kept frames of a session, and its video where one was recorded, into one zip.
 */
public class DataCompressor {

    public byte[] compress(List<LivenessFrame> frames, String videoPath) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try-with-resources closes the zip, writing its central directory, before toByteArray
        // reads the buffer; reading it earlier would give an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (LivenessFrame frame : frames) {
                // Null frames and frames without an image are skipped.
                if (frame == null || frame.getImage() == null) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(frame.getId() + "_" + frame.getMotion() + ".jpg"));
                zip.write(frame.getImage());
                zip.closeEntry();
            }
            // A null path, a missing file or a directory adds no video entry.
            File video = videoPath == null ? null : new File(videoPath);
            if (video != null && video.isFile()) {
                zip.putNextEntry(new ZipEntry(video.getName()));
                try (InputStream in = new FileInputStream(video)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }
}
