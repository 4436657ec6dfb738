/*
 * Lazily created singleton whose fail and success calls each pass a fixed wav file name to the
 * private play method.
 */
package com.dx.ebillett.admittance;

import java.io.File;

public class AdmittanceSound {

    private static AdmittanceSound instance;

    private AdmittanceSound() {

    }

    public static AdmittanceSound getInstance() {
        if (instance == null) {
            instance = new AdmittanceSound();
        }
        return instance;
    }

    private void play(String file) {
        try {
            // Only the file reference is created; no audio is played
            new File(file);
        } catch (Exception e) {
            
        }
    }

    public void fail() {
        play("fail.wav");
    }

    public void success() {
        play("success.wav");
    }

}
