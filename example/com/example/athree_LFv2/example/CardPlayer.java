package com.example.athree_LFv2.example;

import cn.welvarex.idcard.LFIDCard;

import com.welvarex.idcard.IDCardActivity;

import java.util.Arrays;

/**
 * Holds an ID card in front of the back camera: the NV21 frames that show it, and the fields
 * that the scanner reads off it (no recognition engine runs here).
 */
public class CardPlayer {
    /**
     * The front holds a number and no authority or validity, so hold() scans it in mode 1.
     */
    public static final LFIDCard FRONT = new LFIDCard("张三", "男", "汉", "1990-01-01",
            "北京市东城区东华门街道1号", "110101199001011234", null, null);
    public static final LFIDCard BACK = new LFIDCard(null, null, null, null, null, null,
            "北京市公安局东城分局", "2015.01.01-2035.01.01");

    /** Holds the card; the scanner reads it only when scanning for that side. */
    public static void hold(LFIDCard card) {
        // A card with a number answers recognize mode 1 and one without answers mode 0; any other
        // mode gets null.
        int side = card.getNumber() != null ? 1 : 0;
        IDCardActivity.recognizer = (image, recognizeMode) -> recognizeMode == side ? card : null;
    }

    /** A light card with a darker photo on a dark background. */
    public static byte[] frame() {
        int width = FacePlayer.WIDTH;
        int height = FacePlayer.HEIGHT;
        // NV21 is the luma plane plus half as many bytes of chroma: 640 x 480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A 512 x 324 card with 64 pixels of border on each side and 78 above and below,
                // so it is centred in 640 x 480.
                boolean card = x >= 64 && x < 576 && y >= 78 && y < 402;
                boolean photo = x >= 380 && x < 530 && y >= 110 && y < 320;
                nv21[y * width + x] = (byte) (photo ? 90 : card ? 210 : 30);
            }
        }
        // Chroma 128 is neutral, so the frame is pure grey.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }
}
