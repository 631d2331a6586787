package com.jalralor.snacks.fragment;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The host's part of showing a picked photo: Robolectric's legacy-graphics ImageDecoder has no
 * file-descriptor source for the Android 14+ signature that ImageView.setImageURI takes for a
 * file URI (on a device the framework decodes it natively). This decodes the file's bytes the way
 * its byte-array source does.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    /**
     * Only API 34 and above have this signature, so older levels keep Robolectric's own behaviour.
     */
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // not closed here: the descriptor belongs to the decoder's asset file descriptor
        byte[] bytes = readAll(new FileInputStream(fd));
        // Decodes the whole file, from offset 0 to its length.
        return ImageDecoder_nCreateByteArray(bytes, 0, bytes.length, src);
    }

    private static byte[] readAll(FileInputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at the first read that returns 0 or less; read returns -1 at end of file.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
