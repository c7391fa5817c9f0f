// Stand-in for TensorFlow's Android inference interface (its served build carries only
// Android-built native code). It opens the model asset as the real one does, failing the same way
// when it is missing, and runs no graph: the output node gives back what was fed.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.IOException;

public class TensorFlowInferenceInterface {
    private static final String ASSET_FILE_PREFIX = "file:///android_asset/";

    private float[] fed;
    private float[] output;

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        String asset = model.startsWith(ASSET_FILE_PREFIX) ? model.substring(ASSET_FILE_PREFIX.length()) : model;
        try {
            assetManager.open(asset).close();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
    }

    public void feed(String inputName, float[] src, long... dims) {
        fed = src.clone();
    }

    public void run(String[] outputNames, boolean enableStats) {
        output = fed;
    }

    public void fetch(String outputName, float[] dst) {
        System.arraycopy(output, 0, dst, 0, dst.length);
    }

    public void close() {
        fed = output = null;
    }
}
