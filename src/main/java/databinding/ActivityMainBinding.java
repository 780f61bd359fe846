/*
 * Holds the explorer screen's views, each looked up once by id from the inflated root so that
 * callers reach them as fields. inflate inflates activity_main with no parent, so the root's
 * layout_ attributes are not turned into layout params, and it casts the root to LinearLayout,
 * which the layout's root must therefore be.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.eltator.simpletext.dropbox.R;

/** View binding of {@code activity_main.xml}: the explorer screen. */
public final class ActivityMainBinding {
    private final LinearLayout rootView;
    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final TextView pathText;
    public final SwipeRefreshLayout swipeRefresh;
    public final ListView listView;
    public final FloatingActionButton fab;
    public final AdView adView;

    /**
     * findViewById returns null for an id that is not in the layout, so such a field stays null;
     * nothing here checks for that.
     */
    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.appBar);
        toolbar = rootView.findViewById(R.id.toolbar);
        pathText = rootView.findViewById(R.id.pathText);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        listView = rootView.findViewById(R.id.listView);
        fab = rootView.findViewById(R.id.fab);
        adView = rootView.findViewById(R.id.adView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
