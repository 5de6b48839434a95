// Stand-in for TensorFlow Lite's Interpreter: its native runtime does not load on this JVM and the
// trained models can't be had. A run hands its inputs and outputs to the static Model that
// whoever plays the face in front of the camera sets; with none set the outputs stay zero (no face).
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public final class Interpreter {

    /**
     * Plays the three models. They are told apart by their outputs: the face detector has 4
     * (boxes, classes, scores, count), the pose model 2 (pose, landmarks), the eye model 1.
     */
    public interface Model {
        void run(Object[] inputs, Map<Integer, Object> outputs);
    }

    public static volatile Model model;

    public static class Options {
    }

    /**
     * Ignores the buffer and options, unlike TensorFlow Lite, which loads the model from them.
     */
    public Interpreter(ByteBuffer modelBuffer, Options options) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        Model current = model;
        if (current != null) {
            current.run(inputs, outputs);
        }
    }
}
