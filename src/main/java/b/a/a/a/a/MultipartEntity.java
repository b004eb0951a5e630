/*
 * Declares a multipart request entity on Apache HttpClient's AbstractHttpEntity: it takes an array
 * of Part objects, optionally with HttpParams, and offers the entity contract of writing to a
 * stream, content type, length, repeatability, streaming and content, plus the boundary as bytes.
 */
package b.a.a.a.a;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntity extends AbstractHttpEntity {

    public static final String MULTIPART_BOUNDARY = "http.method.multipart.boundary";

    /**
     * Public and left null; nothing in this class assigns it.
     */
    public Part[] parts = null;

    public MultipartEntity(Part[] parts) {
        // Every constructor and method here throws RuntimeException, so no instance can be built
        // or used, and only the constant MULTIPART_BOUNDARY is reachable.
        throw new RuntimeException("Stub!");
    }

    /**
     * Variant that also takes HttpParams; it fails the same way as the single-argument form.
     */
    public MultipartEntity(Part[] parts, HttpParams params) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isRepeatable() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public Header getContentType() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Declared to give the boundary as raw bytes, separate from the Header that getContentType
     * returns.
     */
    public byte[] getMultipartBoundary() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean isStreaming() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        throw new RuntimeException("Stub!");
    }

    @Override
    public long getContentLength() {
        throw new RuntimeException("Stub!");
    }
}
