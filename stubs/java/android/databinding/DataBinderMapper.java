// Stand-in for the class the data-binding compiler generates per app (android.databinding.DataBinderMapper),
// read by the served runtime's DataBindingUtil (com.android.databinding:library 1.3.1): it maps the
// app's nine binding layouts (their root tag "layout/<name>_0") to the binding classes in com.l99.bedchat.binding.
package android.databinding;

import android.view.View;

import com.l99.bedchat.binding.MovieItemBinding;
import com.l99.bedchat.binding.NewReadMediaBinding;
import com.l99.bedchat.binding.NewReadNewssBinding;
import com.l99.bedchat.binding.NewReadVideoBinding;
import com.l99.bedchat.binding.NewReadXiaoshuoBinding;
import com.l99.bedchat.binding.PersonalFragmentBinding;
import com.l99.bedchat.binding.PicDatabindingBinding;
import com.l99.bedchat.binding.PicInNiceDatabindingBinding;
import com.l99.bedchat.binding.ReadDefaultItemBinding;

class DataBinderMapper {
    // Read by ViewDataBinding when it loads: the app's minSdkVersion.
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * layoutId is ignored here: the binding is picked by the view's tag alone, and an untagged
     * view gives null. The generated mapper instead switches on the layout id and throws when the
     * tag is missing.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (!(tag instanceof String)) {
            return null;
        }
        switch ((String) tag) {
            case "layout/item_movie_in_nice_databingding_0": return MovieItemBinding.bind(view, component);
            case "layout/item_newread_media_0": return NewReadMediaBinding.bind(view, component);
            case "layout/item_newread_newss_0": return NewReadNewssBinding.bind(view, component);
            case "layout/item_newread_video_0": return NewReadVideoBinding.bind(view, component);
            case "layout/item_newread_xiaoshuo_0": return NewReadXiaoshuoBinding.bind(view, component);
            case "layout/index_personal_fragment_0": return PersonalFragmentBinding.bind(view, component);
            case "layout/item_pic_databingding_0": return PicDatabindingBinding.bind(view, component);
            case "layout/item_pic_in_nice_databingding_0": return PicInNiceDatabindingBinding.bind(view, component);
            case "layout/read_default_item_databinding_0": return ReadDefaultItemBinding.bind(view, component);
            default: return null;
        }
    }

    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
