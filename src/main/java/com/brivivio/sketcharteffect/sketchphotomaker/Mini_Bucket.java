package com.brivivio.sketcharteffect.sketchphotomaker;

/**
 * An image bucket (a photo folder) for MainActivity's action-bar list, with the path of one of its
 * photos as a sample.
 */
public class Mini_Bucket {
    private final String name;
    private final String samplePath;

    public Mini_Bucket(String name, String samplePath) {
        this.name = name;
        this.samplePath = samplePath;
    }

    public String getName() {
        return name;
    }

    /**
     * Gives the same name as getName.
     */
    public String getDisplayName() {
        return name;
    }
}
