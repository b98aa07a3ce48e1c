/*
 * Shows a full-screen ViewPager of images, and the title bar shows the current page as, for
 * example, "2/5". The source is the local path list when it is given, otherwise the URL list;
 * count, the adapter and deletion all read these same fields. Deleting removes the current path,
 * rebuilds the adapter and keeps the position in range. Leaving with back returns the path list,
 * possibly shortened, as the result.
 */
package collaboration.infrastructure.ui;

import android.app.Activity;
import android.common.DensityUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;

/**
 * Pages through pictures, starting at "position": local files ("imagePathList"), which may be
 * removed here and come back as the result's "imagePathList", or images of an image hub
 * ("imageUrlList").
 */
public class ImagePagerActivity extends BaseActivity {
    private ArrayList<String> imagePaths;
    private ArrayList<String> imageUrls;
    private ViewPager viewPager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either list may be null; when both are null the pager has no pages and the title is
        // blank.
        imagePaths = (ArrayList<String>) intent.getSerializableExtra("imagePathList");
        imageUrls = (ArrayList<String>) intent.getSerializableExtra("imageUrlList");

        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        // The adapter reads the lists through count(), so it is set only after both extras are
        // read.
        viewPager.setAdapter(new ImagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber();
            }
        });
        setAbContentView(viewPager);
        // Moves to the requested start page only once the adapter supplies pages.
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));

        mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.image_pager_title_bg));
        mAbTitleBar.setLogo(R.drawable.image_pager_back);
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only local files can be deleted, so the delete action exists only in path mode; this is
        // why deleteCurrent can use imagePaths without a null check.
        if (imagePaths != null) {
            TextView delete = new TextView(this);
            delete.setText(R.string.image_pager_delete);
            delete.setTextColor(Color.WHITE);
            delete.setPadding(DensityUtils.dp2px(12), 0, DensityUtils.dp2px(12), 0);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
            mAbTitleBar.addRightView(delete);
        }
        showPageNumber();
    }

    private int count() {
        // Paths win over URLs when both are given: 3 paths and 5 URLs give 3 pages.
        return imagePaths != null ? imagePaths.size() : imageUrls != null ? imageUrls.size() : 0;
    }

    private void showPageNumber() {
        // Shows a 1-based page number: index 1 of 5 images reads 2/5, and no images gives an empty
        // title.
        mAbTitleBar.setTitleText(count() == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + count());
    }

    private void deleteCurrent() {
        if (imagePaths.isEmpty()) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // Removes by index, so the picture on the current page is the one dropped.
        imagePaths.remove(position);
        if (imagePaths.isEmpty()) {
            // Deleting the last picture leaves at once, through onBackPressed, so the now empty
            // list is still returned.
            onBackPressed();
            return;
        }
        // A fresh adapter makes the pager rebuild its pages; the default PagerAdapter keeps its
        // existing pages on notifyDataSetChanged, which would leave the removed picture on screen.
        viewPager.setAdapter(new ImagesAdapter());
        // Keeps the same index, clamped to the new last one: deleting page 4 of 4 (index 3) moves
        // to index 2 of the remaining 3.
        viewPager.setCurrentItem(Math.min(position, imagePaths.size() - 1));
        showPageNumber();
    }

    @Override
    public void onBackPressed() {
        if (imagePaths != null) {
            // In URL mode no result is set.
            Intent data = new Intent();
            data.putExtra("imagePathList", imagePaths);
            setResult(Activity.RESULT_OK, data);
        }
        super.onBackPressed();
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imagePaths != null) {
                // Path mode loads the local file and URL mode the remote image into the page's
                // view.
                BOImageLoader.getInstance().DisplayLocalFile(imagePaths.get(position), imageView, diaplayWidth, diaplayHeight);
            } else {
                BOImageLoader.getInstance().DisplayImage(imageUrls.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
