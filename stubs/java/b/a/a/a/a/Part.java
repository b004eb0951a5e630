// Compile-only stand-in for the part type of the bundled multipart library (MultipartEntity's parts).
package b.a.a.a.a;

public class Part {
}
