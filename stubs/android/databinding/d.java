// Stand-in for the data-binding runtime's DataBindingComponent (obfuscated name android.databinding.d): the binding adapters' home; none are used here.
package android.databinding;

public interface d {
}
