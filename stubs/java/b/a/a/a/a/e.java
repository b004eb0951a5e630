// Compile-only stand-in for a type of an obfuscated HTTP library (b.a.a.a.a.d_2's parts).
package b.a.a.a.a;

public class e {
}
