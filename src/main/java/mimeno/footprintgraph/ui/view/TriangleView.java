package mimeno.footprintgraph.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/** The small triangle on top of the history's drop-downs, under the name their layout gives it. */
public class TriangleView extends collaboration.infrastructure.ui.view.TriangleView {

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
