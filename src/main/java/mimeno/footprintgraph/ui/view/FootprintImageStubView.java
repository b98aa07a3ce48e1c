/*
 * Shows a list of image ids as a grid of square thumbnails: up to three rows of three, or two by
 * two for exactly four images. setData must be called first. It computes the grid shape, cell size
 * and image URL parts, then rebuilds all child rows through init, initRow and initItem. Each cell
 * shows a placeholder bitmap, loads the remote image, and opens an image pager at that image's
 * position when tapped.
 */
package mimeno.footprintgraph.ui.view;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.UrlUtility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mimeno.footprintgraph.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.view.BitmapMemoryImageView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;

public class FootprintImageStubView extends LinearLayout {

    private int maxColumn = 3;

    private int maxRow = 3;

    private int column;

    private int row;

    private int lastRowCount;

    private String _type;

    private String _rootUrl;

    private ArrayList<Guid> _imageIds;

    private int itemWidth;

    private int itemMargin;

    private float contentWidthScale = 0.8f;

    private boolean needLastItemOmit = false;

    private boolean isLastItemOmit = false;

    public FootprintImageStubView(Context context) {
        super(context);
    }

    public FootprintImageStubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FootprintImageStubView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(ArrayList<Guid> imageIds) {
        _imageIds = imageIds;
        int imageCount = imageIds.size();
        column = getBestColumn(imageCount);
        lastRowCount = imageCount % column;
        // The row count divides by maxColumn and rounds up. With four images, column is 2,
        // lastRowCount is 0 and row is (2+4)/3 = 2, giving a 2x2 grid. Seven images give rows of
        // 3, 3 and 1; an empty list gives no rows.
        row = (maxColumn - 1 + imageCount) / maxColumn;

        // More than nine images are cut to three full rows, so 11 images show only the first 9.
        if (row > maxRow) {
            row = maxRow;
            lastRowCount = column;
            if (needLastItemOmit) {
                isLastItemOmit = true;
            }
        } else {
            if (lastRowCount == 0) {
                lastRowCount = column;
            }
        }

        itemMargin = DensityUtils.dp2px(5);
        // Cells share 80% of the view width after two gaps. For example, a 900 px width and 10 px
        // margin give (720 - 20) / 3 = 233 px per cell. The divisor stays maxColumn in the
        // two-column case, so cells keep the same size.
        itemWidth = (int) ((getRealWidth() * contentWidthScale - itemMargin
                * (maxColumn - 1)) / maxColumn);
        // This suffix is appended to each id and carries the cell size in pixels, so the requested
        // image name changes with the cell size.
        _type = "_3_" + itemWidth + "_" + itemWidth + ".jpg";
        _rootUrl = UrlUtility.combine(
                DirectoryConfiguration.getDefaultImageService(getContext()),
                "fg");
        init();
    }

    private int getRealWidth() {
        // Measures with unspecified specs; if nothing has been measured yet, it falls back to 300
        // dp.
        measure(0, 0);
        return getMeasuredWidth() == 0 ? DensityUtils.dp2px(300)
                : getMeasuredWidth();
    }

    private int getBestColumn(int imageCount) {
        int column = maxColumn;
        switch (imageCount) {
            case 4:
                column = 2;
                break;

            default:
                break;
        }
        return column;
    }

    private void init() {
        removeAllViews();
        setOrientation(VERTICAL);
        for (int i = 0; i < row; i++) {
            // Only the final row uses lastRowCount; all earlier rows are full.
            if (i + 1 == row) {
                addView(initRow(i, lastRowCount));
            } else {
                addView(initRow(i, column));
            }
        }
    }

    private LinearLayout initRow(int currentRow, int currentRowCount) {
        LinearLayout rowView = new LinearLayout(getContext());
        // Each row spans the full width and is one cell high; rows after the first get a top gap
        // of itemMargin.
        LayoutParams params = new LayoutParams(getRealWidth(), itemWidth);
        if (currentRow != 0) {
            params.setMargins(0, itemMargin, 0, 0);
        }
        rowView.setLayoutParams(params);

        for (int i = 0; i < currentRowCount; i++) {
            rowView.addView(initItem(i, getDataPosition(currentRow, i)));
        }
        return rowView;
    }

    private ImageView initItem(int currentColumn,
                               final int currentPosition) {
        BitmapMemoryImageView imageView = new BitmapMemoryImageView(
                getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(itemWidth, itemWidth);

        if (currentColumn != 0) {
            params.setMargins(itemMargin, 0, 0, 0);
        }
        imageView.setLayoutParams(params);
        // The placeholder is set first so the cell is not blank while the image downloads.
        imageView.setImageBitmap(ImageUtils.readBitMap(getContext(),
                R.drawable.default_small_image));

        if ((currentPosition + 1) == _imageIds.size() && isLastItemOmit) {
            imageView.setBackgroundColor(Color.BLACK);
        } else {
            BOImageLoader.getInstance().DisplayImage(
                    UrlUtility.combine(_rootUrl, _imageIds.get(currentPosition)
                            + _type), imageView);

            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The pager gets the whole id list plus this cell's index, so it opens on the
                    // tapped image.
                    Intent intent = CollaborationIntentCenter
                            .createImagePagerIntent(getContext(), _imageIds,
                                    CollaborationHeart
                                            .getFootprintGraphImageHub(),
                                    currentPosition);
                    getContext().startActivity(intent);
                }
            });

        }

        return imageView;
    }

    private int getDataPosition(int row, int column) {
        // The index uses the grid's column count rather than maxColumn, so with two columns the
        // cells map to 0, 1 and then 2, 3.
        return this.column * row + column;
    }
}
