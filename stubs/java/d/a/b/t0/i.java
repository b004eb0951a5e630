// Compile-only stand-in for a type of an obfuscated HTTP library (b.a.a.a.a.d_2's params).
package d.a.b.t0;

public interface i {
}
