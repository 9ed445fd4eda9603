// Stand-in for the class the data-binding compiler generates per app (android.databinding.DataBindingComponent):
// the app declares no @BindingAdapter instance methods, so the component has no getters.
package android.databinding;

public interface DataBindingComponent {
}
