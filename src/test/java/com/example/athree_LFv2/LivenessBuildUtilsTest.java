/*
 * Checks, under Robolectric, how LivenessBuildUtils turns values in the "lf_sp_liveness" shared
 * preferences into a liveness builder and a video type. Each test builds through one helper,
 * changes the stored values with commit() and builds again, so every assertion sees what the edits
 * before it left behind. The first test covers the motion sequence and its random order; the
 * second covers complexity, output type and video type, including values that match nothing.
 */
package com.example.athree_LFv2;

import static com.welvarex.ui.enums.LFLivenessMotion.BLINK;
import static com.welvarex.ui.enums.LFLivenessMotion.NOD_HEAD;
import static com.welvarex.ui.enums.LFLivenessMotion.OPEN_MOUTH;
import static com.welvarex.ui.enums.LFLivenessMotion.SHAKE_HEAD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvarex.ui.LFLivenessBuilder;
import com.welvarex.ui.enums.LFLivenessComplexity;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.enums.LFLivenessOutputType;
import com.welvarex.ui.enums.VideoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivenessBuildUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the utility reads, so an edit committed here steers the next
     * build() and getVideoType().
     */
    private final SharedPreferences settings = context.getSharedPreferences("lf_sp_liveness", Context.MODE_PRIVATE);

    private LFLivenessBuilder build() {
        return LivenessBuildUtils.getSettingBuilder(context, "url", "token");
    }

    @Test
    public void theMotionSequenceIsParsedOrShuffled() {
        // With nothing stored, the builder is expected to give BLINK then OPEN_MOUTH and to write
        // that default back as the text "BLINK MOUTH".
        assertEquals(Arrays.asList(BLINK, OPEN_MOUTH), build().getMotionList());
        assertEquals("BLINK MOUTH", settings.getString("lf_action_sequence", ""));

        // The text is split on spaces: the double space and the unknown "FOO" are dropped, and
        // YAW, NOD, BLINK and MOUTH map in their stored order to SHAKE_HEAD, NOD_HEAD, BLINK and
        // OPEN_MOUTH.
        settings.edit().putString("lf_action_sequence", "YAW  FOO NOD BLINK MOUTH").commit();
        assertEquals(Arrays.asList(SHAKE_HEAD, NOD_HEAD, BLINK, OPEN_MOUTH), build().getMotionList());

        // With random order on, each build must keep the same four motions. If all 24 orders were
        // equally likely, 40 builds would all agree only with chance 24^-39.
        settings.edit().putBoolean("lf_use_random_sequence", true).commit();
        HashSet<List<LFLivenessMotion>> orders = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            ArrayList<LFLivenessMotion> motions = build().getMotionList();
            assertEquals(new HashSet<>(Arrays.asList(SHAKE_HEAD, NOD_HEAD, BLINK, OPEN_MOUTH)), new HashSet<>(motions));
            assertEquals(4, motions.size());
            orders.add(motions);
        }
        assertTrue(orders.size() > 1);
    }

    @Test
    public void complexityOutputAndVideoTypeFollowTheStoredValues() {
        // With nothing stored, the defaults are NORMAL, SINGLE_IMAGE and VideoType.LOW. The output
        // type is read by reflection from the builder's mOutputType field.
        LFLivenessBuilder defaults = build();
        assertEquals(LFLivenessComplexity.NORMAL, defaults.getComplexity());
        assertEquals(LFLivenessOutputType.SINGLE_IMAGE, ReflectionHelpers.getField(defaults, "mOutputType"));
        assertEquals(VideoType.LOW, LivenessBuildUtils.getVideoType());

        // "hell" maps to HELL, "multiImg" to MULTI_IMAGE and the int 2 to VideoType.HIGH.
        settings.edit().putString("lf_detect_complexity", "hell").putString("lf_output_type", "multiImg")
                .putInt("lf_video_type", 2).commit();
        LFLivenessBuilder stored = build();
        assertEquals(LFLivenessComplexity.HELL, stored.getComplexity());
        assertEquals(LFLivenessOutputType.MULTI_IMAGE, ReflectionHelpers.getField(stored, "mOutputType"));
        assertEquals(VideoType.HIGH, LivenessBuildUtils.getVideoType());

        // "easy" maps to EASY, "other" matches no output type and falls back to SINGLE_IMAGE, and
        // 0 gives VideoType.NO.
        settings.edit().putString("lf_detect_complexity", "easy").putString("lf_output_type", "other")
                .putInt("lf_video_type", 0).commit();
        LFLivenessBuilder easy = build();
        assertEquals(LFLivenessComplexity.EASY, easy.getComplexity());
        assertEquals(LFLivenessOutputType.SINGLE_IMAGE, ReflectionHelpers.getField(easy, "mOutputType"));
        assertEquals(VideoType.NO, LivenessBuildUtils.getVideoType());

        // An unknown complexity falls back to NORMAL and the out-of-range 7 to LOW. The output
        // type is left at "other" from the step before.
        settings.edit().putString("lf_detect_complexity", "unknown").putInt("lf_video_type", 7).commit();
        assertEquals(LFLivenessComplexity.NORMAL, build().getComplexity());
        assertEquals(VideoType.LOW, LivenessBuildUtils.getVideoType());
    }
}
