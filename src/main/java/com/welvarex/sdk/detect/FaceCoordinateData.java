package com.welvarex.sdk.detect;

import java.util.ArrayList;

/**
 * The face box and landmark points of one frame (scaled by 500), for the face speed.
 */
public class FaceCoordinateData {
    public int id;
    /**
     * Entries 0..3 are the box; from 4 on come x, y pairs, as calcFaceSpeed reads them. The list
     * is kept as given.
     */
    public ArrayList<Integer> faceCoordinates;
    public long time;

    public FaceCoordinateData(int id, ArrayList<Integer> faceCoordinates, long time) {
        this.id = id;
        this.faceCoordinates = faceCoordinates;
        this.time = time;
    }
}
