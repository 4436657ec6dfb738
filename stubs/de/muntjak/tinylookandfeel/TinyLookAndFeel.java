// Stand-in for de.muntjak.tinylookandfeel.TinyLookAndFeel (old TinyLaF package name): hands on to
// net.sf.tinylaf.TinyLookAndFeel from net.sf.tinylaf:tinylaf 1.4.0.
package de.muntjak.tinylookandfeel;

public class TinyLookAndFeel extends net.sf.tinylaf.TinyLookAndFeel {
}
