/*
 * Builds a POST whose body is multipart/form-data: getBody asks the subclass's getByteData for
 * named parts and frames each one with a boundary, and getBodyContentType sends that same boundary
 * so the server can split the parts. The answer goes through IDRequest's JSON path into clazz and
 * then to the listener.
 */
package com.android.volley;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST sending the parts of getByteData as multipart/form-data; the JSON answer is read into
 * clazz.
 */
public abstract class IDMultipartRequest<T> extends IDRequest<T> {

    /**
     * Fixed once for each request object, so the header and the body use the same text; for
     * example, 12345 millis gives "--valdalia-12345" before each part and "--valdalia-12345--" at
     * the end.
     */
    private final String boundary = "valdalia-" + System.currentTimeMillis();

    public IDMultipartRequest(String url, Class<T> clazz, HashMap<String, String> headers, ResponseListener<T> listener) {
        // The null body map is never sent, because getBody here replaces IDRequest's JSON body.
        super(Type.JSON, Type.JSON, Method.POST, clazz, url, headers, null, listener);
    }

    /**
     * The parts to send, by part name.
     */
    protected abstract Map<String, DataPart> getByteData() throws AuthFailureError;

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, DataPart> parts = getByteData();
        if (parts != null) {
            for (Map.Entry<String, DataPart> part : parts.entrySet()) {
                DataPart data = part.getValue();
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + data.fileName + "\"\r\n"
                        + "Content-Type: " + data.type + "\r\n\r\n");
                out.write(data.content, 0, data.content.length);
                write(out, "\r\n");
            }
        }
        // The closing marker is written even when getByteData returns null, which gives a body
        // with no parts.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Names, file names and types become UTF-8 bytes, so non-ASCII text is not lost.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
