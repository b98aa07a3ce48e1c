/*
 * Inflates the subclass's layout from getLayoutId, then calls initView once the host activity
 * exists, and reuses requestGetData as the refresh hook. Subclasses rely on the activity field,
 * which is set on attach and cleared on destroy, so async callbacks can tell when the fragment is
 * gone.
 */
package mimeno.datacube.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class DCBaseFragment extends Fragment {
    /**
     * Host activity captured in onAttach and nulled in onDestroy; subclasses test it for null
     * before touching the UI from async callbacks.
     */
    protected Activity activity;
    protected Toast toast;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Refresh entry point for outside callers; it simply reruns the subclass's data request.
     */
    public void onRefreshFragment() {
        requestGetData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        // initView runs after onCreateView, so getView() is non-null and findViewByIds can resolve
        // child views.
        initView();
    }

    public <T extends View> T findViewByIds(int res) {
        return findViewByIds(getView(), res);
    }

    /**
     * The generic cast lets callers assign to any View subtype directly; a mismatched type fails
     * with ClassCastException at the assignment.
     */
    public <T extends View> T findViewByIds(View view, int res) {
        return (T) view.findViewById(res);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    /**
     * get fragment layout id, add this layout to parent activity
     *
     * @return R.layout.id
     */
    public abstract int getLayoutId();

    /**
     * init view and your event
     */
    public abstract void initView();

    /**
     * <p>first, get data from http request
     * <p>, second, handle data to propertly show
     */
    public abstract void requestGetData();
}
