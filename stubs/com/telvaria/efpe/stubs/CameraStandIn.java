package com.telvaria.efpe.stubs;

import android.hardware.Camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera, a device: Robolectric's camera, whose takePicture hands out
 * no picture, but for the JPEG callback, which gets the bytes of the image file that the system
 * property efpe.camera.picture names.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    @RealObject
    private Camera fCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        try {
            jpeg.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty("efpe.camera.picture"))), fCamera);
        } catch (IOException e) {
            throw new IllegalStateException("No picture in efpe.camera.picture", e);
        }
    }
}
