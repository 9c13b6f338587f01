package app.talmevel.state;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose page count follows the fragments list.
 */
public class TabFragmentAdapter extends i.n.a.q_2 {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    @Override
    public int c() {
        return fragments.size();
    }

    public TabFragmentAdapter(i.n.a.j_2 fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Fragments and titles are added as pairs so both lists keep the same index.
     */
    public void addFragment(final Fragment fragment, final String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

}
