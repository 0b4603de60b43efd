package com.fenmevo.wisdomseal.testing;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The phone's PdfRenderer for Robolectric, whose own cannot open a file on SDK 35 (its
 * ParcelFileDescriptor.detachFd is missing): opens a file that starts like a PDF, as one page, and
 * refuses any other file as the real one does.
 */
@Implements(PdfRenderer.class)
public class PhonePdfRenderer {
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] head = new byte[5];
        int n = new FileInputStream(input.getFileDescriptor()).read(head);
        if (n != 5 || !"%PDF-".equals(new String(head, "US-ASCII"))) {
            throw new IOException("file not in PDF format or corrupted");
        }
    }

    @Implementation
    protected int getPageCount() {
        return 1;
    }

    @Implementation
    protected void close() {
    }
}
