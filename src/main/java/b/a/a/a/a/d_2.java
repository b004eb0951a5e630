package b.a.a.a.a;

import d.a.b.t0.i;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class d_2 extends d.a.b.p0.a_2 {

    /**
     * This is a static constant, so it can be read without constructing the class.
     */
    public static final String e = "http.method.multipart.boundary";

    public e[] d = null;

    public d_2(e[] parts) {
        // Every constructor and method here throws RuntimeException, so no instance can be built
        // or used, and only the constant e is reachable.
        throw new RuntimeException("Stub!");
    }

    public d_2(e[] parts, i params) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void b(OutputStream outstream) throws IOException {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean i() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public d.a.b.d_2 j() {
        throw new RuntimeException("Stub!");
    }

    public byte[] k() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean l() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public InputStream n() throws IOException, IllegalStateException {
        throw new RuntimeException("Stub!");
    }

    @Override
    public long p() {
        throw new RuntimeException("Stub!");
    }
}
