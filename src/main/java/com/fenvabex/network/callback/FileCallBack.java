package com.fenvabex.network.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Saves the response body as a file in the given folder, telling the progress as it goes.
 */
public abstract class FileCallBack extends BaseCallBack<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseResponse(ResponseBody body) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        long total = body.contentLength();
        long sum = 0;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                sum += length;
                onDownProgress(sum * 1.0f / total, total);
            }
        } finally {
            out.close();
            body.close();
        }
        return file;
    }

    /**
     * @param progress the share already saved, from 0 to 1
     * @param total    the body's length in bytes
     */
    public void onDownProgress(float progress, long total) {
    }
}
