// Stand-in for the class the data-binding compiler generates for the app: DataBindingComponent, the binding adapters' home; none are used here.
package android.databinding;

public interface DataBindingComponent {
}
