package mimeno.datacube.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: BaseViewHolder
 * @Description: 可以帮助你快速进行viewholder处理
 */
public class BaseViewHolder {
    /**
     * 重新改变其中引用convertview的值
     */
    private View   convertView;

    /**
     * Inflates with the parent only for layout params (attachToRoot false); the adapter view
     * attaches the row itself.
     */
    private BaseViewHolder(int layoutId , Context context , ViewGroup viewGroup){
        this.convertView = LayoutInflater.from(context).inflate(layoutId , viewGroup, false);
        // getInstance reads this tag back from a recycled row; without it every row would be
        // inflated again.
        convertView.setTag(this);
        mLayoutId = layoutId;
    }

    public View getConvertView(){
        return convertView;
    }
    //存放需要找寻的LAYOUTID
    private static int mLayoutId;

    /**
     * holder的查找器，查找获取或者创建ViewHolder
     * @param layoutId
     * @param context
     * @param viewGroup
     * @param convertView
     * @return
     */
    public static BaseViewHolder getInstance(int layoutId , Context context , ViewGroup viewGroup ,View convertView){
        // A new row is inflated when there is nothing to recycle, the recycled view carries no
        // holder tag, or the requested layout id differs from the last stored one.
        if (convertView == null || convertView.getTag() == null || mLayoutId != layoutId ) {
            return new BaseViewHolder(layoutId, context , viewGroup);
        } else{
            // The cached child views in mViews still belong to this same convertView, so they stay
            // valid on reuse.
            return (BaseViewHolder) convertView.getTag();
        }
    }

    /**
     * 重设置的holder内部的项
     * @param layoutId
     * @param context
     * @param viewGroup
     */
    public void setLayout(int layoutId , Context context , ViewGroup viewGroup){
        convertView = LayoutInflater.from(context).inflate(layoutId , viewGroup, false);
        convertView.setTag(this);
        mViews.clear();
    }

    // SparseArray在Map系列中扮演的是减少自动装箱(将原子类型的数据转变为包装类)
    // 以及节省空间的角色
    private SparseArray<View> mViews = new SparseArray<>();

    /**
     * 返回需要获得的view
     * @param id
     * @param <T>
     * @return
     */
    public  <T extends View> T getView(int id){
        // Lookups are cached per id. A missing id stores null and is searched again on every call.
        View view = mViews.get(id);
        if(view == null){
            view = convertView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: the caller's T must match the real view type, or a ClassCastException is
        // thrown at the call site.
        return (T)view;
    }

    /**
     * text控件直接设置文本
     * @param viewId
     * @param text
     * @param <T>
     * @return
     */
    public <T extends TextView> T setViewText(int viewId , String text){
        T view = getView(viewId);
        view.setText(text);
        return view;
    }

    /**
     * text控件设置字符串资源
     * @param viewId
     * @param textResource
     * @param <T>
     * @return
     */
    public <T extends TextView> T setViewText(int viewId , int textResource){
        T view = getView(viewId);
        view.setText(textResource);
        return view;
    }

    /**
     * 设置点击事件，不返回view
     * @param viewId
     * @param tag
     * @param listener
     */
    public void setViewOnClick(int viewId , Object tag, View.OnClickListener listener){
        // A null listener leaves any listener set earlier on a recycled row in place.
        if(listener != null){
            View view = getView(viewId);
            view.setOnClickListener(listener);
        }
    }

    /**
     * background
     * @param viewId
     * @param <T>
     */
    public <T extends View> T setBackgroundColor(int viewId , int color){
        T view = getView(viewId);
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * textview
     * @param viewId
     * @param <T>
     */
    public <T extends TextView> T setTextColor(int viewId , int color){
        T view = getView(viewId);
        view.setTextColor(color);
        return view;
    }

    /**
     * 在左边加上一个Drawable
     * @param viewId
     * @param drawable
     */
    public <T extends TextView> T setLeftDrawables(int viewId , Drawable drawable){
        T view = getView(viewId);
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size. A null drawable clears the left slot.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        view.setCompoundDrawables(drawable , null , null ,null);
        return view;
    }
    /**
     * 设置点击事件并返回view
     * @param viewId
     * @param listener
     * @param <T>
     * @return
     */
    public <T extends View> T setViewOnClick(int viewId , View.OnClickListener listener){
        T view = getView(viewId);
        if(listener != null){
            view.setOnClickListener(listener);
        }
        return  view;
    }

    /**
     * 设置背景资源
     * @param viewId
     * @param resource
     */
    public void setViewBackground(int viewId , int resource){
        View view = getView(viewId);
        view.setBackgroundResource(resource);
    }

    /**
     * ImageView设置
     * @param viewId
     * @param resource
     * @param <T>
     * @return
     */
    public <T extends ImageView> T setImageResouce(int viewId , @DrawableRes int resource){
        T view = getView(viewId);
        view.setImageResource(resource);
        return view;
    }

    /**
     * 将url设为ImageView的tag
     * @param viewId
     * @param url
     */
    public void setImageViewLoad(int viewId , String url){
        ImageView imageView = getView(viewId);

        // Only stores the url as the view's tag; this method loads no image.
        imageView.setTag(url);
    }

}
