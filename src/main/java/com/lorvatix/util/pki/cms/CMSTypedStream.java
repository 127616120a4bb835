package com.lorvatix.util.pki.cms;

import com.lorvatix.util.pki.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A CMS content stream with its content type. drain reads the content to its end, as a
 * signature parser needs before the signers can be checked; the forms with a target keep the
 * content in a stream or a file.
 */
public class CMSTypedStream
{
    private static final int BUF_SIZ = 32 * 1024;

    private final String contentType;
    private final InputStream in;

    public CMSTypedStream(InputStream in)
    {
        this(PKCSObjectIdentifiers.data.getId(), in, BUF_SIZ);
    }

    public CMSTypedStream(String contentType, InputStream in)
    {
        this(contentType, in, BUF_SIZ);
    }

    public CMSTypedStream(String contentType, InputStream in, int bufSize)
    {
        this.contentType = contentType;
        this.in = new BufferedInputStream(in, bufSize);
    }

    public String getContentType()
    {
        return contentType;
    }

    public InputStream getContentStream()
    {
        return in;
    }

    public void drain() throws IOException
    {
        drain(new OutputStream()
        {
            public void write(int b)
            {
            }

            public void write(byte[] b, int off, int len)
            {
            }
        });
    }

    public void drain(OutputStream out) throws IOException
    {
        byte[] buf = new byte[BUF_SIZ];
        int len;
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        in.close();
    }

    public void drain(String fileName) throws IOException
    {
        OutputStream out = new FileOutputStream(fileName);
        try {
            drain(out);
        } finally {
            out.close();
        }
    }
}
