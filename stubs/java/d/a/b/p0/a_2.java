// Compile-only stand-in for a class of an obfuscated HTTP library: b.a.a.a.a.d_2 extends it.
package d.a.b.p0;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class a_2 {

    public abstract void b(OutputStream outstream) throws IOException;

    public abstract boolean i();

    public abstract d.a.b.d_2 j();

    public abstract boolean l();

    public abstract InputStream n() throws IOException, IllegalStateException;

    public abstract long p();
}
