// Compile-only stand-in for a type of an obfuscated HTTP library (returned by b.a.a.a.a.d_2.j()).
package d.a.b;

public interface d_2 {
}
