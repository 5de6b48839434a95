package com.welvarex.sdk.detect;

import java.util.ArrayList;

/**
 * Keeps the face coordinates of the latest frames and measures how fast the face moves.
 */
public class FaceCoordinateUtils {
    private static final int MAX_SIZE = 10;
    /**
     * Static and shared by every caller and session; each access locks the class.
     */
    private static final ArrayList<FaceCoordinateData> sCoordinates = new ArrayList<>();

    /**
     * Ids grow within a session, so stored entries whose id is not below the new one belong to
     * an earlier session and are dropped.
     */
    public static synchronized void addFaceCoordinate(FaceCoordinateData data) {
        // Walks backwards so a removal does not shift entries still to be visited.
        for (int i = sCoordinates.size() - 1; i >= 0; i--) {
            if (sCoordinates.get(i).id >= data.id) {
                sCoordinates.remove(i);
            }
        }
        sCoordinates.add(data);
        // At most 10 entries are kept. Index 0 holds the lowest id, since the purge above keeps
        // ids rising.
        if (sCoordinates.size() > MAX_SIZE) {
            sCoordinates.remove(0);
        }
    }

    /**
     * The mean distance that the landmark points (list entries from 4 on, as x, y pairs) moved
     * between frame id and the latest earlier frame; 0 when either is missing.
     */
    public static synchronized double calcFaceSpeed(int id) {
        FaceCoordinateData current = null;
        FaceCoordinateData previous = null;
        for (FaceCoordinateData data : sCoordinates) {
            if (data.id == id) {
                current = data;
            } else if (data.id < id && (previous == null || data.id > previous.id)) {
                previous = data;
            }
        }
        if (current == null || previous == null) {
            return 0;
        }
        // Only points present in both lists count. With fewer than 6 entries no pair is compared,
        // and the result is 0.
        int size = Math.min(current.faceCoordinates.size(), previous.faceCoordinates.size());
        double sum = 0;
        int count = 0;
        for (int i = 4; i + 1 < size; i += 2) {
            double dx = current.faceCoordinates.get(i) - previous.faceCoordinates.get(i);
            double dy = current.faceCoordinates.get(i + 1) - previous.faceCoordinates.get(i + 1);
            // Distance per frame pair, not per unit of time; the time field plays no part. A move
            // of dx 3, dy 4 adds 5.
            sum += Math.sqrt(dx * dx + dy * dy);
            count++;
        }
        return count == 0 ? 0 : sum / count;
    }
}
