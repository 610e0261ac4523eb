package com.meldevo.oblafen.voicemail;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oblafen.voicemail.TransferListener;

/**
 * A file upload body that tells the listener how many bytes have gone out.
 */
class VoicemailServiceImpl$CountingFileEntity extends FileEntity {
    private final TransferListener listener;
    private final long total;

    VoicemailServiceImpl$CountingFileEntity(File file, String contentType, TransferListener listener) {
        super(file, contentType);
        this.listener = listener;
        this.total = file.length();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                listener.onTransferProgress(transferred, total);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.onTransferProgress(transferred, total);
            }
        });
    }
}
